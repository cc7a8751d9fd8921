package huawei.android.widget;

import android.content.Context;

/**
 * Stand-in for the vendor ProgressBar, on the platform ProgressBar.
 */
public class ProgressBar extends android.widget.ProgressBar {
    public ProgressBar(Context context) {
        super(context);
    }
}
