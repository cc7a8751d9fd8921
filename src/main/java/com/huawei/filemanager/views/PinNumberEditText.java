package com.huawei.filemanager.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/**
 * PinNumberEditText
 *
 */
public class PinNumberEditText extends EditText {
    private PinNumberEditText.DelKeyEventListener mDelKeyListener;

    /**
     * PinNumberEditText
     *
     * @param context context
     */
    public PinNumberEditText(Context context) {
        super(context);
    }

    /**
     * PinNumberEditText
     *
     * @param context context
     * @param attrs attrs
     */
    public PinNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * PinNumberEditText
     *
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     */
    public PinNumberEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * DelKeyEventListener
     *
     */
    public interface DelKeyEventListener {
        /**
         * delete last auth code
         */
        void onDeleteLastAuthCode();
    }

    /**
     * Wrapping here applies to every input connection this view hands to a keyboard.
     */
    @Override
    public InputConnection onCreateInputConnection(final EditorInfo outAttrs) {
        // some keyboards delete through the InputConnection instead of key events,
        // so wrap it to catch backspace in deleteSurroundingText()
        return new DelKeyInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Backspace is consumed only when a listener is set. Otherwise the normal EditText
        // handling runs.
        if (null != event && event.getAction()
                == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            // delete the last auth code digit
            if (mDelKeyListener != null) {
                mDelKeyListener.onDeleteLastAuthCode();
                return true;
            }
        }
        return super.onKeyDown(keyCode,event);
    }

    /**
     * DelKeyInputConnection
     *
     */
    private class DelKeyInputConnection extends InputConnectionWrapper {
        DelKeyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // magic: when backspace is pressed this method will be called instead
            // of sendKeyEvent(), so we capture this and send a del key to the view.
            if (beforeLength == 1 && afterLength == 0) {
                // The down event reaches the listener. The up event falls through to the wrapped
                // connection, and the result is true only if both report success.
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }

            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Only ACTION_DOWN triggers the listener, so one press deletes exactly one digit.
            if (null != event && event.getAction() == KeyEvent.ACTION_DOWN &&
                    event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                if (mDelKeyListener != null) {
                    mDelKeyListener.onDeleteLastAuthCode();
                    return true;
                }
            }

            return super.sendKeyEvent(event);
        }
    }

    /**
     * setDelKeyEventListener
     *
     * @param l l
     */
    public void setDelKeyEventListener(PinNumberEditText.DelKeyEventListener l) {
        mDelKeyListener = l;
    }
}
