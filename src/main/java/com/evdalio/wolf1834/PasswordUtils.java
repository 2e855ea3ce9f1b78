/*
 * Turns an entered number into the value compared with a stored passcode: generatePasscode reduces
 * its low 16 bits to an 8-bit CRC8 checksum, and generatePasscode2 returns it unchanged.
 * encodePasscode and decodePasscode remap 14 bits through parallel tables.
 */
package com.evdalio.wolf1834;

public class PasswordUtils {

	static int C_defaultPasscode;

	/**
	 * Parallel tables indexed by i: bitOrder gives the bit tested, Invert says whether it is
	 * flipped, and CRC8 gives the bit set in the output.
	 */
	static char[]    C_bitPattern_bitOrder = {
		0x0001, 0x0002, 0x0004, 0x0008,     0x0010, 0x0020, 0x0040, 0x0080,
		0x0100, 0x0200, 0x0400, 0x0800,     0x1000, 0x2000};
	static boolean[] C_bitPattern_Invert = {
		true, false, false, false,     true, false, false, true,
		false,false, true,  false,     true, false};
	static char[]    C_bitPattern_CRC8 = {
		0x0001, 0x0020, 0x0400, 0x0002,     0x0040, 0x0800, 0x0004, 0x0080,
		0x1000, 0x0008, 0x0100, 0x2000,     0x0010, 0x0200};

	static char C_bitMask = 0xC000;
	static char C_bitMask2 = 0x3FFF;
	static char C_bitMask3 = 0x000C;


	/**
	 * An output bit is set when its input bit is set and not inverted, or clear and inverted;
	 * input equal to C_defaultPasscode yields 0.
	 */
	static int encodePasscode(int inPassword){
		int encodePasscode;
		
		if (inPassword != C_defaultPasscode) {
			encodePasscode = 0x00;
			for (int i = 0; i < C_bitPattern_bitOrder.length; i++){
				if ((C_bitPattern_bitOrder[i] & inPassword) != 0){
					if (!C_bitPattern_Invert[i] ){
						encodePasscode |= C_bitPattern_CRC8[i];
					}
				}
				else {
					if (C_bitPattern_Invert[i] ){
						encodePasscode |= C_bitPattern_CRC8[i];
					}
				}
			}
		}
		else{
			encodePasscode = 0x00;
		}

		return encodePasscode;
	}

	/**
	 * Mirrors encodePasscode by testing the CRC8-table bit and setting the matching bitOrder bit.
	 */
	static int decodePasscode(int inPassword){
		int decodePasscode;
		
		if (inPassword != C_defaultPasscode) {
			decodePasscode = 0x00;
			// find match
			for (int i = 0; i < C_bitPattern_bitOrder.length; i++){
				if ((C_bitPattern_CRC8[i] & inPassword) != 0){
					if (!C_bitPattern_Invert[i] ){
						decodePasscode |= C_bitPattern_bitOrder[i];
					}
				}
				else {
					if (C_bitPattern_Invert[i] ){
						decodePasscode |= C_bitPattern_bitOrder[i];
					}
				}
			}
		}
		else{
			decodePasscode = 0x00;
		}
		return decodePasscode;
	}
	
	/**
	 * Example: 1234 is 0x04D2, giving the bytes 0x04 and 0xD2; masking with 0xff keeps the result
	 * between 0 and 255, and bits above 16 are dropped.
	 */
	public int generatePasscode(int code) {
		byte[] byteCode = new byte[2];
		byteCode[0] = (byte)((code & 0xFF00) >> 8); 
		byteCode[1] = (byte)(code & 0x00FF);
		CRC8 crc8 = new CRC8();
		
		return 0xff & CRC8.calculateCRC(byteCode);
	}

	public int generatePasscode2(int code) {
		return code;
	}
}
