/*
 * Gives each Robolectric test a fresh Activity and ShangAPI that reach ShopBackend over HTTP
 * through a front server on the loopback address. The front server forwards each request to the
 * backend unchanged, unless nextReply has set a body and status, which it returns once instead.
 * The first test starts both servers and keeps them in static fields, so data the backend holds,
 * such as registered members, carries over to later tests in the same sandbox. Reply gathers a
 * job's callbacks on a queue, and tests take them in order with success() or failure().
 */
package com.tordeza.merchantapp.shang.support;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.loopj.android.http.RequestParams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tordeza.merchantapp.shang.util.Obj_OfflineData;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import shop.ShopBackend;

/**
 * Starts the stand-in backend once per Robolectric sandbox, behind a front server on 127.0.0.1
 * that forwards each request to it, or answers the next request with a reply a test sets. Each
 * test gets a new Activity and a ShangAPI bound to it, as a newly started app would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
    static ShopBackend backend;
    static String base;
    /**
     * Volatile because nextReply writes these on the test thread while the front server's handler
     * thread reads them.
     */
    private static volatile int replyStatus;
    private static volatile String reply;

    Activity activity;
    ShangAPI api;

    @Before
    public void startApp() throws Exception {
        if (backend == null) {
            backend = ShopBackend.start(0);
            HttpServer front = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            front.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    byte[] body;
                    int status;
                    // A canned reply is used once and cleared, so only the next request gets it
                    // and later ones go to the backend again.
                    if (reply != null) {
                        body = reply.getBytes("UTF-8");
                        status = replyStatus;
                        reply = null;
                    } else {
                        // The same path and query go to the backend, so the front server needs no
                        // knowledge of the calls.
                        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:"
                                + backend.getPort() + exchange.getRequestURI()).openConnection();
                        // Only a POST body is copied; other methods are forwarded without one.
                        if (exchange.getRequestMethod().equals("POST")) {
                            connection.setDoOutput(true);
                            connection.getOutputStream().write(exchange.getRequestBody().readAllBytes());
                        }
                        status = connection.getResponseCode();
                        // HttpURLConnection throws from getInputStream for status 400 and above,
                        // so the body of such a reply is read from the error stream.
                        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                        body = in.readAllBytes();
                        exchange.getResponseHeaders().set("Content-Type", connection.getContentType());
                    }
                    // An empty body gives length 0, which HttpServer takes as chunked; closing the
                    // stream ends that reply.
                    exchange.sendResponseHeaders(status, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                }
            });
            front.start();
            base = "http://127.0.0.1:" + front.getAddress().getPort();
            System.setProperty("shang.api.base", base);
        }
        // Each field of ShangAPI or Obj_OfflineData whose type is that class itself is set to
        // null, so getInstance builds a new instance bound to this test's Activity instead of an
        // earlier one; setting with a null target works only if such fields are static.
        for (Class<?> singleton : new Class<?>[]{ShangAPI.class, Obj_OfflineData.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                if (field.getType() == singleton) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        api = ShangAPI.getInstance(activity);
    }

    /**
     * The next request that reaches the front server gets this reply instead of the backend's.
     */
    static void nextReply(int status, String body) {
        // The status is written before the body because the handler checks the body first, so a
        // handler that sees the body also sees its status.
        replyStatus = status;
        reply = body;
    }

    SharedPreferences stored(String name) {
        return activity.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes alternating keys and values, so params("a", "1", "b", "2") puts a=1 and b=2; an odd
     * count throws ArrayIndexOutOfBoundsException on the last key.
     */
    static RequestParams params(String... keysAndValues) {
        RequestParams params = new RequestParams();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    MerchantProfile loginMerchant() throws Exception {
        // Needs the backend to hold an account with this name and password; the cast fails if the
        // login comes back as another kind of profile.
        Reply login = new Reply();
        api.getLoginAPI("merchant", "merchant123", login);
        return (MerchantProfile) login.success().data;
    }

    /**
     * Registers a new member and logs it in; returns the login's "list".
     */
    JSONObject newMemberLoggedIn(String email) throws Exception {
        // The backend keeps registered members across tests and fails a repeated email, so each
        // caller passes an address no earlier test used.
        Reply register = new Reply();
        api.getMemberRegisterAPI(null, email, "Member " + email, "0123", "1990-01-01", "secret", register);
        register.success();
        Reply login = new Reply();
        api.getLoginAPI(email, "secret", login);
        return login.success().json().getJSONObject("list");
    }

    /**
     * One callback, as ShangAPI gave it.
     */
    static class Call {
        boolean success;
        int statusCode;
        String response;
        /**
         * Set only by onSuccess, as error is set only by onFailure.
         */
        Object data;
        Throwable error;

        /**
         * Parses the raw response; a body that is not JSON throws.
         */
        JSONObject json() throws Exception {
            return new JSONObject(response);
        }
    }

    /**
     * Collects the callbacks of one job, so that a test can wait for each with a bound.
     */
    static class Reply implements ShangAPI.HttpPostCallback {
        /**
         * A blocking queue hands callbacks from whatever thread runs them to the test thread and
         * keeps their order.
         */
        private final LinkedBlockingQueue<Call> calls = new LinkedBlockingQueue<Call>();

        @Override
        public void onSuccess(int statusCode, Header[] headers, String response, Object data) {
            Call call = new Call();
            call.success = true;
            call.statusCode = statusCode;
            call.response = response;
            call.data = data;
            calls.add(call);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
            Call call = new Call();
            call.statusCode = statusCode;
            call.response = response;
            call.error = e;
            calls.add(call);
        }

        Call next() throws InterruptedException {
            // poll returns null after 20 s without a callback, which fails the test instead of
            // letting it hang.
            Call call = calls.poll(20, TimeUnit.SECONDS);
            assertNotNull("no callback in 20 s", call);
            return call;
        }

        /**
         * Takes the next callback, so a job that reports twice must be read in the order it
         * reports; an onFailure here throws with its response and throwable to show why.
         */
        Call success() throws Exception {
            Call call = next();
            if (!call.success) {
                throw new AssertionError("onFailure: " + call.response + " " + call.error);
            }
            return call;
        }

        Call failure() throws Exception {
            Call call = next();
            if (call.success) {
                throw new AssertionError("onSuccess: " + call.response);
            }
            return call;
        }
    }
}
