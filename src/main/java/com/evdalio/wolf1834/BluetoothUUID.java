/*
 * Gathers the identifiers for reaching the winder over Bluetooth LE. These are the full 128-bit
 * UUIDs for the custom service, its notify and write characteristics and the client configuration
 * descriptor, plus broadcast action and extra names for GATT events and 16-bit short codes. The
 * full UUIDs correspond to the short codes C_GATT_Service_UUID, C_GATT_20_Bytes_Data_Notify_UUID
 * and C_GATT_20_Bytes_Data_Write_UUID.
 */
package com.evdalio.wolf1834;

import java.util.UUID;

public class BluetoothUUID 
{
	public final static UUID C_BLE_SERVICE_UUID = UUID.fromString( "0000fff0-0000-1000-8000-00805f9b34fb" );
	public final static UUID C_BLE_CHARACTERISTICS_UUID = UUID.fromString("0000fffb-0000-1000-8000-00805f9b34fb" );
	public final static UUID C_BLE_WRITE_UUID = UUID.fromString("0000fff9-0000-1000-8000-00805f9b34fb" );
	/**
	 * 0x2902 is the standard Client Characteristic Configuration descriptor, which a client writes
	 * to switch notifications on.
	 */
	public final static UUID C_BLE_DESCRIPTOR_UUID = UUID.fromString( "00002902-0000-1000-8000-00805f9b34fb" );
	
	public final static String C_ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
	public final static String C_ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public final static String C_ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String C_ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
	public final static String C_EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";
	
	/* 128 bit base UUID */
	public static final String C_BASE_UUID = "-0000-1000-8000-00805f9b34fb";
	
	/* Service ID*/
	public static final char C_BatteryService_Service_UUID = 0x180F;
	/**
	 * Short codes are held as char because a char is an unsigned 16-bit value, so codes such as
	 * 0xFFFB fit without a sign.
	 */
	public static final char C_DeviceInformation_Service_UUID = 0x180A;
	
	
    /* DeviceInformation */ 
	public static final char C_DeviceInformation_ManufacturerName_UUID = 0x2A29;
	public static final char C_DeviceInformation_SerialNumberString_UUID = 0x2A25;
	public static final char C_DeviceInformation_FirmwareRevisionString_UUID = 0x2A26;
	public static final char C_DeviceInformation_PnPId_UUID = 0x2A50;
	public static final char C_DeviceInformation_ModelNumberString_UUID = 0x2A24;
	public static final char C_DeviceInformation_HardwareRevisionString_UUID = 0x2A27;
	public static final char C_DeviceInformation_SoftwareRevisionString_UUID = 0x2A28;
	public static final char C_DeviceInformation_IEEE11073_20601RegulatoryCertificationDataList_UUID = 0x2A2A;
	public static final char C_DeviceInformation_SystemID_UUID = 0x2a23;
	
	/* Battery Level */ 
	public static final char C_BatteryService_BatteryLevel_UUID = 0x2a19;
	
	
	
	/* GATT Service */ 
	public static final char C_GATT_Service_UUID = 0xFFF0;
	/**
	 * A full UUID is "0000", then the code's four hex digits, then C_BASE_UUID. For example,
	 * 0xFFF0 gives 0000fff0-0000-1000-8000-00805f9b34fb, the same value as C_BLE_SERVICE_UUID.
	 */
	public static final char C_GATT_Battery_Level_Read_UUID = 0xFFF3;
	public static final char C_GATT_RSSI_Read_UUID = 0xFFF5;
	public static final char C_GATT_8_Bytes_Notify_UUID = 0xFFF8;
	public static final char C_GATT_20_Bytes_Data_Notify_UUID = 0xFFFB;
	public static final char C_GATT_20_Bytes_Data_Write_UUID = 0xFFF9;
	public static final char C_GATT_8_Bytes_Data_Write_UUID = 0xFFF6;
	public static final char C_GATT_20_Bytes_Data_Read_UUID = 0xFFFA;
	public static final char C_GATT_8_Bytes_Data_Read_UUID = 0xFFF7;
	
	public static final char C_GATT_Write_Without_Response_Data_Notify_UUID = 0xFFFC;
	 
	/* Request codes */
	public static final int C_REQUEST_ENABLE_BT = 1;
	/**
	 * Both request codes are 1, so a result handler cannot tell these two requests apart by code
	 * alone.
	 */
	public static final int C_PERMISSION_REQUEST_COARSE_LOCATION = 1;
}
