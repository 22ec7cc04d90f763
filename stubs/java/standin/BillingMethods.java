// Stand-in of the app's ASP.NET web service, for runs and tests: the billing screen's methods. The customer master
// (GET_CUSMAS_BYCODE) and open bills (fvGetOUT) come from the seed tables Customers and OpenBills, products, their
// rates and stock (GET_BARCODEBYLOC, Get_PromasAutocompleteByLoc, fvGetSTOCKREQUEST) from Products. Updatebill keeps
// an uploaded bill in the tables Bills and BillLines (a credit bill also in OpenBills) and answers its new number;
// GET_BILL answers a kept bill, one row per line, with its branch (Branches) and customer.
package standin;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class BillingMethods {
    private static final String[] CUSTOMER_COLS = {"CU_RTYP", "CU_CRLIMIT", "CU_LIMIT", "CU_DIS", "CU_NOB", "CU_CRP",
            "CU_MOBILE"};
    static final String[] BARCODE_COLS = {"ITEM_NAME", "ITEM_CODE", "PM_WRT", "PM_PRT", "PM_SRT", "ITEM_DIS",
            "ITEM_STOCK", "ITEM_UNIT", "PM_BARCODE"};

    private BillingMethods() {
    }

    static void install(StandInServer s) {
        // code, Wsname, Wspwd, Cs -> <NewDataSet><Table>CU_CODE, CU_NAME, CU_RTYP, the credit terms</Table></NewDataSet>
        s.method("GET_CUSMAS_BYCODE", p -> {
            Map<String, String> c = s.row("Customers", "CUST_CODE", p.get("code"));
            if (c == null) {
                return "<NewDataSet />";
            }
            Map<String, String> row = new LinkedHashMap<>();
            row.put("CU_CODE", c.get("CUST_CODE"));
            row.put("CU_NAME", c.get("CUST_NAME"));
            for (String col : CUSTOMER_COLS) {
                row.put(col, c.get(col));
            }
            return StandInServer.newDataSet(List.of(row));
        });

        // ToDt, Brcod, COD, sConnStr -> the customer's open bills dated up to ToDt
        s.method("fvGetOUT", p -> {
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> bill : OutstandingMethods.openBills(s, p.get("COD"), p.get("ToDt"))) {
                Map<String, String> row = new LinkedHashMap<>();
                row.put("AC_COD", bill.get("CU_CODE"));
                row.put("BillNo", bill.get("BillNo"));
                row.put("BDate", bill.get("BDate"));
                row.put("LE_AMT", bill.get("LE_AMT"));
                row.put("Amount", bill.get("Amount"));
                rows.add(row);
            }
            return rows;
        });

        // Barcode, Loc, Wusr, Wpwd, Cs -> <NewDataSet><Table>...</Table></NewDataSet> of the products with that barcode
        s.method("GET_BARCODEBYLOC", p -> byBarcode(s, p.get("Barcode"), BARCODE_COLS));

        // PrefixText (spaces sent as %), Location, Wusr, Wpwd, Cs -> the products whose name holds the text, as XML
        s.method("Get_PromasAutocompleteByLoc", p -> {
            List<Map<String, String>> found = new ArrayList<>();
            for (Map<String, String> product : s.table("Products")) {
                if (CustomerMethods.like(product.get("ITEM_NAME"), p.get("PrefixText"))) {
                    found.add(product);
                }
            }
            return StandInServer.newDataSet(found);
        });

        // sCode, Wusr, Wpwd, Cs, Location -> one row {ITEM_CODE, ITEM_STOCK}, or no rows
        s.method("fvGetSTOCKREQUEST",
                p -> StandInServer.columns(s.rows("Products", "ITEM_CODE", p.get("sCode")), "ITEM_CODE", "ITEM_STOCK"));

        // Xmls (<NewDataSet><Table>or_*, od_*</Table>...), branch, cucode, typ (0 cash, 1 credit), repcode, Wusr, Wpwd,
        // Cs -> the new bill number, or a message (longer than a bill number) saying why the bill was refused
        s.method("Updatebill", p -> keep(s, "Bills", "BillLines", "SI", true, p));

        // Billno, Wusr, Wpwd, Cs -> one row per line: branch, bill header, customer and line columns
        s.method("GET_BILL", p -> bill(s, "Bills", "BillLines", p.get("Billno")));
    }

    /** These columns of the products with that barcode, as XML. */
    static String byBarcode(StandInServer s, String barcode, String... cols) {
        return StandInServer.newDataSet(StandInServer.columns(s.rows("Products", "PM_BARCODE", barcode), cols));
    }

    /** One row per line of the kept bill of that number in these tables: branch, header, customer and line columns. */
    static List<Map<String, String>> bill(StandInServer s, String headers, String lineTable, String billNo) {
        List<Map<String, String>> rows = new ArrayList<>();
        Map<String, String> bill = s.row(headers, "SH_NO", billNo);
        if (bill != null) {
            Map<String, String> branch = OutstandingMethods.branch(s, bill.get("SH_BRCOD"));
            for (Map<String, String> line : s.rows(lineTable, "SH_NO", bill.get("SH_NO"))) {
                Map<String, String> row = new LinkedHashMap<>(branch);
                row.remove("BR_COD");
                row.putAll(bill);
                row.put("SH_BRCOD", branch.get("BR_COD"));
                row.putAll(line);
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Keeps an uploaded bill (Xmls, typ 0 cash or 1 credit, branch; cucode and repcode, else the lines' or_cucode and
     * or_rmcode) in these tables under a new number of this prefix, a credit bill also in OpenBills if open, and
     * answers the number, or a message (longer than a bill number) saying why the bill was refused.
     */
    static String keep(StandInServer s, String headers, String lineTable, String prefix, boolean openBills,
                       Map<String, String> p) throws Exception {
        NodeList tables = rows(p.get("Xmls"));
        if (tables.getLength() == 0) {
            return "The bill has no lines to save";
        }
        Element head = (Element) tables.item(0);
        String cucode = p.containsKey("cucode") ? p.get("cucode") : text(head, "or_cucode");
        String repcode = p.containsKey("repcode") ? p.get("repcode") : text(head, "or_rmcode");
        Map<String, String> customer = s.row("Customers", "CUST_CODE", cucode);
        if (customer == null) {
            return "Customer " + cucode + " is not in the customer master";
        }
        Map<String, String> exec = s.row("Executives", "RM_COD", repcode);
        String billNo = prefix + (1001 + s.table(headers).size());
        List<Map<String, String>> lines = new ArrayList<>();
        double gross = 0, discount = 0;
        Element first = null;
        for (int i = 0; i < tables.getLength(); i++) {
            Element t = (Element) tables.item(i);
            first = first == null ? t : first;
            Map<String, String> product = s.row("Products", "ITEM_CODE", text(t, "od_pc"));
            if (product == null) {
                return "Product " + text(t, "od_pc") + " is not in the product master";
            }
            // quantities in pieces: boxes of ITEM_UNIT pieces plus loose pieces; free counts in the unit used
            int unit = Integer.parseInt(product.get("ITEM_UNIT"));
            int boxes = Integer.parseInt(text(t, "od_qty"));
            int loose = Integer.parseInt(text(t, "od_lqty"));
            int free = Integer.parseInt(text(t, "od_frq"));
            double rate = Double.parseDouble(text(t, "od_srt"));
            double amount = rate * boxes + rate / unit * loose;
            double lineDiscount = amount * Double.parseDouble(text(t, "od_dis")) / 100;
            gross += amount;
            discount += lineDiscount;
            Map<String, String> line = new LinkedHashMap<>();
            line.put("SH_NO", billNo);
            line.put("SD_PC", product.get("ITEM_CODE"));
            line.put("SD_PN", product.get("ITEM_NAME"));
            line.put("PM_MBCOD", product.get("PM_BARCODE"));
            line.put("SD_PAC", product.get("PM_UNIT"));
            line.put("SD_BUN", String.valueOf(unit));
            line.put("SD_UN", String.valueOf(unit));
            line.put("SD_QTY", String.valueOf(boxes * unit + loose));
            line.put("SD_FRQ", String.valueOf(loose > 0 ? free : free * unit));
            line.put("SD_SRT", money(rate));
            line.put("SD_AMT", money(amount));
            line.put("SD_DISAMT", money(lineDiscount));
            lines.add(line);
        }
        String today = LocalDate.now().toString();
        Map<String, String> bill = new LinkedHashMap<>();
        bill.put("SH_NO", billNo);
        bill.put("SH_DT", today + "T00:00:00");
        bill.put("SH_TYP", "1".equals(p.get("typ")) ? "5" : "2");
        bill.put("SH_BRCOD", p.get("branch") == null ? "" : p.get("branch"));
        bill.put("SH_USR", exec == null ? repcode : exec.get("RM_NM"));
        bill.put("SH_LPONO", text(first, "or_no"));
        bill.put("SH_REM", text(first, "or_rem"));
        bill.put("CU_CODE", customer.get("CUST_CODE"));
        bill.put("CU_NAME", customer.get("CUST_NAME"));
        bill.put("CU_MOBILE", customer.get("CU_MOBILE"));
        bill.put("SH_AMT", money(gross));
        bill.put("SH_DISAMT", money(discount));
        s.insert(headers, bill);
        for (Map<String, String> line : lines) {
            s.insert(lineTable, line);
        }
        if (openBills && "5".equals(bill.get("SH_TYP"))) {
            Map<String, String> open = new LinkedHashMap<>();
            open.put("CU_CODE", customer.get("CUST_CODE"));
            open.put("BillNo", billNo);
            open.put("BDate", bill.get("SH_DT"));
            open.put("LE_AMT", money(gross - discount));
            open.put("Amount", money(gross - discount));
            s.insert("OpenBills", open);
        }
        s.record(headers.toLowerCase(Locale.ROOT), billNo + " " + customer.get("CUST_CODE") + " " + lines.size() + " lines " + money(gross - discount));
        return billNo;
    }

    /** The <Table> rows of the Xmls an upload sends (<NewDataSet><Table>...</Table>...</NewDataSet>). */
    static NodeList rows(String xmls) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(("<x>" + xmls + "</x>").getBytes(StandardCharsets.UTF_8)))
                .getElementsByTagName("Table");
    }

    /** The text of the row's first element of that name, "" if none. */
    static String text(Element row, String tag) {
        NodeList found = row.getElementsByTagName(tag);
        return found.getLength() == 0 ? "" : found.item(0).getTextContent().trim();
    }

    static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
