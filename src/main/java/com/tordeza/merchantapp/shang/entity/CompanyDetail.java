/*
 * Writes the shop's profile fields one by one into the preferences file named CompanyDetail, every
 * field as a string. Each setter goes through save, which makes and applies its own edit, so a
 * value is readable from any instance at once. The JSON setters turn their argument into its JSON
 * text first, and a reader parses it back with JSONObject or JSONArray. The class has no getters,
 * so values are read from the preferences by key.
 */
package com.tordeza.merchantapp.shang.entity;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shop's profile and the app's switches. It is kept in SharedPreferences, so a new instance
 * reads what an earlier one stored. Each field is stored under its setter's name without "set";
 * objects and arrays as their JSON text.
 */
public class CompanyDetail {
    private SharedPreferences preferences;

    public CompanyDetail(Context context) {
        // MODE_PRIVATE keeps the file to this app; every instance built from a Context of the app
        // opens the same "CompanyDetail" file.
        preferences = context.getSharedPreferences("CompanyDetail", Context.MODE_PRIVATE);
    }

    /**
     * Removes every stored field.
     */
    public void clearAllMemory() {
        // clear() drops every key in the file, including those written through other instances,
        // and apply() makes the empty state visible in memory at once while writing it to disk in
        // the background.
        preferences.edit().clear().apply();
    }

    private void save(String key, String value) {
        // One edit per field: apply() updates the in-memory values at once and writes to disk
        // later, so a setter never waits on storage. A null value removes the key, as putString
        // does with null.
        preferences.edit().putString(key, value).apply();
    }

    public void setCompany(String company) {
        save("Company", company);
    }

    public void setSsm(String ssm) {
        save("Ssm", ssm);
    }

    public void setGst(String gst) {
        save("Gst", gst);
    }

    public void setName(String name) {
        save("Name", name);
    }

    public void setAddress(String address) {
        save("Address", address);
    }

    public void setPostCode(String postCode) {
        save("PostCode", postCode);
    }

    public void setArea(String area) {
        save("Area", area);
    }

    public void setState(String state) {
        save("State", state);
    }

    public void setEmail(String email) {
        save("Email", email);
    }

    public void setMobile(String mobile) {
        save("Mobile", mobile);
    }

    public void setWebsite(String website) {
        save("Website", website);
    }

    public void setLatitude(String latitude) {
        save("Latitude", latitude);
    }

    public void setLongtitude(String longtitude) {
        save("Longtitude", longtitude);
    }

    public void setDescription(String description) {
        save("Description", description);
    }

    public void setLogo(String logo) {
        save("Logo", logo);
    }

    public void setBackground(String background) {
        save("Background", background);
    }

    public void setTitle(String title) {
        save("Title", title);
    }

    public void setTnc(String tnc) {
        save("Tnc", tnc);
    }

    public void setFlyer(String flyer) {
        save("Flyer", flyer);
    }

    public void setThemeBackground(String themeBackground) {
        save("ThemeBackground", themeBackground);
    }

    public void setHours(String hours) {
        save("Hours", hours);
    }

    public void setSchedule(String schedule) {
        save("Schedule", schedule);
    }

    public void setService(String service) {
        save("Service", service);
    }

    public void setStoreFront(String storeFront) {
        save("StoreFront", storeFront);
    }

    public void setWhatsapp(String whatsapp) {
        save("Whatsapp", whatsapp);
    }

    public void setWechat(String wechat) {
        save("Wechat", wechat);
    }

    public void setLine(String line) {
        save("Line", line);
    }

    public void setFacebook(String facebook) {
        save("Facebook", facebook);
    }

    public void setInstagram(String instagram) {
        save("Instagram", instagram);
    }

    public void setTelegram(String telegram) {
        save("Telegram", telegram);
    }

    public void setWithBranch(String withBranch) {
        save("WithBranch", withBranch);
    }

    public void setProduct(String product) {
        save("Product", product);
    }

    public void setWithCategory(String withCategory) {
        save("WithCategory", withCategory);
    }

    public void setGPS(String gps) {
        save("GPS", gps);
    }

    public void setLogin(String login) {
        save("Login", login);
    }

    public void setVoucher(String voucher) {
        save("Voucher", voucher);
    }

    /**
     * scheduleTime may be null, which stores "".
     */
    public void setScheduleTimeObject(JSONObject scheduleTime) {
        // A null object stores "" rather than removing the key, so a reader of ScheduleTimeObject
        // must expect an empty string as well as JSON text.
        save("ScheduleTimeObject", scheduleTime == null ? "" : scheduleTime.toString());
    }

    public void setType(JSONArray type) {
        // type must not be null: type.toString() throws NullPointerException on it, unlike the
        // null case of setScheduleTimeObject. The array is stored as its JSON text, such as
        // ["a","b"].
        save("Type", type.toString());
    }

    public void setBranchArray(JSONArray branch) {
        // Stored as JSON text, so a reader parses BranchArray back with new JSONArray; a null
        // branch throws NullPointerException.
        save("BranchArray", branch.toString());
    }

    public void setVoucherArray(JSONArray voucher) {
        save("VoucherArray", voucher.toString());
    }
}
