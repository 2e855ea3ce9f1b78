/*
 * The constructor walks the whole route, so a new instance has every screen passed and every field
 * set. Tests then continue from the kept screens and read the frames in radio. The fixed idle
 * times let each screen receive its frames before the next tap.
 */
package com.evdalio.wolf1834;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;


import static org.robolectric.Shadows.shadowOf;

/**
 * A user's way to one module of a stand-in 2 x 2 cabinet (password 1234) in module mode: the scan
 * screen lists the cabinet, a tap opens MultiWinderControlActivity2, the password is typed on the
 * passcode screen it asks with, its start-up sequence runs, "choose module" opens
 * LinkToModuleActivity and a tap on module 1B (row 0, column 1) links it and opens
 * SingleWinderControlActivity in module mode. For Robolectric tests with
 * {@code @Config(sdk = 35, application = BluetoothConnectionManager.class)}.
 */
final class ModuleSession {

    final StandInWinder winder = StandInWinder.cabinet("Cabinet", 2, 2);
    final StandInWinderRadio radio;
    final Activity multi;
    /** LinkToModuleActivity's intent for the module screen. */
    final Intent toModule;
    final Activity control;

    ModuleSession() {
        // Picasso.get() needs its provider created before any screen loads an image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        WinderSession.bluetoothReady();
        winder.usePassword(WinderSession.PASSWORD);
        // Frames the app writes to this address collect in radio.written, which tests read.
        radio = StandInWinderRadio.attach(winder, "00:11:22:33:44:66");

        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        landing.findViewById(R.id.Landing_Button_Scan).performClick();
        Activity scan = WinderSession.start(shadowOf(landing).getNextStartedActivity());
        WinderSession.idle(1000);
        ((GridView) scan.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
        WinderSession.idle(3000);
        multi = WinderSession.start(shadowOf(scan).getNextStartedActivity());
        WinderSession.idle(2000);                                        // shared frame: it asks for the passcode
        // The passcode screen is started for a result, so that result is handed back to multi by
        // hand with receiveResult.
        Intent asked = shadowOf(multi).getNextStartedActivityForResult().intent;
        Activity passcode = WinderSession.start(asked);
        WinderSession.type(passcode, String.valueOf(WinderSession.PASSWORD));
        WinderSession.idle(1000);
        shadowOf(multi).receiveResult(asked, shadowOf(passcode).getResultCode(), shadowOf(passcode).getResultIntent());
        WinderSession.idle(8000);                                        // start-up sequence, one step a frame

        multi.findViewById(R.id.chooseModule).performClick();
        Activity link = WinderSession.start(shadowOf(multi).getNextStartedActivity());
        WinderSession.idle(2000);
        ((GridView) link.findViewById(R.id.choose_module_grid_view)).performItemClick(null, 1, 1);
        WinderSession.idle(1500);
        // Kept so that a test can send the same extras to another screen class.
        toModule = shadowOf(link).getNextStartedActivity();
        control = WinderSession.start(toModule);
        WinderSession.idle(4000);                                        // slave frames: the module screen shows it
    }
}
