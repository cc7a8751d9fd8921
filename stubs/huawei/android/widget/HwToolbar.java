package huawei.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toolbar;

/**
 * Stand-in for the vendor HwToolbar, on the platform Toolbar.
 */
public class HwToolbar extends Toolbar {
    public HwToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
