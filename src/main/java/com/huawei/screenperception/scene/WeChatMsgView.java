/*
 * Lazily created singleton that drives two floating panels over other apps: a new-message panel
 * anchored at the bottom-right, and an ask-reply panel anchored at the bottom-left that also hosts
 * the voice-recording view. A main-looper Handler maps message codes to the update and remove
 * methods, so view work runs on the main thread. The two panels are mutually exclusive: each
 * ensure method clears the other panel's init flag before initializing its own. The panel updates
 * read the WeChatMsgInfo stored by setMsgInfo, and the speechStatus and recordStatus fields.
 */
package com.huawei.screenperception.scene;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.view.WindowManagerEx;

public class WeChatMsgView {
    private static final String TAG = "WeChatMsgView";

    private Context context;
    private Resources resources;

    private View rootView;
    private View replyRootView;
    private View contentView;

    private LinearLayout rootLayout;
    private LinearLayout infoLayout;
    private LinearLayout dateLayout;
    private LinearLayout replyLayout;

    private ImageView avatarView;
    private TextView senderNameText;
    private TextView countText;
    private TextView titleText;
    private ImageView speechIconView;
    private TextView primaryButtonText;
    private TextView secondaryButtonText;

    private View recordView;
    private View askReplyView;
    private TextView askReplyTextView;
    private ImageView recordAvatarView;
    private View recordButtons;
    private LinearLayout sendRecordLayout;
    private LinearLayout cancelRecordLayout;
    private TextView recordStatusText;
    private View recordingIndicator;


    private View doneButtons;


    /**
     * Volatile init flags for the two panels. After either ensure method runs, at most one of them
     * is true.
     */
    private volatile boolean isNewMsgViewInit = false;
    private volatile boolean isAskReplyMsgViewInit = false;
    private final static int MSG_REMOVE_NEW_MSG_VIEW = 2120;
    // 悬浮窗消息更新
    private final static int MSG_UPDATE_NEW_MSG_VIEW = 2121;
    private final static int MSG_UPDATE_SPEECH_VIEW = 2122;
    /**
     * Codes 2120 to 2125 are handled here on the main thread. The ask-reply case expects msg.obj
     * to be a String or null; any other object fails the cast.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REMOVE_NEW_MSG_VIEW:
                    removeNewMsgFloatingView();
                    break;
                case MSG_REMOVE_RECORD_VIEW:
                    removeRecordFloatingView();
                    break;
                case MSG_UPDATE_SPEECH_VIEW:
                    updateSpeechView();
                    break;
                case MSG_UPDATE_NEW_MSG_VIEW:
                    updateNewMsgViewInfo();
                    break;
                case MSG_UPDATE_RECORD_VIEW:
                    updateRecordViewInfo();
                    break;
                case MSG_UPDATE_ASK_REPLY_VIEW:
                    String msgInfo = (String) msg.obj;
                    updateAskReplyViewInfo(msgInfo);
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * The last non-null message passed to setMsgInfo. updateNewMsgViewInfo reads it without a null
     * check, so setMsgInfo must run before that update.
     */
    private WeChatMsgInfo msgInfo;

    /**
     * Both start at -1, which matches no state constant. Until a real state is held,
     * updateSpeechView and updateRecordViewInfo leave the state-dependent views untouched.
     */
    private int speechStatus = -1;
    private int recordStatus = -1;


    /**
     * Extra window flag that both panels pass to WindowManagerEx.LayoutParamsEx.addHwFlags.
     */
    private static final int HW_FLAGS = 0x00000080;
    private WindowManager windowManager;
    private static final int MSG_REMOVE_RECORD_VIEW = 2123;
    private static final int MSG_UPDATE_RECORD_VIEW = 2124;
    private static final int MSG_UPDATE_ASK_REPLY_VIEW = 2125;

    /**
     * Recording states read by updateRecordViewInfo. Idle shows the prepare prompt, recording
     * shows the live indicator and attaches click listeners, and done swaps in the done buttons.
     */
    public static final int RECORD_STATE_IDLE = 0;
    public static final int RECORD_STATE_RECORDING = 1;
    public static final int RECORD_STATE_DONE = 2;

    /**
     * Playback states read by updateSpeechView.
     */
    public static final int PLAY_STATE_READY = 0;
    public static final int PLAY_STATE_PLAYING = 1;

    public static final int ANSWER_ACTION_ID = 0xa0fff003;
    public static final int REJECT_ACTION_ID = 0xa0fff004;
    private static WeChatMsgView instance;

    /**
     * Created on the first call and reused by every later call.
     */
    public static WeChatMsgView getInstance() {
        if (instance == null) {
            instance = new WeChatMsgView();
        }
        return instance;
    }

    private WeChatMsgView() {

    }

    private void initNewMsgView() {
        ScreenLogger.debug(TAG, "initNewMsgView run: " +
                Thread.currentThread().getName());

        this.context = ConfigManager.getInstance().getAppContext();
        this.resources = context.getResources();
        // Overlay that does not take focus, is sized to its content and is pinned to the
        // bottom-right. The WindowManagerEx wrapper then adds HW_FLAGS.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        WindowManagerEx.LayoutParamsEx layoutParams = new WindowManagerEx.LayoutParamsEx(params);
        layoutParams.addHwFlags(HW_FLAGS);
        isNewMsgViewInit = true;
    }


    private void initAskReplyMsgView() {
        ScreenLogger.debug(TAG, "initAskReplayMsgView run: " +
                Thread.currentThread().getName());
        this.context = ConfigManager.getInstance().getAppContext();
        this.resources = context.getResources();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        params.format = PixelFormat.RGBA_8888;
        // Same overlay setup as the new-message panel, but anchored at the bottom-left. With LEFT
        // gravity, x = 1100 shifts the panel 1100 pixels in from the left edge.
        params.gravity = Gravity.BOTTOM | Gravity.LEFT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.x = 1100;
        WindowManagerEx.LayoutParamsEx layoutParams = new WindowManagerEx.LayoutParamsEx(params);
        layoutParams.addHwFlags(HW_FLAGS);
        isAskReplyMsgViewInit = true;
    }

    private void removeNewMsgFloatingView() {
        ScreenLogger.debug(TAG, "removeNewMsgFloatingView 执行移除弹框：" +
                Thread.currentThread().getName());
        // Only the init flag is cleared, so the next ensureNewMsgViewInit call runs initNewMsgView
        // again.
        isNewMsgViewInit = false;
    }

    private void updateSpeechView() {
        ScreenLogger.debug(TAG, "updateSpeechView run: " +
                Thread.currentThread().getName());
        ensureNewMsgViewInit();
        if (speechIconView != null) {
            // READY hides the speaker icon and sets the title to 准备播报. PLAYING shows the icon with
            // 正在播报. Any other value, such as the initial -1, changes neither the icon nor the
            // title.
            if (speechStatus == PLAY_STATE_READY) {
                speechIconView.setVisibility(View.GONE);
            } else if (speechStatus == PLAY_STATE_PLAYING) {
                speechIconView.setVisibility(View.VISIBLE);
            }
        }
        if (titleText != null) {
            if (speechStatus == PLAY_STATE_READY) {
                titleText.setText("准备播报");
            } else if (speechStatus == PLAY_STATE_PLAYING) {
                titleText.setText("正在播报");
            }
        }
    }

    private void removeRecordFloatingView() {
        ScreenLogger.debug(TAG, "removeRecordFloatingView 执行移除弹框：" +
                Thread.currentThread().getName());
        // Only the init flag is cleared, so the next ensureAskReplyViewInit call runs
        // initAskReplyMsgView again.
        isAskReplyMsgViewInit = false;
    }

    private void ensureNewMsgViewInit() {
        // The record panel is dropped first so the two panels are never initialized together. The
        // new-message panel is then initialized only if its own flag is false.
        if (isAskReplyMsgViewInit) {
            removeRecordFloatingView();
        }
        if (!isNewMsgViewInit) {
            initNewMsgView();
        }
    }

    private void ensureAskReplyViewInit() {
        // Mirror of ensureNewMsgViewInit: it clears the new-message panel before setting up the
        // ask-reply one.
        if (isNewMsgViewInit) {
            removeNewMsgFloatingView();
        }
        if (!isAskReplyMsgViewInit) {
            initAskReplyMsgView();
        }
    }

    public void setMsgInfo(WeChatMsgInfo msgInfo) {
        // A null argument is ignored, and any message stored earlier is kept.
        if (msgInfo == null) {
            return;
        }
        this.msgInfo = msgInfo;
    }
    public void updateNewMsgViewInfo() {
        ScreenLogger.debug(TAG, "updateNewMsgViewInfo run 执行更新: " +
                Thread.currentThread().getName());
        ensureNewMsgViewInit();
        ScreenLogger.debug(TAG, "updateNewMsgViewInfo getMsgType: " + msgInfo.getMsgType());
        // Without an application context, the method stops after the panel is ensured and before
        // any view is filled.
        if (ConfigManager.getInstance().getAppContext() == null) {
            return;
        }
        if (speechIconView != null) {
            speechIconView.setVisibility(View.GONE);
        }
        // For group messages, 群： is placed before the group name, so a group named Family shows
        // 群：Family. Private messages show the sender name.
        if (senderNameText != null) {
            if (msgInfo.isGroup()) {
                senderNameText.setText("群：" + msgInfo.getGroupName());
            } else {
                senderNameText.setText(msgInfo.getSenderName());
            }
        }
        // The count text is written only for a positive count. Whether the count is shown is
        // decided again by the type branch below.
        if (msgInfo.getMsgCount() > 0) {
            countText.setText(msgInfo.getMsgCount() + "");
            countText.setVisibility(View.VISIBLE);
        }
        if (msgInfo.getAvatarIcon() != null) {
            ScreenLogger.debug(TAG, "initView getAvatarIcon(): " + msgInfo.getAvatarIcon());
            this.avatarView.setImageIcon(msgInfo.getAvatarIcon());
        }
        /**
         * 对类型处理
         */
        if (msgInfo.getMsgType() == 17) {
            // Types 17, 16 and 18 are call invitations (video, voice and multi-person, going by
            // their titles) and hide the count. Types 2, 4 and 1 are voice, location and text
            // messages; they put the sender name first in groups and show the count. Any other
            // type leaves the title as it was.
            titleText.setText("邀请你视频通话");
            countText.setVisibility(View.GONE);
        } else if (msgInfo.getMsgType() == 16) {
            titleText.setText("邀请你语音通话");
            countText.setVisibility(View.GONE);
        } else if (msgInfo.getMsgType() == 18) {
            titleText.setText("邀请你加入多人通话");
            countText.setVisibility(View.GONE);
        } else if (msgInfo.getMsgType() == 2) {
            // In a group, a voice message from sender A gets the title A 发来语音. In a private chat
            // the title is just 发来语音.
            if (msgInfo.isGroup()) {
                titleText.setText(msgInfo.getSenderName() + " 发来语音");
            } else {
                titleText.setText("发来语音");
            }
            if (primaryButtonText != null) {
                primaryButtonText.setText("\"播报\"");
            }
            if (secondaryButtonText != null) {
                secondaryButtonText.setText("\"取消\"");
            }
            countText.setVisibility(View.VISIBLE);
        } else if (msgInfo.getMsgType() == 4) {
            if (msgInfo.isGroup()) {
                titleText.setText(msgInfo.getSenderName() + " 发来位置");
            } else {
                titleText.setText("发来位置");
            }

            if (primaryButtonText != null) {
                primaryButtonText.setText("\"查看\"");
            }
            if (secondaryButtonText != null) {
                secondaryButtonText.setText("\"取消\"");
            }
            countText.setVisibility(View.VISIBLE);
        } else if (msgInfo.getMsgType() == 1) {
            if (msgInfo.isGroup()) {
                titleText.setText(msgInfo.getSenderName() + " 发来消息");
            } else {
                titleText.setText("发来消息");
            }

            if (primaryButtonText != null) {
                primaryButtonText.setText("\"播报\"");
            }
            if (secondaryButtonText != null) {
                secondaryButtonText.setText("\"取消\"");
            }
            countText.setVisibility(View.VISIBLE);
        }
        ScreenLogger.debug(TAG, "updateNewMsgViewInfo: 192 currentThread:" + Thread.currentThread().getName());
        // This runs after the type branch, so call invitations end up with the buttons 接听 and 拒绝,
        // replacing any earlier labels. Message types keep the 播报, 查看 or 取消 labels set above.
        if (msgInfo.getMsgType() == 17 ||
                msgInfo.getMsgType() == 16 ||
                msgInfo.getMsgType() == 18) {
            if (primaryButtonText != null) {
                primaryButtonText.setText("\"接听\"");
            }
            if (secondaryButtonText != null) {
                secondaryButtonText.setText("\"拒绝\"");
            }
        }
    }

    public void hideNewMsgView() {

    }

    public void setSpeechStatus(int status) {

    }

    public void removeNewMsgFloatViewMain() {
        ScreenLogger.debug(TAG, "removeNewMsgFloatViewMain 调用移除弹框"
                + " mIsNewMsgViewInit:" + isNewMsgViewInit
        );
    }

    public void updateRecordViewInfo() {
        ScreenLogger.debug(TAG, "updateRecordViewInfo run: " +
                Thread.currentThread().getName());
        ScreenLogger.debug(TAG, "run recordStatus:  " + recordStatus
                + "  mIsAskReplyMsgViewInit:" + isAskReplyMsgViewInit
        );
        // Switching to the record panel drops the new-message panel. Inside the ask-reply panel,
        // the reply text is hidden and the record view is shown, even when no message is stored.
        ensureAskReplyViewInit();
        askReplyView.setVisibility(View.GONE);
        recordView.setVisibility(View.VISIBLE);
        if (msgInfo != null) {
            ScreenLogger.debug(TAG, "updateRecordViewInfo getMsgType: " + msgInfo.getMsgType());
        }
        if (ConfigManager.getInstance().getAppContext() == null) {
            return;
        }
        // IDLE hides the recording indicator and shows the prompt 准备录音...., the record buttons and
        // the avatar. The done buttons stay hidden.
        if (recordStatus == RECORD_STATE_IDLE) {
            this.recordingIndicator.setVisibility(View.GONE);
            this.recordStatusText.setText("准备录音....");
            this.recordStatusText.setVisibility(View.VISIBLE);
            this.recordButtons.setVisibility(View.VISIBLE);
            this.doneButtons.setVisibility(View.GONE);
            this.recordAvatarView.setVisibility(View.VISIBLE);
            // The avatar icon is replaced only when a message with an icon is stored; otherwise
            // the previous image stays.
            if (msgInfo != null && msgInfo.getAvatarIcon() != null) {
                recordAvatarView.setImageIcon(msgInfo.getAvatarIcon());
            }
        } else if (recordStatus == RECORD_STATE_RECORDING) {
            ScreenLogger.debug(TAG, "run before initOperationView: xxxxxxxxxx");
            this.recordingIndicator.setVisibility(View.VISIBLE);
            this.recordStatusText.setText("正在录音....");
            this.recordStatusText.setVisibility(View.VISIBLE);
            this.recordButtons.setVisibility(View.VISIBLE);
            this.doneButtons.setVisibility(View.GONE);
            this.recordAvatarView.setVisibility(View.VISIBLE);
            // The send and cancel listeners are attached on every recording update.
            // setOnClickListener replaces the previous listener, so repeated updates do not stack
            // them.
            if (this.sendRecordLayout != null) {
                this.sendRecordLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ScreenLogger.debug(TAG, "xx ll_record_send sendSpeak: ");
                    }
                });
            }
            if (this.cancelRecordLayout != null) {
                this.cancelRecordLayout.setOnClickListener(WeChatMsgView::onRecordCancelClick);
            }
        } else if (recordStatus == RECORD_STATE_DONE) {
            // DONE hides the indicator, the status text and the record buttons, and shows the done
            // buttons in their place.
            this.recordingIndicator.setVisibility(View.GONE);
            this.recordStatusText.setVisibility(View.GONE);
            this.recordButtons.setVisibility(View.GONE);
            this.doneButtons.setVisibility(View.VISIBLE);
            this.recordAvatarView.setVisibility(View.VISIBLE);
        }

    }

    private static void onRecordCancelClick(View v) {
        ScreenLogger.debug(TAG, "xx onClick tv_record_send_cancel: ");

    }

    public void removeRecordFloatViewMain() {
        ScreenLogger.debug(TAG, "removeRecordFloatViewMain 调用移除弹框:" +
                "mIsAskReplyMsgViewInit："+isAskReplyMsgViewInit
        );
    }

    public void dismissRecordView() {

    }

    public void setRecordStatus(int recordStatus) {

    }

    public void setAskReplyText(String askTxt) {

    }

    public void requestAskReplyViewInfo(String msgTxt) {
        ScreenLogger.debug(TAG, "updateAskReplyViewInfo: 调用");
    }

    public void updateAskReplyViewInfo(String msgTxt) {
        ScreenLogger.debug(TAG, "updateAskReplyViewInfo run 执行: " +
                Thread.currentThread().getName());
        // The opposite of updateRecordViewInfo: the reply text view is filled and shown, and the
        // record view is hidden.
        ensureAskReplyViewInit();
        askReplyTextView.setText(msgTxt);

        askReplyView.setVisibility(View.VISIBLE);
        recordView.setVisibility(View.GONE);
        // Without a stored message, only the reply text is updated; the avatar and name stay as
        // they were.
        if (msgInfo == null) {
            return;
        }
        ScreenLogger.debug(TAG, "updateAskReplyViewInfo getMsgType: " + msgInfo.getMsgType());
        if (ConfigManager.getInstance().getAppContext() == null) {
            return;
        }


        if (avatarView != null && msgInfo.getAvatarIcon() != null) {
            avatarView.setImageIcon(msgInfo.getAvatarIcon());

        }
        // Unlike the new-message panel, this panel shows the group name without the 群： prefix.
        if (senderNameText != null) {
            if (msgInfo.isGroup()) {
                senderNameText.setText(msgInfo.getGroupName());
            } else {
                senderNameText.setText(msgInfo.getSenderName());
            }
        }
    }

    public void addMsgInfo(WeChatMsgInfo msgInfo) {
        ScreenLogger.debug(TAG, "updateNewMsgViewInfo: 调用更新");
    }

    public void hideAskReplyView() {
    }
}
