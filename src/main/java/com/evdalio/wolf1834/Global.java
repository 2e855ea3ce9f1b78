package com.evdalio.wolf1834;

public class Global {

    // Passcode or Password is encoded or not.
    public static boolean isEncodedPasscode = false;

    public static boolean requestToRestartActivity = false;

    public static boolean isBleDisconnected = false;
    /**
     * Divisor used when sizing dialogs. It must be set, and non-zero, before those screens open.
     */
    public static float displayDensity;

}
