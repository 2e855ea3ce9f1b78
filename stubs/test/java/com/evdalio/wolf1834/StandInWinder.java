// Stand-in for a real winder device: a Bluetooth LE watch winder, either a single-head winder or a
// cabinet of rows x cols winder modules. This plain-Java model keeps the device's state, builds the
// 20-byte frames it notifies and answers every command frame the app writes, as
// ../shared/WINDER-PROTOCOL.md describes them. StandInWinderRadio connects it to Robolectric.
package com.evdalio.wolf1834;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

final class StandInWinder {

    /** One winder head: the single winder's own, or one cabinet module's. */
    static final class Head {
        boolean on;                 // powered
        boolean delaying;           // started with delay and still counting down (not rotating)
        int direction;              // 0 clockwise, 1 anticlockwise, 2 bidirection
        int tpd = 650;              // turns per day of the program
        int delayHours;
        byte[] programName = "Daily\0\0".getBytes(StandardCharsets.UTF_8);  // 7 bytes
        int turns;                  // turns done since the start
        int countdown;              // delay left, in half-seconds
        int pauseIndex;             // cycle pause, x5 minutes
        int speed;                  // 0-7 (rpm - 4)
        int turnsIndex;             // turns per cycle, x2
        int durationHours;          // program duration; 0 = turns per cycle is used
        boolean lightMode;          // single only
        int lightStatus = 1;        // 0 off, 1 on, 2 flashing, 3 flashing with dimming
        int intensity = 2;          // 0 (min) .. 4 (max)
        int flash;                  // flashing period 0-7
        boolean home;               // cabinet module: home position on
        int error;                  // 0 none, 1 sensor, 2 battery low
    }

    final boolean single;
    final int rows, cols;
    final Head[] heads;             // single: one head; cabinet: row r, column c at r * cols + c
    final Head master = new Head(); // cabinet: its own status light (light fields only)
    byte[] name = new byte[14];     // advertised name: 12 name bytes (0x01 padded), picture code, CRC
    int passcode;                   // single: the code in status byte 7; cabinet: the 4-digit password
    int firmware = 4, moduleFirmware = 1, sequence = 0x0102;
    long serial = 0x12345678L;
    int hour, minute, second;       // clock, as set by SetTime
    boolean infoPage;               // single: showing its winder info page, asks for the rotation page
    boolean iMode;                  // cabinet i-Mode
    int[] iModeTimes = new int[6];  // 50% h, 50% m, off h, off m, on h, on m
    boolean testMode, onOffPage;
    int linkedRow = -1, linkedCol = -1;
    private boolean onOffFrameNext;

    private StandInWinder(boolean single, int rows, int cols, String plainName, int pictureCode) {
        this.single = single;
        this.rows = rows;
        this.cols = cols;
        heads = new Head[rows * cols];
        for (int i = 0; i < heads.length; i++) {
            heads[i] = new Head();
        }
        rename(plainName, pictureCode);
        usePassword(1234);
    }

    static StandInWinder single(String plainName) {
        return new StandInWinder(true, 1, 1, plainName, Constants.C_SingleHeadWinderPictureCode);
    }

    /** A cabinet of rows (1-16) x cols (1-8) modules; picture code 2 shows the 12-head icon. */
    static StandInWinder cabinet(String plainName, int rows, int cols) {
        return new StandInWinder(false, rows, cols, plainName, 2);
    }

    /** Sets the 4-digit password the passcode screens must match. */
    void usePassword(int password) {
        passcode = single ? new PasswordUtils().generatePasscode(password) : password;
    }

    /** Name as the winder stores it after SetName: padded to 12 bytes with 0x01, code, 7-bit CRC. */
    void rename(String plainName, int pictureCode) {
        byte[] bytes = plainName.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < 12; i++) {
            name[i] = i < bytes.length ? bytes[i] : 0x01;
        }
        name[12] = (byte) pictureCode;
        name[13] = nameCrc(name);
    }

    String advName() {
        return new String(name, StandardCharsets.ISO_8859_1);
    }

    Head linked() {
        return single ? heads[0] : linkedRow < 0 ? null : heads[linkedRow * cols + linkedCol];
    }

    // ---------------------------------------------------------------- frames the winder notifies

    /** First notification of a connection: single info frame, cabinet shared frame. */
    byte[] firstFrame() {
        if (single) {
            byte[] f = new byte[20];
            f[0] = (byte) firmware;
            f[1] = (byte) sequence;
            f[2] = (byte) (sequence >> 8);
            for (int i = 0; i < 4; i++) {
                f[3 + i] = (byte) (serial >> (8 * i));
            }
            f[7] = (byte) passcode;
            f[8] = (byte) 0x80;
            f[19] = CRC8.calculateCRC(Arrays.copyOf(f, 19));
            return f;
        }
        onOffFrameNext = true;
        return sharedFrame();
    }

    /** The notification about a second later; time moves on by one second first. */
    byte[] nextFrame() {
        for (Head h : heads) {
            if (h.on && h.delaying && (h.countdown -= 2) <= 0) {
                h.delaying = false;
            } else if (h.on && !h.delaying && h.turns < h.tpd) {
                h.turns++;
            }
        }
        if (single) {
            return statusFrame(heads[0], passcode, infoPage ? 0x40 : 0x80);
        }
        if (linked() != null) {
            return statusFrame(linked(), moduleFirmware << 5, linkedCol << 4 | linkedRow);
        }
        if (testMode || onOffPage || onOffFrameNext) {
            onOffFrameNext = false;
            return moduleFrame(testMode);
        }
        onOffFrameNext = true;
        return sharedFrame();
    }

    /** Single status frame, or (cabinet, linked module) slave frame. */
    private byte[] statusFrame(Head h, int byte7, int byte8) {
        byte[] f = new byte[20];
        f[0] = (byte) ((h.on ? 0x80 : 0) | (h.on && !h.delaying ? 0x40 : 0) | (h.direction == 1 ? 0x20 : 0)
                | (h.delaying ? 0x10 : 0) | (h.direction == 1 ? 0x04 : h.direction == 2 ? 0x08 : 0) | h.error);
        int value = h.delaying ? h.countdown : h.turns << 8;   // bytes 1-3 (turns in 1-2), big-endian
        f[1] = (byte) (value >> 16);
        f[2] = (byte) (value >> 8);
        f[3] = (byte) value;
        int tpd = h.delaying ? 0x8000 | (h.tpd - h.turns) : h.tpd;
        f[4] = (byte) (tpd >> 8);
        f[5] = (byte) tpd;
        f[6] = (byte) h.delayHours;
        f[7] = (byte) byte7;
        f[8] = (byte) byte8;
        System.arraycopy(h.programName, 0, f, 9, 7);
        f[16] = (byte) (h.pauseIndex << 3 | h.speed);
        f[17] = (byte) (h.durationHours > 0 ? 0x80 | h.durationHours : h.turnsIndex);
        f[18] = (byte) ((single ? (h.lightMode ? 0x80 : 0) : (h.home ? 0x80 : 0)) | lightBits(h));
        f[19] = CRC8.calculateCRC(Arrays.copyOf(f, 19));
        return f;
    }

    private static int lightBits(Head h) {
        return h.lightStatus << 5 | (h.intensity == 4 ? 0x10 : 0) | (h.intensity == 0 ? 0x08 : 0) | h.flash;
    }

    private byte[] sharedFrame() {
        byte[] f = masterFrame(iMode ? 0x80 : 0);
        int active = 0;
        for (Head h : heads) {
            active += h.on ? 1 : 0;
            f[0] |= h.error == 2 ? 0x02 : 0;
        }
        f[3] = (byte) firmware;
        f[4] = (byte) lightBits(master);
        f[5] = (byte) active;
        f[6] = (byte) sequence;
        f[7] = (byte) (sequence >> 8);
        for (int i = 0; i < 6; i++) {
            f[9 + i] = (byte) iModeTimes[i];
        }
        for (int i = 0; i < 4; i++) {
            f[15 + i] = (byte) (serial >> (8 * i));
        }
        return f;
    }

    /** On/off frame (bit set: module on) or test frame (bit set: module has an error). */
    private byte[] moduleFrame(boolean test) {
        byte[] f = masterFrame(test ? 0x01 : 0x40);
        for (int r = 0; r < rows; r++) {
            int bits = 0;
            for (int c = 0; c < cols; c++) {
                Head h = heads[r * cols + c];
                if (test ? h.error != 0 : h.on) {
                    bits |= columnMask(c);
                }
            }
            f[r < 5 ? 3 + r : 4 + r] = (byte) bits;     // rows in bytes 3-7, 9-19
        }
        return f;
    }

    private byte[] masterFrame(int byte0) {
        byte[] f = new byte[20];
        f[0] = (byte) byte0;
        f[1] = (byte) passcode;                          // reported unencoded, little-endian
        f[2] = (byte) (passcode >> 8);
        f[8] = (byte) (0x80 | (cols - 1) << 4 | (rows - 1));
        return f;
    }

    /** The bit that Utils.byteToArray reports as column c. */
    private static int columnMask(int c) {
        for (int bit = 0; bit < 8; bit++) {
            if (Utils.byteToArray((byte) (1 << bit))[c] == 1) {
                return 1 << bit;
            }
        }
        throw new IllegalStateException("no bit for column " + c);
    }

    // ---------------------------------------------------------------- commands the app writes

    /** A 20-byte frame written to fff9 (or fffb); direct layout if single, else non-direct. */
    void onWrite(byte[] f) {
        int d = single ? 2 : 3;                          // first data byte
        int cmd = f[d - 1] & 0xFF;
        Head h = linked();
        if (single) {
            switch (cmd) {
                case 0x0E: setName(f, d); return;
                case 0x0F: setTime(f, d); return;
                case 0x10: passcode = f[d] & 0xFF; return;
                case 0x16:
                    h.lightMode = f[d] != 0;
                    setLightAndSpeed(h, f, d + 1);
                    return;
                case 0x17: setTurnsPauseDuration(h, f, d); return;
                case 0x18: setSerial(f, d); return;
                case 0x19: infoPage = false; return;
                case 0x1A: infoPage = true; return;
                default: headCommand(h, cmd, f, d); return;
            }
        }
        switch (cmd) {
            case 0x0E: setLightAndSpeed(h != null ? h : master, f, d); return;
            case 0x0F: if (h != null) setTurnsPauseDuration(h, f, d); return;
            case 0x10: if (h != null) h.home = (f[d] & 0xFF) == 0xF0; return;
            case 0x8A: case 0x8B:
                for (Head each : heads) {
                    start(each, cmd == 0x8B, false);
                }
                return;
            case 0x8D: linkedRow = f[d]; linkedCol = f[d + 1]; return;
            case 0x8E: linkedRow = linkedCol = -1; return;
            case 0x8F: setTime(f, d); return;
            case 0x90: setCabinetPasscode(f, d); return;
            case 0x91:
                iMode = f[d] != 0;
                for (int i = 0; i < 6; i++) {
                    iModeTimes[i] = f[d + 1 + i] & 0xFF;
                }
                return;
            case 0x92: setName(f, d); return;
            case 0x93: testMode = f[d] == 1; return;
            case 0x94: onOffPage = f[d] == 1; return;
            case 0x95: start(heads[f[d + 1] * cols + f[d + 2]], f[d] == 1, false); return;
            case 0x98: setSerial(f, d); return;
            default: if (h != null) headCommand(h, cmd, f, d); return;
        }
    }

    /** Commands with the same code in both layouts: stop, start, start with delay, set program. */
    private void headCommand(Head h, int cmd, byte[] f, int d) {
        if (cmd == 0x0A || cmd == 0x0B || cmd == 0x0C) {
            start(h, cmd != 0x0A, cmd == 0x0C);
        } else if (cmd == 0x0D && f[single ? 14 : 15] == CRC8.calculateCRC(Arrays.copyOfRange(f, d, d + 4))) {
            boolean hiFirst = Utils.convertIntToUInt8(0x0100)[1] == 1;  // d0 = convertIntToUInt8(tpd)[1]
            h.tpd = (f[hiFirst ? d : d + 1] & 0xFF) << 8 | (f[hiFirst ? d + 1 : d] & 0xFF);
            h.delayHours = f[d + 2] & 0xFF;
            int flags = f[d + 3];
            h.direction = (flags & 0x04) != 0 ? 1 : (flags & 0x08) != 0 ? 2 : 0;
            System.arraycopy(f, d + 4, h.programName, 0, 7);
            start(h, (flags & 0x80) != 0, (flags & 0x10) != 0);
        }
    }

    private static void start(Head h, boolean on, boolean withDelay) {
        h.on = on;
        h.turns = 0;
        h.delaying = on && withDelay && h.delayHours > 0;
        h.countdown = h.delaying ? h.delayHours * 7200 : 0;
    }

    private void setName(byte[] f, int d) {
        byte[] received = Arrays.copyOfRange(f, d, d + 14);
        if (received[13] == nameCrc(received)) {
            name = received;
        }
    }

    private static byte nameCrc(byte[] name) {
        int crc = CRC8.calculateCRC(Arrays.copyOf(name, 13)) & 0x7F;
        return (byte) (crc == 0 ? 1 : crc);
    }

    /**
     * The time is only stored: the clock never advances after this, while a winder's own clock
     * keeps running from the time it was set.
     */
    private void setTime(byte[] f, int d) {
        hour = f[d];
        minute = f[d + 1];
        second = f[d + 2];
    }

    /** Data: (lightMode, already read for single), intensity step, status, flash, rpm. */
    private static void setLightAndSpeed(Head h, byte[] f, int d) {
        h.intensity = Math.max(0, Math.min(4, h.intensity + (f[d] == 2 ? 1 : f[d] == 1 ? -1 : 0)));
        h.lightStatus = f[d + 1] & 0x03;
        h.flash = f[d + 2] & 0x07;
        h.speed = f[d + 3] & 0x07;
    }

    private static void setTurnsPauseDuration(Head h, byte[] f, int d) {
        h.turnsIndex = f[d] & 0x7F;
        h.pauseIndex = f[d + 1] & 0x1F;
        h.durationHours = f[d + 2] & 0x7F;
    }

    private void setSerial(byte[] f, int d) {
        long value = 0;
        for (int i = 0; i < 4; i++) {                    // byte i holds getOneByteFromUInt32(i, serial)
            int shift = 8 * Utils.getOneByteFromUInt32(i, 0x03020100L);
            value |= (long) (f[d + i] & 0xFF) << shift;
        }
        serial = value;
    }

    /** 0x90: new passcode encoded, random r, CRC8 of the two bytes seeded with r. */
    private void setCabinetPasscode(byte[] f, int d) {
        if (f[d + 3] != CRC8.calculateCRC2(new byte[] {f[d], f[d + 1]}, f[d + 2])) {
            return;
        }
        boolean trueIsHigh = Utils.getOneByteFromUInt16(true, 0x0100) == 1;   // d0 = (false, io), d1 = (true, io)
        int io = trueIsHigh ? (f[d + 1] & 0xFF) << 8 | (f[d] & 0xFF) : (f[d] & 0xFF) << 8 | (f[d + 1] & 0xFF);
        passcode = io == 0 ? 0 : PasswordUtils.decodePasscode(io) & PasswordUtils.C_bitMask2;
    }
}
