/*
 * Keeps shared static state for a 16-bit pseudo-random sequence: a wrapping index, a 20-slot ring
 * buffer of stored values, and a 21-entry window of indices around a center index. Values come
 * from java.util.Random seeded with a 16-bit sum folded from the string Utils.getAndroidUUID
 * returns, so the same device string and index reproduce the same numbers. generateUserCode packs
 * that sum and the current index into four bytes, reorders them by one of 16 patterns and appends
 * the pattern number. isAscendingOrderArray reads the window, so fillRandomNumberIndexArray has to
 * fill it first.
 */
package com.evdalio.wolf1834;

import android.util.Log;

import java.util.ArrayList;
import java.util.Random;

public class CustomPRBS  {

    /**
     * Marker for an unused PRBS history slot, one above the 16-bit maximum.
     */
    static long C_prbs_Dummy_Value = (long)Math.pow(2, 16);
    /**
     * 65535, the largest char value; index arithmetic wraps between it and 0.
     */
    static char C_Uint16_Max = (char) (C_prbs_Dummy_Value-1);
    /**
     * Size of the PRBS history array
     */
    static int C_prbsArray_Max = 20;
    /**
     * 21 slots: ten indices before a center index, the center itself, and ten after.
     */
    static int C_randomNumberIndexArray_Max = C_prbsArray_Max + 1;
    /**
     * Sixteen byte orders, rows 0..15, each a permutation of 0..3; generateUserCode picks the row
     * by its index, so an index outside 0..15 throws ArrayIndexOutOfBoundsException.
     */
    static int C_randomNumberPatternArray[][] = {
            {0, 1, 2, 3},
            {0, 1, 3, 2},
            {0, 2, 1, 3},
            {0, 2, 3, 1},
            {0, 3, 1, 2},
            {0, 3, 2, 1},
            {1, 0, 2, 3},
            {1, 0, 3, 2},
            {1, 2, 0, 3},
            {1, 2, 3, 0},
            {1, 3, 0, 2},
            {1, 3, 2, 0},
            {2, 0, 1, 3},
            {2, 0, 3, 1},
            {2, 1, 0, 3},
            {2, 1, 3, 0}
    };

    /**
     * The prbs count to start
     */
    static char randomNumberIndex = (char)(C_Uint16_Max - 10);
    /**
     * Next slot fillPrbsArray writes; cycles through 0..19.
     */
    static int prbsArrayIdx;
    static int randomNumberIndexArrayIdex;
    /**
     * Every slot starts at 65536, a value no char can hold, so searchPrbsArray never matches an
     * empty slot.
     */
    static long prbsArray[] = {
            C_prbs_Dummy_Value, C_prbs_Dummy_Value, C_prbs_Dummy_Value, C_prbs_Dummy_Value, C_prbs_Dummy_Value,
            C_prbs_Dummy_Value, C_prbs_Dummy_Value, C_prbs_Dummy_Value, C_prbs_Dummy_Value, C_prbs_Dummy_Value,
            C_prbs_Dummy_Value, C_prbs_Dummy_Value, C_prbs_Dummy_Value, C_prbs_Dummy_Value, C_prbs_Dummy_Value,
            C_prbs_Dummy_Value, C_prbs_Dummy_Value, C_prbs_Dummy_Value, C_prbs_Dummy_Value, C_prbs_Dummy_Value
    };

    static char[] randomNumberIndexArray = new char[C_randomNumberIndexArray_Max];

    /**
     * Receive the two halves isAscendingOrderArray copies out of randomNumberIndexArray.
     */
    static char[] randomNumberIndexArray_1 = new char[C_randomNumberIndexArray_Max];
    static char[] randomNumberIndexArray_2 = new char[C_randomNumberIndexArray_Max];

    /**
     * Scans from index 1, not 0, and returns the first position holding 0, or -1 if none; {0, 7,
     * 0, 3} gives 2.
     */
    public static int firstZeroIndexInArray( char value2[] ){
        int idx = -1;
        for( int i=1; i<value2.length; i++ ){
            if( value2[i] == 0 ){
                idx = i;
                break;
            }
        }

        return idx;
    }


    /**
     * Returns true only when every element after the first is greater than the first, so {5, 9, 7}
     * passes although it is unsorted. At the first element not greater, position i, it copies
     * positions 0..i of randomNumberIndexArray, not of value3, into randomNumberIndexArray_1 and
     * positions i..end into randomNumberIndexArray_2, so position i lands in both. A window
     * starting at 65530 stops at i = 6, where the value wraps to 0.
     */
    public static boolean isAscendingOrderArray(char[] value3) {

        boolean isPredict = true;

        // Every later element is compared with the first one
        char first = value3[0];
        for( int i=1; i<value3.length; i++ ){
            if( first < value3[i] ){
                continue;
            }
            else{
                isPredict = false;

                for( int j=0; j<=i; j++ ){
                    randomNumberIndexArray_1[j] = randomNumberIndexArray[j];
                }

                int k = 0;
                for( int j=i; j<value3.length; j++ ){
                    randomNumberIndexArray_2[k] = randomNumberIndexArray[j];
                    k++;
                }
                Log.d("DEBUG", "randomNumberIndexArray_1: "+randomNumberIndexArray_1.toString());
                Log.d("DEBUG", "randomNumberIndexArray_2: "+randomNumberIndexArray_2.toString());
                break;
            }

        }

        return isPredict;
    }

    /**
     * Builds the window centered on the argument, which shadows the static field of the same name:
     * positions 0..9 hold the ten values before it, 10 the value, 11..20 the ten after, wrapping
     * through 65535 and 0. A center of 65540 is impossible, but 65530 fills 65520..65529, then
     * 65530, then 65531..65535 and 0..4.
     */
    public static void fillRandomNumberIndexArray( char randomNumberIndex ){
        randomNumberIndexArrayIdex = 9;
        int tempIdx = randomNumberIndex;

        // Fill the ten previous indices, wrapping below zero
        for( int i=0; i<10; i++ ){
            if( tempIdx == 0 ){
                tempIdx = C_Uint16_Max;
            }
            else{
                tempIdx--;
            }
            randomNumberIndexArray[randomNumberIndexArrayIdex] = (char) tempIdx;
            randomNumberIndexArrayIdex--;
        }

        // Center is written separately, then the cursor continues from 11 for the upward run.
        randomNumberIndexArrayIdex = 10;
        randomNumberIndexArray[randomNumberIndexArrayIdex] = (char) randomNumberIndex;
        randomNumberIndexArrayIdex++;

        tempIdx = randomNumberIndex;

        // Fill the ten following indices, wrapping above C_Uint16_Max
        for( int i=0; i<10; i++ ){
            if( tempIdx == C_Uint16_Max ){
                tempIdx = 0;
            }
            else{
                tempIdx++;
            }
            randomNumberIndexArray[randomNumberIndexArrayIdex] = (char) tempIdx;
            randomNumberIndexArrayIdex++;
        }

        Log.d("DEBUG", "randomNumberIndexArray: "+randomNumberIndexArray);
    }


    public static void setRandomNumberIndex(char randomNumIdx) {
        randomNumberIndex = randomNumIdx;
    }

    public static char getRandomNumberIndex() {
        return randomNumberIndex;
    }

    /**
     * Increase randomNumberIndex value + 1 times
     */
    public static void addValueToRandomNumberIndex( char value ) {
        // Uses <=, so a value of 0 still advances once and 65535 advances 65536 times, a full
        // cycle that ends where it began.
        for( int i=0; i<=value ; i++ ) {
            incRandomNumberIndex();
        }
    }

    /**
     * Increase randomNumberIndex. If reach C_Uint16_Max, make it overflow to zero. Otherwise, add one.
     */
    public static void incRandomNumberIndex() {
        if (randomNumberIndex < C_Uint16_Max) {
            randomNumberIndex++;
        } else {
            randomNumberIndex = 0;
        }
    }

    /**
     * Ring buffer: after the 20th write the cursor returns to 0, so the 21st value overwrites the
     * first and only the latest 20 remain.
     */
    public static void fillPrbsArray(char data) {
        prbsArray[prbsArrayIdx] = data;

        if( prbsArrayIdx < C_prbsArray_Max-1 ){
            prbsArrayIdx++;
        }
        else{
            prbsArrayIdx = 0;
        }
    }

    /**
     * Restores the starting state: cursor 0 and every slot back to the 65536 marker.
     */
    public static void erasePrbsSetting() {
        prbsArrayIdx = 0;
        for( int i=0; i<C_prbsArray_Max; i++ ) {
            prbsArray[i] = C_prbs_Dummy_Value;
        }
    }

    /**
     * Linear search of all 20 slots; the char widens to long for the comparison, and marker slots
     * never match.
     */
    public static boolean searchPrbsArray(char value) {
        boolean result = false;
        for( int i=0; i<C_prbsArray_Max; i++ ) {
            if( prbsArray[i] == value ){
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Orders four bytes, the device sum's high and low bytes then the current index's high and low
     * bytes, by pattern row index, and appends index as a fifth. Row 6, {1, 0, 2, 3}, puts the
     * sum's low byte first. Each byte contributes characters 2 and 3 of its Utils.charToHexString
     * result, concatenated in order.
     */
    public static String generateUserCode( int index ) {

        char[] tempArray = new char[4];
        char[] tempArray2 = new char[5];
        char uuid = CustomPRBS.generateSimplifiedDeviceUUID();
        char randomNumIdx = CustomPRBS.getRandomNumberIndex();
        Log.d("DEBUG", "uuid: "+Utils.charToHexString(uuid));
        Log.d("DEBUG", "randomNumIdx: "+Utils.charToHexString(randomNumIdx));
        tempArray[0] = (char) (( uuid >> 8 ) & 0xFF);
        tempArray[1] = (char) (uuid & 0xFF);
        tempArray[2] = (char) ((randomNumIdx >> 8) & 0xFF);
        tempArray[3] = (char) (randomNumIdx & 0xFF);
        Log.d("DEBUG", "tempArray[0]: "+tempArray[0]);
        Log.d("DEBUG", "tempArray[1]: "+tempArray[1]);
        Log.d("DEBUG", "tempArray[2]: "+tempArray[2]);
        Log.d("DEBUG", "tempArray[3]: "+tempArray[3]);
        tempArray2[0] = tempArray[CustomPRBS.C_randomNumberPatternArray[index][0]];
        tempArray2[1] = tempArray[CustomPRBS.C_randomNumberPatternArray[index][1]];
        tempArray2[2] = tempArray[CustomPRBS.C_randomNumberPatternArray[index][2]];
        tempArray2[3] = tempArray[CustomPRBS.C_randomNumberPatternArray[index][3]];
        tempArray2[4] = (char)index;
        Log.d("DEBUG", "tempArray2[0]: "+tempArray2[0]);
        Log.d("DEBUG", "tempArray2[1]: "+tempArray2[1]);
        Log.d("DEBUG", "tempArray2[2]: "+tempArray2[2]);
        Log.d("DEBUG", "tempArray2[3]: "+tempArray2[3]);
        char tmp0 = tempArray2[0];
        char tmp1 = tempArray2[1];
        char tmp2 = tempArray2[2];
        char tmp3 = tempArray2[3];
        char tmp4 = tempArray2[4];
        String userCode = Utils.charToHexString(tempArray2[0]).substring(2, 4);
        userCode += Utils.charToHexString(tempArray2[1]).substring(2, 4);
        userCode += Utils.charToHexString(tempArray2[2]).substring(2, 4);
        userCode += Utils.charToHexString(tempArray2[3]).substring(2, 4);
        userCode += Utils.charToHexString(tempArray2[4]).substring(2, 4);

        Log.d("DEBUG", "result: "+userCode);

        return userCode;
    }

    /**
     * Folds the device string into 16 bits: its first 16 characters are read as four 4-digit hex
     * words, so "0001000200030004" gives 1, 2, 3 and 4, and the words are summed, here to 10. A
     * string shorter than 16 characters makes substring throw.
     */
    public static char generateSimplifiedDeviceUUID() {
        String deviceUuidString = Utils.getAndroidUUID();
        Log.d("DEBUG", "deviceUuidString: "+deviceUuidString);
        char charArray[] = new char[4];
        int[] shift = {12, 8, 4, 0};
        for( int i=0; i<4; i++ ){
            String subs = deviceUuidString.substring(4*i, 4*i+4);
            for( int j=0; j< subs.length() ; j++ ) {
                int value = Character.digit(subs.charAt(j), 16);
                Log.d("DEBUG", ""+ value );
                // Each digit lands in its own nibble, shift 12 for the first and 0 for the last;
                // Character.digit returns -1 for a non-hex character, which sets that nibble and
                // every bit above it.
                charArray[i] |= value<<shift[j];

                if( j == subs.length() - 1 ){
                    Log.d("DEBUG", "charArray["+i+"]: "+charArray[i]);
                }
            }
        }

        /**
         * Simplify UUID algorithm
         */
        char uuid;
        // The char casts keep the sum modulo 65536: 0xFFFF + 0x0002 becomes 0x0001.
        uuid = (char) (charArray[0] + charArray[1]);
        Log.d("DEBUG", ""+(int)uuid);
        uuid = (char) (uuid + charArray[2]);
        Log.d("DEBUG", ""+(int)uuid);
        uuid = (char) (uuid + charArray[3]);
        Log.d("DEBUG", ""+(int)uuid);
        return uuid;
    }

    /**
     * Only prbsIdx[0] is read; the other elements only set the output length. Result[0] is draw
     * number prbsIdx[0] + 1 from Random seeded with the device sum, and result[k] the draw k after
     * it, so {3, x, y} returns draws 4, 5 and 6. An empty array throws at prbsIdx[0].
     */
    public static char[] generateNextPRBS_2(char[] prbsIdx){

        ArrayList<Character> tempArrayList = new ArrayList<Character>();

        double limit = Math.pow(2, 16);
        long seed = CustomPRBS.generateSimplifiedDeviceUUID();
        Log.d("DEBUG", "maxLimit: "+C_Uint16_Max);
        char temp = 0;
        char randomNumIndex = prbsIdx[0];
        Log.d("DEBUG", "randomNumIndex: "+randomNumIndex);
        Log.d("DEBUG", "randomNumIndex 0: "+ Utils.charToHexString(randomNumIndex));
        Random random = new Random(seed);
        for( int i=0; i<=randomNumIndex; i++ ){
            // nextInt(65535) yields 0..65534, so 65535 never appears; the loop makes prbsIdx[0] +
            // 1 draws and keeps only the last.
            temp = (char) random.nextInt(C_Uint16_Max);
        }
        tempArrayList.add(temp);
        if( prbsIdx.length > 1 ){
            for( int idx=1; idx<prbsIdx.length; idx++ ){
                char nextRand = (char) random.nextInt(C_Uint16_Max);
                tempArrayList.add(nextRand);
            }
        }

        char[] resultArray = new char[tempArrayList.size()];
        for( int i=0; i<resultArray.length; i++ ){
            resultArray[i] = tempArrayList.get(i);
        }

        Log.d("DEBUG", "generateNextPRBS_2 result: "+resultArray.toString());

        return resultArray;
    }

}
