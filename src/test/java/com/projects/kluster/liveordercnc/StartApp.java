package com.projects.kluster.liveordercnc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.PrintWriter;

// Runs the app as Android would, under Robolectric (README: the start command), not a test: starts the stand-in
// server, launches the manifest's launcher activity, and writes target/screen.png and the texts on it to
// target/screen.txt (and prints them).
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        try {
            AppRun.server();
        } catch (IllegalStateException alreadyRunning) {
            // the stand-in started alone (README) serves this run
        }
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // the launcher may hand over to another screen at once, as Android would start it
        Intent next = org.robolectric.Shadows.shadowOf(launcher).getNextStartedActivity();
        Activity shown = next == null ? launcher : Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        AppRun.waitFor(() -> true);

        View root = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/screen.png");
             PrintWriter txt = new PrintWriter("target/screen.txt")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            txt.println(shown.getClass().getSimpleName() + ": " + shown.getTitle());
            texts(root, txt);
        }
        System.out.println(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("target/screen.txt"))));
    }

    private static void texts(View view, PrintWriter out) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
