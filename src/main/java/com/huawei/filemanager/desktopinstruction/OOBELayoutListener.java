/*
 * Once the intro view has been laid out, sets its horizontal padding to the column system margin
 * computed for the view's measured size and the screen density.
 */
package com.huawei.filemanager.desktopinstruction;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;

class OOBELayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final OOBEFragmentActivity activity;

    final View view;

    OOBELayoutListener(OOBEFragmentActivity oobeActivity, View layoutIntro) {
        activity = oobeActivity;
        view = layoutIntro;
    }

    @Override
    public void onGlobalLayout() {
        // Removing itself first makes this a one-shot adjustment, so the padding change does not
        // bring it back for every later layout pass.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        HwColumnSystem columnSystem = new HwColumnSystem(activity, 1);
        columnSystem.updateConfigation(activity, view.getWidth(),
                view.getHeight(), displayMetrics.density);
        // Only left and right padding change; top and bottom padding are kept.
        view.setPadding(columnSystem.getMargin(), view.getPaddingTop(), columnSystem.getMargin(),
                view.getPaddingBottom());
    }
}
