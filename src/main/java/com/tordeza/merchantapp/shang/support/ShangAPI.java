/*
 * Wraps each backend operation of the merchant app in a method that fills a RequestParams form,
 * starts a new thread and posts the form synchronously with a SyncHttpClient to the single HOST
 * endpoint, where the type and action fields pick the operation. Screens get the shared instance
 * through getInstance, which also sets the static context that the worker threads later use to
 * post progress-view changes to the UI thread, build profile and cache objects, and store
 * responses. Results reach the caller's HttpPostCallback on the worker thread. Some methods first
 * decode the JSON body into entity or profile objects; others only check that the body parses.
 * Methods that take the caller's RequestParams add routing fields to that same object, and all but
 * the voucher-redeem and status-check ones also add session fields read from MerchantProfile.
 */
package com.tordeza.merchantapp.shang.support;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.tordeza.merchantapp.shang.entity.AllCategory;
import com.tordeza.merchantapp.shang.entity.AllProduct;
import com.tordeza.merchantapp.shang.entity.BusinessTypeListing;
import com.tordeza.merchantapp.shang.entity.CompanyDetail;
import com.tordeza.merchantapp.shang.entity.ServiceListing;
import com.tordeza.merchantapp.shang.entity.State_Listing;
import com.tordeza.merchantapp.shang.util.Obj_OfflineData;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShangAPI {
    /**
     * Created by the first getInstance call and then reused. The instance holds no per-request
     * state of its own: each method builds its own params, thread and client, and the only shared
     * value is the static context.
     */
    private static ShangAPI shangAPI;
    /**
     * This is the context given to the latest getInstance call, so a finished screen's Activity
     * is let go once the next screen takes the instance. Every call that touches a progress view
     * casts it to Activity, so it must be an Activity or those calls throw ClassCastException on
     * the worker thread.
     */
    private static Context context;
    /**
     * Sent as app_id in every request this class builds or completes, and put into both URL
     * builders, so one value ties all calls to the same app record on the server.
     */
    public static final String APP_ID = "1";
    /**
     * The backend's base address, read once from the system property "shang.api.base". HOST and
     * the two URL builders are built on it.
     */
    private static final String BASE_URL = System.getProperty("shang.api.base", "https://api.shop.example");
    /**
     * Every request in this class is posted to this one address; the form's type and action
     * fields, not the path, select what the server does.
     */
    private static final String HOST = BASE_URL + "/Request/submit2.php";
    /**
     * Positional placeholders: %1$s takes the app id, %2$s the user id and %3$s the permission,
     * filled by getVoucherRedeemListUrl in that order.
     */
    private static final String URL_VOUCHER_REDEEM_LIST = BASE_URL + "/company-voucher.php?app_id=%1$s&user_id=%2$s&user_permission=%3$s";
    private static final String URL_SOCIAL_IMAGE = BASE_URL + "/company-image.php?id=%1$s";
    /**
     * These two ports go to each SyncHttpClient as the ports for plain and TLS URLs; the false
     * passed before them leaves the library's fixNoHttpResponseException option off.
     */
    private static final int PORT_HTTP = 80;
    private static final int PORT_HTTPS = 443;
    /**
     * In milliseconds, so 60000 is one minute. Each client uses it both for connecting and as its
     * socket timeout, so a silent server can hold a worker thread for about a minute before
     * onFailure runs.
     */
    private static final int IPS_HTTP_TIMEOUT = 60000;

    /**
     * Builds the voucher list address from APP_ID and the two arguments. For user_id "42" and
     * permission "member" the query becomes app_id=1&user_id=42&user_permission=member.
     * String.format inserts the values as given with no URL encoding, so callers must pass text
     * that is already valid inside a query string.
     */
    public static String getVoucherRedeemListUrl(String user_id, String permission) {
        return String.format(URL_VOUCHER_REDEEM_LIST, APP_ID, user_id, permission);
    }

    /**
     * The image id is APP_ID itself, so the result is BASE_URL with /company-image.php?id=1
     * appended; it does not change between calls.
     */
    public static String getUrlSocialImage() {
        return String.format(URL_SOCIAL_IMAGE, APP_ID);
    }



    /**
     * Private, so the only way to get an instance is getInstance. It stores the context in the
     * static field, which getInstance then assigns again on the same call.
     */
    private ShangAPI(Context context) {
        ShangAPI.context = context;
    }

    /**
     * There is one instance. Each call makes its context the one that later calls use.
     */
    public static ShangAPI getInstance(Context context) {
        // Lazy creation on first use. Because the instance carries no fields, a second caller that
        // finds it already built only changes which context the methods use from then on.
        if (shangAPI == null) {
            shangAPI = new ShangAPI(context);
        }
        ShangAPI.context = context;
        return shangAPI;
    }

    /**
     * Fetches the company record for APP_ID, writes its fields into a CompanyDetail built on the
     * current context, and hands that object to cb.onSuccess as data. pb_loading may be null; when
     * given, it is shown before the post and hidden when either handler runs. A null body hides
     * the view but calls neither callback method.
     */
    public void getCompanyDetailAPI(final View pb_loading, final HttpPostCallback cb) {
        RequestParams params = new RequestParams();
        params.put("type", "app");
        params.put("action", "customer");
        params.put("app_id", APP_ID);

        // A separate thread per call is needed because SyncHttpClient blocks the thread that calls
        // post for the whole request; on the main thread that would freeze the screen, and Android
        // refuses network access there.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A newly started thread has no Looper, so this always prepares one; the check
                // only keeps prepare from being called twice on one thread, which would throw.
                // loop() is never called afterwards, so the handler's callbacks arrive because
                // SyncHttpClient calls them directly on this thread.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }


                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        if (pb_loading != null) {
                            pb_loading.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // A fresh client per request, so concurrent calls share no connection state; the
                // two timeouts must be set before post for them to apply to this request.
                SyncHttpClient client = new SyncHttpClient(false, PORT_HTTP, PORT_HTTPS);
                client.setConnectTimeout(IPS_HTTP_TIMEOUT);
                client.setTimeout(IPS_HTTP_TIMEOUT);
                // post returns only after onSuccess or onFailure below has finished on this same
                // worker thread. cb therefore also runs off the UI thread, and a caller that
                // touches views from it has to post that work to the main thread itself.
                client.post(HOST, params, new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
                        Log.v("aabb", "aabb=ww=>>" + responseString);

                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                if (pb_loading != null) {
                                    pb_loading.setVisibility(View.GONE);
                                }
                            }
                        });

                        // Unlike several later methods, a null body here reaches no callback
                        // method at all; the caller gets no signal apart from the hidden view.
                        if (responseString != null) {
                            try {
                                JSONObject json = new JSONObject(responseString);
                                // clearAllMemory runs before any field is set so values from an
                                // earlier response don't survive where this one lacks them.
                                // Because the object is then filled one field at a time, a failure
                                // partway, such as a missing Social object, leaves the fields set
                                // so far in place while cb receives onFailure.
                                CompanyDetail companyDetail = new CompanyDetail(context);
                                companyDetail.clearAllMemory();

                                // list is required: getJSONObject throws when it is missing or not
                                // an object, and the outer catch turns that into onFailure with a
                                // null throwable. The fields below use optString, which gives an
                                // empty string for a missing key instead of throwing.
                                JSONObject jsonObject = json.getJSONObject("list");
                                companyDetail.setCompany(jsonObject.optString("Company"));
                                companyDetail.setSsm(jsonObject.optString("Ssm"));
                                companyDetail.setGst(jsonObject.optString("Gst"));
                                companyDetail.setName(jsonObject.optString("Name"));
                                companyDetail.setAddress(jsonObject.optString("Address"));
                                companyDetail.setPostCode(jsonObject.optString("PostCode"));
                                companyDetail.setArea(jsonObject.optString("Area"));
                                companyDetail.setState(jsonObject.optString("State"));
                                companyDetail.setEmail(jsonObject.optString("Email"));
                                companyDetail.setMobile(jsonObject.optString("Mobile"));
                                companyDetail.setWebsite(jsonObject.optString("Website"));
                                companyDetail.setLatitude(jsonObject.optString("Latitude"));
                                companyDetail.setLongtitude(jsonObject.optString("Longtitude"));
                                companyDetail.setDescription(jsonObject.optString("Description"));
                                companyDetail.setLogo(jsonObject.optString("Logo"));
                                companyDetail.setBackground(jsonObject.optString("Background"));
                                companyDetail.setTitle(jsonObject.optString("Title"));
                                companyDetail.setTnc(jsonObject.optString("Tnc"));
                                companyDetail.setFlyer(jsonObject.optString("Flyer"));
                                companyDetail.setThemeBackground(jsonObject.optString("ThemeBackground"));
                                companyDetail.setHours(jsonObject.optString("Hours"));
                                companyDetail.setSchedule(jsonObject.optString("Schedule"));
                                // optJSONObject returns null when ScheduleTime is absent or not an
                                // object, so setScheduleTimeObject can be handed null while the
                                // string fields around it get empty strings.
                                companyDetail.setScheduleTimeObject(jsonObject.optJSONObject("ScheduleTime"));
                                Log.v("oodd", "oodd=xx=>>" + jsonObject.optJSONObject("ScheduleTime"));
                                companyDetail.setService(jsonObject.optString("Service"));
                                companyDetail.setStoreFront(jsonObject.optString("StoreFront"));

                                //Social content
                                companyDetail.setWhatsapp(jsonObject.getJSONObject("Social").optString("whatsapp"));
                                // Social is looked up again on each of these lines with
                                // getJSONObject, so it must be present as an object; if it is
                                // absent the first lookup throws, the whole parse ends in
                                // onFailure, and the Type, Branch, Voucher and content fields are
                                // never read.
                                companyDetail.setWechat(jsonObject.getJSONObject("Social").optString("wechat"));
                                companyDetail.setLine(jsonObject.getJSONObject("Social").optString("line"));
                                companyDetail.setFacebook(jsonObject.getJSONObject("Social").optString("facebook"));
                                companyDetail.setInstagram(jsonObject.getJSONObject("Social").optString("instagram"));
                                companyDetail.setTelegram(jsonObject.getJSONObject("Social").optString("telegram"));

                                //Get the type of business we have
                                JSONArray jsonArrayType = jsonObject.getJSONArray("Type");
                                // Type is stored as the raw JSONArray. Because it was read with
                                // getJSONArray it is required, unlike Branch and Voucher below,
                                // which sit in their own try blocks and may be missing without
                                // stopping the parse.
                                companyDetail.setType(jsonArrayType);


                                /*
                                Branch and voucher data are not always present,
                                so a missing key must not abort the rest of the parsing
                                 */
                                //Branch
                                try {
                                    // WithBranch is stored before Branch is read, so a response
                                    // that has WithBranch but no Branch array still records
                                    // WithBranch and only skips setBranchArray.
                                    companyDetail.setWithBranch(jsonObject.optString("WithBranch"));

                                    JSONArray jsonArrayBranch = jsonObject.getJSONArray("Branch");
                                    companyDetail.setBranchArray(jsonArrayBranch);
                                } catch (Exception ex) {
                                    //do nothing
                                }

                                //Voucher
                                try {
                                    // copy the six voucher entries into an array
                                    JSONObject jsonObjectVoucher = jsonObject.getJSONObject("Voucher");
                                    // The array is built locally and handed to setVoucherArray
                                    // only after keys "1" through "6" have all been read. For
                                    // example, a Voucher object with keys 1 to 5 throws at
                                    // getString("6"), so no voucher array is stored, while the
                                    // rest of the parse continues. Key 1 ends up at index 0, key 6
                                    // at index 5.
                                    JSONArray jsonArrayVoucher = new JSONArray();
                                    jsonArrayVoucher.put(jsonObjectVoucher.getString("1"));
                                    jsonArrayVoucher.put(jsonObjectVoucher.getString("2"));
                                    jsonArrayVoucher.put(jsonObjectVoucher.getString("3"));
                                    jsonArrayVoucher.put(jsonObjectVoucher.getString("4"));
                                    jsonArrayVoucher.put(jsonObjectVoucher.getString("5"));
                                    jsonArrayVoucher.put(jsonObjectVoucher.getString("6"));
                                    companyDetail.setVoucherArray(jsonArrayVoucher);
                                } catch (Exception e) {

                                }

                                // "content" is read from the top level of the response, not from
                                // "list". If it is absent, the catch reports onFailure in place
                                // of the callback below.
                                JSONObject jsonObjectContent = json.getJSONObject("content");
                                // These five values are kept as the server's strings, with an
                                // empty string for a key missing from content; they are set after
                                // everything from list, so a missing content object still leaves
                                // the list fields filled.
                                companyDetail.setProduct(jsonObjectContent.optString("Product"));
                                companyDetail.setWithCategory(jsonObjectContent.optString("WithCategory"));
                                companyDetail.setGPS(jsonObjectContent.optString("GPS"));
                                companyDetail.setLogin(jsonObjectContent.optString("Login"));
                                companyDetail.setVoucher(jsonObjectContent.optString("Voucher"));

                                // Reached only when every required lookup above succeeded; the
                                // filled CompanyDetail is the data, so callers cast it from
                                // Object.
                                if (cb != null) {
                                    cb.onSuccess(statusCode, headers, responseString, companyDetail);
                                }
                            } catch (Exception e) {
                                Log.v("oodd", "oodd=ee=>>" + e);
                                // Any exception from the parse ends up here, including one thrown
                                // by a CompanyDetail setter; cb gets the raw body and a null
                                // throwable, which tells it the request itself went through.
                                if (cb != null) {
                                    cb.onFailure(statusCode, headers, responseString, null);
                                }
                            }
                        }

                    }

                    @Override
                    public void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable throwable) {
                        Log.v("aabb", "aabb=ff=>>" + throwable);
                        Log.v("aabb", "aabb=ff=>>" + throwable.getMessage());

                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                if (pb_loading != null) {
                                    pb_loading.setVisibility(View.GONE);
                                }
                            }
                        });

                        // Transport errors and responses the library counts as failed arrive here
                        // with the library's throwable, while bodies rejected by the parse above
                        // are reported with a null throwable.
                        if (cb != null) {
                            cb.onFailure(statusCode, headers, responseString, throwable);
                        }

                    }

                });
            }
        });
        thread.start();
    }

    /**
     * Fetches the category list for APP_ID, stores the raw body through Obj_OfflineData, and
     * passes an AllCategory decoded by Obj_JsonDecode to cb when the result field matches. The
     * progress handling follows getCompanyDetailAPI.
     */
    public void getAllCategoryAPI(final View pb_loading, final HttpPostCallback cb) {
        RequestParams params = new RequestParams();
        params.put("type", "app");
        params.put("action", "category");
        params.put("app_id", APP_ID);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }


                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        if (pb_loading != null) {
                            pb_loading.setVisibility(View.VISIBLE);
                        }
                    }
                });
                SyncHttpClient client = new SyncHttpClient(false, PORT_HTTP, PORT_HTTPS);
                client.setConnectTimeout(IPS_HTTP_TIMEOUT);
                client.setTimeout(IPS_HTTP_TIMEOUT);
                client.post(HOST, params, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable throwable) {
                        Log.v("wwqq", "wwqq==>>" + responseString);

                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                if (pb_loading != null) {
                                    pb_loading.setVisibility(View.GONE);
                                }
                            }
                        });

                        if (cb != null) {
                            cb.onFailure(statusCode, headers, responseString, throwable);
                        }

                    }

                    @Override
                    public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
                        Log.v("wwqq", "wwqq==>>" + responseString);

                        // The raw body is cached before the null check and before result is
                        // tested, so a body reporting failure, or one that does not parse, is
                        // still written to the category cache, and a null body is handed to the
                        // cache as null.
                        Obj_OfflineData.getInstance(context).setOfflineCategoryListing(responseString);


                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                if (pb_loading != null) {
                                    pb_loading.setVisibility(View.GONE);
                                }
                            }
                        });

                        try {
                            // A null body skips both callback paths, as in getCompanyDetailAPI;
                            // only a non-null body leads to onSuccess or onFailure.
                            if (responseString != null) {
                                JSONObject json = new JSONObject(responseString);
                                // A case-insensitive exact match: "Success" passes,
                                // "success-login" does not. optString gives an empty string when
                                // result is missing, which fails the test and sends onFailure with
                                // a null throwable.
                                if (json.optString("result").equalsIgnoreCase("success")) {
                                    // Decoding is left to Obj_JsonDecode; an exception it throws
                                    // falls to the catch below, so cb sees onFailure rather than a
                                    // partly built listing.
                                    AllCategory allCategory = Obj_JsonDecode.getCategoryListingObject(responseString);
                                    if (cb != null) {
                                        cb.onSuccess(statusCode, headers, responseString, allCategory);
                                    }
                                } else {
                                    if (cb != null) {
                                        cb.onFailure(statusCode, headers, responseString, null);
                                    }
                                }
                            }

                        } catch (Exception e) {
                            if (cb != null) {
                                cb.onFailure(statusCode, headers, responseString, null);
                            }
                        }
                    }

                });
            }
        });
        thread.start();
    }

    /**
     * Requests one category by CategoryID. It takes no progress view, so it never posts to the UI
     * thread and never casts context, and it can run from any screen state; a null body reaches
     * neither callback method.
     */
    public void getCategoryDetailAPI(final String CategoryID, final HttpPostCallback cb) {
        RequestParams params = new RequestParams();
        params.put("type", "app");
        params.put("action", "category-select");
        params.put("app_id", APP_ID);
        params.put("category_id", CategoryID);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }

                SyncHttpClient client = new SyncHttpClient(false, PORT_HTTP, PORT_HTTPS);
                client.setConnectTimeout(IPS_HTTP_TIMEOUT);
                client.setTimeout(IPS_HTTP_TIMEOUT);
                client.post(HOST, params, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable throwable) {
                        Log.v("aabb", "aabb==>>" + responseString);

                        if (cb != null) {
                            cb.onFailure(statusCode, headers, responseString, throwable);
                        }

                    }

                    @Override
                    public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
                        Log.v("aabb", "aabb==>>" + responseString);

                        if (responseString != null) {
                            try {
                                // This only checks that the body is JSON. data is null, so
                                // callers read the response string themselves.
                                JSONObject json = new JSONObject(responseString);
                                if (cb != null) {
                                    cb.onSuccess(statusCode, headers, responseString, null);
                                }
                            } catch (Exception e) {
                                if (cb != null) {
                                    cb.onFailure(statusCode, headers, responseString, null);
                                }
                            }
                        }

                    }

                });
            }
        });
        thread.start();
    }


    /**
     * Logs in with username and password, sending login_request as "no". On a matching result it
     * clears and fills one of two profile stores, chosen by Permission, and passes that filled
     * profile to cb as data. A null body reaches no callback; every other rejected body goes to
     * onFailure with a null throwable.
     */
    public void getLoginAPI(final String username, final String password, final HttpPostCallback cb) {
        RequestParams params = new RequestParams();
        params.put("type", "user");
        params.put("action", "login");
        params.put("app_id", APP_ID);
        params.put("username", username);
        params.put("password", password);
        params.put("login_request", "no");

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }

                SyncHttpClient client = new SyncHttpClient(false, PORT_HTTP, PORT_HTTPS);
                client.setConnectTimeout(IPS_HTTP_TIMEOUT);
                client.setTimeout(IPS_HTTP_TIMEOUT);
                client.post(HOST, params, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable throwable) {
                        Log.v("aabb", "aabb==>>" + responseString);

                        if (cb != null) {
                            cb.onFailure(statusCode, headers, responseString, throwable);
                        }

                    }

                    @Override
                    public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
                        Log.v("aabb", "aabb==>>" + responseString);

                        try {
                            if (responseString != null) {
                                JSONObject json = new JSONObject(responseString);
                                // result must equal success-login ignoring case; a plain "success"
                                // or any other value goes to onFailure and nothing is written to
                                // either profile.
                                if (json.optString("result").equalsIgnoreCase("success-login")) {
                                    JSONObject jsonObject = json.getJSONObject("list");

                                    // The comparison ignores case, so "Member" or "MEMBER" selects
                                    // UserProfile, while any other value, such as "admin" or an
                                    // empty string for a missing key, selects MerchantProfile.
                                    // Callers tell the two outcomes apart by the class of data.
                                    if (jsonObject.optString("Permission").equalsIgnoreCase("member")) {
                                        UserProfile up = new UserProfile(context);
                                        // Only the chosen profile is cleared; the other one is
                                        // left as it was, so a member login does not reset
                                        // merchant fields, and the reverse.
                                        up.clearAllMemory();

                                        up.setUserID(jsonObject.optString("UserID"));
                                        up.setUserName(jsonObject.optString("UserName"));
                                        up.setName(jsonObject.optString("Name"));
                                        up.setEmail(jsonObject.optString("Email"));
                                        up.setMobile(jsonObject.optString("Mobile"));
                                        up.setPermission(jsonObject.optString("Permission"));
                                        up.setCustomerID(jsonObject.optString("CustomerID"));
                                        up.setLastRedeemable(jsonObject.optString("LastRedeemable"));
                                        up.setLoginCount(jsonObject.optString("LoginCount"));
                                        up.setToken(jsonObject.optString("Token"));
                                        up.setNextRedeemable(jsonObject.optString("NextRedeemable"));
                                        // Set after every field, so a reader that sees the login
                                        // flag on this object also sees the fields this response
                                        // supplied.
                                        up.setLogin(true);
                                        if (cb != null) {
                                            cb.onSuccess(statusCode, headers, responseString, up);
                                        }
                                    } else {
                                        MerchantProfile mp = new MerchantProfile(context);
                                        mp.clearAllMemory();

                                        mp.setUserID(jsonObject.optString("UserID"));
                                        mp.setUserName(jsonObject.optString("UserName"));
                                        mp.setName(jsonObject.optString("Name"));
                                        mp.setEmail(jsonObject.optString("Email"));
                                        mp.setMobile(jsonObject.optString("Mobile"));
                                        mp.setCode(jsonObject.optString("Code"));
                                        mp.setPermission(jsonObject.optString("Permission"));
                                        mp.setPermission2(jsonObject.optString("Permission2"));
                                        mp.setCustomerID(jsonObject.optString("CustomerID"));
                                        mp.setLoginCount(jsonObject.optString("LoginCount"));
                                        mp.setToken(jsonObject.optString("Token"));
                                        mp.setPackageID(jsonObject.optString("PackageID"));
                                        mp.setPersonIncharge(jsonObject.optString("PersonIncharge"));
                                        mp.setCompany(jsonObject.optString("Company"));
                                        mp.setPostCode(jsonObject.optString("PostCode"));
                                        mp.setArea(jsonObject.optString("Area"));
                                        mp.setState(jsonObject.optString("State"));
                                        mp.setStatus(jsonObject.optString("Status"));

                                        // result, message and countdown are read from inside list,
                                        // not from the top-level result tested above; if list
                                        // lacks them, empty strings are stored.
                                        mp.setResult(jsonObject.optString("result"));
                                        mp.setMessage(jsonObject.optString("message"));
                                        mp.setCountdown(jsonObject.optString("countdown"));
                                        mp.setLogin(true);
                                        if (cb != null) {
                                            cb.onSuccess(statusCode, headers, responseString, mp);
                                        }
                                    }
                                } else {
                                    if (cb != null) {
                                        cb.onFailure(statusCode, headers, responseString, null);
                                    }
                                }
                            }

                        } catch (Exception e) {
                            if (cb != null) {
                                cb.onFailure(statusCode, headers, responseString, null);
                            }
                        }
                    }

                });
            }
        });
        thread.start();
    }

    /**
     * Logs in by social id: fb_id is sent both as social_id and as password. On success-login it
     * fills MerchantProfile whatever Permission says, and cb gets null as data, so callers read
     * the profile store or the raw response themselves.
     */
    public void getFacebookLoginAPI(String username, String fb_id, final HttpPostCallback cb) {
        RequestParams params = new RequestParams();
        params.put("type", "user");
        params.put("action", "login");
        params.put("app_id", APP_ID);
        params.put("social_id", fb_id);
        params.put("password", fb_id);
        params.put("login_request", "no");

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }

                SyncHttpClient client = new SyncHttpClient(false, PORT_HTTP, PORT_HTTPS);
                client.setConnectTimeout(IPS_HTTP_TIMEOUT);
                client.setTimeout(IPS_HTTP_TIMEOUT);
                client.post(HOST, params, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable throwable) {
                        Log.v("aabb", "aabb==>>" + responseString);

                        if (cb != null) {
                            cb.onFailure(statusCode, headers, responseString, throwable);
                        }

                    }

                    @Override
                    public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
                        Log.v("aabb", "aabb==>>" + responseString);
                        try {
                            if (responseString != null) {
                                JSONObject json = new JSONObject(responseString);
                                if (json.optString("result").equalsIgnoreCase("success-login")) {
                                    // clearAllMemory runs before list is fetched on the next line,
                                    // so if list is missing the merchant profile has already been
                                    // cleared when the exception sends cb to onFailure.
                                    MerchantProfile mp = new MerchantProfile(context);
                                    mp.clearAllMemory();
                                    JSONObject jsonObject = json.getJSONObject("list");
                                    mp.setUserID(jsonObject.optString("UserID"));
                                    mp.setUserName(jsonObject.optString("UserName"));
                                    mp.setName(jsonObject.optString("Name"));
                                    mp.setEmail(jsonObject.optString("Email"));
                                    mp.setMobile(jsonObject.optString("Mobile"));
                                    mp.setCode(jsonObject.optString("Code"));
                                    mp.setPermission(jsonObject.optString("Permission"));
                                    mp.setPermission2(jsonObject.optString("Permission2"));
                                    mp.setCustomerID(jsonObject.optString("CustomerID"));
                                    mp.setLoginCount(jsonObject.optString("LoginCount"));
                                    mp.setToken(jsonObject.optString("Token"));
                                    mp.setPackageID(jsonObject.optString("PackageID"));
                                    mp.setPersonIncharge(jsonObject.optString("PersonIncharge"));
                                    mp.setCompany(jsonObject.optString("Company"));
                                    mp.setPostCode(jsonObject.optString("PostCode"));
                                    mp.setArea(jsonObject.optString("Area"));
                                    mp.setState(jsonObject.optString("State"));
                                    mp.setStatus(jsonObject.optString("Status"));
                                    mp.setResult(jsonObject.optString("result"));
                                    mp.setMessage(jsonObject.optString("message"));
                                    mp.setCountdown(jsonObject.optString("countdown"));
                                    mp.setLogin(true);
                                    if (cb != null) {
                                        cb.onSuccess(statusCode, headers, responseString, null);
                                    }
                                } else {
                                    if (cb != null) {
                                        cb.onFailure(statusCode, headers, responseString, null);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            if (cb != null) {
                                cb.onFailure(statusCode, headers, responseString, null);
                            }
                        }
                    }

                });
            }
        });
        thread.start();
    }

    /**
     * Registers a member from the given form values; the progress view is handled as in the other
     * view-taking methods. Nothing is stored locally on success, and a null body reaches no
     * callback method.
     */
    public void getMemberRegisterAPI(final View pb_loading, String email, String name, String mobile,
                                     String birth_date, String password, final HttpPostCallback cb) {
        RequestParams params = new RequestParams();
        params.put("type", "app");
        params.put("action", "member-new");
        params.put("app_id", APP_ID);
        params.put("email", email);
        params.put("name", name);
        params.put("mobile", mobile);
        params.put("birth_date", birth_date);
        params.put("password", password);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }


                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        if (pb_loading != null) {
                            pb_loading.setVisibility(View.VISIBLE);
                        }
                    }
                });
                SyncHttpClient client = new SyncHttpClient(false, PORT_HTTP, PORT_HTTPS);
                client.setConnectTimeout(IPS_HTTP_TIMEOUT);
                client.setTimeout(IPS_HTTP_TIMEOUT);
                client.post(HOST, params, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable throwable) {
                        Log.v("aabb", "aabb==>>" + responseString);

                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                if (pb_loading != null) {
                                    pb_loading.setVisibility(View.GONE);
                                }
                            }
                        });

                        if (cb != null) {
                            cb.onFailure(statusCode, headers, responseString, throwable);
                        }

                    }

                    @Override
                    public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
                        Log.v("aabb", "aabb==>>" + responseString);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                if (pb_loading != null) {
                                    pb_loading.setVisibility(View.GONE);
                                }
                            }
                        });
                        if (responseString != null) {
                            try {
                                JSONObject json = new JSONObject(responseString);

                                // contains is a case-sensitive substring test: "success" and
                                // "success-register" pass, "Success" and "failed" do not, and a
                                // missing result gives an empty string, which fails. cb gets null
                                // data either way.
                                if (json.optString("result").contains("success")) {
                                    if (cb != null) {
                                        cb.onSuccess(statusCode, headers, responseString, null);
                                    }
                                } else {
                                    if (cb != null) {
                                        cb.onFailure(statusCode, headers, responseString, null);
                                    }
                                }
                            } catch (Exception ex) {
                                if (cb != null) {
                                    cb.onFailure(statusCode, headers, responseString, null);
                                }
                            }


                        }


                    }

                });
            }
        });
        thread.start();
    }


    /**
     * Registers by social id, posting social_id again as the password and empty strings for mobile
     * and birth_date. On success it clears and fills UserProfile from list and passes it to cb; it
     * never touches MerchantProfile.
     */
    public void getFacebookRegisterAPI(String social_id, String name, String email, final HttpPostCallback cb) {
        RequestParams params = new RequestParams();
        params.put("type", "app");
        params.put("action", "member-new");
        params.put("app_id", APP_ID);
        params.put("social_id", social_id);
        params.put("name", name);
        params.put("email", email);
        params.put("password", social_id);
        params.put("mobile", "");
        params.put("birth_date", "");

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }

                SyncHttpClient client = new SyncHttpClient(false, PORT_HTTP, PORT_HTTPS);
                client.setConnectTimeout(IPS_HTTP_TIMEOUT);
                client.setTimeout(IPS_HTTP_TIMEOUT);
                client.post(HOST, params, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable throwable) {
                        Log.v("aabb", "aabb==>>" + responseString);

                        if (cb != null) {
                            cb.onFailure(statusCode, headers, responseString, throwable);
                        }

                    }

                    @Override
                    public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
                        Log.v("aabb", "aabb==>>" + responseString);
                        if (responseString != null) {
                            try {
                                JSONObject json = new JSONObject(responseString);

                                // getString, unlike optString, throws when result is missing, so
                                // such a body reaches onFailure through the catch rather than the
                                // else branch; both paths give a null throwable.
                                if (json.getString("result").contains("success")) {
                                    UserProfile userProfile = new UserProfile(context);
                                    userProfile.clearAllMemory();
                                    // list is fetched again for every field. If it is missing, the
                                    // first lookup throws after clearAllMemory has already run,
                                    // leaving UserProfile cleared and cb in onFailure.
                                    userProfile.setUserID(json.getJSONObject("list").optString("UserID"));
                                    userProfile.setUserName(json.getJSONObject("list").optString("UserName"));
                                    userProfile.setName(json.getJSONObject("list").optString("Name"));
                                    userProfile.setEmail(json.getJSONObject("list").optString("Email"));
                                    userProfile.setMobile(json.getJSONObject("list").optString("Mobile"));
                                    userProfile.setPermission(json.getJSONObject("list").optString("Permission"));
                                    userProfile.setCustomerID(json.getJSONObject("list").optString("CustomerID"));
                                    userProfile.setLastRedeemable(json.getJSONObject("list").optString("LastRedeemable"));
                                    userProfile.setLoginCount(json.getJSONObject("list").optString("LoginCount"));
                                    userProfile.setToken(json.getJSONObject("list").optString("Token"));
                                    userProfile.setNextRedeemable(json.getJSONObject("list").optString("NextRedeemable"));
                                    userProfile.setLogin(true);
                                    if (cb != null) {
                                        cb.onSuccess(statusCode, headers, responseString, userProfile);
                                    }
                                } else {
                                    if (cb != null) {
                                        cb.onFailure(statusCode, headers, responseString, null);
                                    }
                                }
                            } catch (Exception e) {
                                if (cb != null) {
                                    cb.onFailure(statusCode, headers, responseString, null);
                                }
                            }


                        } else {
                            // A null body is reported as onFailure with a null throwable, so every
                            // path through this handler calls cb exactly once when cb is not null.
                            if (cb != null) {
                                cb.onFailure(statusCode, headers, responseString, null);
                            }
                        }

                    }

                });
            }
        });
        thread.start();
    }


    /**
     * Sends a mobile number and email as a join-us request. Any body that parses as JSON counts as
     * success whatever its result field says, and cb gets null data, so callers read the outcome
     * from the response string.
     */
    public void getJoinUsAPI(String Mobile, String Email, final HttpPostCallback cb) {
        RequestParams params = new RequestParams();
        params.put("type", "app");
        params.put("action", "join-us");
        params.put("app_id", APP_ID);
        params.put("mobile", Mobile);
        params.put("email", Email);


        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }

                SyncHttpClient client = new SyncHttpClient(false, PORT_HTTP, PORT_HTTPS);
                client.setConnectTimeout(IPS_HTTP_TIMEOUT);
                client.setTimeout(IPS_HTTP_TIMEOUT);
                client.post(HOST, params, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable throwable) {
                        Log.v("aabb", "aabb==>>" + responseString);

                        if (cb != null) {
                            cb.onFailure(statusCode, headers, responseString, throwable);
                        }

                    }

                    @Override
                    public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
                        Log.v("aabb", "aabb==>>" + responseString);
                        if (responseString != null) {
                            try {
                                // Parsed only to reject bodies that are not JSON; the object is
                                // not read, and a parse error becomes onFailure with a null
                                // throwable.
                                JSONObject json = new JSONObject(responseString);


                                if (cb != null) {
                                    cb.onSuccess(statusCode, headers, responseString, null);
                                }
                            } catch (Exception e) {
                                if (cb != null) {
                                    cb.onFailure(statusCode, headers, responseString, null);
                                }
                            }


                        } else {
                            if (cb != null) {
                                cb.onFailure(statusCode, headers, responseString, null);
                            }
                        }

                    }

                });
            }
        });
        thread.start();
    }

    /**
     * Asks the server to start a password reset for Email, with login_request "no" as in the login
     * calls. The response is judged only by whether it parses as JSON, so callers must read result
     * from the response string.
     */
    public void getForgotPasswordAPI(String Email, final HttpPostCallback cb) {
        RequestParams params = new RequestParams();
        params.put("type", "user");
        params.put("action", "forgot-password");
        params.put("app_id", APP_ID);
        params.put("email", Email);
        params.put("login_request", "no");


        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }

                SyncHttpClient client = new SyncHttpClient(false, PORT_HTTP, PORT_HTTPS);
                client.setConnectTimeout(IPS_HTTP_TIMEOUT);
                client.setTimeout(IPS_HTTP_TIMEOUT);
                client.post(HOST, params, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable throwable) {
                        Log.v("aabb", "aabb==>>" + responseString);

                        if (cb != null) {
                            cb.onFailure(statusCode, headers, responseString, throwable);
                        }

                    }

                    @Override
                    public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
                        Log.v("aabb", "aabb==>>" + responseString);
                        if (responseString != null) {
                            try {
                                JSONObject json = new JSONObject(responseString);

                                if (cb != null) {
                                    cb.onSuccess(statusCode, headers, responseString, null);
                                }
                            } catch (Exception e) {
                                if (cb != null) {
                                    cb.onFailure(statusCode, headers, responseString, null);
                                }
                            }


                        } else {
                            if (cb != null) {
                                cb.onFailure(statusCode, headers, responseString, null);
                            }
                        }

                    }

                });
            }
        });
        thread.start();
    }


    /**
     * Fetches the products of one category, caches the raw body under CategoryID, and passes an
     * AllProduct decoded by Obj_JsonDecode to cb when result equals "success" ignoring case; the
     * flow matches getAllCategoryAPI.
     */
    public void getAllProductAPI(final View pb_loading, final String CategoryID, final HttpPostCallback cb) {
        RequestParams params = new RequestParams();
        params.put("type", "app");
        params.put("action", "product");
        params.put("app_id", APP_ID);
        params.put("category_id", CategoryID);


        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }

                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        if (pb_loading != null) {
                            pb_loading.setVisibility(View.VISIBLE);
                        }
                    }
                });
                SyncHttpClient client = new SyncHttpClient(false, PORT_HTTP, PORT_HTTPS);
                client.setConnectTimeout(IPS_HTTP_TIMEOUT);
                client.setTimeout(IPS_HTTP_TIMEOUT);
                client.post(HOST, params, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable throwable) {
                        Log.v("aabb", "aabb==>>" + responseString);

                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                if (pb_loading != null) {
                                    pb_loading.setVisibility(View.GONE);
                                }
                            }
                        });
                        if (cb != null) {
                            cb.onFailure(statusCode, headers, responseString, throwable);
                        }

                    }

                    @Override
                    public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
                        Log.v("aabb", "aabb==>>" + responseString);

                        // The cache key is the CategoryID given to this call, so each category
                        // keeps its own listing; as with categories, the write happens before the
                        // body is checked.
                        Obj_OfflineData.getInstance(context).setOfflineProductListing(CategoryID, responseString);


                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                if (pb_loading != null) {
                                    pb_loading.setVisibility(View.GONE);
                                }
                            }
                        });


                        // A null body reaches neither callback method here; a non-null body always
                        // ends in exactly one.
                        if (responseString != null) {
                            try {
                                JSONObject json = new JSONObject(responseString);

                                if (json.optString("result").equalsIgnoreCase("success")) {
                                    AllProduct allProduct = Obj_JsonDecode.getProductListingObject(responseString);
                                    if (cb != null) {
                                        cb.onSuccess(statusCode, headers, responseString, allProduct);
                                    }
                                } else {
                                    if (cb != null) {
                                        cb.onFailure(statusCode, headers, responseString, null);
                                    }
                                }

                            } catch (Exception e) {
                                if (cb != null) {
                                    cb.onFailure(statusCode, headers, responseString, null);
                                }

                            }
                        }

                    }

                });
            }
        });
        thread.start();
    }

    /**
     * Fetches one product by category and product id and passes it to cb as a single
     * AllProduct_Item. Nothing is cached, unlike the listing calls, and a null body reaches
     * neither callback method.
     */
    public void getProductDetailAPI(final View pb_loading, String CategoryID, String productID, final HttpPostCallback cb) {
        RequestParams params = new RequestParams();
        params.put("type", "app");
        params.put("action", "product-select");
        params.put("app_id", APP_ID);
        params.put("category_id", CategoryID);
        params.put("product_id", productID);


        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }

                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        if (pb_loading != null) {
                            pb_loading.setVisibility(View.VISIBLE);
                        }
                    }
                });
                SyncHttpClient client = new SyncHttpClient(false, PORT_HTTP, PORT_HTTPS);
                client.setConnectTimeout(IPS_HTTP_TIMEOUT);
                client.setTimeout(IPS_HTTP_TIMEOUT);
                client.post(HOST, params, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable throwable) {
                        Log.v("aabb", "aabb==>>" + responseString);

                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                if (pb_loading != null) {
                                    pb_loading.setVisibility(View.GONE);
                                }
                            }
                        });
                        if (cb != null) {
                            cb.onFailure(statusCode, headers, responseString, throwable);
                        }

                    }

                    @Override
                    public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
                        Log.v("aabb", "aabb==>>" + responseString);


                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                if (pb_loading != null) {
                                    pb_loading.setVisibility(View.GONE);
                                }
                            }
                        });


                        if (responseString != null) {
                            try {
                                JSONObject json = new JSONObject(responseString);

                                if (json.optString("result").equalsIgnoreCase("success")) {
                                    AllProduct allProduct = new AllProduct();
                                    // AllProduct_Item is an inner class, so an AllProduct instance
                                    // is needed to create it through allProduct.new; only the item
                                    // is passed on to cb.
                                    AllProduct.AllProduct_Item productItem = allProduct.new AllProduct_Item();
                                    JSONObject jsonObject = json.getJSONObject("list");

                                    // Only these four fields are copied; missing keys become empty
                                    // strings, and any other fields in list are ignored.
                                    productItem.setProductID(jsonObject.optString("ProductID"));
                                    productItem.setName(jsonObject.optString("Name"));
                                    productItem.setDescription(jsonObject.optString("Description"));
                                    productItem.setImage(jsonObject.optString("Image"));

                                    if (cb != null) {
                                        cb.onSuccess(statusCode, headers, responseString, productItem);
                                    }
                                } else {
                                    if (cb != null) {
                                        cb.onFailure(statusCode, headers, responseString, null);
                                    }
                                }

                            } catch (Exception e) {
                                if (cb != null) {
                                    cb.onFailure(statusCode, headers, responseString, null);
                                }

                            }
                        }

                    }

                });
            }
        });
        thread.start();
    }

    /**
     * Fetches the services listed under parent, caches the raw body keyed by parent, and passes a
     * ServiceListing decoded by Obj_JsonDecode to cb when result equals "success" ignoring case.
     */
    public void getServiceDetailAPI(final View pb_loading, final String parent, final HttpPostCallback cb) {
        RequestParams params = new RequestParams();
        params.put("type", "app");
        params.put("action", "service");
        params.put("app_id", APP_ID);
        params.put("parent", parent);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }

                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        if (pb_loading != null) {
                            pb_loading.setVisibility(View.VISIBLE);
                        }
                    }
                });
                SyncHttpClient client = new SyncHttpClient(false, PORT_HTTP, PORT_HTTPS);
                client.setConnectTimeout(IPS_HTTP_TIMEOUT);
                client.setTimeout(IPS_HTTP_TIMEOUT);
                client.post(HOST, params, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable throwable) {
                        Log.v("aabb", "aabb==>>" + responseString);

                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                if (pb_loading != null) {
                                    pb_loading.setVisibility(View.GONE);
                                }
                            }
                        });

                        if (cb != null) {
                            cb.onFailure(statusCode, headers, responseString, throwable);
                        }

                    }

                    @Override
                    public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
                        Log.v("aabb", "aabb==>>" + responseString);

                        // Keyed by parent, so the listing of each parent is cached separately, and
                        // written before the body is checked.
                        Obj_OfflineData.getInstance(context).setOfflineServiceListing(parent, responseString);


                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                if (pb_loading != null) {
                                    pb_loading.setVisibility(View.GONE);
                                }
                            }
                        });


                        if (responseString != null) {
                            try {
                                JSONObject json = new JSONObject(responseString);

                                if (json.optString("result").equalsIgnoreCase("success")) {
                                    ServiceListing serviceListing = Obj_JsonDecode.getServiceListingObject(responseString);
                                    if (cb != null) {
                                        cb.onSuccess(statusCode, headers, responseString, serviceListing);
                                    }
                                } else {
                                    if (cb != null) {
                                        cb.onFailure(statusCode, headers, responseString, null);
                                    }
                                }

                            } catch (Exception e) {
                                if (cb != null) {
                                    cb.onFailure(statusCode, headers, responseString, null);
                                }

                            }
                        }

                    }

                });
            }
        });
        thread.start();
    }


    /**
     * Loads the state and business-type lists used for updating the customer record. The session
     * fields are read from MerchantProfile on the calling thread when this method is called, not
     * when the worker runs; customer_id is sent as the fixed string "1".
     */
    public void getCustomerUpdateNeededAPI(final View pb_loading, final HttpPostCallback cb) {
        MerchantProfile mp = new MerchantProfile(context);
        RequestParams params = new RequestParams();
        params.put("type", "customer");
        params.put("action", "needed");
        params.put("app_id", APP_ID);
        params.put("customer_id", "1");
        params.put("user_id", mp.getUserID());
        params.put("user_name", mp.getUserName());
        params.put("permission", mp.getPermission());
        params.put("token", mp.getToken());

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }

                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        if (pb_loading != null) {
                            pb_loading.setVisibility(View.VISIBLE);
                        }
                    }
                });
                SyncHttpClient client = new SyncHttpClient(false, PORT_HTTP, PORT_HTTPS);
                client.setConnectTimeout(IPS_HTTP_TIMEOUT);
                client.setTimeout(IPS_HTTP_TIMEOUT);
                client.post(HOST, params, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable throwable) {
                        Log.v("aabb", "aabb==>>" + responseString);

                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                if (pb_loading != null) {
                                    pb_loading.setVisibility(View.GONE);
                                }
                            }
                        });

                        if (cb != null) {
                            cb.onFailure(statusCode, headers, responseString, throwable);
                        }

                    }

                    @Override
                    public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
                        Log.v("aabb", "aabb==>>" + responseString);

                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                if (pb_loading != null) {
                                    pb_loading.setVisibility(View.GONE);
                                }
                            }
                        });
                        if (responseString != null) {
                            try {
                                JSONObject json = new JSONObject(responseString);
                                String result = json.optString("result");
                                if (result.equalsIgnoreCase("success")) {
                                    // Both list.state and list.type must be objects. If either is
                                    // missing, the exception reaches the catch and cb gets
                                    // onFailure before either list is delivered.
                                    JSONObject json_state = json.getJSONObject("list").getJSONObject("state");
                                    JSONObject json_type = json.getJSONObject("list").getJSONObject("type");
                                    // The state part carries its own result, tested by
                                    // case-sensitive substring, separate from the top-level result
                                    // already checked.
                                    if (json_state.getString("result").contains("success")) {
                                        JSONArray jsonArray = json_state.getJSONArray("list");
                                        State_Listing state_listing = new State_Listing();
                                        // Both Code and Name are read with getString, so an entry
                                        // missing either throws and the handler ends in onFailure.
                                        // Names are added in array order; for entries [{Code A,
                                        // Name X}, {Code B, Name Y}] the listing holds X then Y.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            String Code = jsonArray.getJSONObject(i).getString("Code");
                                            String Name = jsonArray.getJSONObject(i).getString("Name");
                                            state_listing.addItemToList(Name);
                                        }

                                        // cb can hear from this handler more than once: here with
                                        // a State_Listing and below with a BusinessTypeListing, so
                                        // callers tell the results apart by the class of data. If
                                        // the state part fails, onFailure is sent and the type
                                        // part still runs, so onSuccess may follow it.
                                        if (cb != null) {
                                            cb.onSuccess(statusCode, headers, responseString, state_listing);
                                        }
                                    } else {
                                        if (cb != null) {
                                            cb.onFailure(statusCode, headers, responseString, null);
                                        }
                                    }

                                    // Checked on its own: a failing type result sends nothing for
                                    // this part, while the state outcome has already been
                                    // delivered.
                                    if (json_type.getString("result").contains("success")) {
                                        BusinessTypeListing businessTypeListing = new BusinessTypeListing();
                                        JSONArray jsonArrayType = json_type.getJSONArray("list");
                                        // Each entry needs a Name string; the names are added in
                                        // server order, and a missing one throws into the catch,
                                        // which then sends onFailure after any state result
                                        // already sent.
                                        for (int i = 0; i < jsonArrayType.length(); i++) {
                                            String Name = jsonArrayType.getJSONObject(i).getString("Name");
                                            businessTypeListing.addItemToList(Name);
                                        }

                                        if (cb != null) {
                                            cb.onSuccess(statusCode, headers, responseString, businessTypeListing);
                                        }
                                    }
                                } else {
                                    if (cb != null) {
                                        cb.onFailure(statusCode, headers, responseString, null);
                                    }
                                }
                            } catch (Exception e) {
                                if (cb != null) {
                                    cb.onFailure(statusCode, headers, responseString, null);
                                }
                            }


                        }


                    }

                });
            }
        });
        thread.start();
    }


    /**
     * Updates the customer record. The caller supplies the changed fields in params, and
     * this method adds routing and session fields to them.
     */
    public void getCustomerUpdateAPI(final View pb_loading, final RequestParams params, final HttpPostCallback cb) {


        // Here the progress view is posted before the Looper is prepared, the reverse of the
        // read-only methods; the order changes nothing because no code runs on this thread's
        // Looper.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        if (pb_loading != null) {
                            pb_loading.setVisibility(View.VISIBLE);
                        }
                    }
                });

                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }

                SyncHttpClient client = new SyncHttpClient(false, PORT_HTTP, PORT_HTTPS);
                client.setConnectTimeout(IPS_HTTP_TIMEOUT);
                client.setTimeout(IPS_HTTP_TIMEOUT);


                // This is the caller's own RequestParams object, not a copy. The keys set below
                // are added to it and replace any keys the caller set under the same names.
                // The profile is read on the worker thread, so the session values are the ones
                // stored when the thread runs.
                MerchantProfile mp = new MerchantProfile(context);
                params.put("type", "customer");
                params.put("action", "app-update");
                params.put("app_id", APP_ID);
                params.put("customer_id", mp.getCustomerID());
                params.put("user_id", mp.getUserID());
                params.put("user_name", mp.getUserName());
                params.put("permission", mp.getPermission());
                params.put("token", mp.getToken());
                params.put("hidden", "submit");

                client.post(HOST, params, new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
                        Log.v("aabb", "aabb=ww=>>" + responseString);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                if (pb_loading != null) {
                                    pb_loading.setVisibility(View.GONE);
                                }
                            }
                        });
                        // The body is not parsed: cb gets it with null data, and a failure the
                        // server reports inside a successful HTTP response still arrives as
                        // onSuccess, so the caller has to check the string.
                        if (cb != null) {
                            cb.onSuccess(statusCode, headers, responseString, null);
                        }
                    }

                    @Override
                    public void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable throwable) {
                        Log.v("aabb", "aabb=ff=>>" + throwable);
                        Log.v("aabb", "aabb=ff=>>" + throwable.getMessage());
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                if (pb_loading != null) {
                                    pb_loading.setVisibility(View.GONE);
                                }
                            }
                        });
                        if (cb != null) {
                            cb.onFailure(statusCode, headers, responseString, throwable);
                        }
                    }

                });

            }

        });
        thread.start();

    }


    /**
     * Creates a category from the fields the caller put in params, adding the cnew action, the
     * routing and session fields and an active status on the worker thread; the caller's params
     * object is changed in place, as in getCustomerUpdateAPI.
     */
    public void getAddNewCategoryAPI(final View pb_loading, final RequestParams params, final HttpPostCallback cb) {


        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        if (pb_loading != null) {
                            pb_loading.setVisibility(View.VISIBLE);
                        }
                    }
                });

                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }

                SyncHttpClient client = new SyncHttpClient(false, PORT_HTTP, PORT_HTTPS);
                client.setConnectTimeout(IPS_HTTP_TIMEOUT);
                client.setTimeout(IPS_HTTP_TIMEOUT);


                // The profile is read when the worker thread runs, so a login or logout finishing
                // between the call and this line changes which user the request is sent as.
                MerchantProfile mp = new MerchantProfile(context);
                params.put("type", "product");
                params.put("action", "cnew");
                params.put("app_id", APP_ID);
                params.put("customer_id", mp.getCustomerID());
                params.put("user_id", mp.getUserID());
                params.put("user_name", mp.getUserName());
                params.put("permission", mp.getPermission());
                params.put("token", mp.getToken());
                params.put("hidden", "submit");
                // status is set to active after the caller's own fields, so it replaces any status
                // the caller put in params.
                params.put("status", "active");


                client.post(HOST, params, new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
                        Log.v("aabb", "aabb=ww=>>" + responseString);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                if (pb_loading != null) {
                                    pb_loading.setVisibility(View.GONE);
                                }
                            }
                        });

                        // As in getCustomerUpdateAPI, any body the library treats as a success
                        // goes to cb unparsed with null data.
                        if (cb != null) {
                            cb.onSuccess(statusCode, headers, responseString, null);
                        }
                    }

                    @Override
                    public void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable throwable) {
                        Log.v("aabb", "aabb=ff=>>" + throwable);
                        Log.v("aabb", "aabb=ff=>>" + throwable.getMessage());
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                if (pb_loading != null) {
                                    pb_loading.setVisibility(View.GONE);
                                }
                            }
                        });
                        if (cb != null) {
                            cb.onFailure(statusCode, headers, responseString, throwable);
                        }
                    }

                });

            }

        });
        thread.start();

    }


    /**
     * Creates a product from the caller's params with the new action; the steps match
     * getAddNewCategoryAPI, including session fields read on the worker thread and status forced
     * to active.
     */
    public void getAddNewProductAPI(final View pb_loading, final RequestParams params, final HttpPostCallback cb) {


        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        if (pb_loading != null) {
                            pb_loading.setVisibility(View.VISIBLE);
                        }
                    }
                });

                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }

                SyncHttpClient client = new SyncHttpClient(false, PORT_HTTP, PORT_HTTPS);
                client.setConnectTimeout(IPS_HTTP_TIMEOUT);
                client.setTimeout(IPS_HTTP_TIMEOUT);


                MerchantProfile mp = new MerchantProfile(context);
                params.put("type", "product");
                params.put("action", "new");
                params.put("app_id", APP_ID);
                params.put("customer_id", mp.getCustomerID());
                params.put("user_id", mp.getUserID());
                params.put("user_name", mp.getUserName());
                params.put("permission", mp.getPermission());
                params.put("token", mp.getToken());
                params.put("hidden", "submit");
                params.put("status", "active");


                client.post(HOST, params, new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
                        Log.v("aabb", "aabb=ww=>>" + responseString);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                if (pb_loading != null) {
                                    pb_loading.setVisibility(View.GONE);
                                }
                            }
                        });

                        if (cb != null) {
                            cb.onSuccess(statusCode, headers, responseString, null);
                        }
                    }

                    @Override
                    public void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable throwable) {
                        Log.v("aabb", "aabb=ff=>>" + throwable);
                        Log.v("aabb", "aabb=ff=>>" + throwable.getMessage());
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                if (pb_loading != null) {
                                    pb_loading.setVisibility(View.GONE);
                                }
                            }
                        });
                        if (cb != null) {
                            cb.onFailure(statusCode, headers, responseString, throwable);
                        }
                    }

                });

            }

        });
        thread.start();

    }


    /**
     * Updates a category with the cupdate action. Because status is forced to active below, saving
     * a category through this method also sets it active whatever the caller's params held.
     */
    public void getUpdateCategoryAPI(final View pb_loading, final RequestParams params, final HttpPostCallback cb) {


        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        if (pb_loading != null) {
                            pb_loading.setVisibility(View.VISIBLE);
                        }
                    }
                });

                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }

                SyncHttpClient client = new SyncHttpClient(false, PORT_HTTP, PORT_HTTPS);
                client.setConnectTimeout(IPS_HTTP_TIMEOUT);
                client.setTimeout(IPS_HTTP_TIMEOUT);


                MerchantProfile mp = new MerchantProfile(context);
                params.put("type", "product");
                params.put("action", "cupdate");
                params.put("app_id", APP_ID);
                params.put("customer_id", mp.getCustomerID());
                params.put("user_id", mp.getUserID());
                params.put("user_name", mp.getUserName());
                params.put("permission", mp.getPermission());
                params.put("token", mp.getToken());
                params.put("hidden", "submit");
                params.put("status", "active");


                client.post(HOST, params, new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
                        Log.v("aabb", "aabb=ww=>>" + responseString);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                if (pb_loading != null) {
                                    pb_loading.setVisibility(View.GONE);
                                }
                            }
                        });

                        if (cb != null) {
                            cb.onSuccess(statusCode, headers, responseString, null);
                        }
                    }

                    @Override
                    public void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable throwable) {
                        Log.v("aabb", "aabb=ff=>>" + throwable);
                        Log.v("aabb", "aabb=ff=>>" + throwable.getMessage());
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                if (pb_loading != null) {
                                    pb_loading.setVisibility(View.GONE);
                                }
                            }
                        });
                        if (cb != null) {
                            cb.onFailure(statusCode, headers, responseString, throwable);
                        }
                    }

                });

            }

        });
        thread.start();

    }

    /**
     * Updates a product with the update action; like the category update, it forces status to
     * active and reads the session fields on the worker thread.
     */
    public void getUpdateProductAPI(final View pb_loading, final RequestParams params, final HttpPostCallback cb) {


        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        if (pb_loading != null) {
                            pb_loading.setVisibility(View.VISIBLE);
                        }
                    }
                });

                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }

                SyncHttpClient client = new SyncHttpClient(false, PORT_HTTP, PORT_HTTPS);
                client.setConnectTimeout(IPS_HTTP_TIMEOUT);
                client.setTimeout(IPS_HTTP_TIMEOUT);


                MerchantProfile mp = new MerchantProfile(context);
                params.put("type", "product");
                params.put("action", "update");
                params.put("app_id", APP_ID);
                params.put("customer_id", mp.getCustomerID());
                params.put("user_id", mp.getUserID());
                params.put("user_name", mp.getUserName());
                params.put("permission", mp.getPermission());
                params.put("token", mp.getToken());
                params.put("hidden", "submit");
                params.put("status", "active");


                client.post(HOST, params, new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
                        Log.v("aabb", "aabb=ww=>>" + responseString);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                if (pb_loading != null) {
                                    pb_loading.setVisibility(View.GONE);
                                }
                            }
                        });

                        if (cb != null) {
                            cb.onSuccess(statusCode, headers, responseString, null);
                        }
                    }

                    @Override
                    public void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable throwable) {
                        Log.v("aabb", "aabb=ff=>>" + throwable);
                        Log.v("aabb", "aabb=ff=>>" + throwable.getMessage());
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                if (pb_loading != null) {
                                    pb_loading.setVisibility(View.GONE);
                                }
                            }
                        });
                        if (cb != null) {
                            cb.onFailure(statusCode, headers, responseString, throwable);
                        }
                    }

                });

            }

        });
        thread.start();

    }


    /**
     * Sends the trash action for the product the caller's params identify. It takes no progress
     * view and never casts context to Activity, so it runs even when the current context is not an
     * Activity.
     */
    public void getRemoveProductAPI(final RequestParams params, final HttpPostCallback cb) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }

                SyncHttpClient client = new SyncHttpClient(false, PORT_HTTP, PORT_HTTPS);
                client.setConnectTimeout(IPS_HTTP_TIMEOUT);
                client.setTimeout(IPS_HTTP_TIMEOUT);


                MerchantProfile mp = new MerchantProfile(context);
                params.put("type", "product");
                params.put("action", "trash");
                params.put("app_id", APP_ID);
                params.put("customer_id", mp.getCustomerID());
                params.put("user_id", mp.getUserID());
                params.put("user_name", mp.getUserName());
                params.put("permission", mp.getPermission());
                params.put("token", mp.getToken());
                params.put("hidden", "submit");

                client.post(HOST, params, new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
                        Log.v("aabb", "aabb=ww=>>" + responseString);

                        // The response body is passed through unparsed with null data, so the
                        // caller decides from the string whether the removal took effect.
                        if (cb != null) {
                            cb.onSuccess(statusCode, headers, responseString, null);
                        }
                    }

                    @Override
                    public void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable throwable) {
                        Log.v("aabb", "aabb=ff=>>" + throwable);
                        Log.v("aabb", "aabb=ff=>>" + throwable.getMessage());
                        if (cb != null) {
                            cb.onFailure(statusCode, headers, responseString, throwable);
                        }
                    }

                });

            }

        });
        thread.start();

    }

    /**
     * Sends the ctrash action. Unlike the product methods above, the routing and session fields
     * are added on the calling thread as soon as this is called, and customer_id is the fixed "1".
     * The request carries only the caller's params plus these fields, so params must identify the
     * category.
     */
    public void getRemoveCategoryAPI(final String categoryID, final View pb_loading, RequestParams params, final HttpPostCallback cb) {
        MerchantProfile mp = new MerchantProfile(context);


        params.put("type", "product");
        params.put("action", "ctrash");
        params.put("app_id", APP_ID);
        params.put("customer_id", "1");
        params.put("user_id", mp.getUserID());
        params.put("user_name", mp.getUserName());
        params.put("permission", mp.getPermission());
        params.put("token", mp.getToken());
        params.put("hidden", "submit");

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }

                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        if (pb_loading != null) {
                            pb_loading.setVisibility(View.VISIBLE);
                        }
                    }
                });
                SyncHttpClient client = new SyncHttpClient(false, PORT_HTTP, PORT_HTTPS);
                client.setConnectTimeout(IPS_HTTP_TIMEOUT);
                client.setTimeout(IPS_HTTP_TIMEOUT);
                client.post(HOST, params, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable throwable) {
                        Log.v("aabb", "aabb==>>" + responseString);

                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                if (pb_loading != null) {
                                    pb_loading.setVisibility(View.GONE);
                                }
                            }
                        });
                        if (cb != null) {
                            cb.onFailure(statusCode, headers, responseString, throwable);
                        }

                    }

                    @Override
                    public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
                        Log.v("aabb", "aabb==>>" + responseString);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                if (pb_loading != null) {
                                    pb_loading.setVisibility(View.GONE);
                                }
                            }
                        });
                        // Success here means only that the body parses as JSON; cb gets null data,
                        // and a null body goes to onFailure with a null throwable.
                        if (responseString != null) {
                            try {
                                JSONObject json = new JSONObject(responseString);

                                if (cb != null) {
                                    cb.onSuccess(statusCode, headers, responseString, null);
                                }
                            } catch (Exception e) {
                                if (cb != null) {
                                    cb.onFailure(statusCode, headers, responseString, null);
                                }
                            }


                        } else {
                            if (cb != null) {
                                cb.onFailure(statusCode, headers, responseString, null);
                            }
                        }

                    }

                });
            }
        });
        thread.start();
    }

    /**
     * Updates branch data with type app and the branch-update action; the profile's own customer
     * id and session fields are added on the calling thread, at call time.
     */
    public void getUpdateBranchAPI(final View pb_loading, RequestParams params, final HttpPostCallback cb) {
        MerchantProfile mp = new MerchantProfile(context);


        params.put("type", "app");
        params.put("action", "branch-update");
        params.put("app_id", APP_ID);
        params.put("customer_id", mp.getCustomerID());
        params.put("user_id", mp.getUserID());
        params.put("user_name", mp.getUserName());
        params.put("permission", mp.getPermission());
        params.put("token", mp.getToken());
        params.put("hidden", "submit");

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }

                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        if (pb_loading != null) {
                            pb_loading.setVisibility(View.VISIBLE);
                        }
                    }
                });
                SyncHttpClient client = new SyncHttpClient(false, PORT_HTTP, PORT_HTTPS);
                client.setConnectTimeout(IPS_HTTP_TIMEOUT);
                client.setTimeout(IPS_HTTP_TIMEOUT);
                client.post(HOST, params, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable throwable) {
                        Log.v("aabb", "aabb==>>" + responseString);

                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                if (pb_loading != null) {
                                    pb_loading.setVisibility(View.GONE);
                                }
                            }
                        });
                        if (cb != null) {
                            cb.onFailure(statusCode, headers, responseString, throwable);
                        }

                    }

                    @Override
                    public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
                        Log.v("aabb", "aabb==>>" + responseString);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                if (pb_loading != null) {
                                    pb_loading.setVisibility(View.GONE);
                                }
                            }
                        });
                        if (responseString != null) {
                            try {
                                // Parsed only to reject non-JSON bodies; the caller reads the
                                // outcome from the response string passed with null data.
                                JSONObject json = new JSONObject(responseString);

                                if (cb != null) {
                                    cb.onSuccess(statusCode, headers, responseString, null);
                                }
                            } catch (Exception e) {
                                if (cb != null) {
                                    cb.onFailure(statusCode, headers, responseString, null);
                                }
                            }


                        } else {
                            if (cb != null) {
                                cb.onFailure(statusCode, headers, responseString, null);
                            }
                        }

                    }

                });
            }
        });
        thread.start();
    }

    /**
     * Sends Token under get_token with only the app routing fields and no session fields. The
     * handlers below only write the body to the log.
     */
    public void getKeepTokenAPI(String Token, final HttpPostCallback cb) {
        RequestParams params = new RequestParams();
        params.put("type", "app");
        params.put("action", "token");
        params.put("app_id", APP_ID);
        params.put("get_token", Token);


        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }


                SyncHttpClient client = new SyncHttpClient(false, PORT_HTTP, PORT_HTTPS);
                client.setConnectTimeout(IPS_HTTP_TIMEOUT);
                client.setTimeout(IPS_HTTP_TIMEOUT);
                client.post(HOST, params, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable throwable) {
                        Log.v("aabb", "aabb==>>" + responseString);

                    }

                    @Override
                    public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
                        Log.v("aabb", "aabb==>>" + responseString);

                    }

                });
            }
        });
        thread.start();
    }

    /**
     * Adds only type, action and app_id, on the calling thread. No session fields are added, so
     * any user or voucher fields must already be in params when this is called.
     */
    public void getRedeemVoucherAPI(final View pb_loading, RequestParams params, final HttpPostCallback cb) {

        params.put("type", "app");
        params.put("action", "redeem-voucher");
        params.put("app_id", APP_ID);


        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }


                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        if (pb_loading != null) {
                            pb_loading.setVisibility(View.VISIBLE);
                        }
                    }
                });
                SyncHttpClient client = new SyncHttpClient(false, PORT_HTTP, PORT_HTTPS);
                client.setConnectTimeout(IPS_HTTP_TIMEOUT);
                client.setTimeout(IPS_HTTP_TIMEOUT);
                client.post(HOST, params, new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
                        Log.v("aabb", "aabb==>>" + responseString);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                if (pb_loading != null) {
                                    pb_loading.setVisibility(View.GONE);
                                }
                            }
                        });
                        if (responseString != null) {
                            try {
                                // Parsed only as a format check; a body that is valid JSON reaches
                                // onSuccess with null data whatever it reports.
                                JSONObject json = new JSONObject(responseString);
                                if (cb != null) {
                                    cb.onSuccess(statusCode, headers, responseString, null);
                                }
                            } catch (Exception e) {
                                if (cb != null) {
                                    cb.onFailure(statusCode, headers, responseString, null);
                                }
                            }


                        } else {
                            if (cb != null) {
                                cb.onFailure(statusCode, headers, responseString, null);
                            }
                        }

                    }

                    @Override
                    public void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable throwable) {
                        Log.v("aabb", "aabb==>>" + responseString);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                if (pb_loading != null) {
                                    pb_loading.setVisibility(View.GONE);
                                }
                            }
                        });
                        if (cb != null) {
                            cb.onFailure(statusCode, headers, responseString, throwable);
                        }

                    }

                });
            }
        });
        thread.start();
    }


    /**
     * Checks the member's current redeem status. Only type, action and app_id are added, on the
     * calling thread, and the completed params are logged before the thread starts.
     */
    public void getCheckCurrentStatusAPI(final View pb_loading, RequestParams params, final HttpPostCallback cb) {

        params.put("type", "app");
        params.put("action", "current-status");
        params.put("app_id", APP_ID);
        Log.v("ccvv", "ccvv==>>" + params);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }

                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        if (pb_loading != null) {
                            pb_loading.setVisibility(View.VISIBLE);
                        }
                    }
                });
                SyncHttpClient client = new SyncHttpClient(false, PORT_HTTP, PORT_HTTPS);
                client.setConnectTimeout(IPS_HTTP_TIMEOUT);
                client.setTimeout(IPS_HTTP_TIMEOUT);
                client.post(HOST, params, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable throwable) {
                        Log.v("ccvv", "ccvv==>>" + responseString);

                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                if (pb_loading != null) {
                                    pb_loading.setVisibility(View.GONE);
                                }
                            }
                        });
                        if (cb != null) {
                            cb.onFailure(statusCode, headers, responseString, throwable);
                        }

                    }

                    @Override
                    public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
                        Log.v("ccvv", "ccvv==>>" + responseString);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                if (pb_loading != null) {
                                    pb_loading.setVisibility(View.GONE);
                                }
                            }
                        });
                        if (responseString != null) {
                            try {
                                JSONObject json = new JSONObject(responseString);
                                String result = json.optString("result");
                                // No clearAllMemory here, unlike the login paths: only the two
                                // redeemable setters run, and the profile object is passed to cb
                                // as data.
                                UserProfile userProfile = new UserProfile(context);
                                // A case-sensitive substring test on result; on success a missing
                                // list object throws, and the catch sends onFailure with a null
                                // throwable.
                                if (result.contains("success")) {
                                    userProfile.setLastRedeemable(json.getJSONObject("list").optString("LastRedeemable"));
                                    userProfile.setNextRedeemable(json.getJSONObject("list").optString("NextRedeemable"));
                                    if (cb != null) {
                                        cb.onSuccess(statusCode, headers, responseString, userProfile);
                                    }
                                } else {
                                    if (cb != null) {
                                        cb.onFailure(statusCode, headers, responseString, null);
                                    }
                                }
                            } catch (Exception e) {
                                if (cb != null) {
                                    cb.onFailure(statusCode, headers, responseString, null);
                                }
                            }


                        } else {
                            if (cb != null) {
                                cb.onFailure(statusCode, headers, responseString, null);
                            }
                        }

                    }

                });
            }
        });
        thread.start();
    }

    /**
     * Sends the caller's schedule fields with type customer and the schedule-update action; the
     * customer id and session fields come from MerchantProfile on the calling thread at call time.
     */
    public void updateScheduleTime(final View pb_loading, RequestParams params, final HttpPostCallback cb) {
        MerchantProfile mp = new MerchantProfile(context);

        params.put("type", "customer");
        params.put("action", "schedule-update");
        params.put("app_id", APP_ID);
        params.put("customer_id", mp.getCustomerID());
        params.put("user_id", mp.getUserID());
        params.put("user_name", mp.getUserName());
        params.put("permission", mp.getPermission());
        params.put("token", mp.getToken());
        params.put("hidden", "submit");

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }

                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        if (pb_loading != null) {
                            pb_loading.setVisibility(View.VISIBLE);
                        }
                    }
                });
                SyncHttpClient client = new SyncHttpClient(false, PORT_HTTP, PORT_HTTPS);
                client.setConnectTimeout(IPS_HTTP_TIMEOUT);
                client.setTimeout(IPS_HTTP_TIMEOUT);
                client.post(HOST, params, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable throwable) {
                        Log.v("ccvv", "ccvv==>>" + responseString);

                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                if (pb_loading != null) {
                                    pb_loading.setVisibility(View.GONE);
                                }
                            }
                        });
                        if (cb != null) {
                            cb.onFailure(statusCode, headers, responseString, throwable);
                        }

                    }

                    @Override
                    public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
                        Log.v("ccvv", "ccvv==>>" + responseString);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                if (pb_loading != null) {
                                    pb_loading.setVisibility(View.GONE);
                                }
                            }
                        });
                        if (responseString != null) {
                            try {
                                // Parsed only as a JSON check; cb gets null data on success and a
                                // null throwable when the body is not JSON or is null.
                                JSONObject json = new JSONObject(responseString);

                                if (cb != null) {
                                    cb.onSuccess(statusCode, headers, responseString, null);
                                }
                            } catch (Exception e) {
                                if (cb != null) {
                                    cb.onFailure(statusCode, headers, responseString, null);
                                }
                            }


                        } else {
                            if (cb != null) {
                                cb.onFailure(statusCode, headers, responseString, null);
                            }
                        }

                    }

                });
            }
        });
        thread.start();
    }

    /**
     * Posts the same type and action as getCustomerUpdateAPI, but adds the fields on the calling
     * thread at call time, and on success passes a fixed String as data so a callback shared with
     * other updates can tell this result apart.
     */
    public void updateThemeBackground(final View pb_loading, RequestParams params, final HttpPostCallback cb) {
        MerchantProfile mp = new MerchantProfile(context);

        params.put("type", "customer");
        params.put("action", "app-update");
        params.put("app_id", APP_ID);
        params.put("customer_id", mp.getCustomerID());
        params.put("user_id", mp.getUserID());
        params.put("user_name", mp.getUserName());
        params.put("permission", mp.getPermission());
        params.put("token", mp.getToken());
        params.put("hidden", "submit");

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }

                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        if (pb_loading != null) {
                            pb_loading.setVisibility(View.VISIBLE);
                        }
                    }
                });
                SyncHttpClient client = new SyncHttpClient(false, PORT_HTTP, PORT_HTTPS);
                client.setConnectTimeout(IPS_HTTP_TIMEOUT);
                client.setTimeout(IPS_HTTP_TIMEOUT);
                client.post(HOST, params, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable throwable) {
                        Log.v("ccvv", "ccvv==>>" + responseString);

                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                if (pb_loading != null) {
                                    pb_loading.setVisibility(View.GONE);
                                }
                            }
                        });
                        if (cb != null) {
                            cb.onFailure(statusCode, headers, responseString, throwable);
                        }

                    }

                    @Override
                    public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
                        Log.v("ccvv", "ccvv==>>" + responseString);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                if (pb_loading != null) {
                                    pb_loading.setVisibility(View.GONE);
                                }
                            }
                        });
                        if (responseString != null) {
                            try {
                                JSONObject json = new JSONObject(responseString);

                                if (cb != null) {
                                    // data is the literal "theme_background", letting a shared
                                    // callback compare it to pick the theme-update branch; the
                                    // body itself is not read.
                                    cb.onSuccess(statusCode, headers, responseString, "theme_background");
                                }
                            } catch (Exception e) {
                                if (cb != null) {
                                    cb.onFailure(statusCode, headers, responseString, null);
                                }
                            }


                        } else {
                            if (cb != null) {
                                cb.onFailure(statusCode, headers, responseString, null);
                            }
                        }

                    }

                });
            }
        });
        thread.start();
    }


    /**
     * data in onSuccess varies by method: CompanyDetail, AllCategory, UserProfile or
     * MerchantProfile, AllProduct, AllProduct_Item, ServiceListing, State_Listing,
     * BusinessTypeListing, the String "theme_background", or null. Both methods are called on the
     * request's worker thread, never the UI thread, so implementations post view work themselves.
     */
    public interface HttpPostCallback {
        /*
        Set the data to object if needed
         */
        void onSuccess(int statusCode, Header[] headers, String response, Object data);

        /**
         * e is the library's throwable when the request itself failed, and null when a body
         * arrived but the method rejected it, either by its result test or because parsing threw;
         * response may be null in either case.
         */
        void onFailure(int statusCode, Header[] headers, String response, Throwable e);
    }


}
