/*
 * Lets the user enter a six-character code through an embedded PinNumberEditText whose own text
 * never persists: each change is moved into a StringBuilder and echoed in six digit views, and a
 * placeholder circle is hidden for every filled slot. Backspace caught by the editor arrives
 * through the delete-key listener, removes the last character and brings back the circles from
 * that slot on. A registered AuthCodeInputListener is called with isAdditive true only when the
 * code reaches six characters, and with false after every single deletion. In password mode,
 * filled slots show a dot drawable instead of the character.
 */
package com.huawei.filemanager.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.desktop.explorer.R;
import com.huawei.filemanager.helpers.Utils;
import com.huawei.utils.PcUtils;

/**
 * AuthCodeInputLayout
 *
 */
public class AuthCodeInputLayout extends LinearLayout {
    private static final String TAG = "AuthCodeInput";

    /**
     * Capacity of the code; it matches the six digit views and six circles that the arrays are
     * built from.
     */
    private static final int AUTH_CODE_NUM = 6;

    private boolean mPasswordMode = false;

    private PinNumberEditText mAuthCodeEdit;

    private TextView mOneText;

    private TextView mTwoText;

    private TextView mThreeText;

    private TextView mFourText;

    private TextView mFiveText;

    private TextView mSixText;

    private TextView mCircle1;

    private TextView mCircle2;

    private TextView mCircle3;

    private TextView mCircle4;

    private TextView mCircle5;

    private TextView mCircle6;

    /**
     * Digit views in on-screen order; index i shows character i of the code.
     */
    private TextView[] mDigitTexts;

    /**
     * Placeholder circles, one per slot; circle i is hidden while slot i is filled.
     */
    private TextView[] mCircleTexts;

    /**
     * Fixed height in pixels given to a digit view while it shows the password dot; deletion
     * resets it to WRAP_CONTENT.
     */
    private int mDigitHeight;

    private Drawable mPasswordDotDrawable;

    private AuthCodeInputListener mAuthCodeListener;

    /**
     * Forwards every backspace the editor catches, whether from a key event or from its input
     * connection, to deleteLastDigit.
     */
    private PinNumberEditText.DelKeyEventListener mDelKeyListener = new PinNumberEditText.DelKeyEventListener() {
        @Override
        public void onDeleteLastAuthCode() {
            deleteLastDigit();
        }
    };

    /**
     * Holds the entered code and never grows past six characters; the editor's own text is emptied
     * after each change.
     */
    private StringBuilder mAutoCodeBuild;

    /**
     * AuthCodeInputListener
     *
     */
    public interface AuthCodeInputListener {
        /**
         * onAuthCodeChanged
         *
         * @param isAdditive isAdditive
         * @param authCode authCode
         */
        void onAuthCodeChanged(boolean isAdditive, String authCode);
    }

    /**
     * Moves whatever the editor received into the builder. Clearing the editable inside this
     * callback fires it again with empty text, which the first check turns into a no-op.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            if (TextUtils.isEmpty(editable)) {
                return;
            }

            if (mAutoCodeBuild == null) {
                PcUtils.logWarning(TAG, "mAutoCodeBuild is null");
                return;
            }

            // The code is already complete, so the new input is discarded and nothing else
            // changes.
            if (mAutoCodeBuild.length() == AUTH_CODE_NUM) {
                editable.delete(0, editable.length());
                PcUtils.logDebug(TAG, "afterTextChanged mAutoCodeBuild is full");
                return;
            }

            if (mAutoCodeBuild.length() < AUTH_CODE_NUM) {
                int len = mAutoCodeBuild.length();
                String subString;

                // bad keyboard type, we should cut to fit anyway
                if (len + editable.length() <= AUTH_CODE_NUM) {
                    subString = editable.toString();
                } else {
                    subString = editable.toString().substring(0, AUTH_CODE_NUM - mAutoCodeBuild.length());
                }
                mAutoCodeBuild.append(subString);
                // Must follow the append, because fillDigits locates the new slots from the
                // builder's new length.
                fillDigits(subString);
            }

            editable.delete(0, editable.length());
            // Only a complete code is reported on the additive path; partial input gives no
            // callback.
            if (mAuthCodeListener != null && mAutoCodeBuild.length() == AUTH_CODE_NUM) {
                mAuthCodeListener.onAuthCodeChanged(true, mAutoCodeBuild.toString());
            }

            // all digit texts filled when a new digit appended, so auth code length
            // equals to index of digit text, just hide circle until the length of the text.
            int len = mAutoCodeBuild.length();
            if (len > mCircleTexts.length) {
                return;
            }
            for (int i = 0; i < len; i++) {
                mCircleTexts[i].setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }
    };

    /**
     * The only constructor takes an AttributeSet, so the view is built from a layout file; all
     * setup happens in initWidget.
     */
    public AuthCodeInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWidget(context);
    }

    private void initWidget(Context context) {
        PcUtils.logDebug(TAG, "initWidget");
        mAutoCodeBuild = new StringBuilder(AUTH_CODE_NUM);
        // The digit height and the dot drawable are loaded up front for fillDigits to use in
        // password mode.
        mDigitHeight = getResources().getDimensionPixelSize(R.dimen.authcode_textview_width);
        mPasswordDotDrawable = getResources().getDrawable(R.drawable.hwid_password_normal1, null);
        View contentView;
        // A separate layout is inflated when the font scale is huge; both layouts must carry the
        // view ids looked up below.
        if (Utils.isHugeFontScale(context)) {
            contentView = LayoutInflater.from(context).inflate(R.layout.cloudsetting_layout_authcode_edit_for_larger_font, null);
        } else {
            contentView = LayoutInflater.from(context).inflate(R.layout.cloudsetting_layout_authcode_edit, null);
        }
        mAuthCodeEdit = contentView.findViewById(R.id.authcode_edit);
        mAuthCodeEdit.setFocusable(true);
        mAuthCodeEdit.setFocusableInTouchMode(true);
        // Taking focus at once sends key input to the editor as soon as the view is shown.
        mAuthCodeEdit.requestFocus();

        mOneText = contentView.findViewById(R.id.authcode_one_text);
        mTwoText = contentView.findViewById(R.id.authcode_two_text);
        mThreeText = contentView.findViewById(R.id.authcode_three_text);
        mFourText = contentView.findViewById(R.id.authcode_four_text);
        mFiveText = contentView.findViewById(R.id.authcode_five_text);
        mSixText = contentView.findViewById(R.id.authcode_six_text);
        mCircle1 = contentView.findViewById(R.id.password_circle1);
        mCircle2 = contentView.findViewById(R.id.password_circle2);
        mCircle3 = contentView.findViewById(R.id.password_circle3);
        mCircle4 = contentView.findViewById(R.id.password_circle4);
        mCircle5 = contentView.findViewById(R.id.password_circle5);
        mCircle6 = contentView.findViewById(R.id.password_circle6);

        mDigitTexts = new TextView[]{mOneText, mTwoText, mThreeText, mFourText, mFiveText, mSixText};
        mCircleTexts = new TextView[]{mCircle1, mCircle2, mCircle3, mCircle4, mCircle5, mCircle6};

        LinearLayout.LayoutParams vllp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The inflated content fills this layout's width and wraps its height.
        addView(contentView, vllp);

        // Listeners are attached last, after the digit and circle arrays they touch exist.
        mAuthCodeEdit.addTextChangedListener(mTextWatcher);
        mAuthCodeEdit.setDelKeyEventListener(mDelKeyListener);
    }

    /**
     * Removes the last character and clears its slot; e.g. with "123" stored, pos is 2, the code
     * becomes "12", the listener gets (false, "12"), and slots 2 to 5 get their circles back, lose
     * any dot background and return to WRAP_CONTENT height. Does nothing when the code is empty.
     */
    final void deleteLastDigit() {
        if (TextUtils.isEmpty(mAutoCodeBuild)) {
            return;
        }

        int len = mAutoCodeBuild.toString().length();
        if (len == 0) {
            return;
        }

        if (len <= AUTH_CODE_NUM) {
            mAutoCodeBuild.delete(len - 1, len);
            if (mAuthCodeListener != null) {
                mAuthCodeListener.onAuthCodeChanged(false, mAutoCodeBuild.toString());
            }
        }
        int pos = len - 1;
        mDigitTexts[pos].setText(null);

        // backspace, so we show all of the circles from the new pos on
        if (pos >= AUTH_CODE_NUM) {
            return;
        }
        for (int i = pos; i < AUTH_CODE_NUM; ++i) {
            mCircleTexts[i].setVisibility(View.VISIBLE);
            mDigitTexts[i].setBackground(null);
            // restore the height to WRAP_CONTENT
            ViewGroup.LayoutParams lp = mDigitTexts[i].getLayoutParams();
            lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            mDigitTexts[i].setLayoutParams(lp);
        }
    }

    /**
     * Updates the last authCode.length() slots, counting back from the builder's current length;
     * e.g. a builder of "1234" after appending "34" fills slots 2 and 3. In password mode a slot
     * gets the dot drawable and the fixed height with no text; otherwise it gets its single
     * character.
     */
    private void fillDigits(String authCode) {
        int len = mAutoCodeBuild.toString().length();
        if (len > AUTH_CODE_NUM) {
            PcUtils.logWarning(TAG, "len > AUTH_CODE_NUM, return.");
            return;
        }

        int count = authCode.length();
        // fill the last {count} digit texts with the newly appended characters
        for (int i = 0; i < count; ++i) {
            int filledTextPos = len - count + i;
            if (filledTextPos < mDigitTexts.length) {
                if (mPasswordMode) {
                    mDigitTexts[filledTextPos].setBackground(mPasswordDotDrawable);
                    // resize the height to fix its center in the center of the line
                    ViewGroup.LayoutParams lp = mDigitTexts[filledTextPos].getLayoutParams();
                    lp.height = mDigitHeight;
                    mDigitTexts[filledTextPos].setLayoutParams(lp);
                } else {
                    mDigitTexts[filledTextPos].setText(authCode.substring(i, i + 1));
                }
            }
        }
    }

    /**
     * clearAuthCode
     *
     */
    public void clearAuthCode() {
        // Six calls empty any code of up to six characters; once it is empty, each further call
        // returns at once. The listener gets one (false, ...) call per removed character.
        for (int i = 0; i < AUTH_CODE_NUM; ++i) {
            deleteLastDigit();
        }
    }

    /**
     * get auth code text
     *
     * @return string of auth code.
     */
    public String getAuthCode() {
        // Returns an empty string rather than null when the builder is missing.
        String authCode = mAutoCodeBuild == null ? "" : mAutoCodeBuild.toString();
        return authCode;
    }

    /**
     * getAuthCodedEdit
     *
     * @return PinNumberEditText
     */
    public PinNumberEditText getAuthCodedEdit() {
        return mAuthCodeEdit;
    }

    /**
     * request focus for the auth code editor
     *
     */
    public void getAuthCodedEditFocus() {
        if (mAuthCodeEdit != null) {
            mAuthCodeEdit.requestFocus();
        }
    }

    /**
     * set auth code, it will not clear previous text.
     *
     * @param authCode authCode
     */
    public void setAuthCode(String authCode) {
        // Appends without going through the editor, so no text-watcher logic runs and no listener
        // is called; input that would push the code past six characters is dropped whole, e.g.
        // "12" stored plus "56789" changes nothing.
        if (authCode == null) {
            PcUtils.logWarning(TAG, "setAuthCode: authCode is null, return.");
            return;
        }
        if (mAutoCodeBuild != null) {
            int len = mAutoCodeBuild.length();
            if (authCode.length() + len <= AUTH_CODE_NUM) {
                mAutoCodeBuild.append(authCode);
                len = mAutoCodeBuild.length();
                fillDigits(authCode);
                if (len <= mCircleTexts.length) {
                    for (int i = 0; i < len; i++) {
                        mCircleTexts[i].setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * setAuthCodeInputListener
     *
     * @param listener listener
     */
    public void setAuthCodeInputListener(AuthCodeInputListener listener) {
        mAuthCodeListener = listener;
    }

    /**
     *  set input type
     *
     *  @param type type
     */
    public void setInputType(int type) {
        if (mAuthCodeEdit != null) {
            // The text watcher still cuts whatever this input type lets through to six characters.
            mAuthCodeEdit.setInputType(type);
        }
    }

    /**
     *  set password mode
     *
     *  @param value value
     */
    public void setPasswordMode(boolean value) {
        // Takes effect only for slots filled afterwards; slots already showing a digit or a dot
        // keep their look.
        this.mPasswordMode = value;
    }
}
