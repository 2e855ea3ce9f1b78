package com.evdalio.wolf1834;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, played by Robolectric: starts the app the way the launcher does, lets the clock
 * run, and prints which screen shows and its visible texts. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BluetoothConnectionManager.class)
public class AppHost {

    @Test
    public void start() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Bluetooth on, and two stand-in winders on the air for the scan list (StandInWinder*)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        StandInWinderRadio.attach(StandInWinder.single("Bedroom"), "00:11:22:33:44:01");
        StandInWinderRadio.attach(StandInWinder.cabinet("Closet", 3, 4), "00:11:22:33:44:02");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = startScreen(launch);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Only one screen change is followed: a screen that the second screen starts in turn is
        // never shown, as it would be on a device.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            activity = startScreen(next);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
    }

    private static Activity startScreen(Intent intent) {
        try {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
