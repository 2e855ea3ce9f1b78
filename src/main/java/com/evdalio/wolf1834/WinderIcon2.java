/*
 * Maps a winder type number to an R.drawable icon constant without any shift: for 1 to 7 it
 * returns what WinderIcon.getWinderIcon gives for that number plus one, and every other value, 0
 * included, returns default_winder.
 */
package com.evdalio.wolf1834;

public class WinderIcon2 {

    public static int getWinderIcon(int type) {
        int icon;
        // Prints every type, matched or not, to standard output.
        System.out.println("type: "+type);

        switch(type) {
            case 1:
            {
                icon = R.drawable.icon_12;
                break;
            }
            case 2:
            {
                icon = R.drawable.icon_24;
                break;
            }
            case 3:
            {
                icon = R.drawable.icon_32;
                break;
            }
            case 4:
            {
                icon = R.drawable.icon_2;
                break;
            }
            case 5:
            {
                icon = R.drawable.icon_8;
                break;
            }
            case 6:
            {
                icon = R.drawable.icon_12;
                break;
            }
            case 7:
            {
                icon = R.drawable.icon_16;
                break;
            }
            default: {
                icon = R.drawable.default_winder;
                break;
            }
        }
        return icon;

    }

}
