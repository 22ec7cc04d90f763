/*
 * Holds one outstanding bill, each value kept as the text it arrives in, with a plain getter and
 * setter per field and no checks.
 */
package com.projects.kluster.liveordercnc.model;

/**
 * One outstanding bill of a customer: number, date, age in days, amount and balance.
 */
public class OutstandingModel {
    private String billno;
    private String billDate;
    /**
     * Text, not a number: as strings "10" sorts before "9", so ordering by age needs parsing
     * first.
     */
    private String days;
    private String amount;
    /**
     * Kept apart from amount; neither value is worked out from the other here.
     */
    private String balance;

    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public String getBillDate() {
        return billDate;
    }

    public void setBillDate(String billDate) {
        this.billDate = billDate;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
