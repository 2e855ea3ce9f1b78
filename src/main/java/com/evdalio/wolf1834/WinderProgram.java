/*
 * Plain value holder for one rotation program, keeping its name, TPD, direction and delay as
 * strings exactly as passed.
 */
package com.evdalio.wolf1834;

public class WinderProgram {
    String rotationProgramName;
    String tpd;
    String direction;
    String delay;

    public WinderProgram(String rotationProgramName, String tpd, String direction, String delay) {
        this.rotationProgramName = rotationProgramName;
        this.tpd = tpd;
        this.direction = direction;
        this.delay = delay;
    }
}
