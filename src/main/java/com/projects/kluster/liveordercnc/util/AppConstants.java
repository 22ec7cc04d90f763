/*
 * Holds the shared preferences file name and the keys stored in it, the SOAP signup field names,
 * the two login-type codes and a few mutable static flags. Code reads and writes preferences
 * through these keys; for example the product sync reads credentials, the live connection string,
 * the service address, the executive id and the store id from CLUSTER_PREFERENCES. The non-final
 * static ints are process-wide in-memory state: they are not persisted and return to their initial
 * values when the process restarts.
 */
package com.projects.kluster.liveordercnc.util;

public class AppConstants {

    /**
     * Name of the preferences file; changing it makes every value saved under the old name
     * unreachable.
     */
    public static final String CLUSTER_PREFERENCES = "kluster_app_preference_cnc";
    /**
     * Shares the key "cust_id" with PREFERENCES_CUSTOMER_IDGST, so both read and write the same
     * entry.
     */
    public static final String PREFERENCES_USER_ID = "cust_id";
    public static final String PREFERENCES_RETURN_USER_ID = "return_cust_id";
    /**
     * Shares the key "name" with PREFERENCES_EXE_NAME, so writing either overwrites the other.
     */
    public static final String PREFERENCES_USER_NAME = "name";
    public static final String PREFERENCES_USER_LOCATION = "cust_location";
    public static final String PREFERENCES_USER_ADDRESS = "cust_address";
    public static final String PREFERENCES_USER_TYPE = "cust_type_id";
    public static final String PREFERENCES_USER_EMAIL = "cust_email";
    public static final String PREFERENCES_USER_PHONE = "cust_phone";
    public static final String PREFERENCES_CUS_NAME = "cusname";
    public static final String PREFERENCES_CUS_PLACE = "cusplace";
    public static final String PREFERENCES_USER_MODE = "user_mode";
    /**
     * The product sync reads this as a complete preference key for the connection string it sends
     * as Cs.
     */
    public static final String LIVE_CONN_STR = "LIVE_CONN_STR_";
    public static final String CRM_CONN_STR = "CRM_CONN_STR_";
    public static final String MONTH_CONN_STR = "MONTH_CONN_STR_";
    public static final String CONN_STR = "CONN_STR_";
    /**
     * The values under this key and KTS_PASS are sent as the Wusr and Wpwd properties of SOAP
     * requests.
     */
    public static final String KTS_USER = "KT_USER";
    public static final String KTS_PASS = "KT_PASS";
    public static final String REG_DT = "DT";
    public static final String REG_FM_COD = "FM_COD";
    public static final String REG_FM_NAME = "FM_NAME";
    public static final String REG_FM_ADD = "FM_ADD";
    public static final String REG_EMAIL = "executive_email";
    public static final String REG_EXECUTIVE = "registerd_executive";
    public static final String REG_ADMIN_PASSWORD = "admin_password";
    public static final String REG_URL = "URL";
    public static final String PREFERENCES_EXE_ID = "exe_id";
    public static final String PREFERENCES_CUSTOMER_PRICE_TYPE = "preference_customer_price_type";
    public static final String PREFERENCES_CUSTOMER_IDGST = "cust_id";
    public static final String PREFERENCES_CUSTOMER_IDGST_NAME = "cust_name";
    public static final String PREFERENCES_EXE_LOCATION = "exe_location";
    public static final String PREFERENCES_EXE_ADDRESS = "exe_address";
    public static final String PREFERENCES_EXE_EMAIL = "exe_email";
    public static final String PREFERENCES_EXE_NAME = "name";
    /**
     * Codes for the two login types; searchType starts at TYPE_CUSTOMER_LOGIN and can be
     * reassigned at runtime.
     */
    public static final int TYPE_CUSTOMER_LOGIN = 1;
    public static final int TYPE_USER_LOGIN = 2;
    public static int searchType = TYPE_CUSTOMER_LOGIN;

    /**
     * Plain static fields, so their values live only in memory and are shared by every component
     * in the process.
     */
    public static int scanType = 0;
    public static int clinicproduct = 0;
    public static int clinicbrand = 0;
    public static int customerproduct = 0;
    public static int customerbrand = 0;

    public static final String CLINIC_NM = "clinicnm";
    public static final String CLINIC_AREA = "CLAREA";
    public static final String VISIT_PHARMACY = "visitpharmacy";
    public static final String VISIT_ORDER = "visitorder";
    public static final String VISIT_REMARK = "visitremark";
    public static final String CLINIC_WORKEDWITH =  "CLWORKED";
    public static final String VISIT_PROD1 = "visitprod1";
    public static final String VISIT_PROD2 = "visitprod2";
    public static final String VISIT_PHARMASYST = "visitpharmasyst";

    public static final String STORE_NM = "store_name";
    /**
     * The value stored under this key is sent as the Location property in stock and product
     * requests.
     */
    public static final String STORE_ID = "exe_store";

    /**
     * These serve both as JSON keys read by sendSignupRequest and as the SOAP property names it
     * sends; SIGNUP_KTSUSER and SIGNUP_KTSPASS match the Wusr and Wpwd names used in other
     * requests.
     */
    public static final String SIGNUP_EXECUTIVES = "Executive";
    public static final String SIGNUP_ADMIN = "Admin";
    public static final String SIGNUP_PWD = "Pwd";
    public static final String SIGNUP_KTSUSER = "Wusr";
    public static final String SIGNUP_KTSPASS = "Wpwd";
    public static final String SIGNUP_IMENO = "imeno";
    public static final String SIGNUP_COMCOD = "Comcod";

    public static final String CLINIC_ID = "clinicid";
    public static final String OUTLET_AREA = "outarea";
    public static final String OUTLET_WORKED = "outworked";

    public static final String BRANCH_REQ_STORE = "brrequeststore";
    public static final String BRANCH_REQ_STORENM = "brrequeststorenm";
}
