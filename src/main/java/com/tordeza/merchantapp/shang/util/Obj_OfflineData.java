/*
 * Caches raw listing replies in the preferences file named Obj_OfflineData through one shared
 * instance; each setter overwrites the earlier reply under its key, and the keys carry the
 * category or parent so listings do not replace each other.
 */
package com.tordeza.merchantapp.shang.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the raw replies of the listing calls for offline use, in SharedPreferences: one for the
 * categories, one per category for its products and one per parent for its services.
 */
public class Obj_OfflineData {
    /**
     * Created on the first getInstance call and then kept in this static field.
     */
    private static Obj_OfflineData obj_offlineData;
    private SharedPreferences preferences;

    private Obj_OfflineData(Context context) {
        preferences = context.getSharedPreferences("Obj_OfflineData", Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's context is used, to open the preferences; it is not kept.
     */
    public static Obj_OfflineData getInstance(Context context) {
        if (obj_offlineData == null) {
            obj_offlineData = new Obj_OfflineData(context);
        }
        return obj_offlineData;
    }

    public void setOfflineCategoryListing(String reply) {
        preferences.edit().putString("CategoryListing", reply).apply();
    }

    public void setOfflineProductListing(String categoryID, String reply) {
        // The key joins prefix and id, so category "1" goes under "ProductListing_1"; a null id
        // gives "ProductListing_null".
        preferences.edit().putString("ProductListing_" + categoryID, reply).apply();
    }

    public void setOfflineServiceListing(String parent, String reply) {
        preferences.edit().putString("ServiceListing_" + parent, reply).apply();
    }
}
