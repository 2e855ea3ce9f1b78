/*
 * Keeps the splash layout on screen for a fixed delay, then starts LandingActivity and finishes
 * itself so that Back does not return to the splash.
 */
package com.evdalio.wolf1834;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the splash screen, then opens the landing page.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Total splash duration in milliseconds, used as the countdown length.
     */
    private static final long SPLASH_SCREEN_DELAY = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // onTick is empty, so the 1000 ms interval only matters for callback timing; the work
        // happens in onFinish after 2000 ms.
        new CountDownTimer(SPLASH_SCREEN_DELAY, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Intent mIntent = new Intent(SplashActivity.this, LandingActivity.class);
                startActivity(mIntent);
                finish();
            }
        }.start();
    }
}
