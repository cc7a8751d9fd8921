/*
 * Playback helpers that convert between millisecond counts, "hh:mm:ss" strings and seconds, map
 * media-info types to integer codes, and copy a bundled default image into the cache directory.
 * Time parsing relies on findFirstNotOf and findOf to spot fields made of a single repeated
 * character, and unitFormat pads fields for output. None of the methods keep state.
 */
package com.huawei.android.airsharing.util;

import android.content.Context;
import android.util.Log;

import com.huawei.android.airsharing.api.EHwMediaInfoType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PlayerUtil {
    public static final String TAG = "AirSharingPublic_Util";
    private static final int BYTE_COUNT = 8192;
    private static final int TIME_RADIX = 60;
    private static final int ARRAY_COUNT = 2;

    private PlayerUtil() {
    }

    /**
     * Returns the index of the first char of str that is not in character, or -1 if there is none;
     * for example ("000120", "0") gives 3, while both "" and "000" give -1.
     */
    public static int findFirstNotOf(String str, String character) {
        int invalidParam = -1;
        if (str == null) {
            return invalidParam;
        }

        return findOf(str, character, 0, str.length() - 1, 1, false);
    }

    /**
     * Scans src from pos to last inclusive in steps of increase, so both must be valid indexes or
     * charAt throws. With isOf true it returns the first position whose char is in findstr. With
     * false it returns the first position whose char differs from every char of findstr, counted
     * in invalide. A zero step, an empty findstr or no match gives -1.
     */
    public static final int findOf(String src, String findstr, int pos, int last, int increase, boolean isOf) {
        int invalide = 0;
        if (increase == 0) {
            return -1;
        }

        if ((findstr == null) || (src == null)) {
            return -1;
        }

        int findstrlength = findstr.length();
        if (increase > 0) {
            while (pos <= last) {
                char c = src.charAt(pos);
                invalide = 0;
                for (char ch : findstr.toCharArray()) {
                    if (isOf) {
                        if (c == ch) {
                            return pos;
                        }
                    } else {
                        if (c != ch) {
                            invalide++;
                        }
                        if (invalide == findstrlength) {
                            return pos;
                        }
                    }
                }
                pos += increase;
            }
        } else {
            while (pos >= last) {
                char c = src.charAt(pos);
                invalide = 0;
                for (char ch : findstr.toCharArray()) {

                    if (isOf) {
                        if (c == ch) {
                            return pos;
                        }
                    } else {
                        if (c != ch) {
                            invalide++;
                        }
                        if (invalide == findstrlength) {
                            return pos;
                        }
                    }
                }
                pos += increase;
            }
        }
        return -1;
    }

    /**
     * On the first call, copies the asset "dlna_default_image.png" into the cache dir and returns
     * its canonical path; later calls return as soon as the file exists. A null context or any
     * failure yields "".
     */
    public static String getDefaultImagePath(Context context) {
        if (context == null) {
            return "";
        }

        File file = new File(context.getCacheDir(), "dlna_default_image.png");
        String res = "";
        InputStream is = null;
        try {
            res = file.getCanonicalPath();
            if (file.exists()) {
                return res;
            }

            is = context.getAssets().open("dlna_default_image.png");
            if (is == null) {
                res = "";
                return res;
            }

            FileOutputStream os = null;
            try {
                os = new FileOutputStream(file);
                byte[] buf = new byte[BYTE_COUNT];
                while (true) {
                    int len = is.read(buf, 0, buf.length);
                    if (len == -1) {
                        break;
                    }
                    os.write(buf, 0, len);
                }
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e2) {
                        Log.e(TAG, "getDefaultImagePath get a IOException 3");
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e2) {
                        Log.e(TAG, "getDefaultImagePath get a IOException 2");
                    }
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "getDefaultImagePath get a FileNotFoundException");
            res = "";
        } catch (IOException e) {
            Log.e(TAG, "getDefaultImagePath get a IOException");
            // A failed copy can leave a partial file that the exists() check above would otherwise
            // return on the next call, so it is removed.
            if (file.exists() && !file.delete()) {
                Log.e(TAG, "getDefaultImagePath delete incomplete file failed");
            }
            res = "";
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, "getDefaultImagePath get a IOException 2");
                }
            }
        }

        return res;
    }

    public static boolean isUsable(String playerstr) {
        if (playerstr == null || "".equals(playerstr)) {
            return false;
        }

        return true;
    }

    /**
     * Splits the value into whole hours, minutes and seconds, dropping leftover milliseconds. For
     * example 3723000 gives second 3723 and minute 62, then hour 1, minute 2 and second 3723 -
     * 3600 - 120 = 3, so "01:02:03".
     */
    public static String millisecond2Time(int timems) {
        if (timems <= 0) {
            return "00:00:00";
        }
        int second = timems / 1000;
        int minute = second / TIME_RADIX;
        if (second < TIME_RADIX) {
            return "00:00:" + unitFormat(second);
        } else {
            second = second % TIME_RADIX;
            if (minute < TIME_RADIX) {
                return "00:" + unitFormat(minute) + ":" + unitFormat(second);
            } else {
                int hour = minute / TIME_RADIX;
                minute = minute % TIME_RADIX;
                second = timems / 1000 - hour * TIME_RADIX * TIME_RADIX - minute * TIME_RADIX;
                return unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
            }
        }
    }

    /**
     * Parses "h:m:s", "m:s" or "s" into seconds. Anything after the first '.' is dropped, and with
     * more than three fields only the last three are used. For example "01:02:03.5" becomes 3 +
     * 120 + 3600 = 3723. Null, blank or non-numeric input yields 0.
     */
    public static int timeStr2Int(String timestr) {
        int sec = 0;
        int i = 0;
        if (timestr == null || "".equals(timestr.trim())) {
            return sec;
        }

        if (timestr.contains(".")) {
            timestr = timestr.substring(0, timestr.indexOf("."));
        }

        String[] time = timestr.split(":");
        int count = time.length;
        for (i = 0; i < count; i++) {
            // findFirstNotOf("", "0") is -1, so a match means the field is empty or all '0's; it
            // is cleared and later set to "0".
            if (findFirstNotOf(time[i], "0") == findFirstNotOf("", "0")) {
                time[i] = "";
            }
            // a field made up only of '-' characters counts as zero
            if (!"".equals(time[i].trim()) && (findFirstNotOf(time[i], "-") == findFirstNotOf("", "-"))) {
                time[i] = "";
            }

            if ("".equals(time[i].trim())) {
                time[i] = "0";
            }
        }

        try {
            if (count > ARRAY_COUNT) {
                sec = Integer.parseInt(time[count - 1]);
                sec += 60 * Integer.parseInt(time[count - 1 - 1]);
                sec += 60 * 60 * Integer.parseInt(time[count - 1 - 1 - 1]);
            } else if (count == ARRAY_COUNT) {
                sec = Integer.parseInt(time[count - 1]);
                sec += 60 * Integer.parseInt(time[count - 1 - 1]);
            } else if (count == 1) {
                sec = Integer.parseInt(time[count - 1]);
            }
        } catch (NumberFormatException e) {
            sec = 0;
            Log.e(TAG, "numberformat exception");
        }
        Log.i(TAG, " second = " + sec);
        return sec;
    }

    public static int timeStr2Millisecond(String timestr) {
        int sec = 0;
        sec = timeStr2Int(timestr);
        // Plain int multiplication, so results above 2147483 seconds wrap around.
        sec = sec * 1000;
        return sec;
    }

    /**
     * IMAGE maps to 3, VIDEO to 4 and AUDIO to 2; any other value, including null, keeps the
     * default 1 and logs an error.
     */
    public static int transportMediaType(EHwMediaInfoType eType) {
        int type = 1;

        if (eType == EHwMediaInfoType.IMAGE) {
            type = 3;
        } else if (eType == EHwMediaInfoType.VIDEO) {
            type = 4;
        } else if (eType == EHwMediaInfoType.AUDIO) {
            type = 2;
        } else {
            Log.e(TAG, "eType is not IMAGE ,VIDEO and AUDIO");
        }
        return type;
    }

    /**
     * Only 0 to 9 get a leading zero; larger or negative values print as they are, so 125 hours
     * shows as "125".
     */
    private static String unitFormat(int x) {
        if ((x >= 0) && (x < 10)) {
            return "0" + x;
        } else {
            return "" + x;
        }
    }

}
