package com.projects.kluster.liveordercnc.activirty;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.projects.kluster.liveordercnc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import static com.projects.kluster.liveordercnc.AppRun.openFromMenu;
import static com.projects.kluster.liveordercnc.AppRun.prefs;
import static com.projects.kluster.liveordercnc.AppRun.server;
import static com.projects.kluster.liveordercnc.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CustomerMasterTest {

    private Activity activity;
    private EditText code, name, ad1, ad2, ad3;

    @Before
    public void setUp() {
        prefs().edit().putString("URL", "127.0.0.1:" + server().port() + "/MORDER/webservice.asmx").commit();
        activity = openFromMenu("Customer master", CustomerMaster.class);
        code = activity.findViewById(R.id.id_cuscode);
        name = activity.findViewById(R.id.id_cusname);
        ad1 = activity.findViewById(R.id.id_ad1);
        ad2 = activity.findViewById(R.id.id_ad2);
        ad3 = activity.findViewById(R.id.id_ad3);
    }

    private static String text(EditText field) {
        return field.getText().toString();
    }

    // Types a code and leaves the field, as a user moving on to the name does.
    private void enterCode(String typed) {
        code.requestFocus();
        code.setText(typed);
        // Moving focus to the name field is what starts the lookup of the typed code.
        name.requestFocus();
    }

    private void fill(String n, String a1, String a2, String a3) {
        name.setText(n);
        ad1.setText(a1);
        ad2.setText(a2);
        ad3.setText(a3);
    }

    private void saveAndConfirm() {
        activity.findViewById(R.id.id_btnSave).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aNewCustomerIsSavedUnderTheOfferedCode() {
        waitFor(() -> !text(code).isEmpty());
        String offered = text(code);
        // The offered code is not yet a customer, so the save must create the row.
        assertNull(server().row("Customers", "CUST_CODE", offered));
        enterCode(offered);
        // Waits for the lookup's toast, so its answer has come back before the fields are filled.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        fill("Gulf Medical Store", "Building 3, Street 12", "Zone 25", "Doha");
        saveAndConfirm();
        waitFor(() -> "Saved successfully".equals(ShadowToast.getTextOfLatestToast()));

        Map<String, String> stored = server().row("Customers", "CUST_CODE", offered);
        assertEquals("Gulf Medical Store", stored.get("CUST_NAME"));
        assertEquals("Building 3, Street 12", stored.get("CU_AD1"));
        assertEquals("Zone 25", stored.get("CU_AD2"));
        assertEquals("Doha", stored.get("CU_AD3"));
        // the form is cleared and offers the next code
        assertEquals("", text(name));
        waitFor(() -> !text(code).isEmpty());
        // After a save the form requests a new code, and it differs from the one just used.
        assertNotEquals(offered, text(code));
    }

    @Test
    public void anExistingCustomerIsFilledInChangedAndReadBack() {
        Map<String, String> row = new LinkedHashMap<>();
        row.put("CUST_CODE", "C7001");
        row.put("CUST_NAME", "Medicare Pharmacy");
        row.put("CU_AD1", "Building 9, Street 210");
        row.put("CU_AD2", "Zone 41");
        row.put("CU_AD3", "Doha");
        server().insert("Customers", row);

        // the offered code arrives first, else it would overwrite the one typed
        waitFor(() -> !text(code).isEmpty());
        enterCode("C7001");
        waitFor(() -> "Medicare Pharmacy".equals(text(name)));
        assertEquals("Building 9, Street 210", text(ad1));
        assertEquals("Zone 41", text(ad2));
        assertEquals("Doha", text(ad3));

        fill("Medicare Pharmacy Al Sadd", "Building 9, Street 210", "Zone 38", "Al Sadd, Doha");
        saveAndConfirm();
        waitFor(() -> "Saved successfully".equals(ShadowToast.getTextOfLatestToast()));
        // Saving an existing code updates its row instead of adding a second one.
        assertEquals(1, server().rows("Customers", "CUST_CODE", "C7001").size());

        waitFor(() -> !text(code).isEmpty());
        enterCode("C7001");
        waitFor(() -> "Medicare Pharmacy Al Sadd".equals(text(name)));
        assertEquals("Zone 38", text(ad2));
        assertEquals("Al Sadd, Doha", text(ad3));
    }

    @Test
    public void aCodeAndANameAreRequiredBeforeAnythingIsSent() {
        waitFor(() -> !text(code).isEmpty());
        // Lookups are counted from here, so that an empty code can be shown to send no request.
        int lookups = server().calls("GET_CUSMAS_BYCODENEW");

        enterCode("");
        assertEquals("Customer code is required", code.getError().toString());
        fill("Gulf Medical Store", "", "", "");
        activity.findViewById(R.id.id_btnSave).performClick();
        assertEquals("Customer code is required", code.getError().toString());
        assertEquals(lookups, server().calls("GET_CUSMAS_BYCODENEW"));

        code.setText("C7002");
        // A name of only spaces counts as missing.
        name.setText("  ");
        activity.findViewById(R.id.id_btnSave).performClick();
        assertEquals("Customer name is required", name.getError().toString());

        // no confirmation was asked (the only dialogs are the lookups' progress)
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertTrue(shown instanceof ProgressDialog);
        }
    }

    @Test
    public void aSaveThatDoesNotReachTheServiceFails() {
        prefs().edit().putString("URL", "127.0.0.1:1/MORDER/webservice.asmx").commit();
        // The activity is reopened so it starts with the unreachable address on port 1. The fields
        // are set without a focus change, so no lookup runs before the save.
        activity = openFromMenu("Customer master", CustomerMaster.class);
        ((EditText) activity.findViewById(R.id.id_cuscode)).setText("C7003");
        ((EditText) activity.findViewById(R.id.id_cusname)).setText("Gulf Medical Store");
        saveAndConfirm();
        waitFor(() -> "Failed to save".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server().row("Customers", "CUST_CODE", "C7003"));
    }
}
