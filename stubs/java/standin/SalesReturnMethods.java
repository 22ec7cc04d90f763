// Stand-in of the app's ASP.NET web service, for runs and tests: the sales-return screen's methods. GET_BARCODE answers
// the products of a barcode from the seed table Products with their store and expiry-mandatory flag; UpdateSalesReturn
// keeps an uploaded return in the tables SalesReturns and SalesReturnLines and answers its new number;
// GET_SALESRETURNBILL answers a kept return, one row per line, with its branch (Branches) and customer. The customer
// look-up and the product search are the billing screen's (CustomerMethods, BillingMethods).
package standin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

final class SalesReturnMethods {

    private SalesReturnMethods() {
    }

    static void install(StandInServer s) {
        // Barcode, Wusr, Wpwd, Cs -> <NewDataSet><Table>...</Table></NewDataSet> of the products with that barcode
        String[] cols = Arrays.copyOf(BillingMethods.BARCODE_COLS, BillingMethods.BARCODE_COLS.length + 2);
        cols[cols.length - 2] = "PM_STORE";
        cols[cols.length - 1] = "PM_EXPMAND";
        s.method("GET_BARCODE", p -> BillingMethods.byBarcode(s, p.get("Barcode"), cols));

        // Xmls (<NewDataSet><Table>or_* with the customer or_cucode and executive or_rmcode, od_*</Table>...), type
        // (0 cash, 1 credit), Wusr, Wpwd, Cs -> the new return number, or a message (longer than a number) saying why
        // the return was refused
        s.method("UpdateSalesReturn", p -> {
            Map<String, String> q = new HashMap<>(p);
            q.put("typ", p.get("type"));
            return BillingMethods.keep(s, "SalesReturns", "SalesReturnLines", "SR", false, q);
        });

        // Billno, Wusr, Wpwd, Cs -> one row per line: branch, return header, customer and line columns
        s.method("GET_SALESRETURNBILL", p -> BillingMethods.bill(s, "SalesReturns", "SalesReturnLines", p.get("Billno")));
    }
}
