/*
 * Text span that applies a text appearance resource, then forces fake bold and removes any shadow.
 */
package com.huawei.projection.player;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.TextAppearanceSpan;

/**
 * TextAppearanceSpan that draws bold text without a shadow layer
 */
public class DialogTextAppearanceSpan extends TextAppearanceSpan {
    public DialogTextAppearanceSpan(Context context, int appearance) {
        super(context, appearance);
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        super.updateDrawState(textPaint);
        // Applied after the super call so they override the style and shadow that the appearance
        // sets.
        if (textPaint != null) {
            textPaint.setFakeBoldText(true);
            textPaint.clearShadowLayer();
        }
    }
}
