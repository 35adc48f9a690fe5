/*
 * Runs the library's calls end to end against a live backend, one test per job, each asserting
 * both on what the callback received and on what was left behind: values in the SharedPreferences
 * files, records on the backend, or pages it serves. A test builds a Reply, passes it to a
 * ShangAPI call and takes the outcome with success(), failure() or next(), then reads stored files
 * with stored(name). Shop-editing jobs call loginMerchant first, member jobs start from
 * newMemberLoggedIn, and the private helpers chain calls so that an id created by one call is used
 * by the next.
 */
package com.tordeza.merchantapp.shang.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.loopj.android.http.RequestParams;
import com.tordeza.merchantapp.shang.entity.AllCategory;
import com.tordeza.merchantapp.shang.entity.AllProduct;
import com.tordeza.merchantapp.shang.entity.BusinessTypeListing;
import com.tordeza.merchantapp.shang.entity.CompanyDetail;
import com.tordeza.merchantapp.shang.entity.ServiceListing;
import com.tordeza.merchantapp.shang.entity.State_Listing;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * One test a job of ../shared/jobs.md, in its order, each run as a caller runs it.
 */
public class JobsTest extends ShopTestBase {

    /**
     * Opens the address with a plain GET, outside ShangAPI, and fails the test on any status but
     * 200 before reading.
     */
    private static String page(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        // Reads the whole body and decodes it as UTF-8.
        return new String(connection.getInputStream().readAllBytes(), "UTF-8");
    }

    /**
     * Pulls the item names out of any of the three listing entities, in list order, so tests
     * compare names alone.
     */
    private static ArrayList<String> names(Object listing) {
        ArrayList<String> names = new ArrayList<String>();
        if (listing instanceof AllCategory) {
            for (AllCategory.AllCategory_Item item : ((AllCategory) listing).getList()) {
                names.add(item.getName());
            }
        } else if (listing instanceof AllProduct) {
            for (AllProduct.AllProduct_Item item : ((AllProduct) listing).getList()) {
                names.add(item.getName());
            }
        } else {
            for (ServiceListing.ServiceListing_Item item : ((ServiceListing) listing).getList()) {
                names.add(item.getName());
            }
        }
        return names;
    }

    private String newCategory(String name) throws Exception {
        Reply added = new Reply();
        api.getAddNewCategoryAPI(null, params("name", name), added);
        // The id is read from list.CategoryID of the add reply, so later steps update, look up or
        // remove exactly this new category.
        return added.success().json().getJSONObject("list").getString("CategoryID");
    }

    private String newProduct(String name) throws Exception {
        Reply added = new Reply();
        // Always adds into category "2", which is why the added-product test lists category "2"
        // and productName is asked with "2".
        api.getAddNewProductAPI(null, params("category_id", "2", "name", name, "description", "new", "image", "n.png"), added);
        return added.success().json().getJSONObject("list").getString("ProductID");
    }

    private String productName(String categoryID, String productID) throws Exception {
        Reply detail = new Reply();
        api.getProductDetailAPI(null, categoryID, productID, detail);
        Call call = detail.next();
        // Gives null when call.success is false, so the removal test can assert that a removed
        // product has no name.
        return call.success ? ((AllProduct.AllProduct_Item) call.data).getName() : null;
    }

    private String categoryResult(String categoryID) throws Exception {
        Reply detail = new Reply();
        api.getCategoryDetailAPI(categoryID, detail);
        // Returns the raw reply text for the caller to parse, since a missing category still
        // arrives as a success whose result is "failed".
        return detail.success().response;
    }

    /**
     * Fetches the company detail again so the CompanyDetail file holds the server's current
     * values; update jobs read stored fields only after it.
     */
    private void refreshCompany() throws Exception {
        Reply company = new Reply();
        api.getCompanyDetailAPI(null, company);
        company.success();
    }

    @Test
    public void job01VoucherRedeemListUrlIsOnTheBase() throws Exception {
        String url = ShangAPI.getVoucherRedeemListUrl("1", "admin");
        // The whole address is compared, so the query keys and their order app_id, user_id,
        // user_permission are fixed.
        assertEquals(base + "/company-voucher.php?app_id=1&user_id=1&user_permission=admin", url);
        // A 200 page holding a Voucher table header shows the address is served.
        assertTrue(page(url).contains("<th>Voucher</th>"));
    }

    @Test
    public void job02SocialImageUrlServesThePng() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(ShangAPI.getUrlSocialImage()).openConnection();
        assertEquals(200, connection.getResponseCode());
        assertEquals("image/png", connection.getContentType());
        // A PNG file starts with a fixed signature whose second byte is 'P', so this checks the
        // body is a PNG and not, say, an error page.
        assertEquals('P', connection.getInputStream().readAllBytes()[1]);
    }

    @Test
    public void job03CompanyDetailIsStored() throws Exception {
        Reply reply = new Reply();
        api.getCompanyDetailAPI(null, reply);
        assertTrue(reply.success().data instanceof CompanyDetail);
        // Fields are checked in the CompanyDetail file itself, read directly by key.
        assertEquals("Corner Noodle House Sdn Bhd", stored("CompanyDetail").getString("Company", null));
        assertEquals("cornernoodle", stored("CompanyDetail").getString("Facebook", null));
        // VoucherArray is stored as JSON text, so it is parsed back to count its entries.
        assertEquals(6, new JSONArray(stored("CompanyDetail").getString("VoucherArray", null)).length());
        // CompanyDetail keeps Login as a string, so it is read with getString, unlike the boolean
        // Login of the profile files.
        assertEquals("1", stored("CompanyDetail").getString("Login", null));
    }

    @Test
    public void job04AllCategoriesAreListedAndCached() throws Exception {
        Reply reply = new Reply();
        api.getAllCategoryAPI(null, reply);
        Call call = reply.success();
        assertTrue(names(call.data).containsAll(Arrays.asList("Noodles", "Drinks")));
        // The cache holds the reply text unchanged, so it equals the response the callback got.
        assertEquals(call.response, stored("Obj_OfflineData").getString("CategoryListing", null));
    }

    @Test
    public void job05CategoryDetail() throws Exception {
        Reply reply = new Reply();
        api.getCategoryDetailAPI("2", reply);
        Call call = reply.success();
        // Category detail decodes nothing: data is null and the name is read from the raw JSON.
        assertNull(call.data);
        assertEquals("Drinks", call.json().getJSONObject("list").getString("Name"));
    }

    @Test
    public void job06MerchantLoginIsStored() throws Exception {
        Reply reply = new Reply();
        api.getLoginAPI("merchant", "merchant123", reply);
        Call call = reply.success();
        MerchantProfile profile = (MerchantProfile) call.data;
        // The token in the returned MerchantProfile matches list.Token of the reply, showing the
        // profile was filled from that object.
        assertEquals(call.json().getJSONObject("list").getString("Token"), profile.getToken());
        // A fresh MerchantProfile reads the same value, since both open the same preferences file.
        assertEquals("1", new MerchantProfile(activity).getUserID());
        assertEquals("Package active", stored("MerchantProfile").getString("Message", null));
    }

    @Test
    public void job07FacebookLoginIsStoredAsMerchantProfile() throws Exception {
        Reply register = new Reply();
        api.getFacebookRegisterAPI("fb-7", "Social Seven", "seven@fb.example", register);
        // Registering first creates the social account and yields the UserID that the later login
        // must store.
        String userID = register.success().json().getJSONObject("list").getString("UserID");
        Reply reply = new Reply();
        api.getFacebookLoginAPI("seven@fb.example", "fb-7", reply);
        // The Facebook login delivers no data object, yet it still writes the account into the
        // MerchantProfile file.
        assertNull(reply.success().data);
        assertEquals(userID, new MerchantProfile(activity).getUserID());
        assertEquals("seven@fb.example", stored("MerchantProfile").getString("Email", null));
    }

    @Test
    public void job08RegisteredMemberCanLogIn() throws Exception {
        Reply reply = new Reply();
        api.getMemberRegisterAPI(null, "eight@member.example", "Eight", "0128", "1990-08-08", "pw8", reply);
        reply.success();
        Reply login = new Reply();
        api.getLoginAPI("eight@member.example", "pw8", login);
        // The same getLoginAPI gives a UserProfile for this member account, where the merchant
        // login test gets a MerchantProfile.
        assertTrue(login.success().data instanceof UserProfile);
        assertEquals("Eight", stored("UserProfile").getString("Name", null));
    }

    @Test
    public void job09FacebookRegisterStoresTheMember() throws Exception {
        Reply reply = new Reply();
        api.getFacebookRegisterAPI("fb-9", "Social Nine", "nine@fb.example", reply);
        assertTrue(reply.success().data instanceof UserProfile);
        assertEquals("nine@fb.example", stored("UserProfile").getString("Email", null));
        // Facebook registration fills the UserProfile file, with Permission "member", while the
        // Facebook login test finds its account in MerchantProfile.
        assertEquals("member", stored("UserProfile").getString("Permission", null));
    }

    @Test
    public void job10JoinUsIsRecorded() throws Exception {
        Reply reply = new Reply();
        api.getJoinUsAPI("0110", "join@shop.example", reply);
        assertEquals("success", reply.success().json().getString("result"));
        JSONArray joined = backend.getRecords("join_us");
        // The newest record is the last in the array, so that is the one checked.
        assertEquals("join@shop.example", joined.getJSONObject(joined.length() - 1).getString("email"));
    }

    @Test
    public void job11ForgotPasswordIsRecordedForAKnownEmail() throws Exception {
        Reply reply = new Reply();
        api.getForgotPasswordAPI("owner@shop.example", reply);
        assertEquals("success", reply.success().json().getString("result"));
        JSONArray resets = backend.getRecords("resets");
        // The last reset record carries the UserID the backend matched for the email.
        assertEquals("1", resets.getJSONObject(resets.length() - 1).getString("UserID"));
    }

    @Test
    public void job12ProductsAreListedAndCachedPerCategory() throws Exception {
        Reply reply = new Reply();
        api.getAllProductAPI(null, "1", reply);
        Call call = reply.success();
        assertTrue(names(call.data).containsAll(Arrays.asList("Wanton Mee", "Curry Mee")));
        // The cache key carries the category, so category "1" is stored under "ProductListing_1".
        assertEquals(call.response, stored("Obj_OfflineData").getString("ProductListing_1", null));
    }

    @Test
    public void job13ProductDetail() throws Exception {
        // Asks category "2" for product "3" through productName, which returns null on a failed
        // call.
        assertEquals("Teh Tarik", productName("2", "3"));
    }

    @Test
    public void job14ServicesAreListedAndCachedPerParent() throws Exception {
        Reply reply = new Reply();
        api.getServiceDetailAPI(null, "1", reply);
        Call call = reply.success();
        // Compared as a whole list, so parent "1" must have exactly this one service.
        assertEquals(Arrays.asList("Office lunch"), names(call.data));
        // Stored under "ServiceListing_" plus the parent, here "ServiceListing_1".
        assertEquals(call.response, stored("Obj_OfflineData").getString("ServiceListing_1", null));
    }

    @Test
    public void job15CustomerUpdateNeededGivesStatesAndTypes() throws Exception {
        loginMerchant();
        Reply reply = new Reply();
        api.getCustomerUpdateNeededAPI(null, reply);
        State_Listing states = (State_Listing) reply.success().data;
        BusinessTypeListing types = (BusinessTypeListing) reply.success().data;
        // Both lists are compared whole, so order counts: the states come in alphabetical order,
        // the business types do not.
        assertEquals(Arrays.asList("Johor", "Kuala Lumpur", "Penang", "Selangor"), states.getList());
        assertEquals(Arrays.asList("Restaurant", "Cafe", "Retail", "Salon"), types.getList());
    }

    @Test
    public void job16CustomerUpdateChangesTheProfile() throws Exception {
        loginMerchant();
        Reply reply = new Reply();
        // The change is checked through the stored profile, not this reply, so refreshCompany must
        // run before the stored fields are read.
        api.getCustomerUpdateAPI(null, params("title", "Fresh noodles daily", "post_code", "81200"), reply);
        reply.success();
        refreshCompany();
        assertEquals("Fresh noodles daily", stored("CompanyDetail").getString("Title", null));
        assertEquals("81200", stored("CompanyDetail").getString("PostCode", null));
    }

    @Test
    public void job17AddedCategoryIsListed() throws Exception {
        loginMerchant();
        // Names carry the job number, so the added entry is told apart from the categories other
        // jobs add.
        newCategory("Desserts 17");
        Reply list = new Reply();
        api.getAllCategoryAPI(null, list);
        assertTrue(names(list.success().data).contains("Desserts 17"));
    }

    @Test
    public void job18AddedProductIsListed() throws Exception {
        loginMerchant();
        newProduct("Kopi 18");
        Reply list = new Reply();
        api.getAllProductAPI(null, "2", list);
        assertTrue(names(list.success().data).contains("Kopi 18"));
    }

    @Test
    public void job19CategoryIsRenamed() throws Exception {
        loginMerchant();
        String id = newCategory("Soups 19");
        Reply reply = new Reply();
        api.getUpdateCategoryAPI(null, params("category_id", id, "name", "Hot soups 19"), reply);
        reply.success();
        // The rename is checked by fetching the category's detail again and reading list.Name from
        // the raw reply.
        assertEquals("Hot soups 19", new JSONObject(categoryResult(id)).getJSONObject("list").getString("Name"));
    }

    @Test
    public void job20ProductIsChanged() throws Exception {
        loginMerchant();
        String id = newProduct("Milo 20");
        Reply reply = new Reply();
        api.getUpdateProductAPI(null, params("product_id", id, "name", "Milo Dinosaur 20"), reply);
        reply.success();
        // productName reads the product back from category "2", where newProduct always adds.
        assertEquals("Milo Dinosaur 20", productName("2", id));
    }

    @Test
    public void job21ProductIsRemoved() throws Exception {
        loginMerchant();
        String id = newProduct("Soda 21");
        Reply reply = new Reply();
        api.getRemoveProductAPI(params("product_id", id), reply);
        assertEquals("success", reply.success().json().getString("result"));
        // After removal the detail call does not succeed, so productName gives null.
        assertNull(productName("2", id));
    }

    @Test
    public void job22CategoryIsRemoved() throws Exception {
        loginMerchant();
        String id = newCategory("Snacks 22");
        Reply reply = new Reply();
        api.getRemoveCategoryAPI(id, null, params("category_id", id), reply);
        assertEquals("success", reply.success().json().getString("result"));
        // The detail call still succeeds for the removed id, and its result field reports
        // "failed".
        assertEquals("failed", new JSONObject(categoryResult(id)).getString("result"));
    }

    @Test
    public void job23BranchesAreChanged() throws Exception {
        loginMerchant();
        Reply reply = new Reply();
        // branch is sent as JSON text, an array of objects with a Name.
        api.getUpdateBranchAPI(null, params("with_branch", "1", "branch", "[{\"Name\":\"Skudai\"}]"), reply);
        assertEquals("success", reply.success().json().getString("result"));
        refreshCompany();
        assertEquals("1", stored("CompanyDetail").getString("WithBranch", null));
        // BranchArray comes back from the file as JSON text and is parsed to reach the first
        // branch's Name.
        assertEquals("Skudai", new JSONArray(stored("CompanyDetail").getString("BranchArray", null)).getJSONObject(0).getString("Name"));
    }

    @Test
    public void job24DeviceTokenIsRecorded() throws Exception {
        // No callback is passed, so the test cannot wait on a Reply and polls the backend instead.
        api.getKeepTokenAPI("device-24", null);
        long end = System.currentTimeMillis() + 20000;
        while (!backend.getRecords("tokens").toString().contains("device-24")) {
            // Polls every 50 ms and fails once 20 s have passed without the token among the
            // records.
            assertTrue("token not recorded in 20 s", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    @Test
    public void job25VoucherIsRedeemedOncePerPeriod() throws Exception {
        // Makes a new signed-in member; its UserID and Token are sent with both redeem calls.
        JSONObject member = newMemberLoggedIn("redeem25@member.example");
        String userID = member.getString("UserID");
        Reply first = new Reply();
        api.getRedeemVoucherAPI(null, params("user_id", userID, "token", member.getString("Token"), "voucher", "2"), first);
        assertEquals("success", first.success().json().getString("result"));
        Reply second = new Reply();
        api.getRedeemVoucherAPI(null, params("user_id", userID, "token", member.getString("Token"), "voucher", "2"), second);
        // A second redeem of voucher "2" in the same period is refused in the reply body: the call
        // succeeds and result is "failed".
        assertEquals("failed", second.success().json().getString("result"));
        // The member's redeem list page must show the one redemption as a row with the voucher and
        // the member.
        assertTrue(page(ShangAPI.getVoucherRedeemListUrl(userID, "member")).contains("<td>10% off</td><td>Member redeem25@member.example</td>"));
    }

    @Test
    public void job26CurrentStatusRefreshesTheStoredProfile() throws Exception {
        JSONObject member = newMemberLoggedIn("status26@member.example");
        RequestParams session = params("user_id", member.getString("UserID"), "token", member.getString("Token"), "voucher", "1");
        Reply redeem = new Reply();
        api.getRedeemVoucherAPI(null, session, redeem);
        String next = redeem.success().json().getJSONObject("list").getString("NextRedeemable");
        // The redeem reply leaves the stored profile alone: NextRedeemable is still "" after it.
        assertEquals("", stored("UserProfile").getString("NextRedeemable", null));
        Reply reply = new Reply();
        api.getCheckCurrentStatusAPI(null, params("user_id", member.getString("UserID"), "token", member.getString("Token")), reply);
        assertTrue(reply.success().data instanceof UserProfile);
        // getCheckCurrentStatusAPI rewrites the stored profile with the server's values, so
        // NextRedeemable now matches the redeem reply.
        assertEquals(next, stored("UserProfile").getString("NextRedeemable", null));
        assertFalse(stored("UserProfile").getString("LastRedeemable", "").isEmpty());
        assertEquals(member.getString("Token"), stored("UserProfile").getString("Token", null));
        Reply stale = new Reply();
        api.getCheckCurrentStatusAPI(null, params("user_id", member.getString("UserID"), "token", "stale"), stale);
        // A stale token ends in the failure callback with no Throwable, and the stored
        // NextRedeemable stays as the last good check left it.
        assertNull(stale.failure().error);
        assertEquals(next, stored("UserProfile").getString("NextRedeemable", null));
    }

    @Test
    public void job27ScheduleIsChanged() throws Exception {
        loginMerchant();
        Reply reply = new Reply();
        // schedule_time is sent as JSON text; after the refresh it is stored as ScheduleTimeObject
        // and parsed back to read mon.
        api.updateScheduleTime(null, params("schedule", "weekdays", "schedule_time", "{\"mon\":\"09:00-18:00\"}"), reply);
        assertEquals("success", reply.success().json().getString("result"));
        refreshCompany();
        assertEquals("weekdays", stored("CompanyDetail").getString("Schedule", null));
        assertEquals("09:00-18:00", new JSONObject(stored("CompanyDetail").getString("ScheduleTimeObject", null)).getString("mon"));
    }

    @Test
    public void job28ThemeBackgroundIsChanged() throws Exception {
        loginMerchant();
        Reply reply = new Reply();
        api.updateThemeBackground(null, params("theme_background", "#222222"), reply);
        // The reply's data is the name of the changed field, not an entity.
        assertEquals("theme_background", reply.success().data);
        refreshCompany();
        assertEquals("#222222", stored("CompanyDetail").getString("ThemeBackground", null));
    }
}
