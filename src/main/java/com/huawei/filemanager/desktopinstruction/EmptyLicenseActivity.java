/*
 * Declares an activity that adds nothing to the platform Activity behavior.
 */
package com.huawei.filemanager.desktopinstruction;

import android.app.Activity;

public class EmptyLicenseActivity extends Activity {
}
