/*
 * Robolectric tests of the login screen. With `Registered` and `admin_password` stored in prefs, a
 * wrong or empty password puts an error on the field and starts nothing, while the right one
 * starts HomeActivity and finishes the screen. With nothing stored, the screen goes straight to
 * SignUpActivity and finishes.
 */
package com.projects.kluster.liveordercnc.activirty;

import android.app.Activity;
import android.widget.EditText;

import com.projects.kluster.liveordercnc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.projects.kluster.liveordercnc.AppRun.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Types the password and presses login; answers the field's error text, or null when no error
     * was set.
     */
    private String logIn(Activity activity, String password) {
        EditText field = activity.findViewById(R.id.id_login_password);
        field.setText(password);
        activity.findViewById(R.id.id_login_button).performClick();
        return field.getError() == null ? null : field.getError().toString();
    }

    @Test
    public void theRightPasswordOpensTheMainMenuAndAWrongOneIsRefused() {
        // Stored before the activity is built, so the screen finds the device registered and stays
        // on login.
        prefs().edit().putBoolean("Registered", true).putString("admin_password", "secret").commit();
        Activity activity = Robolectric.setupActivity(LoginActivity.class);

        assertEquals("Wrong password", logIn(activity, "guess"));
        assertEquals("field is required", logIn(activity, ""));
        // After two refused attempts, neither has started an activity or finished the screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        logIn(activity, "secret");
        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnregisteredDeviceGoesToSignUp() {
        // No prefs are written in this test, so the device counts as unregistered.
        Activity activity = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(SignUpActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
