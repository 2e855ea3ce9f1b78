/*
 * Holds shared alpha levels and named colour constants. The alpha constants scale full opacity 255
 * in tenths and truncate toward zero, e.g. 255*0.9 = 229.5 becomes 229 and 255*0.1 = 25.5 becomes
 * 25. The Color constants are plain new Color() instances with no colour value assigned anywhere
 * in the class.
 */
package com.evdalio.wolf1834;

import android.graphics.Color;

public class UserInterfaceColor {
    public UserInterfaceColor(){
        // The computed colour values are discarded; the Color fields stay default instances.
        Color.argb(C_Alpha_1p0, 217, 217, 214);
        Color.argb(C_Alpha_1p0, 187, 188, 188);
        Color.argb(C_Alpha_1p0, 167, 168, 170);
        Color.argb(C_Alpha_1p0, 117, 120, 123);
        Color.argb(C_Alpha_1p0, 229, 229, 229);
        Color.argb(C_Alpha_1p0, 26, 26, 26);
        Color.argb(C_Alpha_1p0, 0, 0, 0);
    }

    /**
     * Full opacity for the alpha channel of Color.argb, whose range is 0 to 255.
     */
    public static final int C_Alpha_1p0 = 255;
    public static final int C_Alpha_0p9 = (int)(C_Alpha_1p0 * 0.9);
    public static final int C_Alpha_0p8 = (int)(C_Alpha_1p0 * 0.8);
    public static final int C_Alpha_0p7 = (int)(C_Alpha_1p0 * 0.7);
    public static final int C_Alpha_0p6 = (int)(C_Alpha_1p0 * 0.6);
    public static final int C_Alpha_0p5 = (int)(C_Alpha_1p0 * 0.5);
    public static final int C_Alpha_0p4 = (int)(C_Alpha_1p0 * 0.4);
    public static final int C_Alpha_0p3 = (int)(C_Alpha_1p0 * 0.3);
    public static final int C_Alpha_0p2 = (int)(C_Alpha_1p0 * 0.2);
    public static final int C_Alpha_0p1 = (int)(C_Alpha_1p0 * 0.1);
    /**
     * 255*0.0 gives 0, fully transparent.
     */
    public static final int C_Alpha_0p0 = (int)(C_Alpha_1p0 * 0.0);

    public static final Color C_CoolGray1 = new Color();
    public static final Color C_CoolGray4 = new Color();
    public static final Color C_CoolGray6 = new Color();
    public static final Color C_CoolGray9 = new Color();

    public static final Color C_BlackPercentage10 = new Color();

    public static final Color C_BlackPercentage90 = new Color();

    public static final Color C_BlackPercentage100 = new Color();


}
