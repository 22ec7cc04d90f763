/*
 * Defines preference keys for feature toggles in four groups: menu items, order entry, billing and
 * the item list. Each key is its group's TYPE_ value followed by a suffix; for example TYPE_MENU
 * "menu_item" plus "order" gives MENU_ORDER "menu_itemorder". Because of this, changing a TYPE_
 * value without updating its members breaks the match between a group prefix and its keys.
 */
package com.projects.kluster.liveordercnc.util;

public class AppPreferences {

    /**
     * Prefix shared by every MENU_ key below.
     */
    public static final String TYPE_MENU = "menu_item";

    public static final String MENU_ORDER = "menu_itemorder";
    public static final String MENU_BILLING = "menu_itembilling";
    public static final String MENU_DCR_LOGIN = "menu_itemdcr_login";
    public static final String MENU_DCR_CLINIC = "menu_itemdcr_clinic";
    public static final String MENU_DCR = "menu_itemdcr";
    public static final String MENU_GST = "menu_itemgst";
    public static final String MENU_OUSTANDING = "menu_itemdcr_outstanding";
    public static final String MENU_BRANCH_REQ = "menu_itembr_req";
    public static final String MENU_SALES_RETURN = "menu_itemsale_return";

    /**
     * Prefix shared by every ORDER_ key below.
     */
    public static final String TYPE_ORDER_ENTRY = "order_entry";

    public static final String ORDER_STOCK_IN_HAND = "order_entrystock_in_hand";
    public static final String ORDER_RATE = "order_entryrate";
    public static final String ORDER_COMPNM = "order_entrycompnm";
    public static final String ORDER_STOCK_AVAIL = "order_entrystock_availability";
    public static final String ORDER_SCHEMES = "order_entryschemes";
    public static final String ORDER_FREE_ITEMS = "order_entryfree_items";
    public static final String ORDER_REPLACEMENT = "order_entryreplacement";

    /**
     * Prefix shared by both BILLING_ keys below.
     */
    public static final String TYPE_BILLING = "item_billing";

    public static final String BILLING_FREE_VISIBLE = "item_billingfree";
    public static final String BILLING_RATE_EDIT = "item_billingrate";

    /**
     * Prefix shared by every ITEM_ key below.
     */
    public static final String TYPE_ITEM_LIST = "item_list";

    public static final String ITEM_STOCK_IN_HAND = "item_liststock_in_hand";
    public static final String ITEM_COMPNM = "item_listcompnm";
    public static final String ITEM_TAX = "item_listtax";
    public static final String ITEM_MRP = "item_listmrp";
    public static final String ITEM_SCHEMES = "item_listschemes";
    public static final String ITEM_SELLING_PRICE = "item_listselling_price";
    public static final String ITEM_STOCK_AVAIL = "item_liststock_availability";
}
