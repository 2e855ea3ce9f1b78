/*
 * Keeps twelve static text fields, shared across the process, for program, status, direction,
 * remaining-time and firmware-version messages, each starting as an empty string.
 * WinderMessage_Init sets all twelve back to empty, so callers can clear the shared state before
 * filling it again.
 */
package com.evdalio.wolf1834;

public class WinderMessage {
    static String programName_Message = "";
    static String programTPD_Message = "";
    static String programDelay_Message = "";
    static String programDirection_Message = "";

    static String winderStatus_Message = "";
    static String winderPlayPause_Message = "";

    static String currentDirection_Message = "";
    static String currentTPD_Message = "";

    static String directionOfRotation_Message = "";

    static String remainingTime_Message = "";


    static String firmwareVersion_Message = "";
    static String moduleFirmwareVersion_Message = "";


    /**
     * Assigns an empty string to each field rather than null.
     */
    public static void WinderMessage_Init () {
        programName_Message = "";
        programTPD_Message  = "";
        programDelay_Message = "";
        programDirection_Message = "";

        winderStatus_Message = "";
        winderPlayPause_Message = "";

        currentDirection_Message = "";
        currentTPD_Message = "";

        directionOfRotation_Message = "";

        remainingTime_Message = "";

        firmwareVersion_Message = "";
        moduleFirmwareVersion_Message = "";
    }
}
