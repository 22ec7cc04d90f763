/*
 * Robolectric tests of the sign-up screen. Each test fills the form by view id and clicks save.
 * The first test then checks every preference the screen stores and that it opens login and
 * finishes. Its expected values come from the Companies and Executives rows that server() holds,
 * so the test follows the seed data and not literals. The second test leaves the company empty and
 * checks that the field shows an error, that no Register_Executives call is made and that nothing
 * is started.
 */
package com.projects.kluster.liveordercnc.activirty;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.projects.kluster.liveordercnc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static com.projects.kluster.liveordercnc.AppRun.prefs;
import static com.projects.kluster.liveordercnc.AppRun.server;
import static com.projects.kluster.liveordercnc.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    private Activity activity;

    @Before
    public void setUp() {
        // server() runs before the activity is built, so it has already run when SignUpActivity is
        // created; the tests later read its port and tables through the same call.
        server();
        // setupActivity drives the activity through create, start and resume, so its views exist
        // and can be clicked.
        activity = Robolectric.setupActivity(SignUpActivity.class);
    }

    /**
     * A null view or a view that is not an EditText makes this throw rather than skip the field.
     */
    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void registersTheDeviceWithTheServersValuesAndOpensLogin() {
        // The first company row gives both the company code typed below and every expected company
        // value.
        Map<String, String> company = server().table("Companies").get(0);
        type(R.id.id_signup_execode, "E01");
        type(R.id.id_signup_user, "admin");
        type(R.id.id_signup_compny, company.get("FM_COD"));
        type(R.id.id_signup_pass, "secret");
        type(R.id.id_signup_email, "anil@example.com");
        activity.findViewById(R.id.id_signup_cmdsave).performClick();

        // Reading starts only once the Registered flag is true, so the other preferences are
        // checked after registration has stored them.
        waitFor(() -> prefs().getBoolean("Registered", false));
        SharedPreferences p = prefs();
        assertEquals("127.0.0.1:" + server().port() + "/MORDER/webservice.asmx", p.getString("URL", ""));
        String server = company.get("SERVERNAME"), user = company.get("SQLUSERNAME"), pwd = company.get("SQLPWD");
        // The three connection strings share server, user and password and differ only in the
        // catalog: DBNAME, MTHDBNAME and LIVEDBNAME.
        assertEquals("Server='" + server + "';Initial Catalog='" + company.get("DBNAME") + "';Uid='" + user
                + "';pwd='" + pwd + "'", p.getString("CONN_STR_", ""));
        assertEquals("Server='" + server + "';Initial Catalog='" + company.get("MTHDBNAME") + "';Uid='" + user
                + "';pwd='" + pwd + "'", p.getString("MONTH_CONN_STR_", ""));
        assertEquals("Server='" + server + "';Initial Catalog='" + company.get("LIVEDBNAME") + "';Uid='" + user
                + "';pwd='" + pwd + "'", p.getString("LIVE_CONN_STR_", ""));
        assertEquals(company.get("FM_NAME"), p.getString("FM_NAME", ""));
        assertEquals(company.get("FM_ADD"), p.getString("FM_ADD", ""));
        assertEquals(company.get("FM_COD"), p.getString("FM_COD", ""));
        // The executive code and password are kept as typed, not taken from the server.
        assertEquals("E01", p.getString("registerd_executive", ""));
        assertEquals("secret", p.getString("admin_password", ""));
        // The name and MaxDiscount come from the Executives row whose RM_COD is the typed code
        // E01.
        assertEquals(server().rows("Executives", "RM_COD", "E01").get(0).get("RM_NM"), p.getString("name", ""));
        assertEquals(server().rows("Executives", "RM_COD", "E01").get(0).get("usr_maxdis"),
                p.getString("MaxDiscount", ""));
        assertTrue(p.getBoolean("order_entrystock_availability", false));
        assertTrue(p.getBoolean("item_listcompnm", false));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // isFinishing is true once the screen has called finish after starting login, so back does
        // not return to sign-up.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyRequiredFieldIsMarkedAndNothingIsSent() {
        // The count is taken before the click, so the check compares against the server's own
        // total and not against zero.
        int before = server().calls("Register_Executives");
        type(R.id.id_signup_execode, "E01");
        type(R.id.id_signup_user, "admin");
        // Company and email stay empty; the company field is the one expected to carry the error.
        type(R.id.id_signup_pass, "secret");
        activity.findViewById(R.id.id_signup_cmdsave).performClick();

        assertEquals("field is required", ((EditText) activity.findViewById(R.id.id_signup_compny)).getError());
        assertEquals(before, server().calls("Register_Executives"));
        // Null means the screen started no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
