/*
 * Turns user-level winder settings into command frames and sends them over a Bluetooth LE GATT
 * connection. Every public method follows the same path. It parses or copies its inputs into a
 * small data array, creates a new BluetoothTxBuffer, and lets the matching setCommand_ method
 * place the module index and data into the frame. It then stores that frame in the given
 * characteristic with setValue and calls writeCharacteristic. The class keeps no state between
 * calls, so the only shared objects are the BluetoothGatt and characteristic the caller passes in.
 * The boolean returned by writeCharacteristic is discarded, and Android reports the write's
 * completion later through the GATT callback.
 */
package com.evdalio.wolf1834;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public class BluetoothTxCommand 
{
	/**
	 * Values for the OnOffControl argument of cmd_WinderOnOffControlPage, passed through unchanged
	 * to setCommand_OnOffControlPage.
	 */
	public final static byte C_OnOffControl_Enter = 1;
	public final static byte C_OnOffControl_Exit = 0;
	/**
	 * Values for the TestModeOnOff argument of cmd_WinderTestMode, passed through unchanged to
	 * setCommand_TestMode.
	 */
	public final static byte C_TestMode_Enter = 1;
	public final static byte C_TestMode_Exit = 0;
	
	/**
	 * Set I Mode
	 */
	public static void cmd_WinderIModeControl( BluetoothGatt bluetoothGatt,
			  							   BluetoothGattCharacteristic bluetoothGattCharacteristic,
			  							   int b8_moudleIndex,
			  							   byte []b9_thru_b12_dwData )
	{
		/** b9~b12*/
		byte []dwData = new byte[BluetoothTxBuffer.C_DataByteSize];
		// Copies every input byte into the zero-filled array, so a shorter input leaves the
		// trailing bytes 0. An input longer than C_DataByteSize throws
		// ArrayIndexOutOfBoundsException before anything is sent.
		for( int i=0; i<b9_thru_b12_dwData.length; i++ )
		{
			dwData[i] =  b9_thru_b12_dwData[i];
		}
		
		// A new buffer is built for each command, so this class carries nothing over from an
		// earlier command.
		BluetoothTxBuffer bluetoothTxBuffer = new BluetoothTxBuffer(BluetoothTxBuffer.C_bluetoothTxBufferSize);				
		bluetoothTxBuffer.setCommand_SetIMode(b8_moudleIndex, dwData);
		// writeCharacteristic sends whatever value the characteristic holds at that moment, so
		// setValue has to come first; the same two-step send ends every method below.
		bluetoothGattCharacteristic.setValue( bluetoothTxBuffer.getBluetoothTxBuffer() );
		bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);	
	}
	
	/**
	 * <b> Release linked module </b>
	 */
	public static void cmd_WinderReleaseLinkedModule( BluetoothGatt bluetoothGatt,
																BluetoothGattCharacteristic bluetoothGattCharacteristic,
																int b8_moudleIndex)
	{
		BluetoothTxBuffer bluetoothTxBuffer = new BluetoothTxBuffer(BluetoothTxBuffer.C_bluetoothTxBufferSize);				
		bluetoothTxBuffer.setCommand_ReleaseLinkedModule(b8_moudleIndex);
		bluetoothGattCharacteristic.setValue( bluetoothTxBuffer.getBluetoothTxBuffer() );
		bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);	
	}
	
	/**
	 * Link to the module given by the first two bytes of dataArray.
	 */
	public static void cmd_WinderLinkToModule( BluetoothGatt bluetoothGatt,
													BluetoothGattCharacteristic bluetoothGattCharacteristic,
													int b8_moudleIndex,
													byte dataArray[])
	{
		BluetoothTxBuffer bluetoothTxBuffer = new BluetoothTxBuffer(BluetoothTxBuffer.C_bluetoothTxBufferSize);				
		// Only the first two elements of dataArray are read; an array with fewer than two throws
		// before the frame is built.
		bluetoothTxBuffer.setCommand_LinkToModule(b8_moudleIndex, dataArray[0], dataArray[1]);
		bluetoothGattCharacteristic.setValue( bluetoothTxBuffer.getBluetoothTxBuffer() );
		bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);	
	}
	
	
	/**
	 * Turn On or Off the target slave(Device)
	 */
	public static void cmd_WinderOnOffTargetSlave( BluetoothGatt bluetoothGatt,
													BluetoothGattCharacteristic bluetoothGattCharacteristic,
													int b8_moudleIndex,
													byte dataArray[])
	{
		// Only the first three bytes of dataArray are copied into the zero-filled payload, so
		// dataArray needs at least three elements and anything past index 2 is ignored.
		byte dwData[] = new byte[BluetoothTxBuffer.C_DataByteSize];
		dwData[0] = dataArray[0];
		dwData[1] = dataArray[1];
		dwData[2] = dataArray[2];
		
		BluetoothTxBuffer bluetoothTxBuffer = new BluetoothTxBuffer(BluetoothTxBuffer.C_bluetoothTxBufferSize);				
		bluetoothTxBuffer.setCommand_OnOffTargetSlave(b8_moudleIndex, dwData);
		bluetoothGattCharacteristic.setValue( bluetoothTxBuffer.getBluetoothTxBuffer() );
		bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);	
	}
	
	/**
	 * Enter or exit the on/off control page.
	 */
	public static void cmd_WinderOnOffControlPage( BluetoothGatt bluetoothGatt,
												  BluetoothGattCharacteristic bluetoothGattCharacteristic,
												  int b8_moudleIndex,
												  byte OnOffControl )
	{
		BluetoothTxBuffer bluetoothTxBuffer = new BluetoothTxBuffer(BluetoothTxBuffer.C_bluetoothTxBufferSize);				
		bluetoothTxBuffer.setCommand_OnOffControlPage(b8_moudleIndex, OnOffControl);
		bluetoothGattCharacteristic.setValue( bluetoothTxBuffer.getBluetoothTxBuffer() );
		bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);	
	}
	
	/**
	 * Enter or exit test mode.
	 */
	public static void cmd_WinderTestMode( BluetoothGatt bluetoothGatt,
												  BluetoothGattCharacteristic bluetoothGattCharacteristic,
												  int b8_moudleIndex,
												  byte TestModeOnOff )
	{
		BluetoothTxBuffer bluetoothTxBuffer = new BluetoothTxBuffer(BluetoothTxBuffer.C_bluetoothTxBufferSize);				
		bluetoothTxBuffer.setCommand_TestMode(b8_moudleIndex, TestModeOnOff);
		bluetoothGattCharacteristic.setValue( bluetoothTxBuffer.getBluetoothTxBuffer() );
		bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);	
	}
	
	
	
	/**
	 * Start all rotation with no delay.
	 */
	public static void cmd_WinderStartAll( BluetoothGatt bluetoothGatt,
											 BluetoothGattCharacteristic bluetoothGattCharacteristic,
											 int b8_moudleIndex	)	
	{
		BluetoothTxBuffer bluetoothTxBuffer = new BluetoothTxBuffer(BluetoothTxBuffer.C_bluetoothTxBufferSize);				
		bluetoothTxBuffer.setCommand_StartAllWithNoDelay(b8_moudleIndex);
		bluetoothGattCharacteristic.setValue( bluetoothTxBuffer.getBluetoothTxBuffer() );
		bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);	
	}

	/**
	 * Stop all rotation.
	 */
	public static void cmd_WinderStopAll( BluetoothGatt bluetoothGatt,
											 BluetoothGattCharacteristic bluetoothGattCharacteristic,
											 int b8_moudleIndex	)	
	{
		BluetoothTxBuffer bluetoothTxBuffer = new BluetoothTxBuffer(BluetoothTxBuffer.C_bluetoothTxBufferSize);				
		bluetoothTxBuffer.setCommand_StopAll(b8_moudleIndex);
		bluetoothGattCharacteristic.setValue( bluetoothTxBuffer.getBluetoothTxBuffer() );
		bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);	
	}

	
	/**
	 * Start rotating with no delay.
	 */
	public static void cmd_WinderStart( BluetoothGatt bluetoothGatt,
		       BluetoothGattCharacteristic bluetoothGattCharacteristic,
		       int b8_moudleIndex,
		       boolean b10_Start)
	{
		BluetoothTxBuffer bluetoothTxBuffer = new BluetoothTxBuffer(BluetoothTxBuffer.C_bluetoothTxBufferSize);				
		bluetoothTxBuffer.setCommand_StartWithNoDelay(b8_moudleIndex, b10_Start);
		bluetoothGattCharacteristic.setValue( bluetoothTxBuffer.getBluetoothTxBuffer() );
		bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);		
	}

	
	/**
	 * Start rotating with delay.
	 */
	public static void cmd_WinderStartWithDelay( BluetoothGatt bluetoothGatt,
										 BluetoothGattCharacteristic bluetoothGattCharacteristic,
										 int b8_moudleIndex,
										 boolean b10_dwStartMotorBitField	)	
	{
		BluetoothTxBuffer bluetoothTxBuffer = new BluetoothTxBuffer(BluetoothTxBuffer.C_bluetoothTxBufferSize);				
		bluetoothTxBuffer.setCommand_StartWithDelay(b8_moudleIndex, b10_dwStartMotorBitField);
		bluetoothGattCharacteristic.setValue( bluetoothTxBuffer.getBluetoothTxBuffer() );
		bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);	
	}
	
	/**
	 * Stop rotating.
	 */
	public static void cmd_WinderStop( BluetoothGatt bluetoothGatt,
											 BluetoothGattCharacteristic bluetoothGattCharacteristic,
											 int b8_moudleIndex,
											 boolean b10_dwStartMotorBitField	)	
	{
		BluetoothTxBuffer bluetoothTxBuffer = new BluetoothTxBuffer(BluetoothTxBuffer.C_bluetoothTxBufferSize);				
		bluetoothTxBuffer.setCommand_Stop(b8_moudleIndex, b10_dwStartMotorBitField);
		bluetoothGattCharacteristic.setValue( bluetoothTxBuffer.getBluetoothTxBuffer() );
		bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);	
	}
		
	/**
	 * Set Program 
	 */
	public static void cmd_WinderSetProgram( BluetoothGatt bluetoothGatt,
						  BluetoothGattCharacteristic bluetoothGattCharacteristic,
						  int b8_moudleIndex,
						  boolean b10_b7_Power,
						  boolean b10_b4_pause,
						  String percentageString,
						  String secondsString,
						  String directionString,
						  String  programName,
						  boolean b10_dwStartMotorBitField)
	{
		int i;
		
		// Payload layout built below: bytes 0 and 1 come from the percentage, byte 2 from the
		// seconds, byte 3 holds flag bits, and the UTF-8 program name starts at byte 4.
		byte [] dwData = new byte[BluetoothTxBuffer.C_DataByteSize];
		// parseInt throws NumberFormatException for non-numeric text here, before any byte is
		// written or sent.
		byte percentageByte[] = Utils.convertIntToUInt8( Integer.parseInt(percentageString) );
		byte secondsByte[] = Utils.convertIntToUInt8( Integer.parseInt(secondsString) );
		
		// Direction is compared by reference, not with equals, so the caller must pass the very
		// String object held in Message.C_directionModeStringArray. Element 0 sets no direction
		// bit, element 1 sets 0x04, and any other string sets 0x08.
		if( directionString != Message.C_directionModeStringArray[0] )
		{
			if( directionString == Message.C_directionModeStringArray[1] )
			{
				dwData[3] |= 0x04;
			}
			else
			{
				dwData[3] |= 0x08;
			}
		}
				
		/** Pause? */
		if( b10_b4_pause )
		{
			dwData[3] |= 0x10;
		}
		
		/** Power?*/
		if( b10_b7_Power )
		{
			// Flags combine by OR into byte 3; for example, direction element 1 with pause and
			// power gives 0x04 | 0x10 | 0x80 = 0x94.
			dwData[3] |= 0x80;
		}
		
		/** Program name*/
		try 
		{
			// A name longer than C_DataByteSize minus 4 bytes runs off the array. The resulting
			// exception is caught below, so the name is cut to the bytes already copied and the
			// command is still sent.
			byte[] programNameStringUTF8 = programName.getBytes("UTF-8");
			for( i=0; i<programNameStringUTF8.length; i++)
			{
				dwData[i+4] = programNameStringUTF8[i];
			}				
		} 
		catch (Exception e) 
		{
		}
		
		/** Percentage bytes in swapped order, then seconds. */
		dwData[0] = percentageByte[1];
		dwData[1] = percentageByte[0];
		
		// Only the first element of the seconds conversion is used. Because the name starts at
		// byte 4, these writes made after it never overlap it.
		dwData[2] = secondsByte[0];
			
		BluetoothTxBuffer bluetoothTxBuffer = new BluetoothTxBuffer(BluetoothTxBuffer.C_bluetoothTxBufferSize);				
		bluetoothTxBuffer.setCommand_SetWinder(b8_moudleIndex, dwData, b10_dwStartMotorBitField);
		bluetoothGattCharacteristic.setValue( bluetoothTxBuffer.getBluetoothTxBuffer() );
		bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);					
	}


	/**
	 * Like the six-argument cmd_WinderSetName, but the name is first padded with carriage returns
	 * and given a trailing "0" before it is encoded. Every carriage return is then sent as 0x01.
	 */
	public static void cmd_WinderSetNameTest( BluetoothGatt bluetoothGatt,
			  BluetoothGattCharacteristic bluetoothGattCharacteristic,
			  int b8_moudleIndex,
			  String  savedWinderName,
			  boolean b10_dwStartMotorBitField,
			  int crcAlgoType)
	{
		int i;
		
		// The 15-byte payload holds name bytes 0 to 12, the CRC at 13, and byte 14, which stays 0
		// unless a long name reaches it.
		byte [] dwData = new byte[15];
		
		int length = savedWinderName.length();
		// Padding counts characters: one carriage return is appended for each index from the name
		// length up to 11, with index 12 skipped, so a name shorter than 12 characters becomes 12.
		// For "Abc" (length 3) nine are added, giving 12 characters, and the trailing "0" below
		// makes 13.
		for( i=length; i<13; i++ )
		{
			if( i !=12  )
				savedWinderName = savedWinderName.concat("\r");
		}
		
		// The appended "0" is the character 0x30, not a zero byte. Names of 12 or more characters
		// get it without any padding, so their length becomes length plus one.
		savedWinderName = savedWinderName.concat("0");
				
		/** Program name, carriage returns (0x0D) replaced by 0x01 */
		try 
		{
			int z;
			byte[] programNameStringUTF8 = savedWinderName.getBytes("UTF-8");
			// The count here is in UTF-8 bytes, so multi-byte characters can make the encoded name
			// longer than 13 bytes. Bytes past index 14 throw and are dropped by the catch below.
			for( z=0; z<programNameStringUTF8.length; z++)
			{
				if( programNameStringUTF8[z] == 0x0D )
				{
					dwData[z] = 0x01;
				}
				else
				{
					dwData[z] =  programNameStringUTF8[z];
				}
			}				
		} 
		catch (Exception e) 
		{
		}
		
		/** CRC is calculated over bytes 0~12 */
		byte tempByteArray[] = new byte[13];		
		// Only bytes 0 to 12 feed the CRC; any name bytes at 13 or 14 are left out, and byte 13 is
		// then overwritten by the CRC.
		for( i=0; i<=12; i++ )
		{
			tempByteArray[i] = dwData[i];
		}		
		
		CRC8  crc8CalcObj = new CRC8();
		int crcResultValue = crc8CalcObj.calculateCRC(tempByteArray);
		// Type 1 keeps the low 7 bits, giving 0 to 127; for example, a CRC of 0xC5 becomes 0x45.
		// Any other type keeps the value calculateCRC returned.
		if( crcAlgoType == 1 )
		{
			/** 7 bit size*/
			crcResultValue = (byte) (crcResultValue & 0x7F);
		}
		else
		{
			System.out.println("");
		}
		
		
		// Only a result of exactly 0 is replaced, by 1; the byte cast leaves 1 unchanged.
		if( crcResultValue == 0 )
		{
			/** Avoid a zero CRC byte.*/
			crcResultValue++;
			crcResultValue = (byte)crcResultValue;
		}
		// The CRC is written after the name, so it takes byte 13 even when name bytes had reached
		// that position.
		dwData[13] = (byte)crcResultValue;
		System.out.println("savedWinderName: " + savedWinderName + "\tcrc8Result: " + crcResultValue);			
		
		BluetoothTxBuffer bluetoothTxBuffer = new BluetoothTxBuffer( BluetoothTxBuffer.C_bluetoothTxBufferSize );				
		bluetoothTxBuffer.setCommand_WinderName( b8_moudleIndex, dwData, b10_dwStartMotorBitField );
		bluetoothGattCharacteristic.setValue( bluetoothTxBuffer.getBluetoothTxBuffer() );
		bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);
	}
	
	
	/**
	 * Set Winder Name
	 */	
	public static void cmd_WinderSetName( BluetoothGatt bluetoothGatt,
									 	BluetoothGattCharacteristic bluetoothGattCharacteristic,
									 	int b8_moudleIndex,
									 	String  savedWinderName,
									 	boolean b10_dwStartMotorBitField,
									 	int crcAlgoType)	{
		int i;
		
		// Name bytes fill from index 0 and the rest stay 0. No padding or trailing "0" is added
		// here, unlike cmd_WinderSetNameTest.
		byte [] dwData = new byte[15];
						
		/** Program name, carriage returns (0x0D) replaced by 0x01 */
		try 
		{
			int z;
			byte[] programNameStringUTF8 = savedWinderName.getBytes("UTF-8");
			// A name longer than 15 bytes throws once past index 14. The catch keeps the 15 bytes
			// already copied and skips the terminator check.
			for( z=0; z<programNameStringUTF8.length; z++)
			{
				if( programNameStringUTF8[z] == 0x0D )
				{
					dwData[z] = 0x01;
				}
				else
				{
					dwData[z] =  programNameStringUTF8[z];
				}
			}						
			/** A carriage return as the 13th byte is kept as terminator. */
			if( programNameStringUTF8.length== 13 && programNameStringUTF8[12]== 0x0D )
			{
				dwData[12] = 0x0D;
			}			
		} 
		catch (Exception e) 
		{
		}		
		
		/** CRC is calculated over bytes 0~12 */
		byte tempByteArray[] = new byte[13];		
		// For "Abc", the CRC input is 0x41 0x62 0x63 followed by ten zero bytes.
		for( i=0; i<=12; i++ )
		{
			tempByteArray[i] = dwData[i];
		}		
		
		CRC8  crc8CalcObj = new CRC8();
		int crcResultValue = crc8CalcObj.calculateCRC(tempByteArray);
		if( crcAlgoType == 1 )
		{
			/** 7 bit size*/
			crcResultValue = (byte) (crcResultValue & 0x7F);
		}
		else
		{
			System.out.println("");
		}
		
		
		// As in cmd_WinderSetNameTest, only an exact 0 is changed, to 1, and the 7-bit mask
		// applies only for type 1.
		if( crcResultValue == 0 )
		{
			/** Avoid a zero CRC byte.*/
			crcResultValue++;
			crcResultValue = (byte)crcResultValue;
		}
		
		System.out.println("crc8AlgorithmType("+crcAlgoType+")  crc8Result: " + crcResultValue);
		dwData[13] = (byte)crcResultValue;
		BluetoothTxBuffer bluetoothTxBuffer = new BluetoothTxBuffer( BluetoothTxBuffer.C_bluetoothTxBufferSize );				
		bluetoothTxBuffer.setCommand_WinderName( b8_moudleIndex, dwData, b10_dwStartMotorBitField );
		bluetoothGattCharacteristic.setValue( bluetoothTxBuffer.getBluetoothTxBuffer() );
		bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);
	}
	
	/**
	 * Uses crcAlgoType 0, so the CRC is sent without the 7-bit mask.
	 */
	public static void cmd_WinderSetName( BluetoothGatt bluetoothGatt,
			 BluetoothGattCharacteristic bluetoothGattCharacteristic,
			 int b8_moudleIndex,
			 String  savedWinderName,
			 boolean b10_dwStartMotorBitField)
	{
		cmd_WinderSetName( bluetoothGatt,
				bluetoothGattCharacteristic,
				b8_moudleIndex,
				savedWinderName, 
				b10_dwStartMotorBitField,
				0);
	}

	/**
	 * Set Winder Passcode
	 */
	public static int cmd_WinderSetPasscode( BluetoothGatt bluetoothGatt,
											 BluetoothGattCharacteristic bluetoothGattCharacteristic,
											 int b8_moudleIndex,
											 String  passcodeString,
											 boolean b10_dwStartMotorBitField	)	
	{
		// A non-numeric passcode throws NumberFormatException here, before anything is sent. The
		// parsed value is what the method returns.
		int passcode =   Integer.parseInt(passcodeString);
				
		BluetoothTxBuffer bluetoothTxBuffer = new BluetoothTxBuffer( BluetoothTxBuffer.C_bluetoothTxBufferSize );				
		bluetoothTxBuffer.setCommand_SetPasscode(b8_moudleIndex, passcode, b10_dwStartMotorBitField);
		bluetoothGattCharacteristic.setValue( bluetoothTxBuffer.getBluetoothTxBuffer() );
		bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);
		
		return passcode;
	}

	/**
	 * Set Winder SerialNumber
	 */
	public static void cmd_WinderSetSerialNumber( BluetoothGatt bluetoothGatt,
												BluetoothGattCharacteristic bluetoothGattCharacteristic,
												int b8_moudleIndex,
												String  serialNumberString,
												boolean b10_dwStartMotorBitField	)	
	{
		byte [] dwData = new byte[BluetoothTxBuffer.C_DataByteSize];
		
		// Parsed as a base-10 long. Each of the four bytes taken by Utils.getOneByteFromUInt32
		// goes to the payload slot with the same index, and bytes 4 onward stay 0.
		long serialNumber = Long.parseLong(serialNumberString, 10);
		
		dwData[0] = Utils.getOneByteFromUInt32(0, serialNumber);
		dwData[1] = Utils.getOneByteFromUInt32(1, serialNumber);
		dwData[2] = Utils.getOneByteFromUInt32(2, serialNumber);
		dwData[3] = Utils.getOneByteFromUInt32(3, serialNumber);
			
		BluetoothTxBuffer bluetoothTxBuffer = new BluetoothTxBuffer( BluetoothTxBuffer.C_bluetoothTxBufferSize );				
		bluetoothTxBuffer.setCommand_SetSerialNumber(b8_moudleIndex, dwData, b10_dwStartMotorBitField);
		bluetoothGattCharacteristic.setValue( bluetoothTxBuffer.getBluetoothTxBuffer() );
		bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);			
	}

	
	/**
	 * Set Turns Per Cycle, Set Cycle Pausing Time, and Set Program Duration
	 */
	public static void cmd_WinderSet_TurnsPerCycle_CyclePausingTime_ProgramDuration( BluetoothGatt bluetoothGatt,
			BluetoothGattCharacteristic bluetoothGattCharacteristic,
			int b8_moudleIndex,
			String  TurnsPerCycleString,
			String  CyclePausingTimeString,
			String  ProgramDurationString,
			boolean b10_dwStartMotorBitField	)	
	{
		byte [] dwData = new byte[BluetoothTxBuffer.C_DataByteSize];
		
		// Integer division, then a byte cast. Turns "250" gives 125, and a pausing time of "33"
		// gives 6 because the remainder is dropped. A duration of "300" gives 44 because only the
		// low 8 bits survive the cast.
		byte TurnsPerCycle = (byte) ( Integer.parseInt( TurnsPerCycleString )/2 );
		byte CyclePausingTime = (byte) ( Integer.parseInt( CyclePausingTimeString )/5 );
		byte ProgramDuration =  (byte) Integer.parseInt( ProgramDurationString );
		
		dwData[0] = TurnsPerCycle;
		dwData[1] = CyclePausingTime;
		dwData[2] = ProgramDuration;
			
		BluetoothTxBuffer bluetoothTxBuffer = new BluetoothTxBuffer( BluetoothTxBuffer.C_bluetoothTxBufferSize );				
		bluetoothTxBuffer.setCommand_SetTurnsPerCycle_SetCyclePausingTime_SetProgramDuration(b8_moudleIndex, dwData, b10_dwStartMotorBitField);
		bluetoothGattCharacteristic.setValue( bluetoothTxBuffer.getBluetoothTxBuffer() );
		bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);			
	}
	
	/**
	 * Set Time
	 */
	public static void cmd_WinderSetTime( BluetoothGatt bluetoothGatt,
			BluetoothGattCharacteristic bluetoothGattCharacteristic,
			int b8_moudleIndex,
			int hours,
			int minutes,
			int seconds,			
			boolean b10_dwStartMotorBitField	)	
	{
		byte [] dwData = new byte[BluetoothTxBuffer.C_DataByteSize];
		
		// Each cast keeps only the low 8 bits and nothing is range-checked: 0 to 127 are sent
		// unchanged, while 300 would become 44.
		dwData[0] = (byte) hours;
		dwData[1] = (byte) minutes;
		dwData[2] = (byte) seconds;
			
		BluetoothTxBuffer bluetoothTxBuffer = new BluetoothTxBuffer( BluetoothTxBuffer.C_bluetoothTxBufferSize );				
		bluetoothTxBuffer.setCommand_SetTime(b8_moudleIndex, dwData, b10_dwStartMotorBitField);
		bluetoothGattCharacteristic.setValue( bluetoothTxBuffer.getBluetoothTxBuffer() );
		bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);			
	}
	
	
	/**
	 * Set status light and rotating speed.
	 * When b10_dwStartMotorBitField is true, motor B speed is placed first and
	 * all five bytes are sent; otherwise motor B speed is left out.
	 */	
	public static void cmd_winderSet_StatusLightControl_RotatingSpeedControl( BluetoothGatt bluetoothGatt,
			BluetoothGattCharacteristic bluetoothGattCharacteristic, int b8_moudleIndex, int StatusLight,
			String RotatingSpeedMotorA, String RotatingSpeedMotorB, int MotorA_TimeUnit, int MotorB_TimeUnit, boolean b10_dwStartMotorBitField )
	{
		byte[] dwData = new byte[BluetoothTxBuffer.C_DataByteSize];

		byte StatusLightByte = (byte) StatusLight;
		// Both speed strings are parsed in every case, so a non-numeric motor B speed throws even
		// when motor B's speed is not placed in the payload.
		byte RotatingSpeedMotorAByte = (byte) Integer.parseInt( RotatingSpeedMotorA );
		byte RotatingSpeedMotorBByte = (byte) Integer.parseInt( RotatingSpeedMotorB );

		byte MotorA_TimeUnitByte = (byte) MotorA_TimeUnit;
		byte MotorB_TimeUnitByte = (byte) MotorB_TimeUnit;

		// With the flag false, the payload is light, A speed, A unit, B unit. With the flag true,
		// each of those moves one place later and B speed takes byte 0.
		if( b10_dwStartMotorBitField )
		{
			dwData[0] = (byte) RotatingSpeedMotorBByte;
			dwData[1] = (byte) StatusLightByte;
			dwData[2] = (byte) RotatingSpeedMotorAByte;
			dwData[3] = (byte) MotorA_TimeUnitByte;
			dwData[4] = (byte) MotorB_TimeUnitByte;
		}
		else
		{
			dwData[0] = (byte) StatusLightByte;
			dwData[1] = (byte) RotatingSpeedMotorAByte;
			dwData[2] = (byte) MotorA_TimeUnitByte;
			dwData[3] = (byte) MotorB_TimeUnitByte;
		}

		BluetoothTxBuffer bluetoothTxBuffer = new BluetoothTxBuffer(20);
		bluetoothTxBuffer.setCommand_StatusLightControl_RotatingSpeedControl( b8_moudleIndex, dwData, b10_dwStartMotorBitField );
		bluetoothGattCharacteristic.setValue(bluetoothTxBuffer.getBluetoothTxBuffer());
		bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);
	}

	/**
	 * Set home position.
	 * @param bluetoothGatt 
	 * @param bluetoothGattCharacteristic 
	 * @param b8_moudleIndex 
	 * @param b10_dwStartMotorBitField, not used
	 * @param isHomePosition 
	 */	
	public static void cmd_WinderHomePosition( BluetoothGatt bluetoothGatt,
			BluetoothGattCharacteristic bluetoothGattCharacteristic, int b8_moudleIndex,
			boolean b10_dwStartMotorBitField, boolean isHomePosition )
	{
		BluetoothTxBuffer bluetoothTxBuffer = new BluetoothTxBuffer(20);
		bluetoothTxBuffer.setCommand_HomePosition( b8_moudleIndex, isHomePosition );
		bluetoothGattCharacteristic.setValue(bluetoothTxBuffer.getBluetoothTxBuffer());
		bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);
	}
	
	/**
	 * Display the rotation info page.
	 * @param bluetoothGatt 
	 * @param bluetoothGattCharacteristic 
	 * @param b8_moudleIndex 
	 */	
	public static void cmd_WinderSet_displayRotationInfoPage( BluetoothGatt bluetoothGatt,
			BluetoothGattCharacteristic bluetoothGattCharacteristic, int b8_moudleIndex)
	{
		BluetoothTxBuffer bluetoothTxBuffer = new BluetoothTxBuffer(20);
		// No payload is built here; the setter and the module index alone define the command.
		bluetoothTxBuffer.setCommand_SetToDisplayRotationInfoPage( b8_moudleIndex );
		bluetoothGattCharacteristic.setValue(bluetoothTxBuffer.getBluetoothTxBuffer());
		bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);
	}
	
	/**
	 * Display the winder info page.
	 * @param bluetoothGatt 
	 * @param bluetoothGattCharacteristic 
	 * @param b8_moudleIndex 
	 */	
	public static void cmd_WinderSet_displayWinderInfoPage( BluetoothGatt bluetoothGatt,
			BluetoothGattCharacteristic bluetoothGattCharacteristic, int b8_moudleIndex)
	{
		BluetoothTxBuffer bluetoothTxBuffer = new BluetoothTxBuffer(20);
		bluetoothTxBuffer.setCommand_SetToDisplayWinderInfoPage( b8_moudleIndex);
		bluetoothGattCharacteristic.setValue(bluetoothTxBuffer.getBluetoothTxBuffer());
		bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);
	}
}
