/*
 * Handles a tap on a whole icon-style option row. It hands the checking of the radio button and
 * the answer counting to PopupDialogAdapter.onOptionSelected, then records the chosen answer in
 * the adapter's selections under the numbered question title.
 */
package com.huawei.qrb.action;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.huawei.qrb.data.Option;
import com.huawei.uikit.phone.hwradiobutton.widget.HwRadioButton;

import java.util.List;

// The click event on the description message block triggers the radio button selection on the right.
class OptionClickListener implements View.OnClickListener {
    final PopupDialogAdapter adapter;

    final HwRadioButton radioButton;

    /**
     * Radio buttons of every row in the same question, shared with the sibling listeners so that
     * one tap can uncheck the others.
     */
    final List optionViews;

    final List options;

    final int itemIndex;

    final int optionIndex;

    final String key;

    final TextView valueView;

    OptionClickListener(PopupDialogAdapter adapterTmp,
                        HwRadioButton radioButtonTmp,
                        List optionViewsTmp, List optionsTmp, int itemIndexTmp,
                        int optionIndexTmp, String keyTmp, TextView valueViewTmp) {
        adapter = adapterTmp;
        radioButton = radioButtonTmp;
        optionViews = optionViewsTmp;
        options = optionsTmp;
        itemIndex = itemIndexTmp;
        optionIndex = optionIndexTmp;
        key = keyTmp;
        valueView = valueViewTmp;
    }

    @Override
    public void onClick(View view) {
        // The entry is " -" plus the option text, with the description in brackets when there is
        // one. For example, "Yes" with "crash" gives " -Yes(crash)", and it replaces the default
        // the adapter stored.
        PopupDialogAdapter.onOptionSelected(adapter, radioButton, optionViews, options, itemIndex, optionIndex);

        String preOptionDescription = ((Option) options.get(optionIndex)).getDescription();
        // For traceback of the user operation options
        if (TextUtils.isEmpty(preOptionDescription)) {
            adapter.selections.put(key, " -" + valueView.getText());
        } else {
            adapter.selections.put(key,
                    " -" + valueView.getText() + "(" + preOptionDescription + ")");
        }
    }
}
