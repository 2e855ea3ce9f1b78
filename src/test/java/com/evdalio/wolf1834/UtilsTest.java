/*
 * Robolectric tests of Utils: saving and loading user settings, winder programs, the lockout
 * records and the one-time passcode index through the application context, then the byte helpers
 * used to build and read winder frames, the additive checksum, hex text and the trimming of winder
 * and program names. Robolectric starts each test from a fresh application, so every persistence
 * test first checks what an empty store gives.
 */
package com.evdalio.wolf1834;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class UtilsTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    //--------------------------------------------------------------------------------------------------
    // persistence
    //--------------------------------------------------------------------------------------------------
    @Test
    public void userSettingsRoundTripAndSaveReplacesList() {
        // With nothing saved the result is an empty list, not null.
        assertTrue(Utils.loadUserSettings(context).isEmpty());

        ArrayList<UserSetting> settings = new ArrayList<>();
        settings.add(new UserSetting("AA:BB:CC:DD:EE:01", UserSetting.C_registration_Done, 1234, "Pet?", "Rex",
                5678, UserSetting.C_loginState_Success, "12345678", "owner@mail.example"));
        // The second entry holds empty strings, zeros and a null email, so the round trip also
        // covers absent values.
        settings.add(new UserSetting("AA:BB:CC:DD:EE:02", UserSetting.C_registration_Never, 0, "", "",
                0, UserSetting.C_loginState_Unknown, "", null));
        Utils.saveUserSettings(context, settings);

        ArrayList<UserSetting> loaded = Utils.loadUserSettings(context);
        assertEquals(2, loaded.size());
        assertEquals("AA:BB:CC:DD:EE:01", loaded.get(0).deviceUUID);
        assertEquals(5678, loaded.get(0).passcode);
        assertEquals("owner@mail.example", loaded.get(0).email);
        assertEquals("AA:BB:CC:DD:EE:02", loaded.get(1).deviceUUID);
        // A null email comes back as null, not as an empty string.
        assertNull(loaded.get(1).email);

        // a later save replaces the stored list
        settings.remove(0);
        Utils.saveUserSettings(context, settings);
        // After remove(0) only the second entry is left, and a size of 1 rather than 2 shows
        // nothing from the earlier save survives.
        assertEquals(1, Utils.loadUserSettings(context).size());
    }

    @Test
    public void winderProgramsRoundTrip() {
        ArrayList<WinderProgram> nothing = Utils.loadWinderPrograms(context);
        // An empty store may give either null or an empty list; both are accepted.
        assertTrue(nothing == null || nothing.isEmpty());

        ArrayList<WinderProgram> programs = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // Ten programs with TPD values 100 to 1000 in steps of 100, all held as strings.
            programs.add(new WinderProgram("Watch" + i, "" + (i + 1) * 100, "Bidirection", "0"));
        }
        // One entry differs in every field, so a swap of fields or positions fails the per-index
        // checks below.
        programs.set(3, new WinderProgram("Morning", "650", "Clockwise", "2"));
        Utils.saveWinderPrograms(context, programs);

        ArrayList<WinderProgram> loaded = Utils.loadWinderPrograms(context);
        assertEquals(10, loaded.size());
        for (int i = 0; i < 10; i++) {
            assertEquals(programs.get(i).rotationProgramName, loaded.get(i).rotationProgramName);
            assertEquals(programs.get(i).tpd, loaded.get(i).tpd);
            assertEquals(programs.get(i).direction, loaded.get(i).direction);
            assertEquals(programs.get(i).delay, loaded.get(i).delay);
        }
    }

    @Test
    public void lockoutRecordsRoundTrip() {
        // Both lockout records are null until first saved, unlike the user settings, which load as
        // an empty list.
        assertNull(Utils.loadIncorrectLogin(context));
        assertNull(Utils.loadRestrictedTime(context));

        // The base plus the maximum restriction is far above Integer.MAX_VALUE, so the value only
        // survives if it is stored as a long.
        long deadline = 1700000000000L + RestrictedTime.C_restrictedTimeMax;
        Utils.saveIncorrectLogin(context, 3);
        Utils.saveRestrictedTime(context, deadline);

        assertEquals(3, Utils.loadIncorrectLogin(context).getIncorrectLoginCount());
        assertEquals(deadline, Utils.loadRestrictedTime(context).getRestrictedTime());
    }

    @Test
    public void oneTimePasscodeIndexIsRestoredIntoCustomPRBS() {
        assertNull(Utils.loadOneTimePasscodeSettingHelper(context));

        // 0xFFF0 is above 0x7FFF, so a value read back as signed 16 bits would fail the comparison
        // with the int 0xFFF0.
        Utils.saveOneTimePasscodeSetting((char) 0xFFF0, context);
        // CustomPRBS is reset to 0 after the save; reading 0xFFF0 from it after the load shows
        // that the load helper writes the index back into CustomPRBS as well as returning it.
        CustomPRBS.setRandomNumberIndex((char) 0);

        assertEquals(0xFFF0, Utils.loadOneTimePasscodeSettingHelper(context).getOneTimePasscodeIndex());
        assertEquals(0xFFF0, CustomPRBS.getRandomNumberIndex());
    }

    //--------------------------------------------------------------------------------------------------
    // frames
    //--------------------------------------------------------------------------------------------------
    @Test
    public void txFrameBytes() {
        // passcode word in bytes 0 and 1, low byte first
        assertEquals((byte) 0x23, Utils.getOneByteFromUInt16(false, 0xC123));
        // true selects the high byte and false the low one: 0xC123 gives 0xC1 and 0x23.
        assertEquals((byte) 0xC1, Utils.getOneByteFromUInt16(true, 0xC123));

        // serial number above Integer.MAX_VALUE, least significant byte first
        long serial = 0x89ABCDEFL;
        assertArrayEquals(new byte[] {(byte) 0xEF, (byte) 0xCD, (byte) 0xAB, (byte) 0x89},
                new byte[] {Utils.getOneByteFromUInt32(0, serial), Utils.getOneByteFromUInt32(1, serial),
                        Utils.getOneByteFromUInt32(2, serial), Utils.getOneByteFromUInt32(3, serial)});

        // TPD 1000 = 0x03E8: [0] low, [1] high
        byte[] tpd = Utils.convertIntToUInt8(1000);
        assertEquals((byte) 0xE8, tpd[0]);
        assertEquals((byte) 0x03, tpd[1]);
    }

    @Test
    public void rxFrameBytes() {
        // passcode nibbles
        assertEquals(0xA, Utils.getNibble((byte) 0xA5, true));
        // true gives the high nibble (0xA of 0xA5), false the low one (0x5).
        assertEquals(0x5, Utils.getNibble((byte) 0xA5, false));

        // grid row 0x85: columns 0, 2 and 7
        assertArrayEquals(new byte[] {1, 0, 1, 0, 0, 0, 0, 1}, Utils.byteToArray((byte) 0x85));

        // additive checksum of bytes 0-18: 0 + 20 + ... + 360 = 3420, 3420 mod 256 = 92
        byte[] frame = new byte[19];
        // Values from 260 up wrap when cast (260 becomes 4, 360 becomes 104), and 128 to 255 are
        // negative as Java bytes; because the sum is taken mod 256, the expected 92 holds either
        // way.
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (byte) (i * 20);
        }
        assertEquals((byte) 92, Utils.calculateChecksum(frame));
    }

    @Test
    public void hexText() {
        // serial bytes: unsigned, a single digit is left for the caller to pad
        assertEquals("5", Utils.byte2HexString(new byte[] {0x05}));
        // 0xAB is negative as a Java byte; the result "AB" shows it is converted as unsigned
        // rather than sign-extended to "FFFFFFAB".
        assertEquals("AB", Utils.byte2HexString(new byte[] {(byte) 0xAB}));

        // four digits; the customer-service code takes digits 2-3, the low byte
        assertEquals("00AB", Utils.charToHexString((char) 0xAB));
    }

    @Test
    public void plainNames() {
        // 12 name bytes padded with 0x0D / 0x01, then picture code and CRC
        byte[] padded = {'D', 'e', 'n', 0x0D, 1, 1, 1, 1, 1, 1, 1, 1, '3', 0x45};
        // The name stops at the 0x0D padding, so the fill bytes, picture code and CRC after it are
        // dropped.
        assertEquals("Den", Utils.getPlainWinderName(padded));
        // With no padding the last two bytes (picture code '2' and CRC 'E' here) are still cut
        // off: 14 bytes give a 12-character name.
        assertEquals("Master Bed 1", Utils.getPlainWinderName("Master Bed 12E".getBytes()));
        // A 4-byte input comes back whole, so the two trailing bytes are not removed from short
        // input.
        assertEquals("Wolf", Utils.getPlainWinderName("Wolf".getBytes()));

        // 7-byte program name from the status frame
        assertEquals("Watch0", Utils.getPlainProgramName("Watch0\0"));
        // A name that fills all 7 bytes has no NUL and comes back whole; a shorter one ends at its
        // NUL.
        assertEquals("Morning", Utils.getPlainProgramName("Morning"));
    }
}
