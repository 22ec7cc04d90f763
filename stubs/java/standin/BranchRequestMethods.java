// Stand-in of the app's ASP.NET web service, for runs and tests: the branch request's own methods. AddBranchRequest
// keeps an uploaded request in the tables BranchRequests and BranchRequestLines and answers its new number;
// GET_BRANCHREQUEST answers a kept request, one row per line, with the branch it comes from (the first branch when
// the app sends none) and the branch it goes to (Branches). Products are searched by GET_BARCODEBYLOC and
// Get_PromasAutocompleteByLoc (BillingMethods).
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class BranchRequestMethods {

    private BranchRequestMethods() {
    }

    static void install(StandInServer s) {
        // ord_date (yyyy-MM-dd), ord_rep, ord_from, ord_to, Xmls (<NewDataSet><Table>od_pc, od_pname, od_qty,
        // od_brcode, od_slno</Table>...), Wusr, Wpwd, Cs -> the new request number, or a message (longer than a
        // request number) saying why the request was refused
        s.method("AddBranchRequest", p -> {
            if (s.row("Branches", "BR_COD", p.get("ord_to")) == null) {
                return "Branch " + p.get("ord_to") + " is not a branch of the company";
            }
            NodeList tables = BillingMethods.rows(p.get("Xmls"));
            if (tables.getLength() == 0) {
                return "The request has no lines to save";
            }
            String reqNo = "BR" + (5001 + s.table("BranchRequests").size());
            Map<String, String> exec = s.row("Executives", "RM_COD", p.get("ord_rep"));
            Map<String, String> request = new LinkedHashMap<>();
            request.put("IH_NO", reqNo);
            request.put("IH_DT", p.get("ord_date") + "T00:00:00");
            request.put("IH_BRCOD", p.get("ord_from"));
            request.put("IH_SUCOD", p.get("ord_to"));
            request.put("IH_USRNM", exec == null ? p.get("ord_rep") : exec.get("RM_NM"));
            s.insert("BranchRequests", request);
            for (int i = 0; i < tables.getLength(); i++) {
                Element t = (Element) tables.item(i);
                Map<String, String> line = new LinkedHashMap<>();
                line.put("IH_NO", reqNo);
                line.put("PM_SNO", BillingMethods.text(t, "od_slno"));
                line.put("PM_COD", BillingMethods.text(t, "od_pc"));
                line.put("PM_NM", BillingMethods.text(t, "od_pname"));
                line.put("PM_MBCOD", BillingMethods.text(t, "od_brcode"));
                line.put("PM_QTY", BillingMethods.text(t, "od_qty"));
                s.insert("BranchRequestLines", line);
            }
            s.record("branchrequests", reqNo + " to " + p.get("ord_to") + " " + tables.getLength() + " lines");
            return reqNo;
        });

        // ReqNo, Wusr, Wpwd, Cs -> one row per line: the request's branches and header, then the line's columns
        s.method("GET_BRANCHREQUEST", p -> {
            List<Map<String, String>> rows = new ArrayList<>();
            Map<String, String> request = s.row("BranchRequests", "IH_NO", p.get("ReqNo"));
            if (request != null) {
                Map<String, String> branch = OutstandingMethods.branch(s, request.get("IH_BRCOD"));
                Map<String, String> head = new LinkedHashMap<>(request);
                head.put("IH_BRCOD", branch.get("BR_COD"));
                head.put("BR_NM", branch.get("BR_NM"));
                head.put("BR_APIURL", branch.get("BR_APIURL"));
                head.put("BR_APPKEY", branch.get("BR_APPKEY"));
                head.put("BR_AUTHKEY", branch.get("BR_AUTHKEY"));
                head.put("BR_SUPNM", s.row("Branches", "BR_COD", request.get("IH_SUCOD")).get("BR_NM"));
                for (Map<String, String> line : s.rows("BranchRequestLines", "IH_NO", request.get("IH_NO"))) {
                    Map<String, String> row = new LinkedHashMap<>(head);
                    row.putAll(line);
                    rows.add(row);
                }
            }
            return rows;
        });
    }
}
