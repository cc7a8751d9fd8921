/*
 * Reads and writes a secure system setting that records whether the user agreed to a disclaimer.
 * Agreement counts only when the stored value is exactly 3. A null context is logged and treated
 * as not agreed, and in that case nothing is written.
 */
package disclaimer.util;

import android.content.Context;
import android.provider.Settings;

import com.huawei.utils.PcUtils;

/**
 * DisclaimerUtils
 */
public final class DisclaimerUtils {
    /**
     * get disclaimer status
     *
     * @param context context
     * @return boolean
     */
    public static boolean isAgreeDisclaimer(Context context) {
        if (context == null) {
            PcUtils.logError("UtilTools", "isAgreeDisclaimer context is null");
            return false;
        }
        // An unset key reads as the default 0, and any value other than 3, such as 1, returns
        // false.
        return Settings.Secure.getInt(context.getContentResolver(),
                "projection_privacy_agree", 0) == 3;
    }

    /**
     * set agree disclaimer
     *
     * @param context context
     */
    public static void setAgreeDisclaimer(Context context) {
        if (context == null) {
            PcUtils.logError("UtilTools", "setAgreeDisclaimer context is null");
            return;
        }
        // Writes the same key and value that isAgreeDisclaimer tests for, so a later check returns
        // true.
        Settings.Secure.putInt(context.getContentResolver(),
                "projection_privacy_agree", 3);
    }
}
