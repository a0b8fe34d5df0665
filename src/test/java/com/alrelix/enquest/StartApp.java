package com.alrelix.enquest;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import server.StubServer;

/**
 * The README's start command: starts the server stand-in on 127.0.0.1 (port from -Dstub.port,
 * default 8085), then opens the app as Android does (BaseApplication, then the manifest's
 * launcher activity) under Robolectric, saves target/start.png and prints the visible text.
 * The host's user grants the storage permission the app asks for on its first start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(Integer.getInteger("stub.port", 8085));
        System.out.println("Server stand-in: " + server.url());
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The grant comes before the activity is built, so the app's first-start permission
            // check finds it already granted.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // visible() attaches the window so the decor view gets a real size; createBitmap below
            // throws on a zero width or height.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
            // Runs the tasks still queued on the main looper, so posted work such as callbacks
            // settles before the screen is drawn.
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            File out = new File("target/start.png");
            // Creates the target folder when it is missing; otherwise FileOutputStream would fail.
            out.getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(out)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("Screen of " + launcher.getSimpleName() + " saved to " + out.getAbsolutePath());
            System.out.println("Visible text:");
            printText(root);
        } finally {
            server.stop();
        }
    }

    private static void printText(View v) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty field prints its hint instead, so an empty input with a hint still shows
            // what it asks for.
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) {
                System.out.println("  " + s);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                printText(g.getChildAt(i));
            }
        }
    }
}
