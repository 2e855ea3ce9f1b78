/*
 * Robolectric tests of the app's start path: the splash screen hands over to the landing screen
 * after its delay, the landing buttons start the scan screen or view web pages, and the first
 * start writes a restricted time of 0 without touching an incorrect-login count that is already
 * stored. The main looper is advanced by hand, so timers fire only when idleFor moves the clock
 * on.
 */
package com.evdalio.wolf1834;

import android.content.Context;
import android.content.Intent;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BluetoothConnectionManager.class)
public class StartPathTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // PicassoProvider supplies the context that Picasso.get() uses, so screens that load
        // images through Picasso can start.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @Test
    public void splashOpensLandingAfterItsTimer() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At 1.5 s nothing has started yet; one more second (2.5 s in all) passes the splash
        // timer, so its delay lies between these two points.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(LandingActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The splash screen finishes itself, so going back does not return to it.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void landingButtonsOpenScanAndWebPages() {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        landing.findViewById(R.id.Landing_Button_Scan).performClick();
        assertEquals(BluetoothScanActivity2.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        // The two arrays are matched by index: the i-th button must view the i-th address.
        int[] links = {R.id.Landing_Button_About, R.id.Landing_Button_Shop, R.id.Landing_Button_Contact, R.id.Landing_Button_Privacy_Policy};
        String[] urls = {"https://www.winder-shop.example/about/", "https://www.winder-shop.example/category/watch-winders/filter:/",
                "https://www.winder-shop.example/contact/", "https://privacy.winder-shop.example"};
        for (int i = 0; i < links.length; i++) {
            landing.findViewById(links[i]).performClick();
            Intent intent = shadowOf(landing).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(urls[i], intent.getDataString());
        }
        // Back on the landing screen must not finish it.
        landing.onBackPressed();
        assertFalse(landing.isFinishing());
    }

    @Test
    public void firstLaunchSeedsLoginStateAndKeepsStoredValues() {
        // The count is stored before the landing screen first starts, so the assertions show that
        // the start keeps it while still writing a restricted time of 0.
        Utils.saveIncorrectLogin(context, 3);
        Robolectric.buildActivity(LandingActivity.class).setup();
        assertEquals(0L, Utils.loadRestrictedTime(context).restrictedTime);
        assertEquals(3, Utils.loadIncorrectLogin(context).incorrectLoginCount);
    }
}
