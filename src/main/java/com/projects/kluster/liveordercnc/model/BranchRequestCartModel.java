/*
 * Holds one branch-request line. Every value is kept as text exactly as the caller set it, with no
 * parsing or checks, and branch_request_cartadapter prints the fields as given.
 */
package com.projects.kluster.liveordercnc.model;

/**
 * One line of a branch request: product code, name, barcode, quantity and its serial number in the list.
 */
public class BranchRequestCartModel {
    private String PROD_CODE;
    private String PROD_NAME;
    private String PROD_BARCODE;
    /**
     * Kept as text, so it is shown as entered after "Qty : " and is never added up here.
     */
    private String PROD_QUANTITY;
    /**
     * Set by whoever builds the list, not computed here; the adapter puts it before the name, e.g.
     * "3. " followed by the product name.
     */
    private String SLNO;

    public String getPROD_CODE() {
        return PROD_CODE;
    }

    public void setPROD_CODE(String PROD_CODE) {
        this.PROD_CODE = PROD_CODE;
    }

    public String getPROD_NAME() {
        return PROD_NAME;
    }

    public void setPROD_NAME(String PROD_NAME) {
        this.PROD_NAME = PROD_NAME;
    }

    public String getPROD_BARCODE() {
        return PROD_BARCODE;
    }

    public void setPROD_BARCODE(String PROD_BARCODE) {
        this.PROD_BARCODE = PROD_BARCODE;
    }

    public String getPROD_QUANTITY() {
        return PROD_QUANTITY;
    }

    public void setPROD_QUANTITY(String PROD_QUANTITY) {
        this.PROD_QUANTITY = PROD_QUANTITY;
    }

    public String getSLNO() {
        return SLNO;
    }

    public void setSLNO(String SLNO) {
        this.SLNO = SLNO;
    }
}
