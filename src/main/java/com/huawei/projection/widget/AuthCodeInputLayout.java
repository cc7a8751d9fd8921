/*
 * A six-position code entry widget: a custom edit field takes the keystrokes, while six digit
 * views and six circle views show what has been typed. Typed characters are kept in codeBuilder,
 * and showInputDigits fills the matching digit views once that text is in it. The delete-key
 * callback runs deleteLastDigit, which trims codeBuilder, clears the last digit view and reports
 * the shorter code to the listener. In password mode, digit views show a drawable background in
 * place of text.
 */
package com.huawei.projection.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.desktop.explorer.R;
import com.huawei.filemanager.helpers.DisplayUtils;
import com.huawei.filemanager.helpers.LogUtil;
import com.huawei.filemanager.helpers.PinNumberEditText;

public class AuthCodeInputLayout extends LinearLayout {
    /**
     * Kept by initWidget so the static showInputDigits can read dimension resources through the
     * layout instance.
     */
    Context mContext = null;

    /**
     * The code entered so far, at most six characters; its length is the next free digit position.
     */
    StringBuilder codeBuilder;
    /**
     * Read on each insert and delete, so changing it affects only later edits, not digits already
     * shown.
     */
    boolean passwordMode = false;
    private PinNumberEditText authCodeEditText;
    private TextView digitOne, digitTwo, digitThree, digitFour, digitFive, digitSix;
    private TextView passwordCircle1, passwordCircle2, passwordCircle3, passwordCircle4, passwordCircle5, passwordCircle6;
    private TextWatcher textWatcher;
    Drawable passwordBackground;
    AuthCodeListener listener;
    /**
     * Index-aligned with passwordCircleViews: entry i is the view for code position i.
     */
    TextView[] digitViews;
    TextView[] passwordCircleViews;

    public AuthCodeInputLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Must be created before initWidget, because initWidget registers this watcher on the edit
        // field.
        textWatcher = new AuthCodeTextWatcher(this);
        initWidget(context);
    }

    /**
     * A field initializer, so it runs before the constructor body and is already set when
     * initWidget registers it.
     */
    private PinNumberEditText.DelKeyEventListener delKeyEventListener = this::deleteLastDigit;

    /**
     * Removes one character and redraws from that position on. For example, with "123" the code
     * becomes "12", the listener gets (false, "12"), the third digit view is cleared and circles 2
     * to 5 are made visible.
     */
    private void deleteLastDigit() {
        // On an empty code it only logs and returns, so extra calls do nothing and send no
        // notification.
        if (TextUtils.isEmpty(codeBuilder)) {
            LogUtil.e("HiSight-U-AuthCodeInput", "mAutoCodeBuild is empty");
            return;
        }
        int index = codeBuilder.toString().length();
        if (index == 0) {
            return;
        }
        // A deletion always reports isComplete as false, since the code has just become shorter.
        if (index > 0 && index <= 6) {
            codeBuilder.delete(index - 1, index);
            if (listener != null) {
                listener.onAuthCodeChanged(false, codeBuilder.toString());
            }
        }

        index--;
        digitViews[index].setText(null);
        if (index >= 0 && index < 6) {
            // Every position from the removed one to the end gets its circle back, and in password
            // mode its digit view is hidden again.
            for (int i = index; i < 6; i++) {
                passwordCircleViews[i].setVisibility(View.VISIBLE);
                if (passwordMode) {
                    digitViews[i].setVisibility(View.GONE);
                }
            }
        }
    }

    private void initWidget(Context context) {
        LogUtil.d("HiSight-U-AuthCodeInput","initWidget");
        mContext = context;
        codeBuilder = new StringBuilder(6);
        View view;
        // The larger-font layout takes precedence over the pad layout; the default layout is used
        // only when neither applies.
        if (DisplayUtils.isLargerFont(context)) {
            view = LayoutInflater.from(context).inflate(R.layout.cloudsetting_layout_authcode_edit_for_larger_font, null);
        } else if (DisplayUtils.isPad()) {
            view = LayoutInflater.from(context).inflate(R.layout.cloudsetting_layout_authcode_edit_pad, null);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.cloudsetting_layout_authcode_edit, null);
        }
        passwordBackground = getResources().getDrawable(R.drawable.hwid_password_normal1, null);
        authCodeEditText = view.findViewById(R.id.authcode_edit);
        authCodeEditText.setFocusable(true);
        authCodeEditText.setFocusableInTouchMode(true);
        digitOne = view.findViewById(R.id.authcode_one_text);
        digitTwo = view.findViewById(R.id.authcode_two_text);
        digitThree = view.findViewById(R.id.authcode_three_text);
        digitFour = view.findViewById(R.id.authcode_four_text);
        digitFive = view.findViewById(R.id.authcode_five_text);
        digitSix = view.findViewById(R.id.authcode_six_text);
        passwordCircle1 = view.findViewById(R.id.password_circle1);
        passwordCircle2 = view.findViewById(R.id.password_circle2);
        passwordCircle3 = view.findViewById(R.id.password_circle3);
        passwordCircle4 = view.findViewById(R.id.password_circle4);
        passwordCircle5 = view.findViewById(R.id.password_circle5);
        passwordCircle6 = view.findViewById(R.id.password_circle6);
        digitViews = new TextView[]{digitOne, digitTwo, digitThree, digitFour, digitFive, digitSix};
        passwordCircleViews = new TextView[]{passwordCircle1, passwordCircle2, passwordCircle3, passwordCircle4, passwordCircle5, passwordCircle6};
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height for the inflated content, which
        // was inflated with no parent.
        LayoutParams params = new LayoutParams(-1, -2);
        addView(view, params);
        authCodeEditText.addTextChangedListener(textWatcher);
        authCodeEditText.setDelKeyEventListener(delKeyEventListener);
    }

    /**
     * Calls deleteLastDigit six times, so the listener gets one notification for each character
     * removed; calls made after the code is empty only log.
     */
    public void clearAuthCode() {
        for (int index = 0; index < 6; index++) {
            deleteLastDigit();
        }
    }

    public String getAuthCode() {
        // Returns an empty string rather than null when no builder exists.
        return codeBuilder == null ? "" : codeBuilder.toString();
    }

    public void getAuthCodedEditFocus() {
        if (authCodeEditText != null) {
            authCodeEditText.requestFocus();
        }
    }

    public void setAuthCodeInputListener(AuthCodeListener listener) {
        LogUtil.d("HiSight-U-AuthCodeInput","setAuthCodeInputListener");
        this.listener = listener;
    }

    public void setDigitColor(int color) {
        digitOne.setTextColor(color);
        digitTwo.setTextColor(color);
        digitThree.setTextColor(color);
        digitFour.setTextColor(color);
        digitFive.setTextColor(color);
        digitSix.setTextColor(color);
        // Converts 1.5dp to whole pixels, rounded to the nearest pixel; at density 3.0 this gives
        // 4.5 + 0.5 = 5 px.
        int width = (int) (getResources().getDisplayMetrics().density * 1.5f + 0.5f);
        // Only circles whose background is a GradientDrawable get the stroke; other backgrounds
        // keep their own look.
        if (passwordCircle1.getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) passwordCircle1.getBackground()).setStroke(width, color);
        }
        if (passwordCircle2.getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) passwordCircle2.getBackground()).setStroke(width, color);
        }
        if (passwordCircle3.getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) passwordCircle3.getBackground()).setStroke(width, color);
        }
        if (passwordCircle4.getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) passwordCircle4.getBackground()).setStroke(width, color);
        }
        if (passwordCircle5.getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) passwordCircle5.getBackground()).setStroke(width, color);
        }
        if (passwordCircle6.getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) passwordCircle6.getBackground()).setStroke(width, color);
        }
    }

    public void setInputType(int type) {
        if (authCodeEditText != null) {
            authCodeEditText.setInputType(type);
        }
    }

    /**
     * Only stores the flag and does not redraw anything; set it before input starts so all digits
     * render the same way.
     */
    public void setPasswordMode(boolean passwordMode) {
        this.passwordMode = passwordMode;
    }

    // Shows the newly entered characters in the digit views that follow the current code length.
    static void showInputDigits(AuthCodeInputLayout layout, String input) {
        // Expects input to be in codeBuilder already: the new characters are its last
        // input.length() positions. For example, with code "1234" and input "34", positions 2 and
        // 3 are filled.
        int length = layout.codeBuilder.toString().length();
        if (length > 6) {
            LogUtil.w("HiSight-U-AuthCodeInput", "len > AUTH_CODE_NUM, return.");
        } else {
            int inputLength = input.length();
            for (int i = 0; i < inputLength; i++) {
                int position = length - inputLength + i;
                // Skips any position past the sixth view rather than indexing out of bounds.
                if (position < layout.digitViews.length) {
                    // In password mode, the digit view shows the password drawable sized as a
                    // square of authcode_textview_width instead of the character.
                    if (layout.passwordMode) {
                        layout.digitViews[position].setVisibility(View.VISIBLE);
                        layout.digitViews[position].setBackground(layout.passwordBackground);
                        layout.digitViews[position].setWidth(layout.mContext.getResources()
                                .getDimensionPixelSize(R.dimen.authcode_textview_width));
                        layout.digitViews[position].setHeight(layout.mContext.getResources()
                                .getDimensionPixelSize(R.dimen.authcode_textview_width));
                    } else {
                        layout.digitViews[position].setText(input.substring(i, i + 1));
                    }
                }
            }
        }
    }

    /**
     * Receives the whole current code after each change, along with whether it counts as complete.
     */
    public interface AuthCodeListener {
        /**
         * auth code input changes
         *
         * @param code       auth code
         */
        void onAuthCodeChanged(boolean isComplete, String code);
    }
}
