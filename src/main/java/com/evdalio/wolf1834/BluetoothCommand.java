/*
 * Holds one-byte command codes as char constants shared by name across the app; nothing here has
 * state or methods. Codes above 127 need the full unsigned char range and turn negative if
 * narrowed to a Java byte; for example, 138 becomes -118. Some values belong to two names: 15 is
 * used by both C_Cmd_SetTurnsPerCycle_SetCyclePausingTime_SetProgramDuration and
 * C_Cmd_SetTime_SingleMaster, and 14 and 16 are each shared the same way. A code alone therefore
 * does not show which constant produced it.
 */
package com.evdalio.wolf1834;

public class BluetoothCommand {


    final public static char C_Cmd_StartWithNoDelay = 11  ;    //   0x0B
    final public static char C_Cmd_StartWithDelay = 12  ;    //   0x0C
    final public static char C_Cmd_SetWinder = 13 ;        //   0x0D

    final public static char C_Cmd_Stop = 10  ;    //   0x0A

    final public static char C_Cmd_HomePosition = 16  ;    //   0x10

    final public static char C_Cmd_StatusLightControl_RotatingSpeedControl = 14 ;
    final public static char C_Cmd_StatusLightControl_RotatingSpeedControl_SingleMaster = 22 ;

    final public static char C_Cmd_SetTurnsPerCycle_SetCyclePausingTime_SetProgramDuration = 15 ;  // 0x0F
    final public static char C_Cmd_SetTurnsPerCycle_SetCyclePausingTime_SetProgramDuration_SingleMaster = 23 ;  // 0x17

    final public static char C_Cmd_SetTime = 143 ;
    final public static char C_Cmd_SetTime_SingleMaster = 15 ;

    final public static char C_Cmd_SetWinderName = 146 ;
    final public static char C_Cmd_SetWinderName_SingleMaster = 14 ;

    final public static char C_Cmd_SetSerialNumber = 152 ;
    final public static char C_Cmd_SetSerialNumber_SingleMaster = 24 ;

    /**
     * The three All codes, 138 to 140, are each 128 above their single-winder counterparts 10 to
     * 12, in the same order: stop, start with no delay, start with delay.
     */
    final public static char C_Cmd_StopAll = 138  ;    //   0x8A
    final public static char C_Cmd_StartAllWithNoDelay = 139  ;    //   0x8B
    final public static char C_Cmd_StartAllWithDelay = 140  ;    //   0x8C

    final public static char C_Cmd_SetPasscode = 144 ;
    final public static char C_Cmd_SetPasscode_SingleMaster = 16 ;

    final public static char C_Cmd_LinkToModule = 141 ;
    final public static char C_Cmd_ReleaseLinkedModule = 142 ;

    final public static char C_Cmd_OnOffTargetSlave = 149 ;      // 0x95

    final public static char C_Cmd_OnOffControlPage = 148 ;      // 0x94

    final public static char C_Cmd_TestMode = 147 ;

    final public static char C_Cmd_SetToDisplayRotationInfoPage_SingleMaster = 25  ;    //   0x19
    final public static char C_Cmd_SetToDisplayWinderInfoPage_SingleMaster = 26  ;    //   0x1A
    final public static char C_Cmd_SetIMode = 145 ;



}
