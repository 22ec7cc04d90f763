package com.projects.kluster.liveordercnc.model;

/**
 * Row of the saved branch requests list: a saved list row (serial number, header id, sync text, and Check_Stat
 * true once sent) with the branch it asks, its date and its request number.
 */
public class SavedBrReqModel extends SavedBillListModel {
    private String ReqTo;
    private String ReqToNm;
    private String ReqDate;
    private String ReqNo;

    public String getReqTo() {
        return ReqTo;
    }

    public void setReqTo(String reqTo) {
        ReqTo = reqTo;
    }

    public String getReqToNm() {
        return ReqToNm;
    }

    public void setReqToNm(String reqToNm) {
        ReqToNm = reqToNm;
    }

    public String getReqDate() {
        return ReqDate;
    }

    public void setReqDate(String reqDate) {
        ReqDate = reqDate;
    }

    public String getReqNo() {
        return ReqNo;
    }

    public void setReqNo(String reqNo) {
        ReqNo = reqNo;
    }
}
