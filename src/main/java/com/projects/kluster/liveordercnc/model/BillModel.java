/*
 * Holds one bill's values as plain strings, with a getter and a setter for each and no logic.
 * Every field starts null and is returned exactly as last set. Nothing parses or checks the text,
 * so amount fields such as Amount and LE_AMT stay strings, and any numeric use must convert them
 * first.
 */
package com.projects.kluster.liveordercnc.model;

public class BillModel {

    /**
     * Every field is a String, including the date and amount ones, so their format is whatever the
     * setter was given.
     */
    private String BillNo;
    private String BDate;
    private String LE_AMT;
    private String Amount;
    private String GR_NM;
    private String AC_COD;
    private String AC_NM;
    private String lebc;
    private String GR_COD;
    private String VTYP;
    private String AD_AD1;
    private String AD_CRP;
    private String AD_PH;
    private String TC;
    /**
     * Reference and SalesMan follow the same pattern; on a bill whose setters were never called
     * they return null.
     */
    private String Reference;
    private String SalesMan;

    public String getTC() {
        return TC;
    }

    public void setTC(String TC) {
        this.TC = TC;
    }

    public String getAC_COD() {
        return AC_COD;
    }

    public void setAC_COD(String AC_COD) {
        this.AC_COD = AC_COD;
    }

    public String getAC_NM() {
        return AC_NM;
    }

    public void setAC_NM(String AC_NM) {
        this.AC_NM = AC_NM;
    }

    public String getVTYP() {
        return VTYP;
    }

    public void setVTYP(String VTYP) {
        this.VTYP = VTYP;
    }

    public String getBillNo() {
        return BillNo;
    }

    /**
     * The parameter name differs from the field only in case, so the field is assigned without
     * "this."; setAmount, setReference and setSalesMan do the same.
     */
    public void setBillNo(String billNo) {
        BillNo = billNo;
    }

    public String getBDate() {
        return BDate;
    }

    public void setBDate(String BDate) {
        this.BDate = BDate;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    /**
     * LE_AMT and Amount are separate fields; setting one never changes the other.
     */
    public String getLE_AMT() {
        return LE_AMT;
    }

    public void setLE_AMT(String LE_AMT) {
        this.LE_AMT = LE_AMT;
    }

    /**
     * lebc is the only field spelled in lower case; its accessors are named getLebc and setLebc to
     * match.
     */
    public String getLebc() {
        return lebc;
    }

    public void setLebc(String lebc) {
        this.lebc = lebc;
    }

    public String getGR_NM() {
        return GR_NM;
    }

    public void setGR_NM(String GR_NM) {
        this.GR_NM = GR_NM;
    }

    public String getGR_COD() {
        return GR_COD;
    }

    public void setGR_COD(String GR_COD) {
        this.GR_COD = GR_COD;
    }

    public String getAD_AD1() {
        return AD_AD1;
    }

    public void setAD_AD1(String AD_AD1) {
        this.AD_AD1 = AD_AD1;
    }

    public String getAD_CRP() {
        return AD_CRP;
    }

    public void setAD_CRP(String AD_CRP) {
        this.AD_CRP = AD_CRP;
    }

    public String getAD_PH() {
        return AD_PH;
    }

    public void setAD_PH(String AD_PH) {
        this.AD_PH = AD_PH;
    }

    public String getReference() { return Reference; }

    public void setReference(String reference) { Reference = reference; }

    public String getSalesMan() { return SalesMan; }

    public void setSalesMan(String salesMan) { SalesMan = salesMan; }
}
