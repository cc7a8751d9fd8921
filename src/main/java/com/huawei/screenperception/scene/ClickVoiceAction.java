package com.huawei.screenperception.scene;

import android.graphics.Rect;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 点击操作类
 *
 */
public class ClickVoiceAction extends BaseAction{
    private static final String TAG = "ClickVoiceAction";
    private String clickText;
    private boolean isTop = false;
    private AutoAnalysisWidget clickBase;
    private Rect clickRect;
    private int topOffset;
    private int leftOffset;
    private String className = "";
    private boolean needEquals = false;
    private boolean localClick = false;
    private int voiceSecond;

    /**
     * clickText must be non-null. Defaults match ClickAction: supplier 2, offsets 0.
     */
    public ClickVoiceAction(Object clickText, boolean isTop, String className) {
        this.clickText = clickText.toString();
        this.isTop = isTop;
        this.className = className;
        supplier = 2;
        this.topOffset = 0;
        this.leftOffset = 0;
    }

    private void adjustClickRect() {
        // Same adjustment as ClickAction: skipped when topOffset is 0; otherwise top -=
        // top/topOffset, bottom = top + 5, and both sides shift by leftOffset.
        if (topOffset != 0) {
            clickRect.top -= clickRect.top / topOffset;
            clickRect.bottom = clickRect.top+5;
            clickRect.left += leftOffset;
            clickRect.right += leftOffset;
            ScreenLogger.info(TAG, "mClickRect.top: " + clickRect.top + "mClickRect.left: " + clickRect.left + "mClickRect.right: " + clickRect.right +
                    "mClickRect.bottom: " + clickRect.bottom + " mTopOffset:" + topOffset + " mLeftOffset:" + leftOffset);
        }
    }


    public void setLocalClick(boolean localClick) {
        this.localClick = localClick;
    }

    @Override
    public boolean preRunCheck() {

        // Local clicks skip the lookup, which would block until a page exists.
        if (localClick) {
            return true;
        }

        if (discriminator == null) {
            ScreenLogger.warn(TAG, "preRunCheck Discriminator is null, false");
            return false;
        }

        List<AutoAnalysisWidget> nodes = fetchNodes(supplier);
        discriminator.identify(nodes, clickText, className, needEquals, isTop);

        // 如果找不到控件，则前条件判断失败
        return discriminator.getBaseNode() != null && discriminator.getBaseRect() != null;
    }

    @Override
    public boolean postRunCheck() {
        if (localClick) {
            return true;
        }

        if (discriminator == null) {
            ScreenLogger.warn(TAG, "postRunCheck Discriminator is null, false");
            return false;
        }

        // Passes when the widget is gone or its rect no longer equals clickRect.
        List<AutoAnalysisWidget> nodes = fetchNodes( supplier);
        discriminator.identify(nodes, clickText, className, needEquals, isTop);

        // 如果找到控件，并且控件区域没有发生改变，则后条件判断失败
        return !(discriminator.getBaseNode() != null
                && discriminator.getBaseRect().equals(clickRect));
    }

    /**
     * Keeps the previous value when no widget was found.
     */
    public void setVoiceSecond() {
        ScreenLogger.info(TAG, "setVoiceSecond mClickBase: " + clickBase);
        if (clickBase != null) {
            ScreenLogger.info(TAG, "setVoiceSecond: " + clickBase.getText());
            voiceSecond = parseVoiceSecond(clickBase.getText());
        }
    }

    public int getVoiceSecond() {
        ScreenLogger.info(TAG, "getVoiceSecond voiceSecond: " + voiceSecond);
        return voiceSecond;
    }

    @Override
    public String toString() {
        return "ClickAction{" +
                "mClickText='" + clickText + '\'' +
                ", mIsTop=" + isTop +
                ", mClickBase=" + clickBase +
                ", mClickRect=" + clickRect +
                ", mClassName='" + className + '\'' +
                ", mIsNeedEquals=" + needEquals +
                ", mIsLocalClick=" + localClick +
                ", mTopOffset=" + topOffset +
                ", mLeftOffset=" + leftOffset +
                ", mIsOptional=" + optional +
                ", mSupplier=" + supplier +
                '}';
    }

    public void setOffsets(int top, int left) {
        topOffset = top;
        leftOffset = left;
    }

    @Override
    public boolean execute() {
        if (discriminator==null) {
            ScreenLogger.info(TAG, "mDiscriminator is null: " + clickText);
            success = false;
            return false;
        }

        ScreenLogger.info(TAG, "click text: " + clickText +", mClickRect：" + clickRect);
        // Remote mode refreshes the rect on each run. Local mode keeps the first non-null rect,
        // which adjustClickRect shifts again on every run.
        discriminator.identify(fetchNodesWithSupplier(), clickText, className, needEquals, isTop);
        clickBase = discriminator.getBaseNode();

        if (!localClick || clickRect == null) {
            clickRect = discriminator.getBaseRect();
        }

        if (clickBase == null) {
            // One extra lookup after 800 ms before retry().
            SystemClock.sleep(800);
            discriminator.identify(fetchNodesWithSupplier(), clickText, className, needEquals, isTop);
            clickBase = discriminator.getBaseNode();

            if (!localClick || clickRect == null) {
                clickRect = discriminator.getBaseRect();
            }
        }

        ScreenLogger.info(TAG, "mClickBase: " + clickBase + ", mClickRect:" + clickRect);
        if (clickBase!=null && clickRect!=null && !localClick) {
            ScreenLogger.info(TAG, "find click base: " + clickBase);
            // Seconds are read from the widget text before the click.
            setVoiceSecond();
            adjustClickRect();
            SystemClock.sleep(SLEEP_MS);
            success = runAndWaitUpdate(new Runnable() { @Override public void run() {
                clickBase.clickAt("", clickRect);
            } }, 3);
            // After the click this thread sleeps for the parsed seconds, even if no update
            // arrived. Values outside 0..60 skip the wait, so the sleep is at most 60 000 ms.
            // Example: 12 gives a 12 000 ms sleep.
            if (voiceSecond >= 0 && voiceSecond <= 60) {
                SystemClock.sleep(voiceSecond * 1000);
            }
            return success;
        }

        // Local mode skips voice parsing and the wait; success is set without confirmation.
        if (clickRect != null && localClick) {
            ScreenLogger.info(TAG, "run LocalClick: " + clickRect);
            adjustClickRect();
            Command cmd = new Command("cmdClick", 0, null, null, ScreenUtil.rectToString(clickRect));
            CommandSender.getInstance().addTask(cmd);
            CommandSender.getInstance().startTaskWithListener(null, false);
            success = true;
            return true;
        }

        // retry() refreshes widgets and re-enters execute() until retryCount reaches 0.
        if (retryCount > 0) {
            return retry(supplier);
        }

        success = false;
        return false;
    }

    /**
     * Null, empty or non-matching text gives 0. A match needs the whole text to fit the pattern,
     * and its digits in group second become the result. A digit run too large for an int makes
     * Integer.valueOf throw NumberFormatException.
     */
    public int parseVoiceSecond(String voiceText) {
        if (TextUtils.isEmpty(voiceText)) {
            return 0;
        }
        String[] regex = {"语音(?<second>\\d+)秒未播放"};
        // An array holder is used because the lambda cannot assign a local; anyMatch stops at the
        // first pattern that matches.
        String[] voiceSecond = {"0"};
        Arrays.stream(regex).anyMatch(rex -> matchSecond(voiceText, voiceSecond, rex));
        return Integer.valueOf(voiceSecond[0]);
    }

    private static boolean matchSecond(String input, String[] bestMatch, String rex) {
        Pattern pattern = Pattern.compile(rex);
        Matcher matcher = pattern.matcher(input);
        if (matcher.matches()) {
            bestMatch[0] = matcher.group("second");
            return true;
        }
        return false;
    }

    public void setNeedEquals(boolean needEquals) {
        this.needEquals = needEquals;
    }
}
