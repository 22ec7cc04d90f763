package com.projects.kluster.liveordercnc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.projects.kluster.liveordercnc.activirty.HomeActivity;
import com.projects.kluster.liveordercnc.util.AppConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

// What the tests share: the stand-in server, the app's preferences, and waiting for background work.
public final class AppRun {

    private AppRun() {
    }

    // The stand-in server, and the host's part of the device: its ANDROID_ID, which a device always has, and its
    // external storage, which stays in one place as a device's does (FileProvider keeps the root it first saw).
    public static StandInServer server() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5e7d0c1a2b3c4d5e");
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target", "sdcard").toAbsolutePath());
        return StandInServer.shared();
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(AppConstants.CLUSTER_PREFERENCES, Context.MODE_PRIVATE);
    }

    // Opens a screen as the main menu's entry of this title does.
    public static <T extends Activity> T openFromMenu(String title, Class<T> screen) {
        Activity home = Robolectric.setupActivity(HomeActivity.class);
        ListView menu = home.findViewById(R.id.home_menu_list);
        for (int i = 0; i < menu.getCount(); i++) {
            if (title.equals(menu.getItemAtPosition(i))) {
                click(menu, i);
            }
        }
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    public static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getItemIdAtPosition(position));
    }

    // Runs the main looper until the condition holds (AsyncTasks work on real threads and post back to it).
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    // The shown alert of this title, once it shows.
    public static AlertDialog alert(String title) {
        waitFor(() -> alertTitled(title) != null);
        return alertTitled(title);
    }

    private static AlertDialog alertTitled(String title) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    // Taps a button of the alert of this title; answers its message.
    public static String answer(String title, int button) {
        AlertDialog dialog = alert(title);
        String message = String.valueOf(shadowOf(dialog).getMessage());
        dialog.getButton(button).performClick();
        waitFor(() -> !dialog.isShowing()); // the dialog runs its listener from a message
        return message;
    }

    // The dialog fragment of this type that the screen shows, once it shows.
    public static <T extends Fragment> T fragment(AppCompatActivity screen, Class<T> type) {
        waitFor(() -> shownFragment(screen, type) != null);
        return shownFragment(screen, type);
    }

    private static <T extends Fragment> T shownFragment(AppCompatActivity screen, Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    // The message the WhatsApp gateway took for this number with the uploaded document <docNo>.PDF, or null.
    public static Map<String, String> whatsApp(String to, String docNo) {
        for (Map<String, String> message : StandInServer.shared().rows("WhatsApp", "to", to)) {
            if (message.get("file").endsWith("/" + docNo + ".PDF")) {
                return message;
            }
        }
        return null;
    }
}
