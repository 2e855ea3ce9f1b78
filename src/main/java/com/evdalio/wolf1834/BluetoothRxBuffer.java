/*
 * Decodes a fixed-layout Bluetooth frame held in a BluetoothDataBuffer into status fields,
 * counters, hex identifier strings and a 16x8 module grid. Every getter indexes the wrapped buffer
 * by absolute byte position, so one frame is read as winder status, shared data or iMode data
 * depending on which family of getters the caller uses. Multi-byte values are built by shifting
 * and OR-ing unsigned bytes, and validityCheckCRC8 checks bytes 0 to 18 against byte 19. The two
 * grid methods fill static arrays shared by every instance, and getNumberOfActiveModules only
 * rebuilds its grid when bit 0x40 of byte 0 is set. getWinderStatus_Passcode also writes
 * Global.isEncodedPasscode on the non-single-master path.
 */
package com.evdalio.wolf1834;

import java.lang.reflect.Array;
import java.util.Arrays;

public class BluetoothRxBuffer {
    /**
     * Evaluates to 0x80 (255 - 127 = 128).
     */
    public static char C_ModulePosition_SingleMaster = (char)(0xFF - 0x7F);
    /**
     * These match the values 0, 1 and 2 that getWinderStatus_Error returns; that method also
     * returns 3 when both low bits are set, and no constant here names that value.
     */
    public static int C_getWinderStatus_Error_Normal  = 0;
    public static int C_getWinderStatus_Error_Sensor = 1;
    public static int C_getWinderStatus_Error_BatteryLow = 2;

    /**
     * Selectors for validityCheckCRC8: AddAll uses Utils.calculateChecksum, and any other value,
     * including CRC8, uses CRC8.calculateCRC.
     */
    public static int C_checkSumType_AddAll = 0;
    public static int C_checkSumType_CRC8 = 1;
    /**
     * Holds the raw frame; the checksum and module-grid methods read indices up to 19.
     */
    private BluetoothDataBuffer bluetoothDataBuffer;

    public BluetoothRxBuffer(int bufferSize){
        bluetoothDataBuffer = new BluetoothDataBuffer(bufferSize);

    }

    public BluetoothRxBuffer(byte[] data){
        // Sizes the buffer to data.length and copies each byte in index order; a null array throws
        // NullPointerException when data.length is read.
        bluetoothDataBuffer = new BluetoothDataBuffer(data.length);

        for (int i = 0; i <data.length; i++){
            bluetoothDataBuffer.setByte(i, data[i]);
        }

    }

    public int getBufferSize(){
        return bluetoothDataBuffer.getBufferSize();
    }

    /**
     * A 16x8 grid, one row per data byte and one column per bit, shared by all instances; the grid
     * methods overwrite it in place, so the last frame decoded wins.
     */
    private static byte[][] moduleOnOffArray = (byte[][]) Array.newInstance(byte.class, new int[]{16, 8});
    private static byte[][] moduleGoodBadArray = (byte[][]) Array.newInstance(byte.class, new int[]{16, 8});

    public static byte[][] getCopyOfModuleOnOffArray(){
        // Returns the static grid object itself, so the caller sees later refreshes, and any
        // writes it makes reach every instance.
        return moduleOnOffArray;
    }

    public static byte[][] getCopyOfModuleGoodBadArray(){
        return moduleGoodBadArray;
    }

    public byte getSingleMasterFirmwareVersionCode(){
        // Returned raw and signed; the status getters below read this same byte 0 as bit flags, so
        // which reading applies depends on the frame type.
        return bluetoothDataBuffer.getByte(0);
    }

    public int getWinderStatus_OnOff(){
        // Each single-bit getter here masks byte 0 to 0..255 and returns 1 when its bit is set:
        // 0x80 in this one, then 0x40, 0x20 and 0x10 in the next three.
        int temp = (int) (bluetoothDataBuffer.getByte(0) & 0xFF );
        if ((temp & 0x80) != 0){
            return 1;
        } else {
            return 0;
        }
    }

    public int getWinderStatus_PlayPause(){
        int temp = (int) (bluetoothDataBuffer.getByte(0) & 0xFF );
        if ((temp & 0x40) != 0){
            return 1;
        } else {
            return 0;
        }
    }

    public int getWinderStatus_CurrentDirection(){
        int temp = (int) (bluetoothDataBuffer.getByte(0) & 0xFF );
        if ((temp & 0x20) != 0){
            return 1;
        } else {
            return 0;
        }
    }

    // bit 4
    public int getWinderStatus_Delay(){
        int temp = (int) (bluetoothDataBuffer.getByte(0) & 0xFF );
        if ((temp & 0x10) != 0){
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * bit 3 and 2
     */
    public int getWinderStatus_DirectionMode(){
        int temp = 0;
        temp = (int) (bluetoothDataBuffer.getByte(0) & 0xFF );
        // Bit 3 is tested first, so when both bits are set the result is 2; for example 0x0C gives
        // 2, 0x04 gives 1 and 0x00 gives 0.
        if ((temp & 0x08) != 0) {
            return 2;
        } else if ((temp & 0x04) != 0) {
            return 1;
        } else {
            return 0;
        }
    }

    // bit 1 and 0: 0/normal  1/sensor error 2/low battery
    public int getWinderStatus_Error(){
        int temp = 0;
        // Only the two low bits are kept, so 0x03 gives 3, 0x02 gives 2, 0x01 gives 1 and 0x00
        // gives 0.
        temp = (int) (bluetoothDataBuffer.getByte(0) & 0xFF ) & 0x03;

        if (temp == 0x03) {
            return 3; // 0x02 | 0x01
        } else if ((temp & 0x02) != 0) {
            return 2;
        } else if ((temp & 0x01) != 0) {
            return 1;
        } else{
            return 0;
        }
    }

    public byte getWinderStatus_MultiFuncH(){
        // Bytes 1 to 3 are combined big-endian by getCurrentTpd (bytes 1 and 2) and
        // getDelayCountDown (all three).
        return bluetoothDataBuffer.getByte(1);
    }

    public byte getWinderStatus_MultiFuncM(){
        return bluetoothDataBuffer.getByte(2);
    }

    public byte getWinderStatus_MultiFuncL(){
        return bluetoothDataBuffer.getByte(3);
    }

    public boolean getWinderStatus_IsReceivingRemainingTPD(){
        boolean result = false;
        // Bit 7 of byte 4 chooses whether bytes 4 and 5 are read by getTpdRemainDuringPause or by
        // getProgramTpd; each of those returns -1 in the other case.
        if ((bluetoothDataBuffer.getByte(4) & 0xFF & 0x80 )!= 0){
            result = true;
        }
        return result;
    }

    public byte getWinderStatus_TPD_H(){
        // Raw high byte, which still includes the 0x80 flag tested above.
        return bluetoothDataBuffer.getByte(4);
    }

    public byte getWinderStatus_TPD_L(){
        return bluetoothDataBuffer.getByte(5);
    }

    public int getWinderStatus_DelayInHour(){
        // Unsigned, so the range is 0..255.
        int temp = (int) (bluetoothDataBuffer.getByte(6) & 0xFF);
        return temp;
    }


    //--- serial number
    public String getWinderStatus_SerialNumber(boolean isSingleMaster, String errorCode){
        String result = "";
        String tempStr;
        String tempStr1;
        String tempStr2;
        String tempStr3;

        byte[] tempInt = {0};
    // Single-master frames keep the four serial bytes at indices 3 to 6, and other frames keep
    // them at 15 to 18.
    if (isSingleMaster) {
        tempInt[0] = bluetoothDataBuffer.getByte(3);
        tempStr = Utils.byte2HexString(tempInt);

        tempInt[0]  = bluetoothDataBuffer.getByte(4);
        tempStr1 = Utils.byte2HexString(tempInt);

        tempInt[0] =  bluetoothDataBuffer.getByte(5);
        tempStr2 = Utils.byte2HexString(tempInt);

        tempInt[0] =   bluetoothDataBuffer.getByte(6);
        tempStr3 = Utils.byte2HexString(tempInt);

        // Each part is padded to two characters when Utils.byte2HexString returns one, so the
        // result has a fixed eight-character width.
        if (tempStr.length() == 1) {
            tempStr = "0" + tempStr;
        }
        if (tempStr1.length() == 1) {
            tempStr1 = "0" + tempStr1;
        }
        if (tempStr2.length() == 1) {
            tempStr2 = "0" + tempStr2;
        }
        if (tempStr3.length() == 1) {
            tempStr3 = "0" + tempStr3;
        }
        // Concatenated highest index first; for example bytes 3..6 = 0x12, 0x34, 0x56, 0x78 give
        // "78563412".
        result = tempStr3 + tempStr2 + tempStr1 + tempStr;
    } else {
        tempInt[0] = bluetoothDataBuffer.getByte(15);
        tempStr = Utils.byte2HexString(tempInt);

        tempInt[0]  = bluetoothDataBuffer.getByte(16);
        tempStr1 = Utils.byte2HexString(tempInt);

        tempInt[0] =  bluetoothDataBuffer.getByte(17);
        tempStr2 = Utils.byte2HexString(tempInt);

        tempInt[0] =   bluetoothDataBuffer.getByte(18);
        tempStr3 = Utils.byte2HexString(tempInt);

        if (tempStr.length() == 1){
            tempStr = "0" + tempStr;
        }
        if (tempStr1.length() == 1){
            tempStr1 = "0" + tempStr1;
        }
        if (tempStr2.length() == 1){
            tempStr2 = "0" + tempStr2;
        }
        if (tempStr3.length() == 1){
            tempStr3 = "0" + tempStr3;
        }
        result = tempStr3 + tempStr2 + tempStr1 + tempStr;
        // Integer.parseInt throws NumberFormatException on a null or non-numeric errorCode; any
        // value below 4 replaces the serial with a nine-zero string.
        if (Integer.parseInt(errorCode) < 4){
            result = "000000000";
        }
        }
        return result;
    }

    //-- sequence number
    public String getWinderStatus_SequenceNumber(boolean isSingleMaster, String errorCode){
        String result = "";
        String tempStr;
        String tempStr1;

        byte[] tempInt = {0};
        // Single-master frames hold the sequence number in bytes 1 and 2, and other frames in
        // bytes 6 and 7; each part is padded to two digits.
        if (isSingleMaster) {
            tempInt[0] = bluetoothDataBuffer.getByte(1);
            tempStr = Utils.byte2HexString(tempInt);

            tempInt[0] = bluetoothDataBuffer.getByte(2);
            tempStr1 = Utils.byte2HexString(tempInt);

            if (tempStr.length() == 1) {
                tempStr = "0" + tempStr;
            }
            if (tempStr1.length() == 1) {
                tempStr1 = "0" + tempStr1;
            }
            // Higher index first: byte 1 = 0x34 and byte 2 = 0x12 give "1234".
            result = tempStr1 + tempStr;
        } else {

            tempInt[0] = bluetoothDataBuffer.getByte(6);
            tempStr = Utils.byte2HexString(tempInt);

            tempInt[0] = bluetoothDataBuffer.getByte(7);
            tempStr1 = Utils.byte2HexString(tempInt);

            if (tempStr.length() == 1) {
                tempStr = "0" + tempStr;
            }
            if (tempStr1.length() == 1) {
                tempStr1 = "0" + tempStr1;
            }
            result = tempStr1 + tempStr;
            // Any errorCode below 4 replaces the result with "0000"; a non-numeric code throws, as
            // in the serial number method.
            if (Integer.parseInt(errorCode) < 4) {
                result = "0000";
            }
        }
        return result;
    }

    public boolean getWinderStatus_isRotationInfo(boolean isSingleMaster){
        boolean result = false;
        // Only single-master frames carry this flag (bit 0x80 of byte 8); for any other frame the
        // result is false.
        if (isSingleMaster) {
            if ((bluetoothDataBuffer.getByte(8) & 0xFF & 0x80)  != 0) {
                result = true;
            }
        }
        return result;
    }

    public boolean getWinderStatus_isWinderInfo(boolean isSingleMaster){
        boolean result = false;
        // Same rule as above, using bit 0x40 of byte 8.
        if (isSingleMaster) {
            if ((bluetoothDataBuffer.getByte(8) & 0xFF & 0x40)  != 0) {
                result = true;
            }
        }
        return result;
    }

    public char getWinderStatus_Passcode(boolean isSingleMaster){
        char result;
        if (isSingleMaster) {
            // Single-master passcode is byte 7 read unsigned, 0..255.
            result = (char) (bluetoothDataBuffer.getByte(7) & 0xFF);
        } else {
            // The four nibbles are placed as byte 2 high, byte 2 low, byte 1 high, byte 1 low,
            // from bit 15 down, which equals (byte2 << 8) | byte1 unsigned; byte 1 = 0x34 and byte
            // 2 = 0x12 give 0x1234.
            char tempChar4 = (char) (((char) ((char) ((bluetoothDataBuffer.getByte(2) & 0xF0) >> 4)) << 12));
            char tempChar3 = (char) (((char) ((char) (bluetoothDataBuffer.getByte(2) & 0x0F)) << 8));
            char tempChar2 = (char) (((char) ((char) ((bluetoothDataBuffer.getByte(1) & 0xF0) >> 4)) << 4));
            char tempChar1 = (char) ((char) (bluetoothDataBuffer.getByte(1) & 0x0F));
            int passcode = tempChar1 | tempChar2 | tempChar3 | tempChar4;
            // The top nibble, masked with PasswordUtils.C_bitMask3, marks an encoded passcode;
            // only when all of that mask's bits are present is the value decoded and trimmed with
            // C_bitMask2.
            tempChar4 = (char) ((char) ((char) ((bluetoothDataBuffer.getByte(2) & 0xF0) >> 4)) & PasswordUtils.C_bitMask3);
            if (tempChar4 == PasswordUtils.C_bitMask3) {
                // The global flag is rewritten on every non-single-master call, so it reflects the
                // last frame read.
                Global.isEncodedPasscode = true;
                passcode = PasswordUtils.decodePasscode((char)passcode);
                result = (char) (passcode & PasswordUtils.C_bitMask2);
            } else {
                Global.isEncodedPasscode = false;
                result = (char) passcode;
            }
        }
        return result;
    }

    public int getWinderStatus_Passcode_bak(boolean isSingleMaster){
        int result = -1;
        if (isSingleMaster) {
            result = (int) (bluetoothDataBuffer.getByte(7) & 0xFF);
        } else {
            // Builds the same four-nibble layout through Utils.getNibble, but it neither decodes
            // nor sets Global.isEncodedPasscode.
            byte byte1 = (byte) Utils.getNibble(bluetoothDataBuffer.getByte(2), true);
            byte byte2 = (byte) Utils.getNibble(bluetoothDataBuffer.getByte(2), false);
            byte byte3 = (byte) Utils.getNibble(bluetoothDataBuffer.getByte(1), true);
            byte byte4 = (byte) Utils.getNibble(bluetoothDataBuffer.getByte(1), false);
            result = (byte4) |
                    (byte3 << 4) |
                    (byte2 << 8) |
                    (byte1 << 12);
        }
        return result;
    }

    public byte getWinderStatus_getSlaveVersionCode(){
        // Keeps the top three bits of byte 7 and shifts them down to 0..7; for example 0xA0 gives
        // 5.
        return (byte) ((bluetoothDataBuffer.getByte(7) & 0xFF & 0xE0) >> 5) ;
    }

    public String getWinderStatus_DeviceName(){
        String deviceName = "";
        byte[] localValue = new byte[7];
        int winderNameIndex = 9;
        int j = 0;
        for (int i = winderNameIndex; i <= (16-1); i++){
            localValue[j] = (byte)(bluetoothDataBuffer.getByte(i));
            j = j + 1;
        }
        try {
            deviceName = new String(localValue, "UTF-8");
        }
        catch (Exception ex){
            // On an exception the empty string set above is returned.
            System.out.println(ex.toString());
        }
        return deviceName;
    }

    public int getWinderStatus_PauseTimeInMinutes(){
        int pauseTimeIdx = bluetoothDataBuffer.getByte(16) & 0xFF;
        // The top five bits of byte 16 give 0..31; for example 0x2B masks to 0x28, which shifts to
        // 5.
        pauseTimeIdx = pauseTimeIdx & 0xF8;
        pauseTimeIdx >>= 3;
        return pauseTimeIdx;
    }

    public int getWinderStatus_SpeedSetting(){
        int speedSetting = bluetoothDataBuffer.getByte(16) & 0xFF;
        // The low three bits of the same byte 16 give 0..7; 0x2B gives 3.
        speedSetting = (byte)(speedSetting & 0x07);
        return speedSetting;
    }

    public int getWinderStatus_TpcOrProgramDurationMode(){
        int result = 0;
        // Bit 7 of byte 17 selects the mode, and the low seven bits hold the value (0..127)
        // returned by the next method.
        if ((bluetoothDataBuffer.getByte(17) & 0xFF & 0x80) != 0) {
            result = 1;
        } else {
            result = 0;
        }
        return result;
    }

    public int getWinderStatus_TpcOrProgramDuration(){
        int result = bluetoothDataBuffer.getByte(17) & 0xFF;
        result = result & 0x7F;
        return result;
    }

    public int getWinderStatus_HomePosition(){
        int result = 0;
        // A signed byte AND 0x80 still isolates bit 7, because sign extension only sets bits above
        // it.
        if ((bluetoothDataBuffer.getByte(18) & 0x80) != 0) {
            result = 1;
        }
        return result;
    }
    public int getWinderStatus_LightMode(){
        int result = 0;
        if ((bluetoothDataBuffer.getByte(18) & 0xFF & 0x80 ) != 0) {
            result = 1;
        }
        return result;
    }
    public int getWinderStatus_LightStatusControl(){
        int result = 0;
        int temp = 0;
        // Bits 6 and 5 give 0..3, the same as shifting them right by five: 0x60 gives 3, 0x40
        // gives 2 and 0x20 gives 1.
        temp = bluetoothDataBuffer.getByte(18) & 0xFF & 0x60;
        if (temp != 0) {
            if (temp == 0x60) {
                result = 3;
            } else if (temp == 0x40 ) {
                result = 2;
            } else if (temp == 0x20) {
                result = 1;
            }
        }
        return result;
    }

    public boolean getWinderStatus_isReachMaxIntensity(){
        boolean result = false;
        // Bits 4 and 3 of byte 18 are read by this method and the next.
        if ((bluetoothDataBuffer.getByte(18) & 0xFF & 0x10) != 0) {
            result = true;
        }
        return result;
    }

    public boolean getWinderStatus_isReachMinIntensity(){
        boolean result = false;
        if ((bluetoothDataBuffer.getByte(18) & 0xFF & 0x08) != 0) {
            result = true;
        }
        return result;
    }
    public int getWinderStatus_FlashingFrequency(){
        int result;
        result = bluetoothDataBuffer.getByte(18) & 0xFF;
        // The low three bits give 0..7.
        result = result & 0x07;
        return result;
    }

    public byte getWinderStatus_CRC8(){
        return bluetoothDataBuffer.getByte(19);
    }

     public boolean validityCheckCRC8(int checksumType) {
        boolean result = false;
        byte checkSum;
        if (checksumType == C_checkSumType_AddAll) {
            // The checksum covers bytes 0 to 18 only; byte 19 holds the expected value.
            byte[] localData = new byte[19];
            Arrays.fill(localData, (byte) 0);
            for (int i = 0; i < localData.length; i++) {
                localData[i] = (byte) (bluetoothDataBuffer.getByte(i));
            }
            checkSum = Utils.calculateChecksum(localData);
        } else {
            byte[] localData = new byte[19];
            for (int i = 0; i < localData.length; i++) {
                localData[i] = (byte) (bluetoothDataBuffer.getByte(i));
            }
            new CRC8();
            checkSum = CRC8.calculateCRC(localData);
        }

        // Both sides are signed bytes, so a direct comparison matches even for values of 0x80 and
        // above.
        if (checkSum == getWinderStatus_CRC8()) {
            result = true;
        } else {
            result = false;
            System.out.println("validityCheckCRC8 failed");
        }
        return result;
    }

    // program TPD
    public  int getProgramTpd(){
         int data = -1;
        // With the flag clear, bytes 4 and 5 form a big-endian value of 0..32767; 0x01, 0x2C give
        // 300.
        if ((getWinderStatus_TPD_H() & 0x80) == 0) {
            int dataHigh = (int) (getWinderStatus_TPD_H() & 0xFF);
            int dataLow = (int) (getWinderStatus_TPD_L() & 0xFF);
            data = (dataHigh << 8) | dataLow;
        }
        return data;
    }

    // remain TPD during pause
    public  int getTpdRemainDuringPause(){
        int data = -1;
        // With the flag set, the flag is stripped before combining: 0x81, 0x2C give 300.
        if ((getWinderStatus_TPD_H() & 0x80) != 0) {
            int dataHigh = (int) (getWinderStatus_TPD_H() & 0x7F);
            int dataLow = (int) (getWinderStatus_TPD_L() & 0xFF);
            data = (dataHigh << 8) | dataLow;
        }
        return data;
    }

    //winder status
    public int getCurrentTpd(){
        int dataHigh = (int) (getWinderStatus_MultiFuncH() & 0xFF);
        int dataMed = (int) (getWinderStatus_MultiFuncM() & 0xFF);
        // Big-endian from bytes 1 and 2; byte 3 is ignored here. For example 0x01, 0xF4 give 500.
        int data = (dataHigh << 8) | dataMed;
        return data;
    }

    // winder status
    public int getDelayCountDown(){
        int dataHigh = (int) (getWinderStatus_MultiFuncH() & 0xFF);
        int dataMed = (int) (getWinderStatus_MultiFuncM() & 0xFF);
        int dataLow = (int) (getWinderStatus_MultiFuncL() & 0xFF);
        // A 24-bit big-endian value from bytes 1 to 3; 0x00, 0x0E, 0x10 give 3600.
        int data = (dataHigh << 16) | (dataMed << 8) | dataLow;
        return data;
    }

    public int getSharedData_iModeOnOff(){
        int result;

        // These shared-data flags test byte 0 bits 0x80, 0x40, 0x02 and 0x01, and the signed byte
        // is enough for each mask.
        int temp = bluetoothDataBuffer.getByte(0) & 0x80;
        if (temp != 0) {
            result = 1;
        } else {
            result = 0;
        }
        return result;
    }

    public int getSharedData_isOnOffData(){
        int result;
        int temp = bluetoothDataBuffer.getByte(0) & 0x40;
        if (temp != 0) {
            result = 1;
        } else {
            result = 0;
        }
        return result;
    }

    public int getSharedData_battery(){
        int result;
        int temp = bluetoothDataBuffer.getByte(0) & 0x02;
        if (temp != 0) {
            result = 1;
        } else {
            result = 0;
        }
        return result;
    }
    public int getSharedData_testMode(){
        int result;
        int temp = bluetoothDataBuffer.getByte(0) & 0x01;
        if (temp != 0) {
            result = 1;
        } else {
            result = 0;
        }
        return result;
    }

    public byte getSharedData_passcodeLowByte(){
        return bluetoothDataBuffer.getByte(1);
    }

    public byte getSharedData_passcodeHighByte(){
        return bluetoothDataBuffer.getByte(2);
    }

    public int getSharedData_passcode(){
        // Little-endian, with byte 1 as the low byte; the shift binds tighter than the OR, so
        // 0x34, 0x12 give 0x1234.
        return ((bluetoothDataBuffer.getByte(1) & 0xFF)
                |(bluetoothDataBuffer.getByte(2) & 0xFF) <<8);
    }

    // byte 8
    public int getSharedData_ModulePosition(){
        return (int) (bluetoothDataBuffer.getByte(8) & 0xFF);
    }

    public int getSharedData_ModulePositionColumn(){
        // Bits 6 to 4 plus one give a column of 1..8, and bit 7 (0x80, the value of
        // C_ModulePosition_SingleMaster) is ignored.
        int column = (((bluetoothDataBuffer.getByte(8) & 0xFF) & 0x70)  >> 4) + 1;
        return column;
    }

    public int getSharedData_ModulePositionRow(){
          // The low nibble plus one gives a row of 1..16; for example 0x23 gives row 4 and column
          // 3.
          int row = (bluetoothDataBuffer.getByte(8) & 0x0F) + 1;
        return row;
    }

    // byte 3
    public int getIModeData_FirmwareVersion(){
        return (int) bluetoothDataBuffer.getByte(3) & 0xFF;
    }

    // byte 4
    public int getIModeData_MasterStatusLight_StatusControl(){
        // Bits 6 and 5 of byte 4 give 0..3; byte 4 uses the same light layout as byte 18 in the
        // winder status getters.
        return  (bluetoothDataBuffer.getByte(4) & 0xFF & 0x60) >> 5;
    }

    public int getIModeData_MasterStatusLight_IntensityMax(){
        int result;
        if ( (bluetoothDataBuffer.getByte(4) & 0x10) != 0) {
            result = 1;
        } else {
            result = 0;
        }
        return result;
    }

    public int getIModeData_MasterStatusLight_IntensityMin(){
        int result;
        if ( (bluetoothDataBuffer.getByte(4) & 0x08) != 0) {
            result = 1;
        } else {
            result = 0;
        }
        return result;
    }

    public int getIModeData_MasterStatusLight_FlashingFrequency(){
        // The mask alone gives 0..7 even for a negative byte.
        return bluetoothDataBuffer.getByte(4) & 0x07;
    }

    public int getIModeData_NumberOfActiveModules(){
        return bluetoothDataBuffer.getByte(5) & 0xFF;
    }

    public int getIModeData_noOfModuleOn(){
        return bluetoothDataBuffer.getByte(7) & 0xFF;
    }

    public int getIModeData_50PercentHour(){
        // Bytes 9 to 14 hold three hour and minute pairs, each read unsigned.
        return bluetoothDataBuffer.getByte(9) & 0xFF;
    }

    public int getIModeData_50PercentMinute(){
         return bluetoothDataBuffer.getByte(10) & 0xFF;
    }

    public int getIModeData_offHour(){
        return bluetoothDataBuffer.getByte(11) & 0xFF;
    }

    public int getIModeData_offMinute(){
        return bluetoothDataBuffer.getByte(12) & 0xFF;
    }

    public int getIModeData_onHour(){
        return bluetoothDataBuffer.getByte(13) & 0xFF;
    }

    public int getIModeData_onMinute(){
        return bluetoothDataBuffer.getByte(14) & 0xFF;
    }

         // from byte 3 to byte 19, skipping byte 8
    // 1. set 0 to moduleOnOffArray
    // 2. scan all 16 bytes, set those bit to 2 when it is 1
    // 3. within the master's rows and columns, set those bit to 1 when it is 0
    public void getModuleOnOffData_winderOnOffStatus(){
        // Afterwards a cell holds 2 if its bit is set, 1 if its bit is clear and it lies inside
        // the master's rows and columns, and 0 otherwise.
        int numRows = moduleOnOffArray.length;
        int numCols = moduleOnOffArray[0].length;

        // Row is 1..16 and column is 1..8, so step 3 stays inside the 16x8 grid and the 16-entry
        // data array.
        int numMasterRow = getSharedData_ModulePositionRow();
        int numMasterCol = getSharedData_ModulePositionColumn();

        // step 1
        for (int i=0; i < numRows; i++){
            for (int j=0; j < numCols; j++){
                moduleOnOffArray[i][j] = 0;
            }
        }

        //step 2,3
        byte[] tempArray;
        byte[] data = new byte[16];
        // Sixteen grid bytes come from indices 3 to 19, with byte 8 skipped because it holds the
        // module position.
        data[0] = bluetoothDataBuffer.getByte(3);
        data[1] = bluetoothDataBuffer.getByte(4);
        data[2] = bluetoothDataBuffer.getByte(5);
        data[3] = bluetoothDataBuffer.getByte(6);
        data[4] = bluetoothDataBuffer.getByte(7);
        data[5] = bluetoothDataBuffer.getByte(9);
        data[6] = bluetoothDataBuffer.getByte(10);
        data[7] = bluetoothDataBuffer.getByte(11);
        data[8] = bluetoothDataBuffer.getByte(12);
        data[9] = bluetoothDataBuffer.getByte(13);
        data[10] = bluetoothDataBuffer.getByte(14);
        data[11] = bluetoothDataBuffer.getByte(15);
        data[12] = bluetoothDataBuffer.getByte(16);
        data[13] = bluetoothDataBuffer.getByte(17);
        data[14] = bluetoothDataBuffer.getByte(18);
        data[15] = bluetoothDataBuffer.getByte(19);

        for (int i=0; i<16; i++){
            tempArray = Utils.byteToArray(data[i]);
            for (int j=0; j<8; j++){
                int temp = tempArray[j];
                if (temp == 1) {
                    // Step 2
                    moduleOnOffArray[i][j] = 2;
                }
            }
        }

        //step 3
        for (int i=0; i<numMasterRow; i++){
            // Only the first numMasterRow rows and numMasterCol bit positions are checked; for
            // example position byte 0x11 limits step 3 to rows 0 to 1 and columns 0 to 1.
            tempArray = Utils.byteToArray(data[i]);
            for (int j=0; j<numMasterCol; j++){
                int temp = tempArray[j];
                if (temp == 0) {
                    // Step 3
                    moduleOnOffArray[i][j] = 1; // mean off
                }
            }
        }
    }

    public void getModuleTestModeData_winderGoodBadStatus(){
        // Same decoding as the on/off grid, with the markers swapped: a set bit becomes 1, and a
        // clear bit inside the master's area becomes 2.
        int numRows = moduleGoodBadArray.length;
        int numCols = moduleGoodBadArray[0].length;

        int numMasterRow = getSharedData_ModulePositionRow();
        int numMasterCol = getSharedData_ModulePositionColumn();

        // step 1
        for (int i = 0; i < numRows; i++) {
            for (int j = 0; j < numCols; j++) {
                moduleGoodBadArray[i][j] = 0;
            }
        }

        //step 2,3
        byte[] tempArray;
        byte[] data = new byte[16];
        data[0] = bluetoothDataBuffer.getByte(3);
        data[1] = bluetoothDataBuffer.getByte(4);
        data[2] = bluetoothDataBuffer.getByte(5);
        data[3] = bluetoothDataBuffer.getByte(6);
        data[4] = bluetoothDataBuffer.getByte(7);
        data[5] = bluetoothDataBuffer.getByte(9);
        data[6] = bluetoothDataBuffer.getByte(10);
        data[7] = bluetoothDataBuffer.getByte(11);
        data[8] = bluetoothDataBuffer.getByte(12);
        data[9] = bluetoothDataBuffer.getByte(13);
        data[10] = bluetoothDataBuffer.getByte(14);
        data[11] = bluetoothDataBuffer.getByte(15);
        data[12] = bluetoothDataBuffer.getByte(16);
        data[13] = bluetoothDataBuffer.getByte(17);
        data[14] = bluetoothDataBuffer.getByte(18);
        data[15] = bluetoothDataBuffer.getByte(19);

        for (int i=0; i<16; i++){
            tempArray = Utils.byteToArray(data[i]);
            for (int j = 0; j < 8; j++) {
                int temp = tempArray[j];
                if (temp == 1) {
                    // Step 2
                    moduleGoodBadArray[i][j] = 1; // mean Good /battery
                }
            }
        }

        //step 3
        for (int i=0; i<numMasterRow; i++) {
            tempArray = Utils.byteToArray(data[i]);

            for (int j = 0; j < numMasterCol; j++) {
                int temp = tempArray[j];
                if (temp == 0) {
                    // Step 3
                    moduleGoodBadArray[i][j] = 2; // mean bad /sensor
                }
            }
        }
    }

    public int getNumberOfActiveModules(){
        int noOfActiveModules = 0;
        // The grid is rebuilt only when byte 0 has bit 0x40 set; otherwise this counts whatever
        // the last rebuild, from any instance, left in the shared grid.
        if (getSharedData_isOnOffData() == 1) {
            getModuleOnOffData_winderOnOffStatus();
        }
        int numRows = moduleOnOffArray.length;
        int numCols = moduleOnOffArray[0].length;

        for (int i = 0; i < numRows; i++) {
            for (int j = 0; j < numCols; j++) {
                // Only cells marked 2 (set bits) count; cells marked 1 or 0 do not.
                if (moduleOnOffArray[i][j] == 2){
                    noOfActiveModules++;
                }
            }
        }
        return  noOfActiveModules;
    }

    public int getNumberOfActiveModules2(){
        // Reads byte 5 directly and leaves the shared grid untouched.
        return  getIModeData_NumberOfActiveModules(); // from Byte5 in iModebuffer
    }
}
