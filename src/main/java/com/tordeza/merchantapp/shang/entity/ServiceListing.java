/*
 * Holds a service listing as an ordered list of items, each filled through its setters and
 * appended by Obj_JsonDecode with addItemToList.
 */
package com.tordeza.merchantapp.shang.entity;

import java.util.ArrayList;

/**
 * The services under one parent, in the server's order.
 */
public class ServiceListing {
    private ArrayList<ServiceListing_Item> list = new ArrayList<ServiceListing_Item>();

    public void addItemToList(ServiceListing_Item item) {
        list.add(item);
    }

    public ArrayList<ServiceListing_Item> getList() {
        // Returns the held list itself, not a copy; the order is that of the addItemToList calls.
        return list;
    }

    /**
     * Non-static inner class, so items are created through a ServiceListing instance, as
     * serviceListing.new ServiceListing_Item(). Every field is a string and stays null until its
     * setter runs.
     */
    public class ServiceListing_Item {
        private String ServiceID;
        private String Parent;
        private String Name;
        private String Description;
        private String Image;

        public String getServiceID() {
            return ServiceID;
        }

        public void setServiceID(String serviceID) {
            ServiceID = serviceID;
        }

        public String getParent() {
            return Parent;
        }

        public void setParent(String parent) {
            Parent = parent;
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
