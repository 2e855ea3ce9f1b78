/*
 * Serializable holder for one winder's settings, with package-private fields and no methods, so
 * code in the same package sets the values directly. Its string fields share names with
 * WinderSettingContent's first group, and it adds the iMode schedule fields.
 */
package com.evdalio.wolf1834;

import java.io.Serializable;

public class WinderSetting implements Serializable{
        String winderName;
        String rotationProgramName;
        String passCode;
        String tpd;
        String direction;
        String delay;
        int alertActionIdx;
        String serialNumber;
        String sequenceNumber;
        boolean statusLightControl_maxLightIntensityFlag;
        boolean statusLightControl_minLightIntensityFlag;
        String statusLightControl_StatusControl;
        String statusLightControl_LightMode;
        String statusLightControl_FlashingPeriod;

        String homePosition;
        String rotatingSpeeedControl_Speed;
        String turnsPerCycle;
        String cyclePausingTime;
        String programDuration;

        // iMode
        boolean iMode_OnOffFlag;
        /**
         * Hour and minute pairs held as plain ints; no range is enforced here.
         */
        int iMode_OnHour;
        int iMode_OnMinute;
        int iMode_OffHour;
        int iMode_OffMinute;
        int iMode_50PercentHour;
        int iMode_50PercentMinute;


}
