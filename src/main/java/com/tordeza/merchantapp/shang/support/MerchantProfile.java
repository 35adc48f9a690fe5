/*
 * Stores the signed-in account field by field in the preferences file named MerchantProfile and
 * reads a few of them back. Every setter makes and applies its own edit, so a value set through
 * one instance is readable at once through another. Strings go through save; Login alone is a
 * boolean. The getters give "" for a key never written, so a caller cannot tell an unset field
 * from an empty one.
 */
package com.tordeza.merchantapp.shang.support;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in merchant, or social account. It is kept in SharedPreferences, so a new
 * instance reads what an earlier one stored. Each field is stored under its setter's name
 * without "set".
 */
public class MerchantProfile {
    private SharedPreferences preferences;

    public MerchantProfile(Context context) {
        // All instances built from this app's Contexts share this one file; MODE_PRIVATE keeps it
        // to the app.
        preferences = context.getSharedPreferences("MerchantProfile", Context.MODE_PRIVATE);
    }

    /**
     * Removes every stored field.
     */
    public void clearAllMemory() {
        // Empties the whole file, so every getter returns "" afterwards.
        preferences.edit().clear().apply();
    }

    private void save(String key, String value) {
        // apply() changes the in-memory values at once and writes to disk in the background; a
        // null value removes the key, as putString does with null.
        preferences.edit().putString(key, value).apply();
    }

    public void setUserID(String userID) {
        save("UserID", userID);
    }

    public void setUserName(String userName) {
        save("UserName", userName);
    }

    public void setName(String name) {
        save("Name", name);
    }

    public void setEmail(String email) {
        save("Email", email);
    }

    public void setMobile(String mobile) {
        save("Mobile", mobile);
    }

    public void setCode(String code) {
        save("Code", code);
    }

    public void setPermission(String permission) {
        save("Permission", permission);
    }

    public void setPermission2(String permission2) {
        save("Permission2", permission2);
    }

    public void setCustomerID(String customerID) {
        save("CustomerID", customerID);
    }

    public void setLoginCount(String loginCount) {
        save("LoginCount", loginCount);
    }

    public void setToken(String token) {
        save("Token", token);
    }

    public void setPackageID(String packageID) {
        save("PackageID", packageID);
    }

    public void setPersonIncharge(String personIncharge) {
        save("PersonIncharge", personIncharge);
    }

    public void setCompany(String company) {
        save("Company", company);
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

    public void setStatus(String status) {
        save("Status", status);
    }

    public void setResult(String result) {
        save("Result", result);
    }

    public void setMessage(String message) {
        save("Message", message);
    }

    public void setCountdown(String countdown) {
        save("Countdown", countdown);
    }

    public void setLogin(boolean login) {
        // Stored as a boolean, so it must be read with getBoolean; reading "Login" with getString
        // throws ClassCastException.
        preferences.edit().putBoolean("Login", login).apply();
    }

    public String getUserID() {
        // "" is the default when UserID was never stored or has been cleared.
        return preferences.getString("UserID", "");
    }

    public String getUserName() {
        return preferences.getString("UserName", "");
    }

    public String getPermission() {
        return preferences.getString("Permission", "");
    }

    public String getCustomerID() {
        return preferences.getString("CustomerID", "");
    }

    public String getToken() {
        return preferences.getString("Token", "");
    }
}
