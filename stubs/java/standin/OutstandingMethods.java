// Stand-in of the app's ASP.NET web service, for runs and tests: GetCusOutStanding (a customer's open bills, from
// the table OpenBills) and Get_BranchDetails (a branch's details, from the table Branches), both answered as the
// XML text of a NewDataSet.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class OutstandingMethods {
    private static final String[] BILL_COLS = {"BillNo", "BDate", "LE_AMT", "Amount"};

    private OutstandingMethods() {
    }

    static void install(StandInServer s) {
        // dateTo (yyyy-MM-dd), brCode, cusCode, sConnStr, WUsr, Wpwd -> {BillNo, BDate, LE_AMT (bill amount),
        // Amount (balance)} of each open bill of the customer dated up to dateTo, from every branch
        s.method("GetCusOutStanding", p -> {
            return StandInServer.newDataSet(
                    StandInServer.columns(openBills(s, p.get("cusCode"), p.get("dateTo")), BILL_COLS));
        });

        // brcode, connStr -> the branch's row (BR_NM, BR_AD1-4, BR_PH, BR_APIURL, BR_APPKEY, BR_AUTHKEY, ...); the app
        // sends no code of its own, so an empty code answers the first branch
        s.method("Get_BranchDetails", p -> {
            Map<String, String> branch = branch(s, p.get("brcode"));
            return StandInServer.newDataSet(branch == null ? List.of() : List.of(branch));
        });
    }

    /** The customer's open bills dated up to that day (yyyy-MM-dd). */
    static List<Map<String, String>> openBills(StandInServer s, String customer, String upTo) {
        List<Map<String, String>> bills = new ArrayList<>();
        for (Map<String, String> bill : s.rows("OpenBills", "CU_CODE", customer)) {
            if (bill.get("BDate").substring(0, 10).compareTo(upTo) <= 0) {
                bills.add(bill);
            }
        }
        return bills;
    }

    /** The branch of that code; the app sends no code of its own, and an empty code is the first branch. */
    static Map<String, String> branch(StandInServer s, String code) {
        return code == null || code.isEmpty() ? s.table("Branches").stream().findFirst().orElse(null)
                : s.row("Branches", "BR_COD", code);
    }
}
