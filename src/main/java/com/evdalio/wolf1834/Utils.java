/*
 * Static helpers shared across the app's screens: byte and hex packing for winder frames,
 * full-screen and HTML display, intents that open mail, dialer or a web page, Java-serialized
 * settings files in private storage, text taken from raw name fields, and handling of the
 * background image. Every persistence pair goes through writeObject and readObject on a fixed file
 * name. A save followed by a load with the same name returns the object, and a load before any
 * save yields null or an empty list. The image helpers all work on one file in the private
 * imageDir directory: the save methods overwrite it and deleteImageFromStorage removes it.
 * androidUUID is the only mutable state and stays null until setAndroidUUID runs.
 */
package com.evdalio.wolf1834;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.util.Patterns;
import android.view.View;
import android.view.Window;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;

/**
 * Every member is static, so the class is never instantiated to be used; androidUUID is its only
 * field.
 */
public class Utils {

    /**
     * Settings.Secure.ANDROID_ID, set once the scan page opens
     */
    private static String androidUUID;

    //--------------------------------------------------------------------------------------------------
    // bytes and frames
    //--------------------------------------------------------------------------------------------------
    public static byte getOneByteFromUInt16(boolean isHighByte, int value) {
        // Shifting right by 8 moves the high byte into the low position, and the cast keeps only 8
        // bits, so bits above 15 never reach the result; e.g. 0x1234 gives 0x12 for the high byte
        // and 0x34 otherwise.
        return (byte) (isHighByte ? value >> 8 : value);
    }

    /**
     * byteIndex 0 is the least significant byte
     */
    public static byte getOneByteFromUInt32(int byteIndex, long value) {
        // Index 2 of 0x12345678 shifts by 16 and keeps 0x34, and index 3 gives 0x12; the shift
        // runs on a long, so indexes 4 to 7 still return the upper bytes of the long.
        return (byte) (value >> (8 * byteIndex));
    }

    /**
     * [0] low byte, [1] high byte
     */
    public static byte[] convertIntToUInt8(int value) {
        // For example, 0x0102 gives {0x02, 0x01}, the same pair as getOneByteFromUInt16(false, v)
        // and getOneByteFromUInt16(true, v); anything above 16 bits is dropped.
        return new byte[] {(byte) value, (byte) (value >> 8)};
    }

    public static int getNibble(byte b, boolean highNibble) {
        // The mask after the shift removes the sign bits that >> copies in from a negative byte:
        // 0xA5 gives 0x0A as the high nibble (not -6) and 0x05 as the low one.
        return highNibble ? (b >> 4) & 0x0F : b & 0x0F;
    }

    /**
     * Bit j (least significant first) goes to entry j as 0 or 1
     */
    public static byte[] byteToArray(byte b) {
        byte[] bits = new byte[8];
        for (int j = 0; j < 8; j++) {
            // For example, 0x05 gives {1, 0, 1, 0, 0, 0, 0, 0}; for a negative byte, bit 7 still
            // reads 1 because & 1 keeps only the lowest bit after the sign-extending shift.
            bits[j] = (byte) ((b >> j) & 1);
        }
        return bits;
    }

    /**
     * Additive checksum: sum of all bytes, truncated to one byte
     */
    public static byte calculateChecksum(byte[] data) {
        int sum = 0;
        for (byte b : data) {
            // Bytes add as signed values, which leaves the same low 8 bits as adding them
            // unsigned: {0xFF, 0x02} sums to -1 + 2 = 1, and 255 + 2 = 257 also ends in 0x01.
            sum += b;
        }
        return (byte) sum;
    }

    /**
     * Unsigned hex without leading zeros, e.g. {0x05} gives "5"
     */
    public static String byte2HexString(byte[] bytes) {
        // Signum 1 makes the bytes read as one unsigned big-endian number, so {0x00, 0x0A} gives
        // "A" and {0xFF} gives "FF" rather than a negative value.
        return new BigInteger(1, bytes).toString(16).toUpperCase();
    }

    public static String byteArrayToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02X prints a negative Byte in its unsigned form, so {0x0A, (byte) 0xFF} becomes "0A
            // FF"; trim drops the space left after the last byte.
            sb.append(String.format("%02X ", b));
        }
        return sb.toString().trim();
    }

    /**
     * Four hex digits, e.g. 0x00AB gives "00AB"
     */
    public static String charToHexString(char c) {
        // A char is 16 bits, so every input fits and the result always has exactly four digits.
        return String.format("%04X", (int) c);
    }

    //--------------------------------------------------------------------------------------------------
    // screen and UI
    //--------------------------------------------------------------------------------------------------
    public static int getScreenWidth() {
        // Resources.getSystem() reports the whole display in pixels, independent of any activity's
        // window.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Immersive full screen: status and navigation bars hidden until swiped in
     */
    @SuppressWarnings("deprecation")
    public static void setSystemUiVisibility(Window window) {
        // The LAYOUT flags let content sit under the bars' area, so the layout does not jump when
        // a swipe shows them; IMMERSIVE_STICKY makes bars that were swiped in hide again on their
        // own.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // The two-argument overload exists from API 24 on; FROM_HTML_MODE_LEGACY keeps the block
        // spacing of the old one-argument call, so both branches render alike.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    //--------------------------------------------------------------------------------------------------
    // contact; the context is the application's, so each intent starts a new task
    //--------------------------------------------------------------------------------------------------
    public static void sendEmailHelper(Context context) {
        // Only the recipient goes into the mailto URI and no subject or body extra is set;
        // ACTION_SENDTO with a mailto URI narrows the handlers to mail apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Message.C_Wolf_Email));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void makePhoneCallHelper(Context context) {
        // ACTION_DIAL only puts the number into the dialer, so no CALL_PHONE permission is
        // involved and the user still places the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Message.C_Wolf_Phone_For_Dial));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openCustomerServiceWebPageHelper(Context context) {
        // The URL goes as is to whichever app handles ACTION_VIEW for it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Message.C_Wolf_Contact_URL));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    //--------------------------------------------------------------------------------------------------
    // persistence, Java serialization into the app's private files
    //--------------------------------------------------------------------------------------------------
    /**
     * One list for all winders, each entry keyed by its deviceUUID
     */
    public static void saveUserSettings(Context context, ArrayList<UserSetting> userSettings) {
        // The whole list replaces the previous file on each save, so callers must pass every
        // winder's entry, not just the changed one.
        writeObject(context, "userSettings", userSettings);
    }

    /**
     * Never null: an empty list when nothing is stored
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<UserSetting> loadUserSettings(Context context) {
        // The unchecked cast holds as long as only saveUserSettings writes this file name.
        ArrayList<UserSetting> userSettings = (ArrayList<UserSetting>) readObject(context, "userSettings");
        return userSettings == null ? new ArrayList<UserSetting>() : userSettings;
    }

    /**
     * WinderProgram is not Serializable, so its four strings are stored per program
     */
    public static void saveWinderPrograms(Context context, ArrayList<WinderProgram> winderPrograms) {
        ArrayList<String[]> fields = new ArrayList<>();
        for (WinderProgram p : winderPrograms) {
            // The order of these four fields must match the order loadWinderPrograms hands them to
            // the WinderProgram constructor: name, tpd, direction, delay.
            fields.add(new String[] {p.rotationProgramName, p.tpd, p.direction, p.delay});
        }
        writeObject(context, "winderPrograms", fields);
    }

    /**
     * null when nothing is stored; the direction comes back interned, as cmd_WinderSetProgram
     * matches it with == against Message.C_directionModeStringArray
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<WinderProgram> loadWinderPrograms(Context context) {
        ArrayList<String[]> fields = (ArrayList<String[]>) readObject(context, "winderPrograms");
        if (fields == null) {
            return null;
        }
        ArrayList<WinderProgram> winderPrograms = new ArrayList<>();
        for (String[] f : fields) {
            // Indexes mirror the array built in saveWinderPrograms; a stored empty list comes back
            // as an empty list, not null.
            winderPrograms.add(new WinderProgram(f[0], f[1], f[2].intern(), f[3]));
        }
        return winderPrograms;
    }

    public static void saveIncorrectLogin(Context context, int incorrectLoginCount) {
        // Each save replaces the file with a single object that holds only the count.
        writeObject(context, "incorrectLogin", new IncorrectLogin(incorrectLoginCount));
    }

    /**
     * null until first saved
     */
    public static IncorrectLogin loadIncorrectLogin(Context context) {
        return (IncorrectLogin) readObject(context, "incorrectLogin");
    }

    /**
     * restrictedTime is an absolute currentTimeMillis deadline, or 0
     */
    public static void saveRestrictedTime(Context context, long restrictedTime) {
        writeObject(context, "restrictedTime", new RestrictedTime(restrictedTime));
    }

    /**
     * null until first saved
     */
    public static RestrictedTime loadRestrictedTime(Context context) {
        return (RestrictedTime) readObject(context, "restrictedTime");
    }

    public static void saveOneTimePasscodeSetting(char oneTimePasscodeIndex, Context context) {
        writeObject(context, "oneTimePasscodeSetting", new OneTimePasscodeSetting(oneTimePasscodeIndex));
    }

    /**
     * Restores the saved index into CustomPRBS; null (CustomPRBS untouched) until first saved
     */
    public static OneTimePasscodeSetting loadOneTimePasscodeSettingHelper(Context context) {
        OneTimePasscodeSetting setting = (OneTimePasscodeSetting) readObject(context, "oneTimePasscodeSetting");
        if (setting != null) {
            // The index is set on every successful load, and only then; a missing or unreadable
            // file leaves CustomPRBS as it was.
            CustomPRBS.setRandomNumberIndex(setting.getOneTimePasscodeIndex());
        }
        return setting;
    }

    private static void writeObject(Context context, String fileName, Object object) {
        // MODE_PRIVATE truncates the old file first, so a write that fails partway leaves a file
        // that readObject cannot parse, and the next load returns null; the failure is only
        // printed, never reported to the caller.
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE))) {
            out.writeObject(object);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * null when the file is missing or unreadable
     */
    private static Object readObject(Context context, String fileName) {
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName))) {
            // The ObjectInputStream constructor already reads the stream header, so a missing file
            // (FileNotFoundException) and an empty or cut-off file both end in the catch.
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    //--------------------------------------------------------------------------------------------------
    // identity, validation, names
    //--------------------------------------------------------------------------------------------------
    public static void setAndroidUUID(String androidId) {
        // The field is static, so the value lasts as long as the process and is null in a new
        // process until this runs again.
        androidUUID = androidId;
    }

    public static String getAndroidUUID() {
        return androidUUID;
    }

    /**
     * false for null and ""
     */
    public static boolean validateBasicEmailAddress(String email) {
        // matches() needs the whole string to fit the pattern, so leading or trailing spaces make
        // the result false.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The name is at most 12 bytes, padded with 0x0D or 0x01 and followed by the picture code and
     * CRC; it ends at the first control byte
     */
    public static String getPlainWinderName(byte[] rawName) {
        int length = 0;
        // Masking with 0xFF keeps bytes from 0x80 up as printable, so only bytes below 0x20 end
        // the name; e.g. {'D', 'e', 'n', 0x0D, ...} gives "Den", and twelve printable bytes give
        // all twelve even when more follow.
        while (length < rawName.length && length < 12 && (rawName[length] & 0xFF) >= 0x20) {
            length++;
        }
        // The kept bytes are decoded with the platform's default charset.
        return new String(rawName, 0, length);
    }

    /**
     * The 7-byte program name ends at the first NUL or other control char
     */
    public static String getPlainProgramName(String rawProgramName) {
        int length = 0;
        // Unlike getPlainWinderName, no length cap applies: a string with no char below 0x20 is
        // kept whole, and "Day" followed by NULs gives "Day".
        while (length < rawProgramName.length() && rawProgramName.charAt(length) >= 0x20) {
            length++;
        }
        return rawProgramName.substring(0, length);
    }

    /**
     * Column 1 is "A"; 0 (not linked) gives ""
     */
    public static String getColumnName(int column) {
        // Counting up from 'A': 1 gives "A" and 3 gives "C".
        return column == 0 ? "" : String.valueOf((char) ('A' + column - 1));
    }

    //--------------------------------------------------------------------------------------------------
    // images; the background is imageDir/profile.jpeg
    //--------------------------------------------------------------------------------------------------
    public static String getRealPathFromUri(Context context, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // try-with-resources closes the cursor; the path is read from the provider's DATA column,
        // and moveToFirst puts the cursor on the first row the query returns.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        }
    }

    /**
     * Rotation in degrees from the EXIF orientation; 0 when there is none or it cannot be read
     */
    public static int getCameraPhotoOrientation(String imagePath) {
        try {
            // With ORIENTATION_NORMAL as the default, a file without the tag returns 0; mirrored
            // and transposed orientations also return 0, since only the three pure rotations have
            // cases.
            switch (new ExifInterface(imagePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            // A file that cannot be opened or parsed is logged and treated as unrotated.
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Writes what the view shows, its current matrix applied, as imageDir/profile.jpeg and
     * returns the directory
     */
    public static String saveToInternalStorage(Context context, PhotoView photoView) {
        // The bitmap has the view's on-screen size, so the saved JPEG is exactly as wide and tall
        // as the view whatever the source image is; the view must already be laid out, since
        // createBitmap rejects a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(photoView.getWidth(), photoView.getHeight(), Bitmap.Config.ARGB_8888);
        // draw renders the view with its display matrix, so zoom and pan are baked into the saved
        // pixels.
        photoView.draw(new Canvas(bitmap));
        File directory = context.getDir("imageDir", Context.MODE_PRIVATE);
        try (FileOutputStream out = new FileOutputStream(new File(directory, Message.C_Background_Image_File_Name))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path is returned even when the write failed, because the exception is only printed.
        return directory.getAbsolutePath();
    }

    /**
     * Box blur, one horizontal and one vertical pass of width 2 * radius + 1 (edges repeated).
     * Plain Java, so context is not needed.
     */
    public static Bitmap blur(Bitmap image, float radius, Context context) {
        int w = image.getWidth();
        int h = image.getHeight();
        // The radius is rounded, so 2.4 gives r = 2 and a window of n = 5 pixels; radius 0 gives n
        // = 1, which copies the image unchanged.
        int r = Math.round(radius);
        int n = 2 * r + 1;
        int[] src = new int[w * h];
        int[] dst = new int[w * h];
        image.getPixels(src, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            // Pass 0 walks rows (h lines of w pixels, neighbours 1 apart); pass 1 walks columns (w
            // lines of h pixels, neighbours w apart in the flat array).
            int lines = pass == 0 ? h : w;
            int len = pass == 0 ? w : h;
            int step = pass == 0 ? 1 : w;
            for (int line = 0; line < lines; line++) {
                int start = pass == 0 ? line * w : line;
                // running sums of A, R, G, B over the window
                int[] sum = new int[4];
                // The first window is centred on pixel 0, and positions left of the edge clamp to
                // index 0, so the edge pixel is counted r + 1 times.
                for (int k = -r; k <= r; k++) {
                    int p = src[start + Math.min(Math.max(k, 0), len - 1) * step];
                    for (int c = 0; c < 4; c++) {
                        sum[c] += (p >>> (24 - 8 * c)) & 0xFF;
                    }
                }
                for (int i = 0; i < len; i++) {
                    // Each channel is averaged by integer division and packed back into its byte.
                    // For one channel with r = 1, n = 3 and line [0, 30, 60]: the first sum is 0 +
                    // 0 + 30 = 30, giving 10; the slide adds 60 and drops 0, so the sum is 90,
                    // giving 30; it then adds the clamped 60 and drops 0 again, so the sum is 150,
                    // giving 50. The line becomes [10, 30, 50].
                    dst[start + i * step] = (sum[0] / n) << 24 | (sum[1] / n) << 16 | (sum[2] / n) << 8 | sum[3] / n;
                    // Each slide adds the pixel entering at i + r + 1 and removes the one leaving
                    // at i - r, both clamped, so every output pixel costs the same work whatever r
                    // is.
                    int in = src[start + Math.min(i + r + 1, len - 1) * step];
                    int out = src[start + Math.max(i - r, 0) * step];
                    for (int c = 0; c < 4; c++) {
                        sum[c] += ((in >>> (24 - 8 * c)) & 0xFF) - ((out >>> (24 - 8 * c)) & 0xFF);
                    }
                }
            }
            // The swap makes the first pass's output the second pass's input, and after both
            // passes src holds the result; getPixels copied the pixels out, so image itself is
            // left unchanged.
            int[] tmp = src;
            src = dst;
            dst = tmp;
        }
        return Bitmap.createBitmap(src, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Mutable ARGB_8888 copy with a half-transparent black layer drawn over it
     */
    public static Bitmap darkenBitMap(Bitmap bitmap) {
        Bitmap darkened = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // drawColor blends source-over, so each colour channel is scaled by about (255 - 128) /
        // 255: white 255 becomes about 127, and fully transparent pixels become half-opaque black.
        new Canvas(darkened).drawColor(Color.argb(0x80, 0, 0, 0));
        return darkened;
    }

    /**
     * Replaces imageDir/profile.jpeg, the only file the pages read, with the given bitmap
     */
    public static void saveBitmapToInternalStorage(Context context, Bitmap bitmap) {
        File file = new File(context.getDir("imageDir", Context.MODE_PRIVATE), Message.C_Background_Image_File_Name);
        // FileOutputStream truncates the old file, and quality 100 keeps JPEG loss at its lowest;
        // a failed write is only printed and may leave a partial file.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The pages then fall back to the bundled background
     */
    public static void deleteImageFromStorage(Context context) {
        // delete returns false without an error when no file exists, so this can run whether or
        // not a background was ever set.
        new File(context.getDir("imageDir", Context.MODE_PRIVATE), Message.C_Background_Image_File_Name).delete();
    }
}
