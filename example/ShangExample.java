/*
 * The library's example: a caller's part. It builds an Activity under Robolectric, takes
 * ShangAPI.getInstance(activity) and makes a few calls in a caller's order against the backend
 * that the system property shang.api.base names, printing what each callback received. Run it
 * with the README's command while the stand-in backend runs. It asserts nothing.
 */
import android.app.Activity;

import com.tordeza.merchantapp.shang.entity.AllCategory;
import com.tordeza.merchantapp.shang.support.MerchantProfile;
import com.tordeza.merchantapp.shang.support.ShangAPI;

import cz.msebera.android.httpclient.Header;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The Robolectric runner supplies the Android framework on a plain JVM, so an Activity, and the
 * SharedPreferences opened through it, exist without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class ShangExample {

    @Test
    public void run() throws Exception {
        // setup() takes the activity through its creation steps; the activity is the Context that
        // ShangAPI and MerchantProfile both use, so they share the same preferences files.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShangAPI api = ShangAPI.getInstance(activity);

        Printer profile = new Printer("shop profile");
        api.getCompanyDetailAPI(null, profile);
        // Each call is awaited before the next starts, so the login runs after the profile call
        // and the stored merchant is read only once the login callback has run.
        profile.await();

        Printer login = new Printer("merchant login");
        api.getLoginAPI("merchant", "merchant123", login);
        login.await();
        // If the login failed or timed out, both values print as "", the default of
        // MerchantProfile's getters.
        System.out.println("stored merchant: user " + new MerchantProfile(activity).getUserID()
                + ", permission " + new MerchantProfile(activity).getPermission());

        Printer categories = new Printer("categories");
        api.getAllCategoryAPI(null, categories);
        categories.await();
        // data stays null after a failure or a timeout, and the instanceof check then skips the
        // loop.
        if (categories.data instanceof AllCategory) {
            for (AllCategory.AllCategory_Item item : ((AllCategory) categories.data).getList()) {
                System.out.println("category " + item.getCategoryID() + ": " + item.getName());
            }
        }
    }

    /**
     * Prints what the callback received, on the worker thread, and lets the caller wait for it.
     */
    static class Printer implements ShangAPI.HttpPostCallback {
        private final String label;
        private final CountDownLatch done = new CountDownLatch(1);
        Object data;

        Printer(String label) {
            this.label = label;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String response, Object data) {
            // data is set before countDown, and a countDown happens-before the return of await, so
            // the waiting thread sees it.
            this.data = data;
            System.out.println(label + ": success " + statusCode + ", data "
                    + (data == null ? "null" : data.getClass().getSimpleName()) + "\n  " + response);
            done.countDown();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
            System.out.println(label + ": failure " + statusCode + ", " + e + "\n  " + response);
            done.countDown();
        }

        void await() throws InterruptedException {
            // On timeout this only prints and returns, so the caller carries on with data possibly
            // unset.
            if (!done.await(30, TimeUnit.SECONDS)) {
                System.out.println(label + ": no answer in 30 s");
            }
        }
    }
}
