/*
 * Holds the current winder settings as process-wide static fields, plus grid size, linked-module
 * position, device, error and diagnostic values. Strings start empty and numbers start at zero;
 * WinderSetting_Content_Init returns most fields to those values so the shared state can be
 * refilled.
 */
package com.evdalio.wolf1834;

public class WinderSettingContent {
    static String winderName = "";
    static String rotationProgramName = "";
    static String passCode = "";
    static String tpd = "";
    static String direction = "";
    static String delay = "";
    static int alertActionIdx;
    static String serialNumber = "";
    static String sequenceNumber = "";
    static boolean statusLightControl_maxLightIntensityFlag;
    static boolean statusLightControl_minLightIntensityFlag;
    static String statusLightControl_StatusControl = "";
    static String statusLightControl_LightMode = "";
    static String statusLightControl_FlashingPeriod = "";

    static String homePosition = "";
    static String rotatingSpeeedControl_Speed = "";
    static String turnsPerCycle = "";
    static String cyclePausingTime = "";
    static String programDuration = "";
    static int numberOfColumns;
    static int numberOfRows;
    static int linkedModuleColumnPosition;
    static int linkedModuleRowPosition;
    static boolean isSingleMaster;
    static String deviceType = "";
    static int screenSizeType;
    static int error;
    static boolean diagnosticRequest;
    static int diagnosticState;

    /**
     * A 16 by 8 byte grid, zero-filled when the class loads; the init method below does not clear
     * it.
     */
    static byte moduleGoodBadArray[][] = new byte[16][8];


    /**
     * Resets every field except diagnosticRequest, diagnosticState and moduleGoodBadArray, which
     * keep whatever values they held before the call.
     */
    public static void WinderSetting_Content_Init () {
        winderName = "";
        rotationProgramName = "";
        passCode = "";
        tpd = "";
        direction = "";
        delay = "";
        alertActionIdx = 0;
        serialNumber = "";
        sequenceNumber = "";
        statusLightControl_maxLightIntensityFlag = false;
        statusLightControl_minLightIntensityFlag = false;
        statusLightControl_StatusControl = "";
        statusLightControl_LightMode = "";
        statusLightControl_FlashingPeriod = "";

        homePosition = "";
        rotatingSpeeedControl_Speed = "";
        turnsPerCycle = "";
        cyclePausingTime = "";
        programDuration = "";
        // Grid size and linked-module position return to 0, the same values they hold when the
        // class loads.
        numberOfColumns = 0;
        numberOfRows = 0;
        linkedModuleColumnPosition = 0;
        linkedModuleRowPosition = 0;
        isSingleMaster = false;
        deviceType = "";
        screenSizeType = 0;
        error = 0;
    }
}
