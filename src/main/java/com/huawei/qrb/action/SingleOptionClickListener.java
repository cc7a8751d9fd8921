/*
 * Handles a tap on a plain radio-button option. It marks the question answered once and enables
 * the confirm button when none remain. It then stores the chosen text under the numbered question
 * title in the adapter's selections.
 */
package com.huawei.qrb.action;

import android.text.TextUtils;
import android.view.View;

import com.huawei.qrb.data.Option;
import com.huawei.uikit.phone.hwradiobutton.widget.HwRadioButton;

// Click the option radio button and produce a selection event.
class SingleOptionClickListener implements View.OnClickListener {

    final PopupDialogAdapter adapter;

    final int itemIndex;

    final Option option;

    final String key;

    final HwRadioButton radioButton;

    SingleOptionClickListener(PopupDialogAdapter adapterTmp,
                              int itemIndexTmp, Option optionTmp, String keyTmp, HwRadioButton radiobuttonTmp) {
        adapter = adapterTmp;
        itemIndex = itemIndexTmp;
        option = optionTmp;
        key = keyTmp;
        radioButton = radiobuttonTmp;
    }

    @Override
    public void onClick(View view) {
        // The answered flag makes repeat taps on one question count once. With three questions,
        // unansweredCount reaches zero only after each has been tapped at least once.
        if (!adapter.answered[itemIndex]) {
            adapter.answered[itemIndex] = true;
            adapter.unansweredCount--;
        }

        if (adapter.unansweredCount == 0) {
            adapter.confirmButton.setEnabled(true);
        }

        if (option.callback != null) {
            // A set option callback fails with a NullPointerException
            throw null;
        }

        String optionDescription = option.getDescription();

        // For traceback of the user operation options
        if (TextUtils.isEmpty(optionDescription)) {
            // Uses the same " -text(description)" format as the icon rows and overwrites the
            // default entry the adapter seeded.
            adapter.selections.put(key, " -" + radioButton.getText());
        } else {
            adapter.selections.put(key,
                    " -" + radioButton.getText() + "(" + option.getDescription() + ")");
        }
    }
}
