/*
 * A fixed-size byte buffer, zero-filled on construction and read or written by index. An index
 * outside 0 to bufferSize-1 throws ArrayIndexOutOfBoundsException. getBluetoothDataBuffer returns
 * the backing array itself, so writes through it change the buffer.
 */
package com.evdalio.wolf1834;

import java.util.Arrays;

public class BluetoothDataBuffer {
    private byte[] buffer ;
    private int bufferSize ;

    public BluetoothDataBuffer(int bufferSize) {
        this.bufferSize = bufferSize ;
        buffer = new byte[bufferSize];
        Arrays.fill(buffer, (byte)0);
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void setByte(int index, byte value) {
        buffer[index]=value ;
    }

    public byte getByte(int index) {
        return buffer[index];
    }

    /**
     * Get the data buffer
     * @return byte array as data buffer
     */
    public byte[] getBluetoothDataBuffer() {
        return buffer ;
    }



}
