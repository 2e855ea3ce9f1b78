/*
 * Exposes the connection state as public static fields that any code can assign.
 * getBluetoothConnection copies their current values into one per-instance BluetoothConnection and
 * returns it.
 */
package com.evdalio.wolf1834;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public class BluetoothConnectionManager extends Application {

    public static BluetoothDevice bluetoothDevice ;
    public static BluetoothGatt bluetoothGatt ;
    public static BluetoothGattCharacteristic bluetoothGattCharacteristic ;
    public static int passcode ;

    /**
     * Built from whatever the statics held when the instance was created. getBluetoothConnection
     * overwrites all four fields on each call, so callers see the current statics but share one
     * object.
     */
    private BluetoothConnection myBluetoothConnection = new BluetoothConnection(bluetoothDevice, bluetoothGatt, bluetoothGattCharacteristic, passcode) ;

    public BluetoothConnection getBluetoothConnection() {
        myBluetoothConnection.setBluetoothDevice(bluetoothDevice);
        myBluetoothConnection.setBluetoothGatt(bluetoothGatt);
        myBluetoothConnection.setBluetoothGattCharacteristic(bluetoothGattCharacteristic);
        myBluetoothConnection.setPasscode(passcode);

        return myBluetoothConnection;
    }
}
