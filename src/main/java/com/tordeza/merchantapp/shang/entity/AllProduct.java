/*
 * Holds a product listing as an ordered list of items, each filled field by field through its
 * setters and appended by Obj_JsonDecode with addItemToList.
 */
package com.tordeza.merchantapp.shang.entity;

import java.util.ArrayList;

/**
 * The products of one category, in the server's order.
 */
public class AllProduct {
    private ArrayList<AllProduct_Item> list = new ArrayList<AllProduct_Item>();

    public void addItemToList(AllProduct_Item item) {
        list.add(item);
    }

    public ArrayList<AllProduct_Item> getList() {
        // Returns the held list itself, not a copy; items keep the order in which they were added.
        return list;
    }

    /**
     * Non-static inner class, so creating an item needs an AllProduct instance, as allProduct.new
     * AllProduct_Item(). Every field is a string and stays null until its setter runs.
     */
    public class AllProduct_Item {
        private String ProductID;
        private String CategoryID;
        private String Name;
        private String Description;
        private String Image;

        public String getProductID() {
            return ProductID;
        }

        public void setProductID(String productID) {
            ProductID = productID;
        }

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

        public String getDescription() {
            return Description;
        }

        public void setDescription(String description) {
            Description = description;
        }

        public String getImage() {
            return Image;
        }

        public void setImage(String image) {
            Image = image;
        }
    }
}
