// Stand-in of the app's ASP.NET web service, for runs and tests: the customer master's methods GET_NEW_CUSCODE,
// GET_CUSMAS_BYCODENEW and ADD_CUSMAS, kept in the table Customers (code CUST_CODE, name CUST_NAME, address lines
// CU_AD1-3), and the product substitute chain GET_CODE, Get_Itemmas and GET_ProductSubstitute, answered from the
// table Products (sub-category PM_SUBCAT/SC_NM, BRAND, PARTNO, branch BRCOD, rate ITEM_RATE, stock ITEM_STOCK).
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MasterMethods {

    private MasterMethods() {
    }

    static void install(StandInServer s) {
        // Wsname, Wspwd, Cs -> one row {NewCustomerCode}: C followed by one more than the highest C-number in use
        s.method("GET_NEW_CUSCODE", p -> {
            long highest = 0;
            for (Map<String, String> row : s.table("Customers")) {
                String code = row.get("CUST_CODE");
                if (code != null && code.matches("C\\d+")) {
                    highest = Math.max(highest, Long.parseLong(code.substring(1)));
                }
            }
            return rows(row("NewCustomerCode", "C" + (highest + 1)));
        });

        // code, Wsname, Wspwd, Cs -> <NewDataSet><Table>CU_COD, CU_NM, CU_AD1-3</Table></NewDataSet>, or an empty one
        s.method("GET_CUSMAS_BYCODENEW", p -> {
            Map<String, String> c = s.row("Customers", "CUST_CODE", p.get("code"));
            if (c == null) {
                return "<NewDataSet />";
            }
            Map<String, String> row = row("CU_COD", c.get("CUST_CODE"));
            row.put("CU_NM", c.get("CUST_NAME"));
            for (String col : new String[]{"CU_AD1", "CU_AD2", "CU_AD3"}) {
                row.put(col, c.get(col));
            }
            return StandInServer.newDataSet(List.of(row));
        });

        // code, name, ad1, ad2, ad3, edit (0 adds a new code, 1 changes an existing one), WsName, WsPwd, Cs
        // -> "true" when stored, else "false"
        s.method("ADD_CUSMAS", p -> {
            synchronized (s) {
                Map<String, String> c = s.row("Customers", "CUST_CODE", p.get("code"));
                boolean edit = "1".equals(p.get("edit"));
                if (edit != (c != null)) {
                    return "false";
                }
                if (!edit) {
                    c = new LinkedHashMap<>();
                    c.put("CUST_CODE", p.get("code"));
                    s.insert("Customers", c);
                }
                c.put("CUST_NAME", p.get("name"));
                c.put("CU_AD1", p.get("ad1"));
                c.put("CU_AD2", p.get("ad2"));
                c.put("CU_AD3", p.get("ad3"));
                return "true";
            }
        });

        // code (an item code or barcode), brCode, Wsname, Wspwd, Cs -> one row {OCODE} (the item code), or no rows;
        // no branches hold their own codes here, so the brCode sent changes nothing
        s.method("GET_CODE", p -> {
            for (Map<String, String> product : s.table("Products")) {
                if (p.get("code").equals(product.get("ITEM_CODE")) || p.get("code").equals(product.get("PM_BARCODE"))) {
                    return rows(row("OCODE", product.get("ITEM_CODE")));
                }
            }
            return rows();
        });

        // code, Wsname, Wspwd, Cs -> the item master row {PM_COD, PM_NM, PM_SUBCAT}, or no rows
        s.method("Get_Itemmas", p -> {
            Map<String, String> product = s.row("Products", "ITEM_CODE", p.get("code"));
            if (product == null) {
                return rows();
            }
            Map<String, String> item = row("PM_COD", product.get("ITEM_CODE"));
            item.put("PM_NM", product.get("ITEM_NAME"));
            item.put("PM_SUBCAT", product.get("PM_SUBCAT"));
            return rows(item);
        });

        // code (a sub-category), Wsname, Wspwd, Cs -> the sub-category's products, each with its branch, rate and stock
        s.method("GET_ProductSubstitute", p -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> product : s.rows("Products", "PM_SUBCAT", p.get("code"))) {
                Map<String, String> sub = row("PM_COD", product.get("ITEM_CODE"));
                sub.put("PARTNO", product.get("PARTNO"));
                sub.put("PM_NM", product.get("ITEM_NAME"));
                sub.put("BRAND", product.get("BRAND"));
                sub.put("SC_COD", product.get("PM_SUBCAT"));
                sub.put("SC_NM", product.get("SC_NM"));
                sub.put("BRCOD", product.get("BRCOD"));
                sub.put("Rate", product.get("ITEM_RATE"));
                sub.put("Stock", product.get("ITEM_STOCK"));
                out.add(sub);
            }
            return out;
        });
    }

    private static Map<String, String> row(String col, String value) {
        Map<String, String> row = new LinkedHashMap<>();
        row.put(col, value);
        return row;
    }

    @SafeVarargs
    private static List<Map<String, String>> rows(Map<String, String>... rows) {
        return new ArrayList<>(List.of(rows));
    }
}
