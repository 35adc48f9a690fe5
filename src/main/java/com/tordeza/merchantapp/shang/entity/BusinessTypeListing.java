/*
 * Collects plain name strings in insertion order; getList returns the held list itself, not a
 * copy.
 */
package com.tordeza.merchantapp.shang.entity;

import java.util.ArrayList;

/**
 * The business type names for the customer update form, in the server's order.
 */
public class BusinessTypeListing {
    private ArrayList<String> list = new ArrayList<String>();

    public void addItemToList(String name) {
        list.add(name);
    }

    public ArrayList<String> getList() {
        return list;
    }
}
