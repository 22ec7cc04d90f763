/*
 * Holds one downloaded customer in public fields that have setters but no getters, so readers use
 * the fields directly.
 */
package com.projects.kluster.liveordercnc.model;

/**
 * One customer as downloaded: code, name, place and address.
 */
public class CustomerModel {
    /**
     * Nothing here sets defaults; a field that is never set stays null.
     */
    public String SHOP_CODE;
    public String SHOP_NAME;
    public String SHOP_PLACE;
    public String SHOP_ADDRESS;

    public void setSHOP_CODE(String SHOP_CODE) {
        this.SHOP_CODE = SHOP_CODE;
    }

    public void setSHOP_NAME(String SHOP_NAME) {
        this.SHOP_NAME = SHOP_NAME;
    }

    public void setSHOP_PLACE(String SHOP_PLACE) {
        this.SHOP_PLACE = SHOP_PLACE;
    }

    public void setSHOP_ADDRESS(String SHOP_ADDRESS) {
        this.SHOP_ADDRESS = SHOP_ADDRESS;
    }
}
