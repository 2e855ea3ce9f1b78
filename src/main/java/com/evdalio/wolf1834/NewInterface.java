/*
 * Single-method callback that hands an int to whoever implements it.
 */
package com.evdalio.wolf1834;

public interface NewInterface {
    public void callback(int which);
}
