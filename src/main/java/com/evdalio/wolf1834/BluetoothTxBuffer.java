/*
 * Assembles outgoing command frames in a wrapped BluetoothDataBuffer, one command at a time. Every
 * setCommand_ method first zeroes the whole buffer, then writes a header, an opcode byte and any
 * parameters. Each call therefore replaces the previous frame, and callers read the new one
 * afterwards with getBluetoothTxBuffer. The encoded header is the two bytes of the encoded
 * passcode, with the opcode at index 2. The direct header is one byte of the raw passcode, with
 * the opcode at index 1, which shifts the parameters one place left. Several commands use
 * different opcodes in the two forms, and some support only one form.
 */
package com.evdalio.wolf1834;

import java.util.Random;

public class BluetoothTxBuffer {
    private BluetoothDataBuffer bluetoothDataBuffer;
    /**
     * C_bluetoothTxBufferSize works out to 20 (17 + 3). The constructor's size argument, not these
     * statics, sets the length this instance writes into.
     */
    public static int C_DataByteSize = 17;
    public static int C_bluetoothTxBufferSize = C_DataByteSize + 3;


    /**
     * The size must cover the highest index any command writes. SetWinder writes up to index 15 in
     * the encoded form, and each parameter copy needs the header length plus param.length bytes.
     */
    public BluetoothTxBuffer(int size){
        bluetoothDataBuffer = new BluetoothDataBuffer(size);
    }

    /**
     * Delegates to the wrapped buffer, so it reflects the size given to the constructor.
     */
    public int getBufferSize(){
        return bluetoothDataBuffer.getBufferSize();
    }

    /**
     * Returns the array BluetoothDataBuffer exposes. Read it after the setCommand_ call whose
     * frame is wanted, since the next call clears and rewrites the buffer.
     */
    public byte[] getBluetoothTxBuffer(){
        return bluetoothDataBuffer.getBluetoothDataBuffer();
    }

    /**
     * Zeroing first means any byte a command does not write is sent as 0, including bytes left
     * over from a longer previous frame.
     */
    public void clearBuffer(){
        for(int i = 0; i < getBufferSize(); i++) bluetoothDataBuffer.setByte(i, (byte)0);
    }

    /**
     * Encoded form only. The passcode is encoded and then ORed with the bit mask unless it equals
     * the default, so the default passcode goes out unmasked. The result's byte chosen by false
     * lands at 0 and the byte chosen by true lands at 1.
     */
    public void setCommand_SetIMode(int passcode, byte[] param){
        int passcode_io = PasswordUtils.encodePasscode(passcode);
        if(passcode != PasswordUtils.C_defaultPasscode) passcode_io |= PasswordUtils.C_bitMask;

        clearBuffer();
        bluetoothDataBuffer.setByte(0, Utils.getOneByteFromUInt16(false, passcode_io));
        bluetoothDataBuffer.setByte(1, Utils.getOneByteFromUInt16(true, passcode_io));
        bluetoothDataBuffer.setByte(2, (byte)0x91); //set control parameter

        // Precondition: param.length + 3 must not exceed the buffer size, since each byte is
        // written at i + 3.
        for(int i = 0; i < param.length; i++) bluetoothDataBuffer.setByte(i + 3, param[i]);
    }

    public void setCommand_Stop(int passcode, boolean isDirect){
        int passcode_io = PasswordUtils.encodePasscode(passcode);
        if(passcode != PasswordUtils.C_defaultPasscode) passcode_io |= PasswordUtils.C_bitMask;

        clearBuffer();
        if(isDirect){
            // The direct branch sends one byte of the raw, unencoded passcode with the opcode at
            // 1. The encoded branch sends both bytes of passcode_io with the opcode at 2.
            bluetoothDataBuffer.setByte(0, Utils.getOneByteFromUInt16(false, passcode));
            bluetoothDataBuffer.setByte(1, (byte)10); //stop
        } else {
            bluetoothDataBuffer.setByte(0, Utils.getOneByteFromUInt16(false, passcode_io));
            bluetoothDataBuffer.setByte(1, Utils.getOneByteFromUInt16(true, passcode_io));
            bluetoothDataBuffer.setByte(2, (byte)10); //stop
        }
    }

    /**
     * Same layout as setCommand_Stop, differing only in the opcode byte.
     */
    public void setCommand_StartWithNoDelay(int passcode, boolean isDirect){
        int passcode_io = PasswordUtils.encodePasscode(passcode);
        if(passcode != PasswordUtils.C_defaultPasscode) passcode_io |= PasswordUtils.C_bitMask;

        clearBuffer();
        if(isDirect) {
            bluetoothDataBuffer.setByte(0, Utils.getOneByteFromUInt16(false, passcode));
            bluetoothDataBuffer.setByte(1, (byte) 0x0B); //start with no delay
        } else{
            bluetoothDataBuffer.setByte(0, Utils.getOneByteFromUInt16(false, passcode_io));
            bluetoothDataBuffer.setByte(1, Utils.getOneByteFromUInt16(true, passcode_io));
            bluetoothDataBuffer.setByte(2, (byte) 0x0B); //start with no delay
        }
    }

    /**
     * Same layout again; only the opcode byte differs from the two methods above.
     */
    public void setCommand_StartWithDelay(int passcode, boolean isDirect){
        int passcode_io = PasswordUtils.encodePasscode(passcode);
        if(passcode != PasswordUtils.C_defaultPasscode) passcode_io |= PasswordUtils.C_bitMask;

        clearBuffer();
        if(isDirect) {
            bluetoothDataBuffer.setByte(0, Utils.getOneByteFromUInt16(false, passcode));
            bluetoothDataBuffer.setByte(1, (byte) 0x0C); //start with delay
        } else {
            bluetoothDataBuffer.setByte(0, Utils.getOneByteFromUInt16(false, passcode_io));
            bluetoothDataBuffer.setByte(1, Utils.getOneByteFromUInt16(true, passcode_io));
            bluetoothDataBuffer.setByte(2, (byte) 0x0C); //start with delay
        }
    }

    /**
     * param must hold at least four bytes, since the CRC is taken over param[0] to param[3].
     * Computing the CRC before clearBuffer does not matter, because it reads only param.
     */
    public void setCommand_SetWinder(int passcode, byte[] param, boolean isDirect){
        int passcode_io = PasswordUtils.encodePasscode(passcode);
        if(passcode != PasswordUtils.C_defaultPasscode) passcode_io |= PasswordUtils.C_bitMask;

        byte[] CRCBuffer = { 0, 0,
                                0, 0};
        int offset = 0;
        new CRC8();

        CRCBuffer[0] = param[0];
        CRCBuffer[1] = param[1];
        CRCBuffer[2] = param[2];
        CRCBuffer[3] = param[3];

        // Single-byte checksum from the static CRC8.calculateCRC over the four copied bytes.
        byte CRC = CRC8.calculateCRC(CRCBuffer);

        clearBuffer();
        if(isDirect){
            bluetoothDataBuffer.setByte(offset++, Utils.getOneByteFromUInt16(false, passcode));
            bluetoothDataBuffer.setByte(offset++, (byte)0x0D);
        } else {
            bluetoothDataBuffer.setByte(offset++, Utils.getOneByteFromUInt16(false, passcode_io));
            bluetoothDataBuffer.setByte(offset++, Utils.getOneByteFromUInt16(true, passcode_io));
            bluetoothDataBuffer.setByte(offset++, (byte)0x0D); //set winder
        }
        // offset is 2 after the direct header and 3 after the encoded one, so param[0] lands at
        // index 2 or 3.
        for(int i = 0; i < param.length; i++) bluetoothDataBuffer.setByte(i + offset, param[i]);
        // These are written after the copy, so they override param. The zero and the CRC sit at
        // offset + 11 and offset + 12, which is 13 and 14 in the direct form and 14 and 15 in the
        // encoded form.
        if(isDirect){
            bluetoothDataBuffer.setByte(13, (byte)0);
            bluetoothDataBuffer.setByte(14, CRC);

        }else {
            bluetoothDataBuffer.setByte(14, (byte) 0);
            bluetoothDataBuffer.setByte(15, CRC);
        }
    }

    /**
     * The opcode differs by form, 0x0E direct versus 0x92 encoded; param follows the header either
     * way.
     */
    public void setCommand_WinderName(int passcode, byte[] param, boolean isDirect){
        int passcode_io = PasswordUtils.encodePasscode(passcode);
        if(passcode != PasswordUtils.C_defaultPasscode) passcode_io |= PasswordUtils.C_bitMask;

        clearBuffer();
        int offset = 0;
        if(isDirect){
            bluetoothDataBuffer.setByte(offset++, Utils.getOneByteFromUInt16(false, passcode));
            bluetoothDataBuffer.setByte(offset++, (byte)0x0E);
        } else {
            bluetoothDataBuffer.setByte(offset++, Utils.getOneByteFromUInt16(false, passcode_io));
            bluetoothDataBuffer.setByte(offset++, Utils.getOneByteFromUInt16(true, passcode_io));
            bluetoothDataBuffer.setByte(offset++, (byte)0x92); //set winder name
        }
        // Bytes past the copied name stay zero from clearBuffer, so a shorter name is followed by
        // zeros.
        for(int i = 0; i < param.length; i++) bluetoothDataBuffer.setByte(i + offset, param[i]);
    }

    /**
     * Same pattern, with opcode 0x0F direct and 0x8F encoded.
     */
    public void setCommand_SetTime(int passcode, byte[] param, boolean isDirect){
        int passcode_io = PasswordUtils.encodePasscode(passcode);
        if(passcode != PasswordUtils.C_defaultPasscode) passcode_io |= PasswordUtils.C_bitMask;

        clearBuffer();
        int offset = 0;
        if(isDirect){
            bluetoothDataBuffer.setByte(offset++, Utils.getOneByteFromUInt16(false, passcode));
            bluetoothDataBuffer.setByte(offset++, (byte)0x0F);
        } else {
            bluetoothDataBuffer.setByte(offset++, Utils.getOneByteFromUInt16(false, passcode_io));
            bluetoothDataBuffer.setByte(offset++, Utils.getOneByteFromUInt16(true, passcode_io));
            bluetoothDataBuffer.setByte(offset++, (byte)0x8F); //set time
        }
        for(int i = 0; i < param.length; i++) bluetoothDataBuffer.setByte(i + offset, param[i]);
    }

    /**
     * Same pattern, with opcode 0x18 direct and 0x98 encoded.
     */
    public void setCommand_SetSerialNumber(int passcode, byte[] param, boolean isDirect){
        int passcode_io = PasswordUtils.encodePasscode(passcode);
        if(passcode != PasswordUtils.C_defaultPasscode) passcode_io |= PasswordUtils.C_bitMask;

        clearBuffer();
        int offset = 0;
        if(isDirect){
            bluetoothDataBuffer.setByte(offset++, Utils.getOneByteFromUInt16(false, passcode));
            bluetoothDataBuffer.setByte(offset++, (byte)0x18);
        } else {
            bluetoothDataBuffer.setByte(offset++, Utils.getOneByteFromUInt16(false, passcode_io));
            bluetoothDataBuffer.setByte(offset++, Utils.getOneByteFromUInt16(true, passcode_io));
            bluetoothDataBuffer.setByte(offset++, (byte)0x98); //set serial number
        }
        for(int i = 0; i < param.length; i++) bluetoothDataBuffer.setByte(i + offset, param[i]);
    }

    /**
     * The direct form sends one byte each of the raw old and new passcodes, around opcode 0x10.
     * Otherwise a seven-byte frame is built. It holds the old passcode at 0 and 1, the opcode at
     * 2, the encoded and masked new passcode at 3 and 4, a random byte at 5, and at 6
     * CRC8.calculateCRC2 over the new passcode bytes with that random byte. Both inputs of the
     * check therefore travel in the frame.
     */
    public void setCommand_SetPasscode(int passcode, int new_passcode, boolean isDirect){
        clearBuffer();

        if(isDirect) {
            bluetoothDataBuffer.setByte(0, Utils.getOneByteFromUInt16(false, passcode));
            bluetoothDataBuffer.setByte(1, (byte)0x10);
            bluetoothDataBuffer.setByte(2, Utils.getOneByteFromUInt16(false, new_passcode));
        } else {
            // A new Random is created on each call; its only use is the byte at index 5.
            Random rand = new Random();
            // Global.isEncodedPasscode decides only how the old passcode is sent; the new passcode
            // is encoded and masked in both branches.
            if(Global.isEncodedPasscode) {
                int passcode_io = PasswordUtils.encodePasscode(passcode);
                if(passcode != PasswordUtils.C_defaultPasscode) passcode_io |= PasswordUtils.C_bitMask;

                int new_passcode_io = PasswordUtils.encodePasscode(new_passcode);
                if(new_passcode != PasswordUtils.C_defaultPasscode) new_passcode_io |= PasswordUtils.C_bitMask;

                byte[] CRCBuffer = { 0, 0};
                CRCBuffer[0] = Utils.getOneByteFromUInt16(false, new_passcode_io);
                CRCBuffer[1] = Utils.getOneByteFromUInt16(true, new_passcode_io);

                // nextInt(256) yields 0 to 255, and the cast keeps the bit pattern, so 200 becomes
                // (byte) -56.
                byte moduleNumber = (byte) rand.nextInt(256);
                byte CRC = CRC8.calculateCRC2(CRCBuffer, moduleNumber);


                bluetoothDataBuffer.setByte(0, Utils.getOneByteFromUInt16(false, passcode_io));
                bluetoothDataBuffer.setByte(1, Utils.getOneByteFromUInt16(true, passcode_io));
                bluetoothDataBuffer.setByte(2, (byte) 0x90); //set password
                bluetoothDataBuffer.setByte(3, Utils.getOneByteFromUInt16(false, new_passcode_io));
                bluetoothDataBuffer.setByte(4, Utils.getOneByteFromUInt16(true, new_passcode_io));
                bluetoothDataBuffer.setByte(5, moduleNumber);
                // The CRC is the last byte written; everything from index 7 on stays zero.
                bluetoothDataBuffer.setByte(6, CRC);

            }else {

                int new_passcode_io = PasswordUtils.encodePasscode(new_passcode);
                if(new_passcode != PasswordUtils.C_defaultPasscode) new_passcode_io |= PasswordUtils.C_bitMask;

                byte[] CRCBuffer = { 0, 0};
                CRCBuffer[0] = Utils.getOneByteFromUInt16(false, new_passcode_io);
                CRCBuffer[1] = Utils.getOneByteFromUInt16(true, new_passcode_io);

                byte moduleNumber = (byte) rand.nextInt(256);
                byte CRC = CRC8.calculateCRC2(CRCBuffer, moduleNumber);


                // Here the old passcode goes out raw, as both of its bytes, without encoding or
                // the mask.
                bluetoothDataBuffer.setByte(0, Utils.getOneByteFromUInt16(false, passcode));
                bluetoothDataBuffer.setByte(1, Utils.getOneByteFromUInt16(true, passcode));
                bluetoothDataBuffer.setByte(2, (byte) 0x90); //set password
                bluetoothDataBuffer.setByte(3, Utils.getOneByteFromUInt16(false, new_passcode_io));
                bluetoothDataBuffer.setByte(4, Utils.getOneByteFromUInt16(true, new_passcode_io));
                bluetoothDataBuffer.setByte(5, moduleNumber);
                bluetoothDataBuffer.setByte(6, CRC);
            }

        }
    }

    /**
     * Opcodes are 0x16 direct and 0x0E encoded. 0x0E is also the direct opcode of
     * setCommand_WinderName, so those two frames differ by header form alone.
     */
    public void setCommand_StatusLightControl_RotatingSpeedControl(int passcode, byte[] param, boolean isDirect){
        int passcode_io = PasswordUtils.encodePasscode(passcode);
        if(passcode != PasswordUtils.C_defaultPasscode) passcode_io |= PasswordUtils.C_bitMask;

        clearBuffer();
        int offset = 0;
        if(isDirect){
            bluetoothDataBuffer.setByte(offset++, Utils.getOneByteFromUInt16(false, passcode));
            bluetoothDataBuffer.setByte(offset++, (byte)0x16);
        } else {
            bluetoothDataBuffer.setByte(offset++, Utils.getOneByteFromUInt16(false, passcode_io));
            bluetoothDataBuffer.setByte(offset++, Utils.getOneByteFromUInt16(true, passcode_io));
            bluetoothDataBuffer.setByte(offset++, (byte)0x0E); //set status light control and rotating speed control
        }
        // param starts at index 2 in the direct form or 3 in the encoded form, as in the other
        // offset-based commands.
        for(int i = 0; i < param.length; i++) bluetoothDataBuffer.setByte(i + offset, param[i]);
    }


    /**
     * Opcodes are 0x17 direct and 0x0F encoded. 0x0F is also the direct opcode of
     * setCommand_SetTime, so those frames differ by header form alone.
     */
    public void setCommand_SetTurnsPerCycle_SetCyclePausingTime_SetProgramDuration(int passcode, byte[] param, boolean isDirect){
        int passcode_io = PasswordUtils.encodePasscode(passcode);
        if(passcode != PasswordUtils.C_defaultPasscode) passcode_io |= PasswordUtils.C_bitMask;

        clearBuffer();
        int offset = 0;
        if(isDirect){
            bluetoothDataBuffer.setByte(offset++, Utils.getOneByteFromUInt16(false, passcode));
            bluetoothDataBuffer.setByte(offset++, (byte)0x17);
        } else {
            bluetoothDataBuffer.setByte(offset++, Utils.getOneByteFromUInt16(false, passcode_io));
            bluetoothDataBuffer.setByte(offset++, Utils.getOneByteFromUInt16(true, passcode_io));
            bluetoothDataBuffer.setByte(offset++, (byte)0x0F); //set turns per cycle, set cycle pausing time and set program duration
        }
        for(int i = 0; i < param.length; i++) bluetoothDataBuffer.setByte(i + offset, param[i]);
    }

    /**
     * This method and the start-all, link, release, test-mode and on/off commands after it take no
     * isDirect flag and always use the encoded header.
     */
    public void setCommand_StopAll(int passcode){
        int passcode_io = PasswordUtils.encodePasscode(passcode);
        if(passcode != PasswordUtils.C_defaultPasscode) passcode_io |= PasswordUtils.C_bitMask;

        clearBuffer();
        bluetoothDataBuffer.setByte(0, Utils.getOneByteFromUInt16(false, passcode_io));
        bluetoothDataBuffer.setByte(1, Utils.getOneByteFromUInt16(true, passcode_io));
        bluetoothDataBuffer.setByte(2, (byte)0x8A); //stop all
    }

    /**
     * Layout matches setCommand_StopAll with opcode 0x8B; the next method uses 0x8C.
     */
    public void setCommand_StartAllWithNoDelay(int passcode){
        int passcode_io = PasswordUtils.encodePasscode(passcode);
        if(passcode != PasswordUtils.C_defaultPasscode) passcode_io |= PasswordUtils.C_bitMask;

        clearBuffer();
        bluetoothDataBuffer.setByte(0, Utils.getOneByteFromUInt16(false, passcode_io));
        bluetoothDataBuffer.setByte(1, Utils.getOneByteFromUInt16(true, passcode_io));
        bluetoothDataBuffer.setByte(2, (byte)0x8B); //start all with no delay
    }

    public void setCommand_StartAllWithDelay(int passcode){
        int passcode_io = PasswordUtils.encodePasscode(passcode);
        if(passcode != PasswordUtils.C_defaultPasscode) passcode_io |= PasswordUtils.C_bitMask;

        clearBuffer();
        bluetoothDataBuffer.setByte(0, Utils.getOneByteFromUInt16(false, passcode_io));
        bluetoothDataBuffer.setByte(1, Utils.getOneByteFromUInt16(true, passcode_io));
        bluetoothDataBuffer.setByte(2, (byte)0x8C); //start all with delay
    }

    /**
     * The two parameter bytes go at indexes 3 and 4, right after the opcode.
     */
    public void setCommand_LinkToModule(int passcode, byte param1, byte param2){
        int passcode_io = PasswordUtils.encodePasscode(passcode);
        if(passcode != PasswordUtils.C_defaultPasscode) passcode_io |= PasswordUtils.C_bitMask;

        clearBuffer();
        bluetoothDataBuffer.setByte(0, Utils.getOneByteFromUInt16(false, passcode_io));
        bluetoothDataBuffer.setByte(1, Utils.getOneByteFromUInt16(true, passcode_io));
        bluetoothDataBuffer.setByte(2, (byte)0x8D); //link to module
        bluetoothDataBuffer.setByte(3, param1);
        bluetoothDataBuffer.setByte(4, param2);
    }

    /**
     * Header and opcode only; bytes from index 3 on stay zero.
     */
    public void setCommand_ReleaseLinkedModule(int passcode){
        int passcode_io = PasswordUtils.encodePasscode(passcode);
        if(passcode != PasswordUtils.C_defaultPasscode) passcode_io |= PasswordUtils.C_bitMask;

        clearBuffer();
        bluetoothDataBuffer.setByte(0, Utils.getOneByteFromUInt16(false, passcode_io));
        bluetoothDataBuffer.setByte(1, Utils.getOneByteFromUInt16(true, passcode_io));
        bluetoothDataBuffer.setByte(2, (byte)0x8E); //release linked module
    }

    /**
     * One parameter byte at index 3. setCommand_OnOffControlPage below has the same layout with
     * opcode 0x94.
     */
    public void setCommand_TestMode(int passcode, byte param1){
        int passcode_io = PasswordUtils.encodePasscode(passcode);
        if(passcode != PasswordUtils.C_defaultPasscode) passcode_io |= PasswordUtils.C_bitMask;

        clearBuffer();
        bluetoothDataBuffer.setByte(0, Utils.getOneByteFromUInt16(false, passcode_io));
        bluetoothDataBuffer.setByte(1, Utils.getOneByteFromUInt16(true, passcode_io));
        bluetoothDataBuffer.setByte(2, (byte)0x93); //test mode
        bluetoothDataBuffer.setByte(3, param1);
    }

    public void setCommand_OnOffControlPage(int passcode, byte param1){
        int passcode_io = PasswordUtils.encodePasscode(passcode);
        if(passcode != PasswordUtils.C_defaultPasscode) passcode_io |= PasswordUtils.C_bitMask;

        clearBuffer();
        bluetoothDataBuffer.setByte(0, Utils.getOneByteFromUInt16(false, passcode_io));
        bluetoothDataBuffer.setByte(1, Utils.getOneByteFromUInt16(true, passcode_io));
        bluetoothDataBuffer.setByte(2, (byte)0x94); //on off control page
        bluetoothDataBuffer.setByte(3, param1);
    }

    /**
     * Opcode 0x95 goes at index 2, then param is copied from index 3.
     */
    public void setCommand_OnOffTargetSlave(int passcode, byte[] param){
        int passcode_io = PasswordUtils.encodePasscode(passcode);
        if(passcode != PasswordUtils.C_defaultPasscode) passcode_io |= PasswordUtils.C_bitMask;

        clearBuffer();
        bluetoothDataBuffer.setByte(0, Utils.getOneByteFromUInt16(false, passcode_io));
        bluetoothDataBuffer.setByte(1, Utils.getOneByteFromUInt16(true, passcode_io));
        bluetoothDataBuffer.setByte(2, (byte)0x95);
        for(int i = 0; i < param.length; i++) bluetoothDataBuffer.setByte(i + 3, param[i]);
    }

    /**
     * isDirect does not change the header, which is always encoded. It only picks byte 3: 0xF0
     * when true and 0x0F when false.
     */
    public void setCommand_HomePosition(int passcode, boolean isDirect){
        int passcode_io = PasswordUtils.encodePasscode(passcode);
        if(passcode != PasswordUtils.C_defaultPasscode) passcode_io |= PasswordUtils.C_bitMask;

        clearBuffer();
        bluetoothDataBuffer.setByte(0, Utils.getOneByteFromUInt16(false, passcode_io));
        bluetoothDataBuffer.setByte(1, Utils.getOneByteFromUInt16(true, passcode_io));
        bluetoothDataBuffer.setByte(2, (byte)0x10); //home position
        if(isDirect){
            bluetoothDataBuffer.setByte(3, (byte)0xF0);
        } else {
            bluetoothDataBuffer.setByte(3, (byte)0x0F);
        }
    }

    /**
     * Direct form only: one byte of the raw passcode and opcode 0x19, with no encoding or mask.
     */
    public void setCommand_SetToDisplayRotationInfoPage(int passcode){
        clearBuffer();
        bluetoothDataBuffer.setByte(0, Utils.getOneByteFromUInt16(false, passcode));
        bluetoothDataBuffer.setByte(1, (byte)0x19); //set to display rotation info page
    }

    /**
     * Same direct layout, with opcode 0x1A.
     */
    public void setCommand_SetToDisplayWinderInfoPage(int passcode){
        clearBuffer();
        bluetoothDataBuffer.setByte(0, Utils.getOneByteFromUInt16(false, passcode));
        bluetoothDataBuffer.setByte(1, (byte)0x1A); //set to display winder info page
    }


}
