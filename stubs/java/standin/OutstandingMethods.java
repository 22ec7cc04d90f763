// Stand-in of the app's ASP.NET web service, for runs and tests: GetCusOutStanding (a customer's open bills, from
// the table OpenBills) and Get_BranchDetails (a branch's details, from the table Branches), both answered as the
// XML text of a NewDataSet.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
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
            List<Map<String, String>> bills = new ArrayList<>();
            for (Map<String, String> bill : s.rows("OpenBills", "CU_CODE", p.get("cusCode"))) {
                if (bill.get("BDate").substring(0, 10).compareTo(p.get("dateTo")) <= 0) {
                    Map<String, String> row = new LinkedHashMap<>();
                    for (String col : BILL_COLS) {
                        row.put(col, bill.get(col));
                    }
                    bills.add(row);
                }
            }
            return xml(bills);
        });

        // brcode, connStr -> the branch's row (BR_NM, BR_AD1-4, BR_PH, BR_APIURL, BR_APPKEY, BR_AUTHKEY, ...); the app
        // sends no code of its own, so an empty code answers the first branch
        s.method("Get_BranchDetails", p -> {
            String code = p.get("brcode");
            Map<String, String> branch = code == null || code.isEmpty()
                    ? s.table("Branches").stream().findFirst().orElse(null) : s.row("Branches", "BR_COD", code);
            List<Map<String, String>> rows = new ArrayList<>();
            if (branch != null) {
                rows.add(branch);
            }
            return xml(rows);
        });
    }

    /** <NewDataSet><Table>one element a column</Table>...</NewDataSet>, or <NewDataSet /> without rows. */
    static String xml(List<Map<String, String>> rows) {
        if (rows.isEmpty()) {
            return "<NewDataSet />";
        }
        StringBuilder x = new StringBuilder("<NewDataSet>");
        for (Map<String, String> row : rows) {
            x.append("<Table>");
            row.forEach((col, value) -> x.append(StandInServer.element(col, value)));
            x.append("</Table>");
        }
        return x.append("</NewDataSet>").toString();
    }
}
