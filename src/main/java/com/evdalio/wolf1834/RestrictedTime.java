/*
 * Serializable wrapper around one long value set at construction and read back;
 * C_restrictedTimeMax works out to 1000*60*5 = 300000.
 */
package com.evdalio.wolf1834;

import java.io.Serializable;

public class RestrictedTime  implements Serializable {
    public static long C_restrictedTimeMax = 1000 * 60 * 5;
    long restrictedTime;


    public RestrictedTime(long newRestrictedTime) {
        restrictedTime = newRestrictedTime;
    }

    public long getRestrictedTime(){
        return restrictedTime;
    }

}
