/*
 * Parses a listing reply into its entity in the same steps for all three kinds: read the top-level
 * "list" array, create one item per entry through the entity instance, copy each named field with
 * optString and append the item. Entries keep the array's order, and an empty array gives an
 * entity with an empty list. The methods are static and keep no state.
 */
package com.tordeza.merchantapp.shang.support;

import com.tordeza.merchantapp.shang.entity.AllCategory;
import com.tordeza.merchantapp.shang.entity.AllProduct;
import com.tordeza.merchantapp.shang.entity.ServiceListing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the "list" array of a listing reply into its entity. A reply without a "list" array
 * throws JSONException; a missing field in an entry is stored as "".
 */
public class Obj_JsonDecode {

    public static AllCategory getCategoryListingObject(String response) throws JSONException {
        // getJSONArray throws JSONException when the reply is not a JSON object or "list" is
        // missing or not an array; nothing partial is returned.
        JSONArray jsonArray = new JSONObject(response).getJSONArray("list");
        AllCategory allCategory = new AllCategory();
        for (int i = 0; i < jsonArray.length(); i++) {
            // getJSONObject(i) throws JSONException when an entry is not an object, which aborts
            // the whole listing.
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // The item is an inner-class instance, so it is created through allCategory.
            AllCategory.AllCategory_Item item = allCategory.new AllCategory_Item();
            // optString turns a number into text, so a CategoryID of 2 is stored as "2".
            item.setCategoryID(jsonObject.optString("CategoryID"));
            item.setName(jsonObject.optString("Name"));
            allCategory.addItemToList(item);
        }
        return allCategory;
    }

    public static AllProduct getProductListingObject(String response) throws JSONException {
        JSONArray jsonArray = new JSONObject(response).getJSONArray("list");
        AllProduct allProduct = new AllProduct();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            AllProduct.AllProduct_Item item = allProduct.new AllProduct_Item();
            item.setProductID(jsonObject.optString("ProductID"));
            item.setCategoryID(jsonObject.optString("CategoryID"));
            item.setName(jsonObject.optString("Name"));
            item.setDescription(jsonObject.optString("Description"));
            item.setImage(jsonObject.optString("Image"));
            allProduct.addItemToList(item);
        }
        return allProduct;
    }

    public static ServiceListing getServiceListingObject(String response) throws JSONException {
        JSONArray jsonArray = new JSONObject(response).getJSONArray("list");
        ServiceListing serviceListing = new ServiceListing();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            ServiceListing.ServiceListing_Item item = serviceListing.new ServiceListing_Item();
            item.setServiceID(jsonObject.optString("ServiceID"));
            item.setParent(jsonObject.optString("Parent"));
            item.setName(jsonObject.optString("Name"));
            item.setDescription(jsonObject.optString("Description"));
            item.setImage(jsonObject.optString("Image"));
            serviceListing.addItemToList(item);
        }
        return serviceListing;
    }
}
