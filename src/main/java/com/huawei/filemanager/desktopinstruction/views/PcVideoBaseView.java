/*
 * Plays a single instructional video inside a rounded container that first shows a cover image and
 * a center play button, with a custom controller, a loading bar and a failure view around it.
 * Playback commands go as message codes to PlaybackHandler, which runs them on a dedicated
 * HandlerThread. Progress display and auto-hiding of the controller run through ProgressHandler on
 * the main looper. Both threads touch the video view only while holding its monitor. A tap on the
 * center button checks the network, may ask for mobile-data consent, and then calls startVideo,
 * which sets the URI, shows the video and queues play. resetVideo reports how much was watched and
 * returns the view to its cover state, and detaching from the window suspends the player and quits
 * the worker thread.
 */
package com.huawei.filemanager.desktopinstruction.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.huawei.desktop.explorer.R;
import com.huawei.filemanager.desktopinstruction.PCHelpHowToConnectWirelessActivity;
import com.huawei.filemanager.helpers.TipsJumpHelper;
import com.huawei.filemanager.helpers.Utils;
import com.huawei.utils.CurvedScreenUtils;
import com.huawei.utils.PcHelpUtils;
import com.huawei.utils.PcUtils;
import com.huawei.utils.ReportUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * pc video base view
 */
public class PcVideoBaseView extends RelativeLayout implements View.OnClickListener {
    /**
     * Codes for PlaybackHandler on the worker thread. ProgressHandler reuses 1 and 2 on the main
     * thread with other meanings: 1 is the repeating progress refresh and 2 hides the media
     * controller, so removeMessages(1) stops progress updates.
     */
    private static final int PLAY_OPERATION = 0;
    private static final int PAUSE_OPERATION = 1;
    private static final int STOP_OPERATION = 2;
    private static final int SUSPEND_OPERATION = 3;
    private static final String TAG = "PCVideoBaseView";

    /**
     * Used alone when Utils.getIntroduceUrl() is blank; otherwise grsVideoAddress is appended to
     * that introduce URL instead. Both start from string resources and setVideoAddress can replace
     * them.
     */
    private String videoAddress;
    private String videoItemName;
    private String grsVideoAddress;
    /**
     * Last duration in ms read by ProgressHandler. resetVideo reports it when the current position
     * reads 0, then zeroes it.
     */
    private int duration = 0;
    /**
     * Set by startVideo and cleared by resetVideo; resetVideo sends the played-length report only
     * while it is true.
     */
    private boolean started = false;
    /**
     * Chooses the mtb or pc placeholder drawable in updateVideoBackground and is passed to the
     * owner activity's playVideo.
     */
    private boolean videoType = false;

    private final TextView totalTimeView;
    private final TextView descriptionView;
    final TextView currentTimeView;
    private final RelativeLayout videoContainer;
    private final RelativeLayout paddingLayout;
    private final ImageView coverImage;
    private final ImageButton startPauseButton;
    private final ImageButton centerButton;
    private final SeekBar seekBar;
    private final ProgressBar loadingBar;
    private final LinearLayout failView;
    private final View mediaController;
    /**
     * Package-visible so the nested handlers can reach it. Position reads and playback calls lock
     * this object because both the main thread and videoThread use it.
     */
    final PcVideoView videoView;
    /**
     * Built on videoThread's looper, so start, pause, stop and suspend run off the main thread.
     */
    private final Handler videoHandler;
    private final HandlerThread videoThread;

    /**
     * Optional; when set, it is told through playVideo each time playback is started or resumed.
     */
    private PCHelpHowToConnectWirelessActivity mOwnerActivity;

    //show the progress
    final Handler uiHandler = new ProgressHandler(this);
    final Context mContext;

    /**
     * Kept so a second mobile-data prompt is not stacked while one is showing, and so resetVideo
     * can close it.
     */
    private AlertDialog mNetworkRemindDialog;

    public PcVideoBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.pc_video_view, this);
        paddingLayout = findViewById(R.id.pc_video_base_view);
        videoContainer = findViewById(R.id.pc_video_view);
        descriptionView = findViewById(R.id.pc_video_description);
        videoView = findViewById(R.id.pc_video);
        videoView.setOnClickListener(this);
        // The looper exists only after start(), and PlaybackHandler takes it in its constructor,
        // so the thread must be started before the handler is created.
        videoThread = new HandlerThread("PCVideoBaseView");
        videoThread.start();
        videoHandler = new PlaybackHandler(videoThread, PcVideoBaseView.this);

        mediaController = findViewById(R.id.pc_media_controller);
        seekBar = findViewById(R.id.pc_mc_seek_bar);
        currentTimeView = findViewById(R.id.time_current);
        totalTimeView = findViewById(R.id.time_total);

        startPauseButton = findViewById(R.id.bt_start_pause);
        startPauseButton.setOnClickListener(this);

        failView = findViewById(R.id.pc_video_fail);
        failView.setOnClickListener(this);

        loadingBar = findViewById(R.id.pc_video_pb);
        coverImage = findViewById(R.id.pc_video_img);
        centerButton = findViewById(R.id.pc_video_button);
        centerButton.setOnClickListener(this);

        startPauseButton.setContentDescription(getResources().getString(R.string.video_pause));
        videoAddress = getResources().getString(R.string.pc_video_address);
        grsVideoAddress = getResources().getString(R.string.pc_video_address_for_grs);

        // The container clips its children to the outline from RoundOutlineProvider, so the video
        // and cover are drawn inside that shape.
        videoContainer.setOutlineProvider(new RoundOutlineProvider(PcVideoBaseView.this));
        videoContainer.setClipToOutline(true);
        videoView.setBackgroundResource(R.drawable.pc_img_video);
        // The video and controller start hidden, so the cover image and center button are what the
        // user sees first.
        videoView.setVisibility(View.GONE);
        mediaController.setVisibility(View.GONE);
        // The info listener is attached only once the player is prepared, so onRenderStart hears
        // the first-frame event of each prepared source.
        videoView.setOnPreparedListener(mp -> mp.setOnInfoListener(PcVideoBaseView.this::onRenderStart));
        // On completion the view goes back to the cover state and progress refresh stops. Unlike
        // resetVideo, this leaves started and duration unchanged.
        videoView.setOnCompletionListener(mp -> {
            updateVideoBackground();
            videoView.setVisibility(View.GONE);
            mediaController.setVisibility(View.GONE);
            centerButton.setVisibility(View.VISIBLE);
            coverImage.setVisibility(View.VISIBLE);
            uiHandler.removeMessages(1);
        });
        videoView.setOnErrorListener(PcVideoBaseView.this::onPlayError);
    }

    public String getVideoItemName() {
        return videoItemName;
    }

    public void dismissNetworkDialog() {
        // Does nothing when no dialog has been created yet or the current one is already hidden.
        if (mNetworkRemindDialog != null && mNetworkRemindDialog.isShowing()) {
            mNetworkRemindDialog.dismiss();
        }
    }

    // sizes the video area to the screen, display mode and orientation
    static void resizeVideoLayout(PcVideoBaseView view, boolean resize, int leftRightPadding) {
        // Runs only when the context is an Activity. On another display the height is the screen
        // height minus padding_m and three action-bar heights, and the width follows 16:9. For
        // example, 1080 − 24 − 3×168 = 552 high gives 552×16/9 = 981 wide after integer division.
        if (view.mContext instanceof Activity) {
            if (PcHelpUtils.isMainDisplay((Activity) view.mContext)) {
                // The fold branch is taken only on a foldable device whose fold display mode reads
                // 1.
                boolean isFoldable = Utils.isFoldableDevice() && Utils.getFoldDisplayMode() == 1;
                resizeFoldVideoLayout(view, isFoldable, resize, leftRightPadding);
            } else {
                final int othAppTabHeight = 3;
                int height = Utils.getScreenHeight((Activity) view.mContext)
                        - view.getResources().getDimensionPixelSize(
                                com.huawei.uikit.hwbutton.R.dimen.padding_m)
                        - PcHelpUtils.getActionBarSize(view.mContext) * othAppTabHeight;
                int aspectRatioWidth = height * 16 / 9;
                view.setVideoSize(aspectRatioWidth, height);
            }
        }
    }

    /**
     * Picks the size in a fixed order: fold mode, then large screen, then the resize flag, then
     * portrait, and landscape last. Every branch ends by calling setVideoSize.
     */
    private static void resizeFoldVideoLayout(PcVideoBaseView view, boolean isFoldable, boolean resize,
            int leftRightPadding) {
        if (isFoldable) {
            int screenWidth = 0;
            Activity activity = (Activity) view.mContext;
            // The width comes from the measured decor view; if the window or decor view is
            // unavailable, Utils.getScreenHeight is used instead.
            if (activity != null) {
                if (activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
                    screenWidth = activity.getWindow().getDecorView().getMeasuredWidth();
                } else {
                    screenWidth = Utils.getScreenHeight(activity);
                }
            }
            // Subtracts the padding and the curved-edge width on both sides and derives the height
            // at 9/16. For example, 2200 − 2×48 − 0 = 2104 wide gives 1183 high.
            int contenWidth = screenWidth - leftRightPadding * 2 - CurvedScreenUtils.getLeftSideWidth() * 2;
            view.setVideoSize(contenWidth, contenWidth * 9 / 16);
            return;
        }
        if (PcHelpUtils.isLargeScreen(view.mContext)) {
            // A width of -1 is MATCH_PARENT. The height comes from the cover image's current
            // width, which is why setPaddingLayout waits for a layout pass before resizing.
            view.setVideoSize(-1, view.coverImage.getWidth() * 9 / 16);
        } else if (resize) {
            int videoPadding;
            // On a curved screen the resize branch subtracts padding_m on each side rather than
            // the curved-edge width used in the portrait branch.
            if (CurvedScreenUtils.isCurvedScreen()) {
                videoPadding = view.getResources()
                        .getDimensionPixelSize(com.huawei.uikit.hwbutton.R.dimen.padding_m);
            } else {
                videoPadding = 0;
            }
            int contentWidth = Utils.getScreenWidth((Activity) view.mContext)
                    - leftRightPadding * 2 - videoPadding * 2;
            view.setVideoSize(contentWidth, contentWidth * 9 / 16);
        } else if (view.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            int contentWidth = Utils.getScreenWidth((Activity) view.mContext)
                    - leftRightPadding * 2 - CurvedScreenUtils.getLeftSideWidth() * 2;
            view.setVideoSize(contentWidth, contentWidth * 9 / 16);
        } else {
            resizeLandscapeVideoLayout(view);
        }
    }

    /**
     * The height is the screen height minus two padding_m and one action bar, and the width
     * follows 16:9. If the cover has been measured, that width exceeds the cover width, and the
     * screen is less than twice the cover width, the video is fitted to the cover instead. For
     * example, a height of 900 gives 1600 wide; with a 1200 px cover on a 2000 px screen, the size
     * becomes 1200×675.
     */
    private static void resizeLandscapeVideoLayout(PcVideoBaseView view) {
        if (view.mContext instanceof Activity) {
            final int number = 2;
            int height = Utils.getScreenHeight((Activity) view.mContext)
                    - view.getResources().getDimensionPixelSize(
                    com.huawei.uikit.hwbutton.R.dimen.padding_m) * number
                    - PcHelpUtils.getActionBarSize(view.mContext);
            int imgWidth = view.coverImage.getMeasuredWidth();
            int screenWidth = Utils.getScreenWidth((Activity) view.mContext);
            int aspectRatioWidth = height * 16 / 9;
            if (imgWidth != 0 && aspectRatioWidth > imgWidth && screenWidth < imgWidth * number) {
                view.setVideoSize(imgWidth, imgWidth * 9 / 16);
            } else {
                view.setVideoSize(aspectRatioWidth, height);
            }
        }
    }

    /**
     * Shows the controller and schedules message 2 to hide it after 2 s. Removing the pending
     * message 2 first restarts the countdown, so repeated taps keep the controller up.
     */
    private void showMediaController() {
        final int delay = 2000;
        if (mediaController != null) {
            mediaController.setVisibility(View.VISIBLE);
        }
        uiHandler.removeMessages(2);
        uiHandler.sendEmptyMessageDelayed(STOP_OPERATION, delay);
    }

    /**
     * Only the first-frame event acts: it drops the placeholder background and the loading bar and
     * shows the controller. Every info event returns true.
     */
    public boolean onRenderStart(MediaPlayer mediaPlayer, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            videoView.setBackground(null);
            loadingBar.setVisibility(View.GONE);
            showMediaController();
        }
        return true;
    }

    /**
     * Stops progress refresh and switches to the fail view. Returning true tells VideoView that
     * the error has been handled.
     */
    public boolean onPlayError(MediaPlayer mediaPlayer, int what, int extra) {
        uiHandler.removeMessages(1);
        showFailView();
        return true;
    }

    /**
     * Queues a stop on the worker thread and hides the video, controller, center button and cover.
     * Tapping the fail view then retries through the center button.
     */
    private void showFailView() {
        PcUtils.logInfo(TAG, "Show video fail view.");
        videoHandler.sendEmptyMessage(STOP_OPERATION);
        updateVideoBackground();
        videoView.setVisibility(View.GONE);
        mediaController.setVisibility(View.GONE);
        centerButton.setVisibility(View.GONE);
        coverImage.setVisibility(View.GONE);
        failView.setVisibility(View.VISIBLE);
    }

    /**
     * Calls Utils.initGrs on each start before the URI is chosen. If videoAddress is null, no URI
     * is set, but the UI switch and play message below still run.
     */
    private void startVideo() {
        final int delay = 500;
        PcUtils.logInfo(TAG, "Start play video." + "mItemName " + videoItemName);
        Utils.initGrs(mContext);
        String videoAdr = videoAddress;
        String grsVideoAdr = grsVideoAddress;
        if (videoAdr == null) {
            PcUtils.logInfo(TAG, "initVideoAddress fail: videoAddress == null.");
        } else {
            // The blank check picks the source: with no introduce URL the plain videoAddress is
            // used; otherwise the URL is the introduce URL followed by grsVideoAddress.
            Uri address = Uri.parse((TipsJumpHelper.isBlankString(Utils.getIntroduceUrl()))
                    ? videoAdr : Utils.getIntroduceUrl() + grsVideoAdr);
            if (address == null) {
                PcUtils.logInfo(TAG, "initVideoAddress fail: uri == null.");
            } else {
                // Locked because PlaybackHandler may be calling start or stop on the same view
                // from the worker thread.
                synchronized (videoView) {
                    videoView.setVideoURI(address);
                }
            }
        }
        centerButton.setVisibility(View.GONE);
        coverImage.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        videoView.requestFocus();
        int startPosition;
        synchronized (videoView) {
            startPosition = videoView.getCurrentPosition();
        }
        // The loading bar appears only when the position is 0, that is on a fresh start;
        // onRenderStart hides it once frames arrive.
        if (startPosition == 0) {
            loadingBar.setVisibility(View.VISIBLE);
        }
        videoHandler.sendEmptyMessage(PLAY_OPERATION);
        // Progress refresh (uiHandler message 1) begins 500 ms after play is queued and then
        // reschedules itself every 500 ms.
        uiHandler.sendEmptyMessageDelayed(PAUSE_OPERATION, delay);
        seekBar.setOnSeekBarChangeListener(new VideoSeekBarListener(PcVideoBaseView.this));
        started = true;

        //report
        String value;
        // The report records the network type and item name, for example {net:wlan,name:X} when
        // not on mobile data.
        if (Utils.isMobileNetwork(mContext)) {
            value = String.format(Locale.ROOT, "{net:%s,name:%s}", "mobile", videoItemName);
        } else {
            value = String.format(Locale.ROOT, "{net:%s,name:%s}", "wlan", videoItemName);
        }
        ReportUtils.reportEvent(mContext, 68, value);
        if (this.mOwnerActivity != null) {
            this.mOwnerActivity.playVideo(this.videoType);
        }
    }

    /**
     * Returns the UI to the cover state and stops progress refresh even when a dialog is already
     * up; the early return only prevents a second dialog. OK calls startVideo, and Cancel leaves
     * the cover showing.
     */
    private void showNetworkRemindDialog() {
        startPauseButton.setImageResource(R.drawable.ic_pc_video_pause);
        centerButton.setVisibility(View.VISIBLE);
        coverImage.setVisibility(View.VISIBLE);
        uiHandler.removeMessages(1);
        if (mNetworkRemindDialog != null && mNetworkRemindDialog.isShowing()) {
            return;
        }
        PcUtils.logInfo(TAG, "Show network remind dialog.");
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        dialogBuilder.setTitle(this.getResources().getString(R.string.network_remind_dialog_title));
        dialogBuilder.setMessage(this.getResources().getString(R.string.network_remind_dialog_message));
        dialogBuilder.setNegativeButton(android.R.string.cancel, null);
        dialogBuilder.setPositiveButton(android.R.string.ok, ((dialog, which) -> {
            startVideo();
        }));
        mNetworkRemindDialog = dialogBuilder.create();
        mNetworkRemindDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // A tap on the video toggles the controller. INVISIBLE keeps its layout space, and
            // showMediaController restarts the 2 s auto-hide.
            case R.id.pc_video:
                if (mediaController.isShown()) {
                    mediaController.setVisibility(View.INVISIBLE);
                } else {
                    showMediaController();
                }
                break;
            case R.id.pc_video_button:
                // With no connection the fail view is shown. On mobile data the user is asked
                // first; on any other connection playback starts at once.
                if (!Utils.isNetworkConnected(mContext)) {
                    showFailView();
                    break;
                }
                if (Utils.isMobileNetwork(mContext)) {
                    showNetworkRemindDialog();
                } else {
                    startVideo();
                }
                break;
            case R.id.bt_start_pause:
                // Chooses by isPlaying at click time. Pausing shows the play icon and stops
                // progress refresh; resuming shows the pause icon and restarts refresh
                // immediately, with no 500 ms delay.
                if (videoView.isPlaying()) {
                    startPauseButton.setImageResource(R.drawable.ic_pc_video_play);
                    startPauseButton.setContentDescription(getResources().getString(R.string.video_play));
                    videoHandler.sendEmptyMessage(PAUSE_OPERATION);
                    uiHandler.removeMessages(1);
                    //report
                    String value = String.format(Locale.ROOT, "{button:%s,name:%s}", "pause", videoItemName);
                    ReportUtils.reportEvent(mContext, 69, value);
                } else {
                    startPauseButton.setImageResource(R.drawable.ic_pc_video_pause);
                    startPauseButton.setContentDescription(getResources().getString(R.string.video_pause));
                    videoHandler.sendEmptyMessage(PLAY_OPERATION);
                    uiHandler.sendEmptyMessage(PAUSE_OPERATION);
                    //report
                    String value = String.format(Locale.ROOT, "{button:%s,name:%s}", "start", videoItemName);
                    ReportUtils.reportEvent(mContext, 69, value);
                    if (this.mOwnerActivity != null) {
                        this.mOwnerActivity.playVideo(this.videoType);
                    }
                }
                break;
            // A retry hides the fail view and replays the center-button click, so the network
            // checks run again.
            case R.id.pc_video_fail:
                failView.setVisibility(View.GONE);
                centerButton.callOnClick();
                break;
            default:
                break;
        }
    }

    /**
     * Converts ms to mm:ss, or hh:mm:ss once an hour is reached. For example, 3,725,000 ms is 3725
     * s, which is 1 h 2 min 5 s and shows "01:02:05"; 125,000 ms shows "02:05".
     */
    static void setFormattedTime(PcVideoBaseView view, TextView textView, int timeInMilliSeconds) {
        final int medianTime = 3600;
        final int medianTiming = 60;
        int seconds = timeInMilliSeconds / 1000;
        int hour = seconds / medianTime;
        int min = (seconds % medianTime) / medianTiming;
        int second = seconds % medianTiming;
        String strTime;
        if (hour != 0) {
            strTime = String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, min, second);
        } else {
            strTime = String.format(Locale.ENGLISH, "%02d:%02d", min, second);
        }
        textView.setText(strTime);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Suspend is queued before quitSafely, which still delivers messages already due, this one
        // included. After that the thread accepts no more playback messages.
        super.onDetachedFromWindow();
        PcUtils.logInfo(TAG, "detached");
        videoHandler.sendEmptyMessage(SUSPEND_OPERATION);
        if (!videoThread.quitSafely()) {
            PcUtils.logError(TAG, "mVideoStopHandlerThread.quitSafely() failed");
        }
    }

    /**
     * Only while playing: pauses on the worker thread and asks for mobile-data consent, and OK
     * starts again through startVideo.
     */
    public void showNetworkPromptIfPlaying() {
        if (videoView.isPlaying()) {
            videoHandler.sendEmptyMessage(PAUSE_OPERATION);
            showNetworkRemindDialog();
        }
    }

    /**
     * Pauses, shows the play icon and stops progress refresh; does nothing when the video is not
     * playing.
     */
    public void pauseIfPlaying() {
        if (videoView.isPlaying()) {
            startPauseButton.setImageResource(R.drawable.ic_pc_video_play);
            videoHandler.sendEmptyMessage(PAUSE_OPERATION);
            uiHandler.removeMessages(1);
        }
    }

    public void setOwnerActivity(PCHelpHowToConnectWirelessActivity ownerActivity) {
        this.mOwnerActivity = ownerActivity;
    }

    /**
     * Sizing waits for the next global layout so the cover image has a real width. The listener
     * removes itself first, so each call resizes once.
     */
    public void setPaddingLayout(boolean resize) {
        final int leftRightPadding = PcHelpUtils.getDimensionFromAttr(mContext, 33620168);
        coverImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                coverImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                resizeVideoLayout(PcVideoBaseView.this, resize, leftRightPadding);
            }
        });
    }

    public void setVideoItemName(String itemName) {
        videoItemName = itemName;
        PcUtils.logInfo(TAG, "setVideoItemName video. " + "itemName " + itemName);
    }

    public void setVideoType(boolean type) {
        this.videoType = type;
    }

    /**
     * When playback was started, reports the played length in seconds: the current position if it
     * is non-zero, otherwise the last duration read by ProgressHandler. It then stops playback and
     * restores the cover state, clears the fail and loading views, and closes any prompt.
     */
    public void resetVideo() {
        PcUtils.logInfo(TAG, "Reset video.");
        if (started) {
            int playedPosition;
            synchronized (videoView) {
                playedPosition = videoView.getCurrentPosition();
            }
            if (playedPosition != 0) {
                String value = String.format(Locale.ROOT, "{playedLength:%d,name:%s}",
                        playedPosition / 1000, videoItemName);
                ReportUtils.reportEvent(mContext, 70, value);
            } else {
                String value = String.format(Locale.ROOT, "{playedLength:%d,name:%s}",
                        duration / 1000, videoItemName);
                ReportUtils.reportEvent(mContext, 70, value);
            }

        }
        duration = 0;
        started = false;
        videoHandler.sendEmptyMessage(STOP_OPERATION);
        updateVideoBackground();
        videoView.setVisibility(View.GONE);
        mediaController.setVisibility(View.GONE);
        failView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        startPauseButton.setImageResource(R.drawable.ic_pc_video_pause);
        centerButton.setVisibility(View.VISIBLE);
        coverImage.setVisibility(View.VISIBLE);
        uiHandler.removeMessages(1);
        dismissNetworkDialog();
    }

    public void setLayoutPadding(int left, int right, int top) {
        paddingLayout.setPadding(left, top, right, 0);
    }

    public void setVideoAddress(String adr, String grsAd) {
        // The background is refreshed even for a blank adr. A blank adr leaves both stored
        // addresses unchanged, and grsAd itself is not checked.
        updateVideoBackground();
        if (TipsJumpHelper.isBlankString(adr)) {
            PcUtils.logInfo(TAG, "setVideoAddress videoAddress is empty.");
            return;
        }
        this.videoAddress = adr;
        this.grsVideoAddress = grsAd;
    }

    public void updateVideoBackground() {
        // Sets the video background and the cover image to the same drawable, so both match the
        // current videoType.
        if (videoView != null && coverImage != null) {
            if (videoType) {
                videoView.setBackgroundResource(R.drawable.mtb_img_video);
                coverImage.setImageResource(R.drawable.mtb_img_video);
            } else {
                videoView.setBackgroundResource(R.drawable.pc_img_video);
                coverImage.setImageResource(R.drawable.pc_img_video);
            }
        }
    }

    void setVideoSize(int width, int height) {
        // Does nothing unless the container uses RelativeLayout params. The description follows
        // the video's width, while its height is left as it is.
        if (!(videoContainer.getLayoutParams() instanceof LayoutParams)) {
            return;
        }
        LayoutParams params = (LayoutParams) videoContainer.getLayoutParams();
        params.width = width;
        params.height = height;
        videoContainer.setLayoutParams(params);
        if (descriptionView.getLayoutParams() instanceof LayoutParams) {
            LayoutParams paramsDescription = (LayoutParams) descriptionView.getLayoutParams();
            paramsDescription.width = width;
            descriptionView.setLayoutParams(paramsDescription);
        }
    }

    /**
     * Runs on videoThread and holds the view only weakly, so queued messages do not keep a
     * detached view alive. Each operation holds the video view's monitor, the same lock that the
     * main-thread reads and PcVideoView's synchronized overrides use.
     */
    private static class PlaybackHandler extends Handler {
        private final WeakReference<PcVideoBaseView> viewRef;

        PlaybackHandler(HandlerThread videoThread, PcVideoBaseView view) {
            super(videoThread.getLooper());
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            PcVideoBaseView view = viewRef.get();
            if (view == null) {
                PcUtils.logError(TAG, "Unexpected null pointer");
                return;
            }
            PcVideoView videoViewer = view.videoView;
            PcUtils.logInfo(TAG, "Video operation triggered: " + msg.what);
            synchronized (videoViewer) {
                switch (msg.what) {
                    case PLAY_OPERATION:
                        videoViewer.start();
                        break;
                    case PAUSE_OPERATION:
                        videoViewer.pause();
                        break;
                    case STOP_OPERATION:
                        videoViewer.stopPlayback();
                        break;
                    case SUSPEND_OPERATION:
                        videoViewer.suspend();
                        break;
                    default:
                        PcUtils.logWarning(TAG, "Unexpected msg");
                }
            }
            PcUtils.logInfo(TAG, "Video operation done: " + msg.what);
        }
    }

    /**
     * Runs on the main looper. Message 1 reads the position and duration under the lock, updates
     * both labels and the seek bar, and reposts itself after 500 ms, repeating until message 1 is
     * removed. Message 2 hides the controller.
     */
    private static class ProgressHandler extends Handler {
        WeakReference<PcVideoBaseView> viewRef;

        ProgressHandler(PcVideoBaseView view) {
            super(view.getContext().getMainLooper());
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            final int delayTime = 500;
            PcVideoBaseView progressView = viewRef.get();
            if (progressView != null) {
                switch (msg.what) {
                    case PAUSE_OPERATION:
                        int position;
                        synchronized (progressView.videoView) {
                            position = progressView.videoView.getCurrentPosition();
                            progressView.duration = progressView.videoView.getDuration();
                        }
                        setFormattedTime(progressView, progressView.currentTimeView, position);
                        setFormattedTime(progressView, progressView.totalTimeView, progressView.duration);
                        progressView.seekBar.setMax(progressView.duration);
                        progressView.seekBar.setProgress(position);
                        progressView.uiHandler.sendEmptyMessageDelayed(PAUSE_OPERATION, delayTime);
                        break;
                    case STOP_OPERATION:
                        progressView.mediaController.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
            } else {
                PcUtils.logWarning(TAG, "WeakReference view is null.");
            }
        }
    }
}
