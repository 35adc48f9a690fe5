/*
 * Checks, through ShangAPI jobs run against the backend or against one canned reply set with
 * nextReply, which reply bodies each call takes as success, how logins and company details land in
 * SharedPreferences, how failures differ in status and throwable, what Obj_JsonDecode builds from
 * a list, and when a progress view is shown and hidden. Each job reports into its own Reply, and
 * success() or failure() takes that job's next callback in order. nextReply answers only the next
 * request, so it is set just before the call it is meant for.
 */
package com.tordeza.merchantapp.shang.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;

import com.tordeza.merchantapp.shang.entity.AllCategory;
import com.tordeza.merchantapp.shang.entity.AllProduct;
import com.tordeza.merchantapp.shang.entity.BusinessTypeListing;
import com.tordeza.merchantapp.shang.entity.CompanyDetail;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The rules that the jobs rest on: which replies count, where a login is stored, how failures are
 * told apart, what the decoders make of a list, and the spinner.
 */
public class RulesTest extends ShopTestBase {

    @Test
    public void eachCallHasItsOwnSuccessRule() throws Exception {
        Reply upper = new Reply();
        // The category call takes the upper-case result "SUCCESS" as success and decodes the list
        // into AllCategory.
        nextReply(200, "{\"result\":\"SUCCESS\",\"list\":[{\"CategoryID\":\"9\",\"Name\":\"Upper\"}]}");
        api.getAllCategoryAPI(null, upper);
        assertEquals("Upper", ((AllCategory) upper.success().data).getList().get(0).getName());

        Reply loginResult = new Reply();
        // The same call counts "success-login" as a failure, and a rejected reply carries no
        // throwable.
        nextReply(200, "{\"result\":\"success-login\",\"list\":[]}");
        api.getAllCategoryAPI(null, loginResult);
        assertNull(loginResult.failure().error);

        Reply plainSuccess = new Reply();
        // Login does not accept plain "success": the job fails and no merchant UserID is stored,
        // so it reads back as an empty string.
        nextReply(200, "{\"result\":\"success\",\"list\":{\"UserID\":\"1\",\"Permission\":\"admin\"}}");
        api.getLoginAPI("merchant", "merchant123", plainSuccess);
        assertNull(plainSuccess.failure().error);
        assertEquals("", new MerchantProfile(activity).getUserID());

        Reply registered = new Reply();
        // Registration accepts "success-register"; success() only checks that the callback was
        // onSuccess.
        nextReply(200, "{\"result\":\"success-register\"}");
        api.getMemberRegisterAPI(null, "a@b.example", "A", "", "", "pw", registered);
        registered.success();

        Reply capital = new Reply();
        // Registration compares the result with case, so "Success" is reported as a failure.
        nextReply(200, "{\"result\":\"Success\"}");
        api.getMemberRegisterAPI(null, "a@b.example", "A", "", "", "pw", capital);
        assertNull(capital.failure().error);
    }

    @Test
    public void loginStoresMemberAndMerchantApart() throws Exception {
        // A key planted in UserProfile beforehand shows that a member login replaces that store
        // rather than adding to it.
        stored("UserProfile").edit().putString("Stale", "old session").commit();
        JSONObject member = newMemberLoggedIn("apart@member.example");
        assertFalse(stored("UserProfile").contains("Stale"));
        assertEquals(member.getString("UserID"), stored("UserProfile").getString("UserID", null));
        // The member login leaves the merchant store empty.
        assertEquals("", new MerchantProfile(activity).getUserID());

        Reply upperMember = new Reply();
        // Permission is compared without case, so "MEMBER" still yields a UserProfile.
        nextReply(200, "{\"result\":\"success-login\",\"list\":{\"UserID\":\"50\",\"Permission\":\"MEMBER\"}}");
        api.getLoginAPI("x", "y", upperMember);
        assertTrue(upperMember.success().data instanceof UserProfile);

        Reply noPermission = new Reply();
        // With no Permission at all the login counts as a merchant's: UserID 60 goes to the
        // merchant store, while the member store keeps the 50 from the login before.
        nextReply(200, "{\"result\":\"success-login\",\"list\":{\"UserID\":\"60\"}}");
        api.getLoginAPI("x", "y", noPermission);
        assertTrue(noPermission.success().data instanceof MerchantProfile);
        assertEquals("60", new MerchantProfile(activity).getUserID());
        assertEquals("50", stored("UserProfile").getString("UserID", null));
    }

    @Test
    public void companyDetailIsClearedAndTakesOptionalPartsAsTheyCome() throws Exception {
        // A key left from an earlier detail must be gone afterwards, so the store is cleared
        // before the new detail is written.
        stored("CompanyDetail").edit().putString("BranchArray", "[\"old\"]").commit();
        Reply reply = new Reply();
        // The reply has an empty Social, no ScheduleTime, no Branch and a single voucher, yet the
        // job succeeds; ScheduleTimeObject is stored as an empty string, neither BranchArray nor
        // VoucherArray is written, and Login is taken from "content", not "list".
        nextReply(200, "{\"result\":\"success\",\"list\":{\"Company\":\"Bare\",\"Social\":{},\"Type\":[\"Cafe\"],"
                + "\"Voucher\":{\"1\":\"only one\"}},\"content\":{\"Login\":\"0\"}}");
        api.getCompanyDetailAPI(null, reply);
        assertTrue(reply.success().data instanceof CompanyDetail);
        assertEquals("Bare", stored("CompanyDetail").getString("Company", null));
        assertEquals("", stored("CompanyDetail").getString("ScheduleTimeObject", null));
        assertFalse(stored("CompanyDetail").contains("BranchArray"));
        assertFalse(stored("CompanyDetail").contains("VoucherArray"));
        assertEquals("0", stored("CompanyDetail").getString("Login", null));
    }

    @Test
    public void customerUpdateNeededReportsEachPart() throws Exception {
        Reply reply = new Reply();
        // One job reports each part: the failed "state" part comes first as a failure without a
        // throwable, then "type" as a success whose BusinessTypeListing holds each entry's Name.
        nextReply(200, "{\"result\":\"success\",\"list\":{\"state\":{\"result\":\"failed\"},"
                + "\"type\":{\"result\":\"success\",\"list\":[{\"Name\":\"Cafe\"},{\"Name\":\"Salon\"}]}}}");
        api.getCustomerUpdateNeededAPI(null, reply);
        assertNull(reply.failure().error);
        assertEquals(Arrays.asList("Cafe", "Salon"), ((BusinessTypeListing) reply.success().data).getList());

        Reply noType = new Reply();
        // With "type" missing, the first callback is a failure without a throwable even though
        // "state" succeeded.
        nextReply(200, "{\"result\":\"success\",\"list\":{\"state\":{\"result\":\"success\",\"list\":[]}}}");
        api.getCustomerUpdateNeededAPI(null, noType);
        assertNull(noType.failure().error);
    }

    @Test
    public void rejectedRepliesHaveNoThrowableButHttpErrorsDo() throws Exception {
        Reply wrongPassword = new Reply();
        // No canned reply is set, so the backend answers; its "failed" result arrives as HTTP 200
        // and is reported with status 200 and no throwable.
        api.getLoginAPI("merchant", "wrong", wrongPassword);
        Call rejected = wrongPassword.failure();
        assertEquals(200, rejected.statusCode);
        assertNull(rejected.error);

        Reply serverError = new Reply();
        // An HTTP 500 is reported with its status and a throwable.
        nextReply(500, "down");
        api.getCategoryDetailAPI("1", serverError);
        Call broken = serverError.failure();
        assertEquals(500, broken.statusCode);
        assertNotNull(broken.error);

        Reply notJson = new Reply();
        // A 200 body that is not JSON is a failure without a throwable.
        nextReply(200, "<html>maintenance</html>");
        api.getMemberRegisterAPI(null, "a@b.example", "A", "", "", "pw", notJson);
        assertNull(notJson.failure().error);

        Reply unknownCategory = new Reply();
        // The failed listing for category 99 is still stored raw in Obj_OfflineData under
        // ProductListing_99, equal to the response the callback gets.
        api.getAllProductAPI(null, "99", unknownCategory);
        Call unknown = unknownCategory.failure();
        assertNull(unknown.error);
        assertEquals(unknown.response, stored("Obj_OfflineData").getString("ProductListing_99", null));

        Reply unknownProduct = new Reply();
        // Product 3 asked for under category 1 is expected back as a failure without a throwable.
        api.getProductDetailAPI(null, "1", "3", unknownProduct);
        assertNull(unknownProduct.failure().error);
    }

    @Test
    public void decodersReadEachEntryOfTheList() throws Exception {
        // Each list entry becomes one item, even an empty object; absent fields read as empty
        // strings, as the first entry's Image and the second's Name show.
        AllProduct products = Obj_JsonDecode.getProductListingObject(
                "{\"result\":\"success\",\"list\":[{\"ProductID\":\"4\",\"CategoryID\":\"2\",\"Name\":\"Kaya\"},{}]}");
        assertEquals(2, products.getList().size());
        assertEquals("4", products.getList().get(0).getProductID());
        assertEquals("2", products.getList().get(0).getCategoryID());
        assertEquals("", products.getList().get(0).getImage());
        assertEquals("", products.getList().get(1).getName());
        // The service decoder needs no "result" key and reads Parent from each entry.
        assertEquals("1", Obj_JsonDecode.getServiceListingObject(
                "{\"list\":[{\"ServiceID\":\"7\",\"Parent\":\"1\"}]}").getList().get(0).getParent());
        try {
            // A reply without "list" makes the category decoder throw JSONException rather than
            // return an empty listing.
            Obj_JsonDecode.getCategoryListingObject("{\"result\":\"success\"}");
            fail("a reply without a list decoded");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void spinnerIsShownThenHidden() throws Exception {
        final ArrayList<Integer> seen = new ArrayList<Integer>();
        // Records every setVisibility call in order, so the test sees each show and hide, not just
        // the final state.
        View spinner = new View(activity) {
            @Override
            public void setVisibility(int visibility) {
                seen.add(visibility);
                super.setVisibility(visibility);
            }
        };
        Reply listed = new Reply();
        api.getAllCategoryAPI(spinner, listed);
        listed.success();
        // Queued main-looper tasks run first, so a visibility change posted there is recorded
        // before the check.
        idleMainLooper();
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE), seen);

        seen.clear();
        Reply failed = new Reply();
        // An HTTP failure must also hide the view, so the same VISIBLE then GONE pair is expected.
        nextReply(500, "down");
        api.getAllCategoryAPI(spinner, failed);
        failed.failure();
        idleMainLooper();
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE), seen);
    }
}
