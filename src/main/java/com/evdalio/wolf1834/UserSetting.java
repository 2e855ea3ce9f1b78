/*
 * Holds one user's account and login data as a serializable value, with int constants for the
 * login-state and registration values. The constructor first assigns placeholder defaults and then
 * overwrites each field with its argument, so every field ends up holding exactly what was passed,
 * null strings included.
 */
package com.evdalio.wolf1834;

import java.io.Serializable;

public class UserSetting implements Serializable {
    /**
     * Values for loginState are 0 for unknown, 1 for failed and 2 for success; the constructor
     * does not check that a passed value is one of them.
     */
    public static final int C_loginState_Unknown = 0;
    public static final int C_loginState_Failed = 1;
    public static final int C_loginState_Success = 2;

    public static final int C_registration_Never = 0;
    public static final int C_registration_Done = 1;
    String deviceUUID;
    int    registration;
    int    password;
    String securityQuestion;
    String securityQuestionAnswer;
    int    passcode;
    int    loginState;
    String serialNumber;
    String email;


    public UserSetting(String deviceUUID, int registration, int password, String securityQuestion, String securityQuestionAnswer, int passcode, int loginState, String serialNumber, String email) {
        this.loginState     = C_loginState_Unknown;
        this.registration   = C_registration_Never;
        this.deviceUUID     = "";
        this.password       = 0;
        this.securityQuestion = "";
        this.securityQuestionAnswer = "";
        this.passcode       = 0;
        this.serialNumber   = "";
        this.email          = "";

        this.deviceUUID     = deviceUUID;
        this.registration   = registration;
        this.password       = password;
        this.securityQuestion = securityQuestion;
        this.securityQuestionAnswer = securityQuestionAnswer;
        this.passcode       = passcode;
        this.loginState     = loginState;
        this.serialNumber   = serialNumber;
        this.email          = email;
    }
}
