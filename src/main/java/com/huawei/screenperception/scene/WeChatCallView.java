/*
 * Lazily created singleton that holds the state for a floating call-info overlay. Work reaches the
 * main thread through a Handler. MSG_UPDATE_VIEW runs updateCallTimeView, which first makes sure
 * initView has run and then fills the name and info lines. MSG_REMOVE_VIEW runs removeView.
 * initView takes the application context from ConfigManager and prepares overlay window parameters
 * anchored at the bottom-right.
 */
package com.huawei.screenperception.scene;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WeChatCallView {
    private static final String TAG = "WeChatCallView";

    private Context context;
    private Resources resources;
    private View view;
    private LinearLayout rootLayout;
    private TextView nameTextView;
    private TextView infoTextView;
    /**
     * Volatile, so a value written on one thread is seen when read on another. ensureViewInit
     * calls initView only while this flag is false.
     */
    private volatile boolean isViewInit = false;

    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REMOVE_VIEW:
                    removeView();
                    break;
                case MSG_UPDATE_VIEW:
                    updateCallTimeView();
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback as
            // well.
            return false;
        }
    });

    /**
     * Starts empty, so while no time text is held, updateCallTimeView puts the unknown-contact
     * label in the info line.
     */
    private String callTimeText = "";
    private String unknownContactName = "未知联系人";

    private static final int HW_FLAGS = 0x00000080;
    private WindowManager windowManager;
    private static final int MSG_REMOVE_VIEW = 5120;
    private static final int MSG_UPDATE_VIEW = 5121; //通话详情更新

    private static WeChatCallView instance;

    /**
     * Created on the first call and reused by every later call.
     */
    public static WeChatCallView getInstance() {
        if (instance == null) {
            instance = new WeChatCallView();
        }
        return instance;
    }

    private WeChatCallView() {

    }

    private void initView() {
        ScreenLogger.debug(TAG, "initWeChatCallView run: " +
                Thread.currentThread().getName());
        this.context = ConfigManager.getInstance().getAppContext();
        this.resources = context.getResources();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // An overlay window type that does not take focus, is sized to its content and is pinned
        // to the bottom-right corner.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        isViewInit = true;
        rootLayout.setOnClickListener(WeChatCallView::onClickView);
    }

    private static void onClickView(View view) {

    }

    private void removeView() {

    }

    public void setCallerName(String callerName) {

    }

    private void updateCallTimeView() {
        ScreenLogger.debug(TAG, "updateCallTimeViewRun run 执行更新: " +
                Thread.currentThread().getName());
        ensureViewInit();
        // Stops before touching any text view when no application context is available.
        if (ConfigManager.getInstance().getAppContext() == null) {
            return;
        }

        // With empty time text, the info line shows the unknown-contact label on its own.
        // Otherwise the name line gets that label and the info line gets the time; for example,
        // 01:23 shows as 未知联系人 above 01:23.
        if (TextUtils.isEmpty(callTimeText)) {
            infoTextView.setText(unknownContactName);
        } else {
            nameTextView.setText(unknownContactName);
            infoTextView.setText(callTimeText);
        }
    }

    public void dismissCallView() {

    }

    private void ensureViewInit() {
        if (!isViewInit) {
            initView();
        }
    }

    public void updateCallMsgViewInfo(String callTimeText) {
        ScreenLogger.debug(TAG, "updateCallMsgViewInfo: 调用更新");
    }

    public void removeCallFloatViewMain() {
        ScreenLogger.debug(TAG, "removeCallFloatViewMain 调用移除弹框"
                + " mIsCallViewInit:" + isViewInit
                );
    }
}
