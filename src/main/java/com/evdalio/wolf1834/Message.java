/*
 * Holds the app's user-facing text, default values and lookup tables as public static constants,
 * with no methods and no state that changes. Other classes read the fields directly. Several
 * arrays are meant to be indexed by an int code, so the position of each entry is part of the
 * contract. Some groups run in parallel by suffix: the ten default programs keep their name,
 * turns-per-day, delay and direction in fields that share the digit 0 to 9.
 */
package com.evdalio.wolf1834;

public class Message {

    public static final String C_APP_NAME = "WATCHWINDER";

    public static final String C_Saved = "Saved";
    /**
     * Ends with the 0x prefix, so the number appended after it reads as hexadecimal; the label
     * itself supplies no digits.
     */
    public static final String C_Serial_Num = "S/N: 0x";
    public static final String C_Firmware_Num = "FMW Ver: ";
    /**
     * The version number lives in this literal, so it changes only when this line is edited.
     */
    public static final String C_Software_Version = "APP Ver: 1.2.4";
    public static final String C_Success = "Success";
    /**
     * Results of account and device linking. The two "already registered" texts tell a device held
     * by another account apart from one already held by the given account. The numbered unlink
     * texts separate done, previously done and refused.
     */
    public static final String C_emailAddressNotRegistered = "Email Address Not Registered!";
    public static final String C_emailAddressNotVerified = "Email Address Not Verified!";
    public static final String C_productAlreadyRegister = "Device is already registered by another Email account!";
    public static final String C_productAlreadyRegister2 = "Device is already registered by the provided Email account!";
    public static final String C_Link = "Device was linked with the provided Email account.";
    public static final String C_Unlink = "Unlinked";
    public static final String C_Unlink2 = "Device was unlinked with the provided Email account.";
    public static final String C_Unlink3 = "Device was previously unlinked with the provided Email account.";
    public static final String C_Unlink4 = "Device cannot unlink with the provided Email account.";


    /**
     * C_buttonText_Return and C_Return hold the same text but are separate fields, so editing one
     * leaves the other unchanged.
     */
    public static final String C_buttonText_Return = "Return";
    public static final String C_buttonText_Back = "Back";
    public static final String C_Return = "Return";

    public static final String C_labelText_loading = "loading...";

    public static final String C_Off_Time = "Off Time:";
    public static final String C_On_Time = "On Time:";
    public static final String C_50_Percent_Time = "50% Time:";

    public static final String C_activityIndicatorLabel_Loading = "Loading";
    /**
     * The timeout and reconnect labels carry identical text.
     */
    public static final String C_activityIndicatorLabel_ConnectionTimeout = "Reconnect";
    public static final String C_activityIndicatorLabel_Reconnect = "Reconnect";

    /**
     * The embedded line breaks split these labels over several lines when they are shown in a
     * multi-line text view.
     */
    public static final String C_ForgotPasswordMsg = "Forgot\nPassword";
    public static final String C_ContactCustomerServiceMsg = "Contact\nCustomer\n Service";

    public static final String C_Failed = "Failed";
    public static final String C_Invalid = "Incorrect";

    public static final String C_turnOnBluetooth = "Please turn on bluetooh.";
    public static final String C_InvalidName = "Invalid Name!";
    public static final String C_InvalidQuestion = "Empty question!";
    public static final String C_InvalidAnswer = "Empty answer!";
    public static final String C_InvalidEmailAddress = "Invalid Email Address!";
    /**
     * The 4-digit rule stated here matches the length of C_DefaultPassword.
     */
    public static final String C_InvalidOldPasswordMsg_1 = "Old password must be 4 digits long.";
    public static final String C_InvalidOldPasswordMsg_2 = "Invalid old password!";
    public static final String C_InvalidNewPasswordMsg_1 = "New password must be 4 digits long!";
    public static final String C_InvalidNewPasswordMsg_2 = "Confirm password must be 4 digits long!";
    public static final String C_InvalidNewPasswordMsg_3 = "New password mismatch!";
    public static final String C_InvalidUserInfo = "Invalid User Info!";
    public static final String C_InvalidTPD = "Invalid TPD!";

    /**
     * Label prefixes end in a space so a value can be appended directly; for example,
     * C_labelText_currentTPD followed by 350 reads "TPD Remaining: 350".
     */
    public static final String C_labelText_CurrentRotationStatus = "Current Rotation Status: ";
    public static final String C_labelText_currentDirection = "Current Direction: ";
    public static final String C_labelText_delayCountDown = "Next Direction: ";
    public static final String C_labelText_remainingTime = "Next Rotation: ";
    public static final String C_labelText_currentTPD = "TPD Remaining: ";
    /**
     * Option texts for a choice menu; the combined entries name their steps in order, joined by
     * "&".
     */
    public static final String C_ActionSheet_ChooseOption = "Choose Option";
    public static final String C_ActionSheet_Cancel = "Cancel";
    public static final String C_ActionSheet_Save = "Save";
    public static final String C_ActionSheet_Confirm = "Confirm";
    public static final String C_ActionSheet_SaveOnly = "Save Only";
    public static final String C_ActionSheet_LoadAndStart = "Load and Start";
    public static final String C_ActionSheet_LoadAndStartWithDelay = "Load and Start with Delay";
    public static final String C_ActionSheet_StopAndLoad = "Stop and Load";
    public static final String C_ActionSheet_SaveAndStopAndLoad = "Save & Stop & Load";
    public static final String C_ActionSheet_SaveAndLoadAndStart = "Save & Load & Start";
    public static final String C_ActionSheet_SaveAndLoadAndStartWithDelay = "Save & Load & Start with Delay";

    public static final String C_connecting = "Connecting...";
    public static final String C_initializing = "Initializing...";

    public static final String C_labelText_InvalidDevice = "Invalid Device!";

    /**
     * Default names for programs 0 to 9; each pairs with the Tpd, Delay and Direction constant
     * that has the same digit.
     */
    public static final String C_defaultWinderProgram_Name0 = "Watch0";
    public static final String C_defaultWinderProgram_Name1 = "Watch1";
    public static final String C_defaultWinderProgram_Name2 = "Watch2";
    public static final String C_defaultWinderProgram_Name3 = "Watch3";
    public static final String C_defaultWinderProgram_Name4 = "Watch4";
    public static final String C_defaultWinderProgram_Name5 = "Watch5";
    public static final String C_defaultWinderProgram_Name6 = "Watch6";
    public static final String C_defaultWinderProgram_Name7 = "Watch7";
    public static final String C_defaultWinderProgram_Name8 = "Watch8";
    public static final String C_defaultWinderProgram_Name9 = "Watch9";

    /**
     * Turns-per-day defaults are 100 times (index + 1): index 0 gives 100 and index 9 gives 1000.
     * They are held as strings, so a caller that needs a number must parse them.
     */
    public static final String C_defaultWinderProgram_Tpd0 = "100";
    public static final String C_defaultWinderProgram_Tpd1 = "200";
    public static final String C_defaultWinderProgram_Tpd2 = "300";
    public static final String C_defaultWinderProgram_Tpd3 = "400";
    public static final String C_defaultWinderProgram_Tpd4 = "500";
    public static final String C_defaultWinderProgram_Tpd5 = "600";
    public static final String C_defaultWinderProgram_Tpd6 = "700";
    public static final String C_defaultWinderProgram_Tpd7 = "800";
    public static final String C_defaultWinderProgram_Tpd8 = "900";
    public static final String C_defaultWinderProgram_Tpd9 = "1000";

    /**
     * All ten delays default to 0, held as strings like the TPD values.
     */
    public static final String C_defaultWinderProgram_Delay0 = "0";
    public static final String C_defaultWinderProgram_Delay1 = "0";
    public static final String C_defaultWinderProgram_Delay2 = "0";
    public static final String C_defaultWinderProgram_Delay3 = "0";
    public static final String C_defaultWinderProgram_Delay4 = "0";
    public static final String C_defaultWinderProgram_Delay5 = "0";
    public static final String C_defaultWinderProgram_Delay6 = "0";
    public static final String C_defaultWinderProgram_Delay7 = "0";
    public static final String C_defaultWinderProgram_Delay8 = "0";
    public static final String C_defaultWinderProgram_Delay9 = "0";

    /**
     * Every default program rotates both ways. The text equals entry 2 of
     * C_directionModeStringArray and C_Direction_String_Array, so a lookup by text in either array
     * finds index 2.
     */
    public static final String C_defaultWinderProgram_Direction0 = "Bidirection";
    public static final String C_defaultWinderProgram_Direction1 = "Bidirection";
    public static final String C_defaultWinderProgram_Direction2 = "Bidirection";
    public static final String C_defaultWinderProgram_Direction3 = "Bidirection";
    public static final String C_defaultWinderProgram_Direction4 = "Bidirection";
    public static final String C_defaultWinderProgram_Direction5 = "Bidirection";
    public static final String C_defaultWinderProgram_Direction6 = "Bidirection";
    public static final String C_defaultWinderProgram_Direction7 = "Bidirection";
    public static final String C_defaultWinderProgram_Direction8 = "Bidirection";
    public static final String C_defaultWinderProgram_Direction9 = "Bidirection";


    /**
     * Distinct tags, each naming a screen in its value. Receivers can tell them apart only by
     * equality, so a new tag must not reuse an existing value.
     */
    public static final String C_OriginIntent_0 = "From_Activity_MultiWinderControlActivity";
    public static final String C_OriginIntent_1 = "From_Activity_PasscodeActivity";
    public static final String C_OriginIntent_2 = "From_Activity_OneTimePasscodeActivity";
    public static final String C_OriginIntent_3 = "From_Activity_SingleWinderControlActivity";
    public static final String C_OriginIntent_4 = "From_Activity_LinkToModuleActivity";
    public static final String C_OriginIntent_5 = "From_Activity_BluetoothScanActivity";
    public static final String C_OriginIntent_6 = "From_Activity_ForgotPasswordActivity";

    /**
     * The footer describes a fixed i-Mode schedule. Msg1 to Msg3 explain the three times labelled
     * by C_50_Percent_Time, C_Off_Time and C_On_Time.
     */
    public static final String C_iModeFooterMessage = "i-Mode reduces light intensity by 50% after 10:00pm and turns off the light after mid-night; resume normal after 6:00am.";
    public static final String C_IMode_Msg0 = "i-Mode allows the intensity of the indicator light to be changed at different time periods.";
    public static final String C_IMode_Msg1 = "50% Time is the time from which the indicator light's intensity will be reduced by 50%.";
    public static final String C_IMode_Msg2 = "Off Time is the time from which the indicator light will be turned off.";
    public static final String C_IMode_Msg3 = "On Time is the time from which the indicator light's intensity will be resumed to normal according to its setting.";


    /**
     * The phone number is kept in two forms: the display form has spaces and a plus sign for
     * reading, and the dial form is digits only. Both must be updated together.
     */
    public static final String C_Wolf_Phone = "+1 555 010 0199";
    /**
     * Each heading ends in a colon so it can sit directly before its value.
     */
    public static final String C_Wolf_Phone_Heading = "CALL:";
    public static final String C_Wolf_Phone_For_Dial = "15550100199";
    public static final String C_Wolf_Email = "inquiry@watchwinder.example";
    public static final String C_Wolf_Email_Heading = "EAMIL:";
    public static final String C_Wolf_Website = "WATCHWINDER.example";
    public static final String C_Wolf_Website_Heading = "VISIT:";
    public static final String C_Wolf_About_URL = "https://www.watchwinder.example/about/";
    public static final String C_Wolf_Contact_URL = "https://www.watchwinder.example/contact/";
    public static final String C_Wolf_Warranty_URL = "https://www.watchwinder.example/contact/warranty";
    public static final String C_Wolf_Privacy_Policy_URL = "https://privacy.watchwinder.example";
    public static final String C_Wolf_Shop_URL = "https://www.watchwinder.example/category/watch-winders/filter:/";

    /**
     * Allowed input characters: a space first, then letters, digits and punctuation. The escaped
     * quote and double backslash in the literal each stand for one character in the runtime
     * string. Anything not listed, such as an accented letter, is not in the set.
     */
    public static final String C_ACCEPTABLE_CHARACTERS = " abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-/:;()$&@\".,?!'[]{}#%^*+=_\\|~<>";

    public static final String C_Duplicate_Name_ErrorMsg = "Duplicate name not allowed.";

    /**
     * Slot labels are a row number followed by a column letter A to D, four per row, so 12 entries
     * make 3 rows. Index i maps to row i / 4 + 1 and letter i % 4; for example, index 5 gives row
     * 5 / 4 + 1 = 2 and 5 % 4 = 1, which is B, so the label is "2B".
     */
    public static final String C_cabinetWinder_Array_12Heads[] = new String[] { "1A", "1B", "1C", "1D",
            "2A", "2B", "2C", "2D",
            "3A", "3B", "3C", "3D"};

    /**
     * Same layout with 6 rows of 4; its first 12 entries equal the 12-head array.
     */
    public static final String C_cabinetWinder_Array_24Heads[] = new String[] { "1A", "1B", "1C", "1D",
            "2A", "2B", "2C", "2D",
            "3A", "3B", "3C", "3D",
            "4A", "4B", "4C", "4D",
            "5A", "5B", "5C", "5D",
            "6A", "6B", "6C", "6D"};

    /**
     * 8 rows of 4; each shorter cabinet array is a prefix of this one.
     */
    public static final String C_cabinetWinder_Array_32Heads[] = new String[] { "1A", "1B", "1C", "1D",
            "2A", "2B", "2C", "2D",
            "3A", "3B", "3C", "3D",
            "4A", "4B", "4C", "4D",
            "5A", "5B", "5C", "5D",
            "6A", "6B", "6C", "6D",
            "7A", "7B", "7C", "7D",
            "8A", "8B", "8C", "8D"};

    public static final String C_DisableLoginMsg = "App login is disabled";
    /**
     * The spaces at the ends of these pieces let them wrap two numbers; for 2 and 30 they join to
     * "Try again in 2 minutes and 30 seconds."
     */
    public static final String C_DisableLogin = "Try again in ";
    public static final String C_DisableLogin2 = " minutes and ";
    public static final String C_DisableLogin3 = " seconds.";

    /**
     * Indexed by a 0/1 flag, where 0 gives Off and 1 gives On; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final String C_onOffStringArray[] = new String[] {"Off", "On"};
    /**
     * Index 0 means paused and 1 means rotating, in the same 0/1 scheme as the on/off array.
     */
    public static final String C_playPauseStringArray[] = new String[] {"Pause", "Rotating"};
    public static final String C_imageName_BatteryLow = "img_battery_low_24x24.png4.png";
    public static final String C_imageName_GreenOnOff = "onAndOff.png";
    public static final String C_imageName_Transparent = "Transparent.png";

    /**
     * Four zeros, which C_RestPasscodeToDefaultMsg repeats literally, so changing the default
     * means changing that message too.
     */
    public static final String C_DefaultPassword = "0000";
    public static final String C_labelText_winderStatus = "Current Winder Status: ";
    /**
     * Has only two entries, so direction code 2, which is Bidirection in the three-entry arrays,
     * must not index this one.
     */
    public static final String C_currentDirectionStringArray[] = new String[] {"Clockwise", "Anticlockwise"};
    public static final String C_Background_Image_File_Name = "profile.jpeg";

    public static final String C_customerServiceCode_Msg = "Customer Service Code: ";
    public static final String C_flashingPeriodLabel_String = "Flashing Period: ";
    public static final String C_lightIntensityLabel_String = "Light Intensity: ";
    public static final String C_rpmLabel_String = "RPM: ";
    public static final String C_labelText_programName = "Program Name: ";
    public static final String C_labelText_programTPD = "Turns Per Day (TPD): ";
    public static final String C_labelText_programDelay = "Delay: ";
    /**
     * Same Off/On order as C_onOffStringArray.
     */
    public static final String C_delayStringArray[] = new String[] {"Off", "On"};
    /**
     * The escape is the Unicode bullet character.
     */
    public static final String C_dotString = "\u2022";
    public static final String C_labelText_programDirection = "Rotation Direction: ";
    /**
     * Ends in a space so a module number can follow, for example "module 3".
     */
    public static final String C_moduleNamePrefix = "module ";
    /**
     * The order fixes the direction codes: 0 Clockwise, 1 Anticlockwise, 2 Bidirection.
     * C_Direction_String_Array holds the same list.
     */
    public static final String C_directionModeStringArray[] = new String[] {"Clockwise", "Anticlockwise", "Bidirection"};

    public static final String C_vertifiedEmailReminderTitle = "Email Verification";
    public static final String C_vertifiedEmailReminder = "Please tap on the link in the vertification email to verify your account before you can use the features in the app.";

    public static final String C_resetPassword_Msg_1 = "Your passcode reset to:";
    /**
     * Ends in a space so the new code can be appended.
     */
    public static final String C_RestPassword = "Your passcode is reset to ";
    public static final String C_RestPasscodeToDefaultMsg = "Your passcode reset to 0000";

    public static final String C_Direction_String_Array[] = new String[] {"Clockwise", "Anticlockwise", "Bidirection"};
    /**
     * Light modes by index: 0 Permanent On, 1 Flashing, 2 Flashing With Dimming.
     */
    public static final String C_Light_On_String_Array[] = new String[] {"Permanent On", "Flashing", "Flashing With Dimming"};

    /**
     * Grid labels end in a space so a count can be appended.
     */
    public static final String C_numberOfRows = "No. of Rows: ";
    public static final String C_numberOfColumns = "No. of Columns: ";
    public static final String C_totalNumberOfModules = "Total No. of Modules: ";
    public static final String C_numberOfActiveModules = "No. of Active Modules: ";
}
