/*
 * Parses one content URI once, when the class loads, and shares it.
 */
package norviria.log;

import android.net.Uri;

public class ControlCenterUris {

    public static final Uri controlProviderUri = Uri.parse("content://com.huawei.controlcenter.ControlProvider");
}
