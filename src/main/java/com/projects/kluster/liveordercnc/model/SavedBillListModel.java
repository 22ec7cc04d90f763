/*
 * Represents one entry in a list of saved orders as a plain bean: String fields plus the boolean
 * Check_Stat. Each field has a getter and a setter that store and return the value unchanged.
 * String fields start null and Check_Stat starts false. Nothing here validates or converts values,
 * so amounts, dates and ids stay in whatever text form the setters received.
 */
package com.projects.kluster.liveordercnc.model;

public class SavedBillListModel {

    /**
     * OrderNo, OrderId, ORD_ID and ORD_BILLNO are four separate fields; setting one does not fill
     * any of the others.
     */
    private String OrderNo;
    private String TotalAmt;
    private String TextSync;
    /**
     * The only primitive field, so an entry whose setter was never called reads false rather than
     * null.
     */
    private boolean Check_Stat;
    private String CusName;
    private String SlNo;
    private String OrderId;
    private String CusCode;
    private String ORD_ID;
    private String ORD_BILLNO;
    private String ORD_DISCOUNT;
    /**
     * ORD_SIGN is plain text of any length; nothing here checks its format or size.
     */
    private String ORD_SIGN;
    private String ORD_DT;
    private String ORD_CASHTYPE;
    private String ORD_REM;
    private String ORD_STORE;
    private String CusRType;

    /**
     * The parameter differs from the field only in case, so the field is assigned without "this.";
     * setCusCode, setOrderNo and similar setters do the same.
     */
    public String getCusRType() {
        return CusRType;
    }

    public void setCusRType(String cusRType) {
        CusRType = cusRType;
    }

    public String getORD_CASHTYPE() {
        return ORD_CASHTYPE;
    }

    public void setORD_CASHTYPE(String ORD_CASHTYPE) {
        this.ORD_CASHTYPE = ORD_CASHTYPE;
    }

    public String getORD_DT() {
        return ORD_DT;
    }

    public void setORD_DT(String ORD_DT) {
        this.ORD_DT = ORD_DT;
    }

    public String getORD_REM() {
        return ORD_REM;
    }

    public void setORD_REM(String ORD_REM) {
        this.ORD_REM = ORD_REM;
    }

    public String getORD_SIGN() {
        return ORD_SIGN;
    }

    public void setORD_SIGN(String ORD_SIGN) {
        this.ORD_SIGN = ORD_SIGN;
    }

    public String getORD_STORE() {
        return ORD_STORE;
    }

    public void setORD_STORE(String ORD_STORE) {
        this.ORD_STORE = ORD_STORE;
    }

    public String getORD_DISCOUNT() {
        return ORD_DISCOUNT;
    }

    public void setORD_DISCOUNT(String ORD_DISCOUNT) {
        this.ORD_DISCOUNT = ORD_DISCOUNT;
    }

    public String getORD_BILLNO() {
        return ORD_BILLNO;
    }

    public void setORD_BILLNO(String ORD_BILLNO) {
        this.ORD_BILLNO = ORD_BILLNO;
    }

    public String getORD_ID() {
        return ORD_ID;
    }

    public void setORD_ID(String ORD_ID) {
        this.ORD_ID = ORD_ID;
    }

    public String getCusCode() {
        return CusCode;
    }

    public void setCusCode(String cusCode) {
        CusCode = cusCode;
    }

    public String getOrderId() {
        return OrderId;
    }

    public void setOrderId(String orderId) {
        OrderId = orderId;
    }

    public String getSlNo() {
        return SlNo;
    }

    public void setSlNo(String slNo) {
        SlNo = slNo;
    }

    public String getCusName() {
        return CusName;
    }

    public void setCusName(String cusName) {
        CusName = cusName;
    }

    public String getOrderNo() {
        return OrderNo;
    }

    public void setOrderNo(String orderNo) {
        OrderNo = orderNo;
    }

    public String getTotalAmt() {
        return TotalAmt;
    }

    public void setTotalAmt(String totalAmt) {
        TotalAmt = totalAmt;
    }

    /**
     * Like the other String getters, returns null until its setter is called.
     */
    public String getTextSync() {
        return TextSync;
    }

    public void setTextSync(String textSync) {
        TextSync = textSync;
    }

    /**
     * The getter for the boolean is named getCheck_Stat, not isCheck_Stat, so callers use that
     * exact name.
     */
    public boolean getCheck_Stat() {
        return Check_Stat;
    }

    public void setCheck_Stat(boolean check_Stat) {
        Check_Stat = check_Stat;
    }

}
