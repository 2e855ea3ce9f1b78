/*
 * Maps a winder type number to an R.drawable icon constant, shifting the number down by one before
 * matching, and holds per-head-count row offset tables. Several type values share an icon, and any
 * value with no match falls back to R.drawable.default_winder.
 */
package com.evdalio.wolf1834;

public class WinderIcon {
    /**
     * Nine-entry offset tables, one per head count in the name; every entry is zero except in the
     * 24-head table, which holds -1 at indices 4 to 6, and the 32-head table, which holds -1 at
     * indices 5 to 8.
     */
    static final int C_2HeadWinder_ButtonRowIdx_To_DataRowIdx_Offset_Array[]    = {0,0,0,0,0,0,0,0,0};
    static final int C_3HeadWinder_ButtonRowIdx_To_DataRowIdx_Offset_Array[]    = {0,0,0,0,0,0,0,0,0};
    static final int C_4HeadWinder_ButtonRowIdx_To_DataRowIdx_Offset_Array[]    = {0,0,0,0,0,0,0,0,0};
    static final int C_6HeadWinder_ButtonRowIdx_To_DataRowIdx_Offset_Array[]    = {0,0,0,0,0,0,0,0,0};
    static final int C_8HeadWinder_ButtonRowIdx_To_DataRowIdx_Offset_Array[]    = {0,0,0,0,0,0,0,0,0};
    static final int C_9HeadWinder_ButtonRowIdx_To_DataRowIdx_Offset_Array[]    = {0,0,0,0,0,0,0,0,0};
    static final int C_12HeadWinder_ButtonRowIdx_To_DataRowIdx_Offset_Array[]   = {0,0,0,0,0,0,0,0,0};
    static final int C_16HeadWinder_ButtonRowIdx_To_DataRowIdx_Offset_Array[]   = {0,0,0,0,0,0,0,0,0};
    static final int C_24HeadWinder_ButtonRowIdx_To_DataRowIdx_Offset_Array[]   = {0,0,0,0,-1,-1,-1,0,0};
    static final int C_32HeadWinder_ButtonRowIdx_To_DataRowIdx_Offset_Array[]   = {0,0,0,0,0,-1,-1,-1,-1};

    public static int getWinderIcon(int type) {
        int icon = 0;
        // Prints the type as received, before the shift below.
        System.out.println("type: "+type);
        // Only positive values are decremented, so 0 and negatives reach the switch unchanged and
        // fall to the default; for example 3 becomes 2 and yields icon_24, and 127 becomes 126 and
        // yields icon_1.
        if (type > 0)
            type --;

        switch(type) {
            case 1:
            case 6:
            {
                icon = R.drawable.icon_12;
                break;
            }
            case 126:
            {
                icon = R.drawable.icon_1;
                break;
            }
            case 2:
            {
                icon = R.drawable.icon_24;
                break;
            }
            case 3:
            {
                icon = R.drawable.icon_32;
                break;
            }
            case 9:
            {
                icon = R.drawable.icon_3;
                break;
            }
            case 4:
            case 8:
            {
                icon = R.drawable.icon_2;
                break;
            }
            case 11:
            {
                icon = R.drawable.icon_6;
                break;
            }
            case 10:
            {
                icon = R.drawable.icon_4;
                break;
            }
            case 5:
            case 12:
            {
                icon = R.drawable.icon_8;
                break;
            }
            case 7:
            {
                icon = R.drawable.icon_16;
                break;
            }
            case 13:
            {
                icon = R.drawable.icon_9;
                break;

            }
            default: {
                icon = R.drawable.default_winder;
                break;
            }
        }
        return icon;

    }

}
