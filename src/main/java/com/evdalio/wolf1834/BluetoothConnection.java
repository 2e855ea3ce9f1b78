/*
 * A plain holder that bundles one GATT connection's device, GATT client, characteristic and
 * passcode. It has package-private getters, public setters and no checks. The no-argument
 * constructor leaves the three references null and the passcode 0 until the setters fill them.
 */
package com.evdalio.wolf1834;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public class BluetoothConnection {
    // Bluetooth related term begin
    BluetoothDevice bluetoothDevice;
    BluetoothGatt bluetoothGatt;
    BluetoothGattCharacteristic bluetoothGattCharacteristic;
    int passcode;
    // Bluetooth related term end

    BluetoothConnection() {}

    /**
     * Stores the references as given, so this holder shares the same Bluetooth objects as the
     * caller. Null is accepted for each of them.
     */
    BluetoothConnection(BluetoothDevice bluetoothDevice, BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int passcode) {
        this.bluetoothDevice = bluetoothDevice ;
        this.bluetoothGatt = bluetoothGatt;
        this.bluetoothGattCharacteristic = bluetoothGattCharacteristic ;
        this.passcode = passcode;
    }

    BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    BluetoothGattCharacteristic getBluetoothGattCharacteristic() {
        return bluetoothGattCharacteristic;
    }

    int getPasscode() {
        return passcode;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public void setBluetoothGatt(BluetoothGatt bluetoothGatt) {
        this.bluetoothGatt = bluetoothGatt;
    }

    public void setBluetoothGattCharacteristic(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        this.bluetoothGattCharacteristic = bluetoothGattCharacteristic;
    }

    public void setPasscode(int passcode) {
        this.passcode = passcode;
    }
}
