package com.projects.kluster.liveordercnc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import com.projects.kluster.liveordercnc.activirty.HomeActivity;
import com.projects.kluster.liveordercnc.util.AppConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Paths;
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
}
