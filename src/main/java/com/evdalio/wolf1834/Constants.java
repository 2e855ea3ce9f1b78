/*
 * Central table of shared values: size limits for winder names and grids, integer codes for winder
 * states and Bluetooth requests, request codes that tell screen launches apart, and display and
 * firmware thresholds. Most fields are static final primitives or strings; the few left non-final
 * are shared mutable state that any class can reassign at run time.
 */
package com.evdalio.wolf1834;

import android.graphics.Bitmap;

public class Constants {

    /**
     * Upper bound of 1024 kept in one place so every check against this count uses the same limit.
     */
    public static final int C_maxNumberOfBluetoothWiderMaster = 1024;

    public static final int C_winderProgramNameMaxLength = 7;

    /**
     * Two separate limits, 12 and the larger 14 marked Old, so a name of 13 or 14 characters
     * passes the old limit yet exceeds the current one.
     */
    public static final int C_winderNameMaxLength = 12;
    public static final int C_winderNameMaxLengthOld = 14;
    public static final boolean C_WinderNameCheckCRC8_Enable = true;
    /**
     * Not final, so any class can reassign it at run time.
     */
    public static String C_WinderNameException = "";
    /**
     * Default strings of zeros: nine digits for the serial number and four for the sequence
     * number.
     */
    public static final String C_WinderDefaultSerialNumberString = "000000000";
    public static final String C_WinderDefaultSequenceNumberString = "0000";

    /**
     * A 16 by 8 grid gives at most 16 * 8 = 128 positions.
     */
    public static final int C_maxWinderRowNumber = 16;
    public static final int C_maxWinderColNumber = 8;

    /**
     * Stop, start and error take 1..3 after 0 for a nonexisting winder, so a freshly allocated int
     * array, whose entries default to 0, reads as all nonexisting.
     */
    public static final int C_winderStatus_Nonexisting = 0;
    public static final int C_winderStatus_Stop = 1;
    public static final int C_winderStatus_Start = 2;
    public static final int C_winderStatus_Error = 3;
    /**
     * Test-mode results follow the same scheme: 0 nonexisting, then 1 bad and 2 good.
     */
    public static final int C_winderTestModeStatus_Nonexisting = 0;
    public static final int C_winderTestModeStatus_Bad = 1;
    public static final int C_winderTestModeStatus_Good = 2;

    /**
     * Request codes run 0 through 23 with no repeats, so each pairing of screens can be told apart
     * by its code alone.
     */
    public static final int C_requestCode_MultiWinderControlActivity_To_PasscodeActivity = 0;
    public static final int C_requestCode_PasscodeActivity_To_OneTimePasscodeActivity = 1;
    public static final int C_requestCode_OneTimePasscodeActivity_To_MultiWinderControlActivity = 2;
    public static final int C_requestCode_MultiWinderControlActivity_To_IModeSettingActivity = 3;
    public static final int C_requestCode_MultiWinderControlActivity_To_RegistrationActivity = 4;
    public static final int C_requestCode_MultiWinderControlActivity_To_EditWinderNameActivity = 5;
    public static final int C_requestCode_MultiWinderControlActivity_To_OnOffControlActivity = 6;
    public static final int C_requestCode_MultiWinderControlActivity_To_DiagnosticActivity = 7;
    public static final int C_requestCode_MultiWinderControlActivity_To_LinkToModuleActivity = 8;

    public static final int C_requestCode_LinkToModuleActivity_To_SingleWinderControlActivity = 9;
    public static final int C_requestCode_SingleWinderControlActivity_To_EditRotationActivity = 10;
    public static final int C_requestCode_SingleWinderControlActivity_To_AdvanceSettingsActivity = 11;
    public static final int C_requestCode_SingleWinderControlActivity_To_SelectProgramsActivity = 12;
    public static final int C_requestCode_SingleWinderControlActivity_To_LightAndSpeedActivity = 13;
    public static final int C_requestCode_SingleWinderControlActivity_To_PasscodeActivity = 14;
    public static final int C_requestCode_SingleWinderControlActivity_To_RegistrationActivity = 15;
    public static final int C_requestCode_SingleWinderControlActivity_To_EditWinderNameActivity = 16;
    public static final int C_requestCode_ForgotPasswordActivity_To_OneTimePasscodeActivity = 17;
    public static final int C_requestCode_PasscodeActivity_To_ForgotPasswordActivity = 18;
    public static final int C_requestCode_AppBackgroundImageActivity_To_AppBackgroundImageCropperActivity = 19;
    /**
     * Lacks the C_requestCode_ prefix yet continues the same sequence at 20.
     */
    public static final int AppBackgroundImageCropperActivity_To_ShowCroppedImageActivity = 20;
    public static final int C_requestCode_AdvanceSettingsActivity_To_AppBackgroundImageActivity = 21;

    public static final int C_requestCode_PasscodeActivity_To_ResetPasswordActivity = 22;
    public static final int C_requestCode_ForgotPasswordActivity_To_ResetPasswordActivity = 23;

    /**
     * JPEG is lossy and has no alpha channel, so transparent areas of a saved custom background
     * are not kept.
     */
    public static final Bitmap.CompressFormat C_CustomBackgroundImageFormat = Bitmap.CompressFormat.JPEG;

    /**
     * Character caps: 50 for an answer, 255 for a question.
     */
    public static final int C_answerToSecurityQuestionTextViewCharacter_Max = 50;
    public static final int C_securityQuestionTextViewCharacter_Max = 255;

    /**
     * 1000 units per second; 3 seconds scale to 3 * 1000 = 3000.
     */
    public static final long C_SECOND_BASE = 1000;

    /**
     * Alpha factors in the 0..1 range: 1.0 is fully opaque, 0.2 keeps one fifth of full opacity.
     */
    public static final float C_WinderButton_Visibility_Solid = 1.0f;
    public static final float C_WinderButton_Visibility_Semitransparent = 0.2f;

    /**
     * 0 means no request; 1 and 2 each tag one kind of exit.
     */
    public static final int C_WinderBluetoothRequest_None = 0;
    public static final int C_WinderBluetoothRequest_ExitOnOffControlPage = 1;
    public static final int C_WinderBluetoothRequest_ExitTestMode = 2;

    /**
     * Largest allowed values; 9999 is the highest number with four decimal digits.
     */
    public static final int C_maxTPD = 1999;
    public static final int C_maxPassword = 9999;

    /**
     * Not final, so any class can reassign it.
     */
    public static int C_ColorClear = 0x00000000;   // Fully transparent
    public static final int C_WinderSupportHomePositionFirmwareVersion = 4;
    public static final int C_WinderSupportHomePositionModuleFirmwareVersion = 1;

    /**
     * Stored as a char and not final, so it can be reassigned at run time.
     */
    public static char C_SingleHeadWinderPictureCode = 0x7F;




}
