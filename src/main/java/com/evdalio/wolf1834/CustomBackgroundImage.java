/*
 * Holds two shared flags, both starting true, one per control page background.
 */
package com.evdalio.wolf1834;

public class CustomBackgroundImage {

    public static boolean customBackgroundImage_multiWinderControlPage__PicassoNeedInvalidate = true;
    public static boolean customBackgroundImage_singleWinderControlPage__PicassoNeedInvalidate = true;
}
