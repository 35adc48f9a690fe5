/*
 * Holds a category listing as an ordered list of items, filled one item at a time through
 * addItemToList by Obj_JsonDecode.
 */
package com.tordeza.merchantapp.shang.entity;

import java.util.ArrayList;

/**
 * Every category of the shop, in the server's order.
 */
public class AllCategory {
    private ArrayList<AllCategory_Item> list = new ArrayList<AllCategory_Item>();

    public void addItemToList(AllCategory_Item item) {
        list.add(item);
    }

    public ArrayList<AllCategory_Item> getList() {
        // Returns the held list itself, not a copy, so a caller's changes show in this listing.
        return list;
    }

    /**
     * Non-static, so each item is created through an AllCategory instance, as allCategory.new
     * AllCategory_Item().
     */
    public class AllCategory_Item {
        private String CategoryID;
        private String Name;

        public String getCategoryID() {
            return CategoryID;
        }

        public void setCategoryID(String categoryID) {
            CategoryID = categoryID;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }
    }
}
