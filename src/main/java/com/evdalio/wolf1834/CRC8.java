package com.evdalio.wolf1834;

public class CRC8 {
    /**
     * the CRC lookup array
     */
    private static final char [] crcLookupArray = {};

    public static byte calculateCRC( final byte[] bytesArray ) {
        return calculateCRC2(bytesArray, (byte) 0x00);
    }

    /**
     * This method generates CRC8 checksum for byte array passed in
     *
     * @param bytesArray
     * @param initVector starting value
     * @return checksum value
     */
    public static byte calculateCRC2( final byte[] bytesArray, byte initVector ) {

        int tableIndex;
        char byteVal;
        byte byteArrayCRCVal = initVector;
        for( int i=0; i<bytesArray.length;i++ ) {
            byteVal = (char)bytesArray[i];
            tableIndex = (byteArrayCRCVal ^ byteVal) & 0xff;
            byteArrayCRCVal = (byte)crcLookupArray[tableIndex];
        }

        return byteArrayCRCVal;
    }

}
