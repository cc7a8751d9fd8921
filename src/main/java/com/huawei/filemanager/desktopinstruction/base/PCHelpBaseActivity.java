/*
 * Pads the content frame away from the notch on the main display when the notch is hidden,
 * choosing the side from the current screen rotation. On curved screens it then passes the
 * rotation to the subclass through onRotationChanged.
 */
package com.huawei.filemanager.desktopinstruction.base;

import android.graphics.Rect;
import android.view.Display;
import android.view.ViewGroup;

import com.huawei.desktop.explorer.R;
import com.huawei.utils.CurvedScreenUtils;
import com.huawei.utils.PcHelpUtils;
import com.huawei.utils.PcUtils;

/**
 * Base activity that pads its content away from the notch
 */
public abstract class PCHelpBaseActivity extends PCSettingsBaseActivity {
    /**
     * Does nothing unless the notch is hidden and this is the main display, so padding set by an
     * earlier call stays as it was.
     */
    @Override
    public void updateContentPadding() {
        if (!PcUtils.isNotchHidden(this) || !PcHelpUtils.isMainDisplay(this)) {
            return;
        }
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        int rotation = defaultDisplay.getRotation();
        int notchHeight = PcUtils.getNotchHeight();
        ViewGroup viewGroup = findViewById(R.id.content_frame);
        Rect windowFrame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(windowFrame);
        // getRotation returns the Surface.ROTATION_* values 0 to 3. Only 1 pads the left edge and
        // only 3 pads the right edge; 0 and 2 clear all padding.
        if (rotation == 0) {
            viewGroup.setPadding(0, 0, 0, 0);
        } else if (rotation == 1) {
            // If the visible frame already starts past the notch, no padding is added. For
            // example, a left edge of 120 with a notch of 80 gives 0; a left edge of 0 gives 80.
            int leftPadding = (windowFrame.left > notchHeight) ? 0 : notchHeight;
            viewGroup.setPadding(leftPadding, 0, 0, 0);
        } else if (rotation == 2) {
            viewGroup.setPadding(0, 0, 0, 0);
        } else if (rotation == 3) {
            // No right padding when the navigation bar is shown, or when the window is in
            // multi-window mode and sits flush at the left edge.
            int rightPadding = (PcHelpUtils.isNavigationBarShown(this)
                    || (windowFrame.left == 0 && isInMultiWindowMode()))
                 ? 0 : notchHeight;
            viewGroup.setPadding(0, 0, rightPadding, 0);
        }
        // 适配曲面屏
        if (CurvedScreenUtils.isCurvedScreen()) {
            onRotationChanged(rotation);
        }
    }

    /**
     * On Rotation changed
     *
     * @param rotation int
     */
    public abstract void onRotationChanged(int rotation);
}
