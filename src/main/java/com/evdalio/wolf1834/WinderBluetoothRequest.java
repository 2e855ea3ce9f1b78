/*
 * Holds one static request code shared across the process, zero until assigned.
 */
package com.evdalio.wolf1834;

public class WinderBluetoothRequest {
    static int  request;
}
