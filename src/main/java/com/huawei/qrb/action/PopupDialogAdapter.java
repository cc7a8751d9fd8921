/*
 * Builds one list row per survey question, each with a numbered title and a radio group of
 * options, and tracks which questions have been answered and what was chosen. getView inflates and
 * fills a row once per position and caches it. If any option has an icon, the question gets custom
 * rows handled by OptionClickListener; otherwise its options are plain radio buttons handled by
 * SingleOptionClickListener. Both listeners update answered, unansweredCount and selections on
 * this adapter and enable confirmButton once unansweredCount reaches zero. selections keeps one
 * entry per question title in insertion order, seeded with the first option's text when the row is
 * first built.
 */
package com.huawei.qrb.action;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.huawei.qrb.data.Option;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;
import com.huawei.uikit.phone.hwradiobutton.widget.HwRadioButton;

import norviria.register.LayoutIds;
import norviria.register.ViewIds;
import norviria.log.HiLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Custom adapter.
 *
 */
public class PopupDialogAdapter extends ArrayAdapter<PopupDialogItem> {
    private static final String TAG = PopupDialogAdapter.class.getSimpleName();

    /**
     * Static, so every adapter instance uses the metrics of whichever instance was constructed
     * last.
     */
    private static DisplayMetrics displayMetrics;

    // recorded user selection
    public final Map<String, String> selections = new LinkedHashMap<>();

    /**
     * Maps a list position to its fully built row. Rows are never rebuilt and convertView is
     * ignored, so checked radio buttons and attached listeners survive scrolling.
     */
    private Map<Integer, View> viewCache = new HashMap<>();

    /**
     * Number of questions not yet answered. It starts at the item count, and each question lowers
     * it only once, guarded by answered.
     */
    int unansweredCount = 0;

    /**
     * One flag per question, indexed by list position, set the first time any option of that
     * question is chosen.
     */
    boolean[] answered;

    private Context context;

    private Resources resources;

    /**
     * Enabled by the click paths once unansweredCount hits zero; the constructor leaves its state
     * alone.
     */
    HwButton confirmButton;

    /**
     * These three LayoutParams objects are shared by every option view created in getView, so
     * changing one of their fields affects all option rows built with them.
     */
    private LinearLayout.LayoutParams wrapLayoutParams;

    private LinearLayout.LayoutParams iconLayoutParams;

    private LinearLayout.LayoutParams radioLayoutParams;

    /**
     * Constructor
     *
     * @param context enviroment context
     * @param items dialog items
     * @param confirmButton confirm button
     */
    public PopupDialogAdapter(Context context, List<PopupDialogItem> items, HwButton confirmButton) {
        super(context, LayoutIds.dialogitem, items);
        this.context = context;
        this.resources = context.getResources();
        this.confirmButton = confirmButton;
        // With an empty list the count starts at zero, but nothing in this class enables the
        // button at construction; only a click path does.
        unansweredCount = items.size();
        answered = new boolean[items.size()];
        displayMetrics = context.getResources().getDisplayMetrics();
        for (int i = 0; i < answered.length; i++) {
            answered[i] = false;
        }
        wrapLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 24dp square icon; at density 3.0 that is 72 x 72 px.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, displayMetrics);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, displayMetrics);
        iconLayoutParams = new LinearLayout.LayoutParams(width, height);
        radioLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    }
    /**
     * Shared selection step for icon rows. Each radio button sits inside its own LinearLayout
     * rather than directly in the RadioGroup, so the group does not keep them exclusive. This loop
     * checks the tapped button and unchecks every other button of the same question, matching by
     * identity.
     */
    static void onOptionSelected(PopupDialogAdapter adapter,
                                 HwRadioButton radioButton, List optionViews, List options,
                                 int itemIndex, int optionIndex) {
        Iterator itView = optionViews.iterator();
        while (itView.hasNext()) {
            HwRadioButton hwR = (HwRadioButton) itView.next();
            if (hwR == radioButton) {
                hwR.setChecked(true);
            } else {
                hwR.setChecked(false);
            }
        }
        // Counts each question only once, so tapping a second option of an answered question
        // leaves unansweredCount unchanged.
        if (!adapter.answered[itemIndex]) {
            adapter.answered[itemIndex] = true;
            adapter.unansweredCount--;
        }
        if (adapter.unansweredCount == 0) {
            adapter.confirmButton.setEnabled(true);
        }

        if (((Option) options.get(optionIndex)).callback != null) {
            // A set option callback fails with a NullPointerException
            throw null;
        }
    }

    /**
     * Resolves a theme attribute and, if it points to a dimension resource, applies that size in
     * pixels. A missing dimension is logged and the text size is left unchanged.
     */
    private void applyTextAppearance(TextView textView, int resId) {
        TypedValue val = new TypedValue();
        context.getTheme().resolveAttribute(resId, val, true);
        int fontResId = val.resourceId;
        try {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimension(fontResId));
        } catch (Resources.NotFoundException exception) {
            HiLogger.info(TAG, "testSize dimen resources not fount");
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        // A cached row is returned directly, so the rest of this method runs only the first time a
        // position is requested.
        if (viewCache.containsKey(position)) {
            itemView = viewCache.get(position);
            notifyDataSetChanged();
            return itemView;
        }
        itemView = LayoutInflater.from(context).inflate(LayoutIds.dialogitem, parent, false);

        final PopupDialogItem item = getItem(position);
        final String TAG = PopupDialogAdapter.TAG;
        // A null item or a null option list yields the bare inflated layout, which is still cached
        // below.
        if (item != null && item.getOptions() != null) {
            String detailTitle;
            try {
                // Inline question text comes first, and the getQuestion string resource is used
                // only when that text is empty. A missing resource jumps to the outer catch, which
                // leaves the row without a title or options but still cached.
                detailTitle = item.getQuestionContent();
                if (TextUtils.isEmpty(detailTitle)) {
                    detailTitle = resources.getString(item.getQuestion());
                }
                // The numbered title, for example "2.Which app?" for position 1, is also the
                // selections key for every option listener of this row.
                detailTitle = (position + 1) + "." + detailTitle;
                TextView head = itemView.findViewById(ViewIds.head);
                // Set max width for detailed title.
                int maxWidth = displayMetrics.widthPixels - (int) TypedValue.applyDimension(TypedValue
                    .COMPLEX_UNIT_DIP, 24, displayMetrics) * 3;
                // The title is given a fixed width only when it would overflow the limit of screen
                // width minus three 24dp gaps. At density 3.0 that is 1080 - 3 * 72 = 864 px.
                if ((int) head.getPaint().measureText(detailTitle) > maxWidth) {
                    head.setWidth(maxWidth);
                }
                // bind data
                head.setText(detailTitle);
                RadioGroup radioGroup = itemView.findViewById(ViewIds.radioGroup);
                boolean isHaveIcon = false;
                // Seeds selections with the first option's text, without the " -" prefix, only if
                // this title has no entry yet. The loop stops at the first option with an icon,
                // and a single icon switches the whole question to custom rows.
                for (Option op : item.getOptions()) {
                    if (!selections.containsKey(detailTitle)) {
                        selections.put(detailTitle, op.getText());
                    }
                    if (op.getIconResId() != 0) {
                        isHaveIcon = true;
                        break;
                    }
                }
                if (isHaveIcon) {
                    // A new list per question. Every OptionClickListener of this question holds
                    // the same list, which is complete before any tap can happen.
                    List optionRadioButtons = new ArrayList();
                    for (int i = 0; i < item.getOptions().size(); ++i) {
                        Drawable optionIcon = null;
                        String optionText;
                        int iconId = item.getOptions().get(i).getIconResId();
                        try {
                            if (iconId != 0) {
                                optionIcon = resources.getDrawable(iconId, null);
                            }
                            Option optionTmp = item.getOptions().get(i);
                            optionText = optionTmp.getText();
                            if (optionText == null) {
                                optionText = resources.getString(optionTmp.getTextResId());
                            }
                        } catch (Resources.NotFoundException exception) {
                            HiLogger.info(TAG, "Resources.NotFoundException.");
                            // A missing icon or text resource stops building the remaining options
                            // for this question; rows already added stay.
                            break;
                        }
                        // create every option
                        LinearLayout optionItemLayout = new LinearLayout(context);
                        LinearLayout.LayoutParams optionItemLayoutParams = new LinearLayout
                            .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                            .MATCH_PARENT);
                        optionItemLayout.setOrientation(LinearLayout.HORIZONTAL);
                        optionItemLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                        optionItemLayout.setLayoutParams(optionItemLayoutParams);

                        // Option icon
                        ImageView optionIconView = new ImageView(context);
                        iconLayoutParams.gravity = Gravity.CENTER;
                        int iconHorizontalPadding = 15;
                        int iconVerticalPadding = 8;
                        int radioIconGap = 48;
                        optionIconView.setLayoutParams(iconLayoutParams);
                        optionIconView.setImageDrawable(optionIcon);
                        TextView values = new TextView(context);

                        int valueIconGap = 24;
                        // The text width is screen width minus three 24dp gaps and the 48dp radio
                        // area. At density 3.0 that is 1080 - 216 - 144 = 720 px, written into the
                        // shared params on every pass.
                        wrapLayoutParams.width = (int) (displayMetrics.widthPixels
                            - TypedValue.applyDimension(TypedValue
                            .COMPLEX_UNIT_DIP, valueIconGap, displayMetrics) * 3
                            - TypedValue.applyDimension(TypedValue
                            .COMPLEX_UNIT_DIP, radioIconGap, displayMetrics));
                        wrapLayoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                        values.setTextDirection(View.TEXT_DIRECTION_LTR);
                        TypedValue color = new TypedValue();
                        // textColorPrimary is resolved from the theme; if its resource cannot be
                        // loaded as a color, the TextView keeps its default color.
                        context.getTheme().resolveAttribute(android.R.attr.textColorPrimary, color, true);
                        int colorId = color.resourceId;
                        int textColor = 0;
                        try {
                            textColor = context.getResources().getColor(colorId, context.getTheme());
                            values.setTextColor(textColor);
                        } catch (Resources.NotFoundException exception) {
                            HiLogger.info(TAG, "color resources not fount");
                        }
                        applyTextAppearance(values, 33620200);
                        values.setMinHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                            displayMetrics));
                        values.setText(optionText);
                        values.setLayoutParams(wrapLayoutParams);
                        values.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                        values.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            iconHorizontalPadding, displayMetrics), (int) TypedValue.applyDimension(TypedValue
                            .COMPLEX_UNIT_DIP, iconVerticalPadding, displayMetrics), 0, (int) TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, iconVerticalPadding, displayMetrics));

                        HwRadioButton optionRadioButton = new HwRadioButton(context);
                        radioLayoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;

                        // The button ignores direct taps; selection goes through the row's click
                        // listener and onOptionSelected.
                        optionRadioButton.setClickable(false);
                        optionRadioButton.setLayoutParams(radioLayoutParams);
                        optionRadioButton.setId(View.generateViewId());
                        optionRadioButtons.add(optionRadioButton);

                        // position indexes answered and i indexes item.getOptions(), so both must
                        // refer to the same item passed here.
                        optionItemLayout.setOnClickListener(
                            new OptionClickListener(this, optionRadioButton, optionRadioButtons,
                                item.getOptions(), position, i, detailTitle, values));

                        optionItemLayout.addView(optionIconView);

                        optionItemLayout.addView(values);
                        optionItemLayout.addView(optionRadioButton);

                        radioGroup.addView(optionItemLayout);
                    }
                } else {
                    // Plain options go straight into the RadioGroup, so the group itself keeps
                    // them mutually exclusive and no manual unchecking is needed.
                    LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    for (Option optionTmp : item.getOptions()) {
                        HwRadioButton optionRadioButton = new HwRadioButton(context);
                        optionRadioButton.setId(View.generateViewId());
                        String optionText;
                        try {
                            optionText = optionTmp.getText();
                            if (optionText == null) {
                                optionText = resources.getString(optionTmp.getTextResId());
                            }
                        } catch (Resources.NotFoundException exception) {
                            HiLogger.info(TAG, "Resources.NotFoundException.");
                            // As in the icon branch, option text that cannot be resolved stops the
                            // remaining options of this question from being added.
                            break;
                        }
                        applyTextAppearance(optionRadioButton, 33620200);
                        optionRadioButton.setText(optionText);
                        optionRadioButton.setLayoutParams(frameParams);
                        optionRadioButton.setOnClickListener(new SingleOptionClickListener(this, position,
                            optionTmp, detailTitle, optionRadioButton));
                        radioGroup.addView(optionRadioButton);
                    }
                }
            } catch (Resources.NotFoundException exception) {
                HiLogger.info(TAG, "Resources.NotFoundException.");
            }
        }
        // Also reached after a resource failure, so a partly built row is cached and reused for
        // that position.
        if (!viewCache.containsKey(position)) {
            viewCache.put(position, itemView);
        }
        return itemView;
    }
}
