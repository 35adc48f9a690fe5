/*
 * Stores the signed-in member field by field in the preferences file named UserProfile, with no
 * getters, so values are read from the file by key. Each setter makes and applies its own edit,
 * and Login alone is stored as a boolean.
 */
package com.tordeza.merchantapp.shang.support;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in member. It is kept in SharedPreferences, so a new instance reads what an
 * earlier one stored. Each field is stored under its setter's name without "set".
 */
public class UserProfile {
    private SharedPreferences preferences;

    public UserProfile(Context context) {
        // Instances built from this app's Contexts share the one "UserProfile" file.
        preferences = context.getSharedPreferences("UserProfile", Context.MODE_PRIVATE);
    }

    /**
     * Removes every stored field.
     */
    public void clearAllMemory() {
        preferences.edit().clear().apply();
    }

    private void save(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk later; a null value
        // removes the key.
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

    public void setPermission(String permission) {
        save("Permission", permission);
    }

    public void setCustomerID(String customerID) {
        save("CustomerID", customerID);
    }

    public void setLastRedeemable(String lastRedeemable) {
        save("LastRedeemable", lastRedeemable);
    }

    public void setLoginCount(String loginCount) {
        save("LoginCount", loginCount);
    }

    public void setToken(String token) {
        save("Token", token);
    }

    public void setNextRedeemable(String nextRedeemable) {
        save("NextRedeemable", nextRedeemable);
    }

    public void setLogin(boolean login) {
        // A boolean, so it is read with getBoolean, not getString.
        preferences.edit().putBoolean("Login", login).apply();
    }
}
