/*
 * Carries one product's values as a bean: private fields, a getter and a setter for each, and no
 * other behaviour. Each setter stores the given reference and each getter returns it unchanged,
 * with no null check or validation. Quantities, rates, discount, tax and stock are all kept as
 * text, so any arithmetic needs parsing by the code that reads them.
 */
package com.projects.kluster.liveordercnc.model;

public class ProductModel {

    /**
     * The only primitive field. A product never given an ITEM_IDS reads 0 rather than null, so an
     * unset value looks the same as a real 0.
     */
    private int ITEM_IDS;
    private String ITEM_CODE;
    private String ITEM_NAME;
    private String ITEM_PACK;
    private String ITEM_DIS;
    /**
     * Rates and prices are stored as given; for example "12.50" stays the string "12.50", and no
     * rounding or format check happens here.
     */
    private String ITEM_RATE;
    private String ITEM_MRP;
    /**
     * ITEM_QTY and ITEM_LQTY are independent text fields; nothing here links them or compares one
     * with the other.
     */
    private String ITEM_QTY;
    private String CM_NM;
    /**
     * ITEM_STOCK is text too, so nothing here compares it with ITEM_QTY or stops a quantity from
     * exceeding it.
     */
    private String ITEM_STOCK;
    private String ITEM_TAXON;
    private String ITEM_SCHEME;
    private String ITEM_TAX;
    private String ITEM_UNIT;
    private String ITEM_PMBOX;
    private String ITEM_PMGENERIC;
    private String ITEM_SUP;
    private String ITEM_BARCODE;
    private String ITEM_SLNO;
    /**
     * No date format is enforced for ITEM_EXPIRY; any string, including null, is accepted.
     */
    private String ITEM_EXPIRY;
    private String ITEM_LQTY;
    private String ITEM_STORE;
    private String ITEM_EXPMAND;
    /**
     * A String distinct from the int ITEM_IDS; setting one leaves the other unchanged.
     */
    private String ITEM_ID;

    public int getITEM_IDS() {
        return ITEM_IDS;
    }

    public void setITEM_IDS(int ITEM_IDS) {
        this.ITEM_IDS = ITEM_IDS;
    }

    /**
     * Unlike getITEM_IDS, this returns null when the field was never set.
     */
    public String getITEM_ID() {
        return ITEM_ID;
    }

    public void setITEM_ID(String ITEM_ID) {
        this.ITEM_ID = ITEM_ID;
    }

    public String getITEM_EXPMAND() {
        return ITEM_EXPMAND;
    }
    public void setITEM_EXPMAND(String ITEM_EXPMAND) {
        this.ITEM_EXPMAND = ITEM_EXPMAND;
    }

    public String getITEM_STORE() {
        return ITEM_STORE;
    }

    public void setITEM_STORE(String ITEM_STORE) {
        this.ITEM_STORE = ITEM_STORE;
    }

    public String getITEM_QTY() {
        return ITEM_QTY;
    }

    public void setITEM_QTY(String ITEM_QTY) {
        this.ITEM_QTY = ITEM_QTY;
    }

    public String getITEM_LQTY() {
        return ITEM_LQTY;
    }

    public void setITEM_LQTY(String ITEM_LQTY) {
        this.ITEM_LQTY = ITEM_LQTY;
    }

    public String getITEM_EXPIRY() {
        return ITEM_EXPIRY;
    }

    public void setITEM_EXPIRY(String ITEM_EXPIRY) {
        this.ITEM_EXPIRY = ITEM_EXPIRY;
    }

    public String getITEM_SLNO() {
        return ITEM_SLNO;
    }

    public void setITEM_SLNO(String ITEM_SLNO) {
        this.ITEM_SLNO = ITEM_SLNO;
    }

    public String getITEM_BARCODE() {
        return ITEM_BARCODE;
    }

    public void setITEM_BARCODE(String ITEM_BARCODE) {
        this.ITEM_BARCODE = ITEM_BARCODE;
    }

    public String getITEM_SUP() {
        return ITEM_SUP;
    }

    public void setITEM_SUP(String ITEM_SUP) {
        this.ITEM_SUP = ITEM_SUP;
    }

    public String getITEM_PMGENERIC() {
        return ITEM_PMGENERIC;
    }

    public void setITEM_PMGENERIC(String ITEM_PMGENERIC) {
        this.ITEM_PMGENERIC = ITEM_PMGENERIC;
    }

    public String getITEM_PMBOX() {
        return ITEM_PMBOX;
    }

    public void setITEM_PMBOX(String ITEM_PMBOX) {
        this.ITEM_PMBOX = ITEM_PMBOX;
    }

    public String getITEM_UNIT() {
        return ITEM_UNIT;
    }

    public void setITEM_UNIT(String ITEM_UNIT) {
        this.ITEM_UNIT = ITEM_UNIT;
    }

    public String getITEM_TAX() {
        return ITEM_TAX;
    }

    public void setITEM_TAX(String ITEM_TAX) {
        this.ITEM_TAX = ITEM_TAX;
    }

    public String getITEM_SCHEME() {
        return ITEM_SCHEME;
    }

    public void setITEM_SCHEME(String ITEM_SCHEME) {
        this.ITEM_SCHEME = ITEM_SCHEME;
    }

    public String getITEM_TAXON() {
        return ITEM_TAXON;
    }

    public void setITEM_TAXON(String ITEM_TAXON) {
        this.ITEM_TAXON = ITEM_TAXON;
    }

    public String getITEM_STOCK() {
        return ITEM_STOCK;
    }

    public void setITEM_STOCK(String ITEM_STOCK) {
        this.ITEM_STOCK = ITEM_STOCK;
    }

    public String getITEM_MRP() {
        return ITEM_MRP;
    }

    public void setITEM_MRP(String ITEM_MRP) {
        this.ITEM_MRP = ITEM_MRP;
    }

    public String getITEM_NAME() {
        return ITEM_NAME;
    }

    public void setITEM_NAME(String ITEM_NAME) {
        this.ITEM_NAME = ITEM_NAME;
    }

    public String getITEM_PACK() {
        return ITEM_PACK;
    }

    public void setITEM_PACK(String ITEM_PACK) {
        this.ITEM_PACK = ITEM_PACK;
    }

    public String getITEM_CODE() {
        return ITEM_CODE;
    }

    public void setITEM_CODE(String ITEM_CODE) {
        this.ITEM_CODE = ITEM_CODE;
    }

    public String getITEM_DIS() {
        return ITEM_DIS;
    }

    public void setITEM_DIS(String ITEM_DIS) {
        this.ITEM_DIS = ITEM_DIS;
    }

    public String getCM_NM() {
        return CM_NM;
    }

    public void setCM_NM(String CM_NM) {
        this.CM_NM = CM_NM;
    }

    public String getITEM_RATE() {
        return ITEM_RATE;
    }

    public void setITEM_RATE(String ITEM_RATE) {
        this.ITEM_RATE = ITEM_RATE;
    }
}
