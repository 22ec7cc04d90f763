// Stand-in of the app's ASP.NET web service, for runs and tests: the Download screen's methods Get_PRODUCTSnew
// (the product master) and Get_CUSWTABDS (the executive's customers), answered from the seed tables Products and
// Customers.
package standin;

final class SyncMethods {
    private static final String[] PRODUCT_COLS = {"ITEM_CODE", "ITEM_NAME", "PM_UNIT", "ITEM_TAXON", "ITEM_TAX",
            "ITEM_STOCK", "ITEM_MRP", "ITEM_PACK", "ITEM_SCHEME", "CM_NM", "ITEM_DIS", "ITEM_RATE", "PM_BOX",
            "PM_GENERIC", "PM_SUP", "PM_BARCODE"};
    private static final String[] CUSTOMER_COLS = {"CUST_CODE", "CUST_NAME", "CUST_PLACE", "CUST_ADDRESS"};

    private SyncMethods() {
    }

    static void install(StandInServer s) {
        // Wusr, Wpwd, Cs, Location -> every product (no locations are seeded, so the Location sent changes nothing)
        s.method("Get_PRODUCTSnew", p -> StandInServer.columns(s.table("Products"), PRODUCT_COLS));

        // Rep, Cs, Wusr, Wpwd -> the customers of executive Rep
        s.method("Get_CUSWTABDS", p -> StandInServer.columns(s.rows("Customers", "RM_COD", p.get("Rep")), CUSTOMER_COLS));
    }
}
