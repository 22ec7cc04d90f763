// Stand-in of the app's ASP.NET web service, for runs and tests: sign-up's methods Register_Executives
// (company settings as an XML string, pointing the app back at this stand-in) and Get_Repname (executive's name).
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RegisterMethods {
    private static final String[] COMPANY_COLS = {"SERVERNAME", "DBNAME", "LIVEDBNAME", "SQLUSERNAME", "SQLPWD",
            "MTHDBNAME", "URL", "DT", "FM_NAME", "FM_ADD", "FM_COD"};

    private RegisterMethods() {
    }

    static void install(StandInServer s) {
        // Executive, Admin, Pwd, Comcod, imeno, Wusr, Wpwd -> <NewDataSet><Table1>...</Table1></NewDataSet>, or an empty NewDataSet
        s.method("Register_Executives", p -> {
            s.record("register", "executive=" + p.get("Executive") + " admin=" + p.get("Admin")
                    + " comcod=" + p.get("Comcod") + " imeno=" + p.get("imeno"));
            Map<String, String> company = s.row("Companies", "FM_COD", p.get("Comcod"));
            Map<String, String> exec = s.row("Executives", "RM_COD", p.get("Executive"));
            if (company == null || exec == null) {
                return "<NewDataSet />";
            }
            StringBuilder x = new StringBuilder("<NewDataSet><Table1>");
            for (String col : COMPANY_COLS) {
                String v = col.equals("URL") ? "127.0.0.1:" + s.port() + "/MORDER/webservice.asmx" : company.get(col);
                x.append(StandInServer.element(col, v == null ? "" : v));
            }
            return x.append("</Table1></NewDataSet>").toString();
        });

        // Repcode, Cs, Wusr, Wpwd -> one row {RM_NM, usr_maxdis, usr_editrate}, or no rows
        s.method("Get_Repname", p -> {
            List<Map<String, String>> rows = new ArrayList<>();
            Map<String, String> exec = s.row("Executives", "RM_COD", p.get("Repcode"));
            if (exec != null) {
                Map<String, String> row = new LinkedHashMap<>();
                row.put("RM_NM", exec.get("RM_NM"));
                row.put("usr_maxdis", exec.get("usr_maxdis"));
                row.put("usr_editrate", exec.get("usr_editrate"));
                rows.add(row);
            }
            return rows;
        });
    }
}
