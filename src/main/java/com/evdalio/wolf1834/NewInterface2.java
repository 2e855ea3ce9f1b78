/*
 * Single-method callback that hands an int to whoever implements it.
 */
package com.evdalio.wolf1834;

public interface NewInterface2 {
    public void callback2(int which);
}
