// Stand-in of the app's ASP.NET web service, for runs and tests: the order screens' methods. fDGetbalance answers a
// customer's outstanding from the seed table OpenBills, Get_PromasAutocompleteByType the products (Products) found by
// name, code, company or supplier; UploadOrder keeps each line of an uploaded order in the table OrderLines.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class OrderMethods {
    private static final String[] PRODUCT_COLS = {"ITEM_CODE", "ITEM_NAME", "ITEM_STOCK", "ITEM_PACK", "PM_WRT",
            "PM_PRT", "PM_SRT", "ITEM_MRP", "ITEM_SCHEME", "ITEM_TAX", "ITEM_TAXON", "ITEM_DIS", "ITEM_UNIT", "CM_NM",
            "PM_BOX", "PM_BARCODE", "PM_SUP", "PM_GENERIC"};
    // the column that each search type (1 name, 2 code, 3 company, 4 supplier) looks in
    private static final String[] SEARCH_COLS = {"ITEM_NAME", "ITEM_NAME", "ITEM_CODE", "CM_NM", "PM_SUP"};

    private OrderMethods() {
    }

    static void install(StandInServer s) {
        // Brcod, Dt (yyyy-MM-dd), sCode, wusr, wpwd, sCons -> the balance of the customer's open bills dated up to Dt
        s.method("fDGetbalance", p -> {
            double balance = 0;
            for (Map<String, String> bill : OutstandingMethods.openBills(s, p.get("sCode"), p.get("Dt"))) {
                balance += Double.parseDouble(bill.get("Amount"));
            }
            return BillingMethods.money(balance);
        });

        // PrefixText (spaces sent as %), Location, type, Wusr, Wpwd, Cs -> <NewDataSet><Table>...</Table></NewDataSet>
        // of the products whose column of that type holds the text (another type looks in the name)
        s.method("Get_PromasAutocompleteByType", p -> {
            int type = Integer.parseInt(p.get("type"));
            String col = SEARCH_COLS[type >= 1 && type <= 4 ? type : 0];
            List<Map<String, String>> found = new ArrayList<>();
            for (Map<String, String> product : s.table("Products")) {
                if (CustomerMethods.like(product.get(col), p.get("PrefixText"))) {
                    Map<String, String> row = new LinkedHashMap<>();
                    for (String c : PRODUCT_COLS) {
                        row.put(c, product.getOrDefault(c, ""));
                    }
                    found.add(row);
                }
            }
            return StandInServer.newDataSet(found);
        });

        // Xmls (<NewDataSet><Table>one line of the order, with the order's ExeCode, StoreId, CustCode, UDID, LAT,
        // LONG, SIGN, REMARK, CashType</Table>...), Wusr, Wpwd, Cs -> "true" once its lines are kept
        s.method("UploadOrder", p -> {
            NodeList lines = BillingMethods.rows(p.get("Xmls"));
            List<Map<String, String>> kept = new ArrayList<>();
            for (int i = 0; i < lines.getLength(); i++) {
                Map<String, String> line = new LinkedHashMap<>();
                line.put("ORDER_NO", String.valueOf(s.calls("UploadOrder")));
                for (Node n = lines.item(i).getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element) {
                        line.put(n.getNodeName(), n.getTextContent());
                    }
                }
                kept.add(line);
            }
            for (Map<String, String> line : kept) {
                s.insert("OrderLines", line);
            }
            return String.valueOf(!kept.isEmpty());
        });
    }
}
