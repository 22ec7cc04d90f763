// Stand-in of the app's ASP.NET web service, for runs and tests: the customer look-up GET_CUSMAS_AUTOCOMPLETE, which
// several screens share, answered from the seed table Customers.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

final class CustomerMethods {

    private CustomerMethods() {
    }

    static void install(StandInServer s) {
        // Cs, txt (the typed text, spaces sent as %), Wsname, Wspwd -> {CU_NAME, CU_CODE, CU_RTYP} of each customer
        // whose name holds the text, as SQL's LIKE '%txt%' would
        s.method("GET_CUSMAS_AUTOCOMPLETE", p -> {
            List<Map<String, String>> found = new ArrayList<>();
            for (Map<String, String> customer : s.table("Customers")) {
                if (like(customer.get("CUST_NAME"), p.get("txt"))) {
                    Map<String, String> row = new LinkedHashMap<>();
                    row.put("CU_NAME", customer.get("CUST_NAME"));
                    row.put("CU_CODE", customer.get("CUST_CODE"));
                    row.put("CU_RTYP", customer.get("CU_RTYP"));
                    found.add(row);
                }
            }
            return found;
        });
    }

    /** Whether text holds pattern, where % in the pattern stands for any run of characters (case ignored). */
    static boolean like(String text, String pattern) {
        StringBuilder regex = new StringBuilder("(?is).*");
        for (String part : (pattern == null ? "" : pattern).split("%", -1)) {
            regex.append(Pattern.quote(part)).append(".*");
        }
        return text != null && text.matches(regex.toString());
    }
}
