/*
 * Holds one substitute product as plain strings: codes, part number, name, brand, a second code
 * and name pair, branch code, rate and stock. The six-argument constructor fills only the first
 * six fields. Branch code, rate and stock stay null until their setters are called, yet the
 * adapter displays all three. Rate and stock are text, not numbers, so no parsing or range checks
 * happen here.
 */
package com.projects.kluster.liveordercnc.model;

public class ProductSubstituteModel {
    private String PM_COD;
    private String PARTNO;
    private String PM_NM;
    private String BRAND;
    private String SC_COD;
    private String SC_NM;
    private String BRCOD;
    private String RATE;
    private String STOCK;


    public String getBRCOD() {
        return BRCOD;
    }

    public void setBRCOD(String BRCOD) {
        this.BRCOD = BRCOD;
    }

    public String getRATE() {
        return RATE;
    }

    public void setRATE(String RATE) {
        this.RATE = RATE;
    }

    public String getSTOCK() {
        return STOCK;
    }

    public void setSTOCK(String STOCK) {
        this.STOCK = STOCK;
    }



    /**
     * Leaves every field null; values arrive only through the setters.
     */
    public ProductSubstituteModel()
    {

    }

    /**
     * BRCOD, RATE and STOCK are not parameters, so they remain null after this constructor.
     */
    public ProductSubstituteModel(String PM_COD, String PARTNO, String PM_NM, String BRAND, String SC_COD, String SC_NM) {
        this.PM_COD = PM_COD;
        this.PARTNO = PARTNO;
        this.PM_NM = PM_NM;
        this.BRAND = BRAND;
        this.SC_COD = SC_COD;
        this.SC_NM = SC_NM;
    }

    public String getPM_COD() {
        return PM_COD;
    }

    public void setPM_COD(String PM_COD) {
        this.PM_COD = PM_COD;
    }

    public String getPARTNO() {
        return PARTNO;
    }

    public void setPARTNO(String PARTNO) {
        this.PARTNO = PARTNO;
    }

    public String getPM_NM() {
        return PM_NM;
    }

    public void setPM_NM(String PM_NM) {
        this.PM_NM = PM_NM;
    }

    public String getBRAND() {
        return BRAND;
    }

    public void setBRAND(String BRAND) {
        this.BRAND = BRAND;
    }

    public String getSC_COD() {
        return SC_COD;
    }

    public void setSC_COD(String SC_COD) {
        this.SC_COD = SC_COD;
    }

    public String getSC_NM() {
        return SC_NM;
    }

    public void setSC_NM(String SC_NM) {
        this.SC_NM = SC_NM;
    }

    @Override
    public String toString() {
        // Only the six constructor fields appear in the result; BRCOD, RATE and STOCK are left
        // out. A null field is printed as the text null inside the quotes.
        return "ProductSubstituteModel{" +
                "PM_COD='" + PM_COD + '\'' +
                ", PARTNO='" + PARTNO + '\'' +
                ", PM_NM='" + PM_NM + '\'' +
                ", BRAND='" + BRAND + '\'' +
                ", SC_COD='" + SC_COD + '\'' +
                ", SC_NM='" + SC_NM + '\'' +
                '}';
    }
}
