/*
 * Serializable holder for a single char index, set once in the constructor and read back through
 * its getter.
 */
package com.evdalio.wolf1834;

import java.io.Serializable;

public class OneTimePasscodeSetting implements Serializable {
    char oneTimePasscodeIndex;

    public OneTimePasscodeSetting(char oneTimePasscodeIndex) {
        this.oneTimePasscodeIndex = oneTimePasscodeIndex;
    }

    public char getOneTimePasscodeIndex() {
        return oneTimePasscodeIndex;
    }
}
