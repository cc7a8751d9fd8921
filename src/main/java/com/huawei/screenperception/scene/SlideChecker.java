/*
 * Turns control command strings into synthetic input, either a swipe made of one down, five moves
 * and one up, or a key down/up pair. slideWithMetrics dispatches a swipe to a given view from a
 * fixed point, with distances in dp scaled by density. slideByView takes its start point and
 * half-size distances from the view's on-screen bounds and keeps every move inside them.
 * slideLocalScreen works from a window Rect and injects the swipe through InstrumentationUtil via
 * slideFromPoint. Switch tables keyed on the command choose the distances, start points and
 * timings; a command a table does not know leaves zeros. The class is all static and holds no
 * mutable state.
 */
package com.huawei.screenperception.scene;

import android.content.ComponentName;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.uikit.car.hwrecyclerview.widget.HwRecyclerView;

import java.util.List;

public class SlideChecker {
    /**
     * Start-point fractions in tenths of the view or window size: 4/10 is the start for downward
     * and rightward swipes, 6/10 for upward and leftward ones.
     */
    private static final int SLIDE_START_RATIO_LOW = 4;
    private static final int SLIDE_START_RATIO_HIGH = 6;
    private static final int SLIDE_INTERVAL_MS = 1000;
    private static final int NO_OFFSET = 0;
    private static final int ZERO_OFFSET = 0;
    /**
     * Extra gap, in event time, between the last move and the up for PULL_UP and DROP_DOWN, so the
     * gesture reads as a long hold.
     */
    private static final int SLIDE_LONG_DURATION_MS = 10000;
    /**
     * Every swipe path splits its total distance into this many equal move events.
     */
    private static final int SLIDE_STEP_COUNT = 5;
    /**
     * Fixed swipe lengths: dp (multiplied by density) in slideWithMetrics, raw pixels in
     * getSlideDistancesByView.
     */
    private static final int SLIDE_DISTANCE_SHORT = 45;
    private static final int SLIDE_DISTANCE_SHORT_ALT = 45;
    private static final int SLIDE_DISTANCE_LONG = 320;
    private static final int SLIDE_DISTANCE_MEDIUM = 110;
    private static final int SLIDE_INTERVAL_SHORT = 100;
    private static final int SLIDE_INTERVAL_TINY = 30;
    /**
     * Fraction of the window bottom used as the start y for horizontal swipes while the current
     * activity matches AutoDialerActivity.
     */
    private static final float AUTO_DIALER_Y_RATIO = 0.59f;
    /**
     * Pixels added to the start y of vertical local-screen swipes in the meetime main menu
     * activity.
     */
    private static final int SLIDE_OFFSET_Y = 100;
    /**
     * Value 2, used both as the length of the {horizontal, vertical} distance array and as the
     * divisor that finds a midpoint.
     */
    private static final int PARAM_TYPE_OTHER = 2;
    private static final int STATE_NONE = 0;
    private static final int STATE_ACTIVE = 1;
    private static final int MODE_NONE = 0;
    private static final int MODE_ACTIVE = 1;

    /**
     * 页面向上滑动
     */
    public static final String AUTO_SLIDE_UP = "control.autoSlideUp";

    /**
     * 页面向下滑动
     */
    public static final String AUTO_SLIDE_DOWN = "control.autoSlideDown";

    /**
     * 页面向上滑动
     */
    public static final String SLIDE_UP_PAGE = "control.slideUpPage";

    /**
     * 页面向下滑动
     */
    public static final String SLIDE_DOWN_PAGE = "control.slideDownPage";

    /**
     * 页面向左滑动
     */
    public static final String SLIDE_LEFT_PAGE = "control.slideLeftPage";

    /**
     * 页面向右滑动
     */
    public static final String SLIDE_RIGHT_PAGE = "control.slideRightPage";

    /**
     * 页面回到顶部
     */
    public static final String BACK_TO_TOP = "control.backToTop";

    /**
     * 页面向上滑动
     */
    public static final String PULL_UP = "control.pullUp";

    /**
     * 页面向下滑动
     */
    public static final String DROP_DOWN = "control.dropDown";

    /**
     * 返回
     */
    public static final String BACK = "control.back";

    /**
     * 上
     */
    public static final String UPWARDS = "control.upwards";

    /**
     * 下
     */
    public static final String DOWNWARDS = "control.downwards";

    /**
     * 左
     */
    public static final String LEFTWARDS = "control.leftwards";

    /**
     * 右
     */
    public static final String RIGHTWARDS = "control.rightwards";

    /**
     * 确认
     */
    public static final String CONFIRM = "control.confirm";

    /**
     * 主页
     */
    public static final String HOME = "control.home";

    /**
     * 返回主页
     */
    public static final String BACK_TO_HOME_PAGE = "control.backToHomePage";

    /**
     * 向左滑动
     */
    public static final String CMD_SLIDE_LEFT = "cmdSlideLeft";

    /**
     * 向右滑动
     */
    public static final String CMD_SLIDE_RIGHT = "cmdSlideRight";

    /**
     * 向上滑动
     */
    public static final String CMD_SLIDE_UP = "cmdSlideUp";

    /**
     * 向下滑动
     */
    public static final String CMD_SLIDE_DOWN = "cmdSlideDown";
    private static final String TAG = "ScreenSlideUtil";
    /**
     * Default per-step event-time gap in slideWithMetrics for commands that getSlideTimes does not
     * special-case.
     */
    private static final int DEFAULT_PAD_MS = 12;
    private static final int HORIZONTAL_SLIDE_INTERVAL = 30;
    /**
     * HALF_RATIO / RATIO_DENOMINATOR gives one half, used for half-size swipe distances and for
     * the midpoint of left and right.
     */
    private static final int RATIO_DENOMINATOR = 10;
    private static final int HALF_RATIO = 5;

    /**
     * 滑动事件
     *
     * @param metrics    窗口信息
     * @param slideParam 滑动命令
     * @param decorView  底层view
     * @param fixedPoint 固定位置的坐标
     * @return 滑动成功与否
     */
    public static boolean slideWithMetrics(DisplayMetrics metrics, String slideParam, View decorView, Point fixedPoint) {
        // Index 0 is the horizontal and index 1 the vertical distance; a negative vertical value
        // moves the finger up the screen.
        float[] slideDis = getSlideDistances(slideParam);
        int[] slideTime = getSlideTimes(slideParam);
        ScreenLogger.info(TAG, "slide x:" + fixedPoint.x + " | y:"
                + fixedPoint.y + ", horizontalSlideDis:"
                + slideDis[0] + ", " + "verticalSlideDis:"
                + slideDis[1] + ", density:" + metrics.density);
        long downTime = SystemClock.uptimeMillis();
        boolean downResult = dispatchTouch(decorView, MotionEvent.obtain(downTime, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, fixedPoint.x, fixedPoint.y, 0));
        // Example: SLIDE_DOWN_PAGE is 45 dp; at density 2 that is 90 px, so each of the five steps
        // adds 18 px and the moves land at y+18 through y+90.
        float verticalSlideDis = slideDis[1] * metrics.density / SLIDE_STEP_COUNT;
        float horizontalSlideDis = slideDis[0] * metrics.density / SLIDE_STEP_COUNT;
        float currX = 0.0f;
        float currY = 0.0f;
        // Event times are only timestamps written into the events; nothing sleeps, so all events
        // are dispatched at once and the view sees the spacing only through these times. With the
        // default 12 ms, moves are stamped 12 to 60 ms after the down.
        long eventTime = SystemClock.uptimeMillis() + slideTime[0];
        boolean moveResult = false;
        for (int i = 0; i < SLIDE_STEP_COUNT; i++) {
            // A vertical distance takes precedence; if it is zero the swipe is horizontal, and for
            // an unknown command both are zero so every move stays on the fixed point.
            if (slideDis[1] != 0.0f) {
                currX = fixedPoint.x;
                currY = fixedPoint.y + (i + 1) * verticalSlideDis;
            } else {
                currX = fixedPoint.x + (i + 1) * horizontalSlideDis;
                currY = fixedPoint.y;
            }

            moveResult = dispatchTouch(decorView, MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_MOVE,
                    currX, currY, 0));
            // On the first rejected move the loop stops, and the up is sent at the last attempted
            // position, so the result is false but the gesture is still closed.
            if (!moveResult) {
                ScreenLogger.info(TAG, "slide move result:" + moveResult + ", count:" + i);
                break;
            }
            eventTime += slideTime[0];
        }
        // slideTime[1] delays only the up; for PULL_UP it is stamped 10000 ms after the last
        // move's timestamp plus one interval.
        boolean upResult = dispatchTouch(decorView, MotionEvent.obtain(downTime, eventTime + slideTime[1],
                MotionEvent.ACTION_UP, currX, currY, 0));
        return downResult && moveResult && upResult;
    }

    /**
     * 获取滑动固定距离
     *
     * @param slideParam 滑动命令
     * @return 水平和竖直方向的滑动距离
     */
    private static float[] getSlideDistances(String slideParam) {
        // Commands without a case, for example BACK_TO_TOP's neighbours such as HOME, return {0,
        // 0} after the warning.
        float[] slideDistances = new float[PARAM_TYPE_OTHER];
        switch (slideParam) {
            case PULL_UP:
                // The pull and drop commands use the long 320 dp distance, while page and cmd
                // swipes use 45 dp in each direction.
                slideDistances[1] = -SLIDE_DISTANCE_LONG;
                break;
            case SLIDE_UP_PAGE:
            case CMD_SLIDE_UP:
                slideDistances[1] = -SLIDE_DISTANCE_SHORT_ALT;
                break;
            case DROP_DOWN:
                slideDistances[1] = SLIDE_DISTANCE_LONG;
                break;
            case SLIDE_DOWN_PAGE:
            case CMD_SLIDE_DOWN:
                slideDistances[1] = SLIDE_DISTANCE_SHORT;
                break;
            case BACK_TO_TOP:
                slideDistances[1] = SLIDE_DISTANCE_MEDIUM;
                break;
            case SLIDE_LEFT_PAGE:
            case CMD_SLIDE_LEFT:
                slideDistances[0] = -SLIDE_DISTANCE_SHORT_ALT;
                break;
            case SLIDE_RIGHT_PAGE:
            case CMD_SLIDE_RIGHT:
                slideDistances[0] = SLIDE_DISTANCE_SHORT_ALT;
                break;
            default:
                ScreenLogger.warn(TAG, "getSlideTimeByPeople slideParam name" + slideParam);
                break;
        }
        return slideDistances;
    }

    /**
     * 获取滑动固定时间
     *
     * @param slideParam 滑动命令
     * @return 每步间隔时间和抬起前的等待时间
     */
    private static int[] getSlideTimes(String slideParam) {
        // Result is {per-step interval, extra delay before the up}; every command except pull/drop
        // and the two horizontal cmd swipes keeps {12, 0} and logs a warning.
        int[] slideTimes = new int[]{DEFAULT_PAD_MS, ZERO_OFFSET};
        switch (slideParam) {
            case PULL_UP:
            case DROP_DOWN:
                slideTimes[0] = SLIDE_INTERVAL_MS;
                slideTimes[1] = SLIDE_LONG_DURATION_MS;
                break;
            case CMD_SLIDE_LEFT:
            case CMD_SLIDE_RIGHT:
                slideTimes[0] = HORIZONTAL_SLIDE_INTERVAL;
                slideTimes[1] = ZERO_OFFSET;
                break;
            default:
                ScreenLogger.warn(TAG, "getSlideTimeByPeople slideParam name" + slideParam);
                break;
        }
        return slideTimes;
    }

    /**
     * 获取滑动固定时间
     *
     * @param slideParam 滑动命令
     * @return 每步间隔时间和抬起前的等待时间
     */
    private static int[] getSlideTimesByView(String slideParam) {
        // Same layout as getSlideTimes but with a 100 ms default step; unmatched commands only log
        // at info level.
        int[] slideTimes = new int[]{SLIDE_INTERVAL_SHORT, ZERO_OFFSET};
        switch (slideParam) {
            case PULL_UP:
            case DROP_DOWN:
                slideTimes[0] = SLIDE_INTERVAL_MS;
                slideTimes[1] = SLIDE_LONG_DURATION_MS;
                break;
            case CMD_SLIDE_LEFT:
            case CMD_SLIDE_RIGHT:
                slideTimes[0] = HORIZONTAL_SLIDE_INTERVAL;
                slideTimes[1] = ZERO_OFFSET;
                break;
            default:
                ScreenLogger.info(TAG, "getSlideTimeByView slideParam name" + slideParam);
                break;
        }
        return slideTimes;
    }

    private static boolean isCurrentActivity(String targetActivity) {
        ComponentName componentName = CommandSender.getInstance().getCurComponentName();
        // Matches when the foreground class name contains the given text anywhere, so a simple
        // name or a full name both work; false when either side is null.
        return targetActivity != null && componentName != null && componentName.getClassName().contains(targetActivity);
    }

    /**
     * Distances here are in raw pixels and half the view size: a view 800 px high gives 400 px for
     * a vertical page swipe, 80 px per step. Pull, drop and back-to-top use the fixed constants
     * without density scaling.
     */
    private static float[] getSlideDistancesByView(String slideParam, View view) {
        float[] slideDistances = new float[PARAM_TYPE_OTHER];
        switch (slideParam) {
            case PULL_UP:
                slideDistances[1] = -SLIDE_DISTANCE_LONG;
                break;
            case SLIDE_UP_PAGE:
            case CMD_SLIDE_UP:
                slideDistances[1] = view.getHeight() * (-1) * HALF_RATIO / (float) RATIO_DENOMINATOR;
                break;
            case DROP_DOWN:
                slideDistances[1] = SLIDE_DISTANCE_LONG;
                break;
            case SLIDE_DOWN_PAGE:
            case CMD_SLIDE_DOWN:
                slideDistances[1] = view.getHeight() * HALF_RATIO / (float) RATIO_DENOMINATOR;
                break;
            case BACK_TO_TOP:
                slideDistances[1] = SLIDE_DISTANCE_MEDIUM;
                break;
            case SLIDE_LEFT_PAGE:
            case CMD_SLIDE_LEFT:
                slideDistances[0] = view.getWidth() * (-1) * HALF_RATIO / (float) RATIO_DENOMINATOR;
                break;
            case SLIDE_RIGHT_PAGE:
            case CMD_SLIDE_RIGHT:
                slideDistances[0] = view.getWidth() * HALF_RATIO / (float) RATIO_DENOMINATOR;
                break;
            default:
                ScreenLogger.info(TAG, "getSlideDisByView slideParam name" + slideParam);
                break;
        }
        return slideDistances;
    }

    /**
     * 根据view滑动
     *
     * @param slideParam 滑动参数
     * @param realView   最外层view
     * @return 是否成功
     */
    public static boolean slideByView(String slideParam, View realView) {
        int[] realViewPos = new int[PARAM_TYPE_OTHER];
        // Screen coordinates of the view's top-left corner; start points and clamping are both
        // computed in this screen space.
        realView.getLocationOnScreen(realViewPos);
        Point startPos = getStartPoint(slideParam, realView, realViewPos);
        float[] slideDis = getSlideDistancesByView(slideParam, realView);
        int[] slideTimes = getSlideTimesByView(slideParam);
        slideTimes[0] = SLIDE_INTERVAL_SHORT;
        slideTimes[1] = ZERO_OFFSET;
        boolean downResult;
        boolean moveResult;
        boolean upResult;
        float verticalSlideDis;
        float horizontalSlideDis;
        float currX = 0.0f;
        float currY = 0.0f;
        ScreenLogger.info(TAG, "slide2 horizontalSlideDis:" + slideDis[0] + ", " + "verticalSlideDis:" + slideDis[1]);
        long downTime = SystemClock.uptimeMillis();
        downResult = dispatchTouch(realView, MotionEvent.obtain(downTime, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, startPos.x, startPos.y, 0));
        // No density factor here, since getSlideDistancesByView already returns pixels.
        verticalSlideDis = slideDis[1] / SLIDE_STEP_COUNT;
        horizontalSlideDis = slideDis[0] / SLIDE_STEP_COUNT;
        long eventTime = SystemClock.uptimeMillis() + slideTimes[0];
        moveResult = false;
        for (int i = 0; i < SLIDE_STEP_COUNT; i++) {
            if (slideDis[1] != 0.0f) {
                currX = startPos.x;
                currY = startPos.y + (i + 1) * verticalSlideDis;
            } else {
                currX = startPos.x + (i + 1) * horizontalSlideDis;
                currY = startPos.y;
            }
            // Each move is pulled back inside the view. Example: view at y=100, 800 high,
            // SLIDE_UP_PAGE starts at 100+480=580 and steps of -80 reach 500, 420, 340, 260, 180,
            // all inside 101..899, so nothing is clamped.
            currX = clampFloat(currX, realViewPos[0], realViewPos[0] + realView.getWidth());
            currY = clampFloat(currY, realViewPos[1], realViewPos[1] + realView.getHeight());
            moveResult = dispatchTouch(realView, MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_MOVE,
                    currX, currY, 0));
            if (!moveResult) {
                ScreenLogger.info(TAG, "slide2 move result:" + moveResult + ", count:" + i);
                break;
            }
            eventTime += slideTimes[0];
        }
        // Like slideWithMetrics, the up goes to the last move position, which may be the clamped
        // one.
        upResult = dispatchTouch(realView, MotionEvent.obtain(downTime, eventTime + slideTimes[1],
                MotionEvent.ACTION_UP, currX, currY, 0));
        return downResult && moveResult && upResult;
    }

    /**
     * Start points sit at the centre of the cross axis and 4/10 or 6/10 along the swipe axis, so a
     * half-size swipe stays inside the view: down from 4/10 ends near 9/10, up from 6/10 ends near
     * 1/10. Other commands, including PULL_UP, get the origin Point (0, 0).
     */
    private static Point getStartPoint(String slideParam, View view, int[] realViewPos) {
        Point startPos = new Point();
        switch (slideParam) {
            case SLIDE_UP_PAGE:
            case CMD_SLIDE_UP:
                startPos.x = realViewPos[0] + view.getWidth() / PARAM_TYPE_OTHER;
                startPos.y = realViewPos[1] + view.getHeight() * SLIDE_START_RATIO_HIGH / RATIO_DENOMINATOR;
                break;
            case SLIDE_LEFT_PAGE:
            case CMD_SLIDE_LEFT:
                startPos.x = realViewPos[0] + view.getWidth() * SLIDE_START_RATIO_HIGH / RATIO_DENOMINATOR;
                startPos.y = realViewPos[1] + view.getHeight() / PARAM_TYPE_OTHER;
                break;
            case SLIDE_RIGHT_PAGE:
            case CMD_SLIDE_RIGHT:
                startPos.x = realViewPos[0] + view.getWidth() * SLIDE_START_RATIO_LOW / RATIO_DENOMINATOR;
                startPos.y = realViewPos[1] + view.getHeight() / PARAM_TYPE_OTHER;
                break;
            case SLIDE_DOWN_PAGE:
            case CMD_SLIDE_DOWN:
                startPos.x = realViewPos[0] + view.getWidth() / PARAM_TYPE_OTHER;
                startPos.y = realViewPos[1] + view.getHeight() * SLIDE_START_RATIO_LOW / RATIO_DENOMINATOR;
                break;
            default:
                ScreenLogger.info(TAG, "getStartPos slideParam name" + slideParam);
                break;
        }
        return startPos;
    }

    /**
     * A value on or past a bound is returned one pixel inside it, never on the edge. Example: min
     * 100, max 900: 950 gives 899, 100 gives 101, 500 stays 500.
     */
    private static float clampFloat(float val, int min, int max) {
        if (val <= min) {
            return min + 1;
        }
        if (val >= max) {
            return max - 1;
        }
        return val;
    }

    /**
     * The event is recycled right after dispatch, so callers must obtain a fresh event for each
     * call and never reuse the one passed in.
     */
    private static boolean dispatchTouch(View decorView, MotionEvent motionEvent) {
        boolean ret = decorView.dispatchTouchEvent(motionEvent);
        motionEvent.recycle();
        ScreenLogger.info(TAG, "decorTouchEvent motion:" + motionEvent.toString() + ", ret:" + ret);
        return ret;
    }

    /**
     * 发起按键
     *
     * @param command 命令
     * @return 是否成功
     */
    public static boolean sendKeyCommand(String command) {
        // Only the seven mapped commands produce key events; any other command returns false
        // before anything is sent.
        int keyCode;
        switch (command) {
            case HOME:
            case BACK_TO_HOME_PAGE:
                keyCode = KeyEvent.KEYCODE_HOME;
                break;
            case BACK:
                keyCode = KeyEvent.KEYCODE_BACK;
                break;
            case UPWARDS:
                keyCode = KeyEvent.KEYCODE_DPAD_UP;
                break;
            case DOWNWARDS:
                keyCode = KeyEvent.KEYCODE_DPAD_DOWN;
                break;
            case LEFTWARDS:
                keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
                break;
            case RIGHTWARDS:
                keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
                break;
            case CONFIRM:
                keyCode = KeyEvent.KEYCODE_DPAD_CENTER;
                break;
            default:
                return false;
        }
        KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        // Both key events target the display from getDisplayId, not the default display.
        ScreenUtil.setDisplayId(keyEventDown, VirtualDisplayManager2.getInstance().getDisplayId());
        boolean flagDown = InstrumentationUtil.sendKeyEvent(keyEventDown);
        KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
        ScreenUtil.setDisplayId(keyEventUp, VirtualDisplayManager2.getInstance().getDisplayId());
        // 按下失败时不再发送抬起事件
        return flagDown && InstrumentationUtil.sendKeyEvent(keyEventUp);
    }

    /**
     * 实体手机屏幕内部滑动
     *
     * @param windowRect   待滑动的window的区域
     * @param slideParam   滑动命令
     * @return 是否成功
     */
    public static boolean slideLocalScreen(Rect windowRect, String slideParam) {
        // Unlike slideByView, the events are injected through InstrumentationUtil rather than
        // dispatched into a view.
        ScreenLogger.info(TAG, "slideLocalScreen rect:" + windowRect + " |slideParam:" + slideParam);
        // 计算起始点
        float verticalSlideDis = 0;
        float horizontalSlideDis = 0;
        Point startPos = new Point();
        switch (slideParam) {
            case SLIDE_LEFT_PAGE:
            case CMD_SLIDE_LEFT:
                // 基于窗口区域计算起始点
                startPos.x = windowRect.left * HALF_RATIO / RATIO_DENOMINATOR + windowRect.right * HALF_RATIO / RATIO_DENOMINATOR;
                if (isCurrentActivity("AutoDialerActivity")) {
                    // Example: a window bottom of 720 gives y = 424 after truncation; otherwise y
                    // is the vertical midpoint.
                    startPos.y = (int) (windowRect.bottom * AUTO_DIALER_Y_RATIO);
                } else {
                    startPos.y = (windowRect.top + windowRect.bottom) / PARAM_TYPE_OTHER;
                }
                // Half the window width, negative so the finger moves left: a 1920 px window gives
                // -960, or -192 per step.
                horizontalSlideDis = (windowRect.right - windowRect.left) * (-1) * HALF_RATIO / (float) RATIO_DENOMINATOR;
                break;
            case SLIDE_RIGHT_PAGE:
            case CMD_SLIDE_RIGHT:
                // 基于窗口区域计算起始点
                startPos.x = windowRect.left * HALF_RATIO / RATIO_DENOMINATOR + windowRect.right * HALF_RATIO / RATIO_DENOMINATOR;
                if (isCurrentActivity("AutoDialerActivity")) {
                    startPos.y = (int) (windowRect.bottom * AUTO_DIALER_Y_RATIO);
                } else {
                    startPos.y = (windowRect.top + windowRect.bottom) / PARAM_TYPE_OTHER;
                }
                horizontalSlideDis = (windowRect.right - windowRect.left) * HALF_RATIO / (float) RATIO_DENOMINATOR;
                break;
            case SLIDE_DOWN_PAGE:
            case CMD_SLIDE_DOWN:
                // 基于窗口区域计算起始点
                startPos.x = (windowRect.left + windowRect.right) / PARAM_TYPE_OTHER;
                // Start y lies 4/10 down the window: with top 0 and bottom 1000 it is 400, and the
                // +500 swipe ends at 900.
                startPos.y = windowRect.bottom * SLIDE_START_RATIO_LOW / (SLIDE_START_RATIO_LOW + SLIDE_START_RATIO_HIGH) + windowRect.top * SLIDE_START_RATIO_HIGH / (SLIDE_START_RATIO_LOW + SLIDE_START_RATIO_HIGH);
                // Full class-name match via substring; the fixed 100 px shift moves the start
                // lower, and the swipe end moves by the same amount.
                if (isCurrentActivity("com.huawei.meetime.MainMenuActivity")) {
                    startPos.y += SLIDE_OFFSET_Y;
                }
                verticalSlideDis = (windowRect.bottom - windowRect.top) * HALF_RATIO / 10f;
                break;
            case SLIDE_UP_PAGE:
            case CMD_SLIDE_UP:
                // 基于窗口区域计算起始点
                startPos.x = (windowRect.left + windowRect.right) / PARAM_TYPE_OTHER;
                // Start y lies 6/10 down the window: top 0 and bottom 1000 give 600, and the -500
                // swipe ends at 100.
                startPos.y = windowRect.bottom * SLIDE_START_RATIO_HIGH / (SLIDE_START_RATIO_LOW + SLIDE_START_RATIO_HIGH) + windowRect.top * SLIDE_START_RATIO_LOW / (SLIDE_START_RATIO_LOW + SLIDE_START_RATIO_HIGH);
                if (isCurrentActivity("com.huawei.meetime.MainMenuActivity")) {
                    startPos.y += SLIDE_OFFSET_Y;
                }
                verticalSlideDis = (windowRect.bottom - windowRect.top) * (-1) * HALF_RATIO / 10f;
                break;
            default:
                // Unknown commands fall through with start (0, 0) and zero distances, so
                // slideFromPoint still sends a down, five moves and an up at the origin.
                ScreenLogger.warn(TAG, "slideLocalScreen unknown slideParam name" + slideParam);
                break;
        }
        // The result of this call is the method's result.
        return slideFromPoint(horizontalSlideDis, verticalSlideDis, startPos);
    }

    /**
     * 从指定点滑动到指定距离
     *
     * @param horizontalSlideDis 水平方向滑动距离
     * @param verticalSlideDis   竖直方向滑动距离
     * @param startPos           开始滑动起点坐标
     * @return 是否成功
     */
    private static boolean slideFromPoint(float horizontalSlideDis, float verticalSlideDis, Point startPos) {
        // 从起始点进行固定间隔的滑动操作
        int intervalMs = verticalSlideDis == 0 ? HORIZONTAL_SLIDE_INTERVAL : SLIDE_INTERVAL_SHORT;
        float targetX = 0.0f;
        float targetY = 0.0f;
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis();
        // The down is stamped with the current time; the moves then start one interval later.
        MotionEvent event = ScreenUtil.obtainMotionEvent(downTime, eventTime,
                MotionEvent.ACTION_DOWN, startPos.x, startPos.y);
        ScreenLogger.info(TAG, "slideLocalScreen ACTION_DOWN while startPosx:" + startPos.x
                + "startPosy:" + startPos.y + ", eventTime:" + downTime + ", dis:" + horizontalSlideDis + "x"
                + verticalSlideDis);
        InstrumentationUtil.sendPointerEvent(event);
        event.recycle();
        // The incoming totals are overwritten with per-step amounts, so the vertical test in the
        // loop checks the per-step value, which is zero only when the total was zero.
        verticalSlideDis = verticalSlideDis / SLIDE_STEP_COUNT;
        horizontalSlideDis = horizontalSlideDis / SLIDE_STEP_COUNT;
        eventTime = SystemClock.uptimeMillis();
        eventTime += intervalMs;
        for (int i = 0; i < SLIDE_STEP_COUNT; i++) {
            if (verticalSlideDis != 0) {
                targetX = startPos.x;
                targetY = startPos.y + (i + 1) * verticalSlideDis;
            } else {
                targetX = startPos.x + (i + 1) * horizontalSlideDis;
                targetY = startPos.y;
            }
            ScreenLogger.info(TAG, "slideLocalScreen ACTION_MOVE while targetX:" + targetX
                    + "targetY:" + targetY + ", eventTime" + eventTime);
            event = ScreenUtil.obtainMotionEvent(downTime, eventTime,
                    MotionEvent.ACTION_MOVE, targetX, targetY);
            InstrumentationUtil.sendPointerEvent(event);
            event.recycle();
            eventTime += (long) intervalMs;
        }
        eventTime += 0L;
        // The up is stamped one interval after the last move because eventTime was advanced at the
        // end of the loop; it lands on the final target, or on (0, 0) if no step ran.
        event = ScreenUtil.obtainMotionEvent(downTime, eventTime,
                MotionEvent.ACTION_UP, targetX, targetY);
        InstrumentationUtil.sendPointerEvent(event);
        event.recycle();
        ScreenLogger.info(TAG, "slideLocalScreen ACTION_UP while targetX:" + targetX
                + "targetY:" + targetY + ", eventTime" + eventTime);
        // The return value is true no matter what sendPointerEvent does with the events.
        return true;
    }

    /**
     * 检查媒体主页面是否存在可滚动的列表
     *
     * @return 是否找到
     */
    public static boolean slideMediaHomeView() {
        boolean isFound = false;
        ComponentName componentName = CommandSender.getInstance().getCurComponentName();
        if (componentName == null
                || !componentName.getClassName().equals("com.huawei.hicar.externalapps.media.MediaHomeActivity")) {
            ScreenLogger.warn(TAG, "Activity name is not media home:" + componentName);
            return false;
        }
        // The decor views searched are the top ones on the virtual display from getDisplayId; the
        // loop stops at the first one whose tree holds such a list.
        List<View> topDecorViews = NodeUtil.getTopDecorViews(null, VirtualDisplayManager2.getInstance().getDisplayId());
        for (View topDecorView : topDecorViews) {
            Rect viewRect = NodeUtil.getViewRect(topDecorView);
            isFound = hasScrollableChild(topDecorView, viewRect);
            if (isFound) {
                break;
            }
        }
        ScreenLogger.info(TAG, "Is found:" + isFound);
        return isFound;
    }

    /**
     * Depth-first search. A view that is not VISIBLE, has zero area, or is clipped against the
     * root rect is skipped along with its whole subtree.
     */
    private static boolean hasScrollableChild(View child, Rect rootRect) {
        boolean hasScrollable = false;
        // 视图可见性检查
        if ((child.getVisibility() == View.VISIBLE) && (child.getHeight() * child.getWidth() != STATE_NONE)) {
            if (NodeUtil.isViewClipped(child, rootRect)) {
                return false;
            }
            // 检查是否为可滚动控件
            if (child instanceof HwRecyclerView) {
                RecyclerView.LayoutManager layoutManager = ((HwRecyclerView) child).getLayoutManager();
                // Any LinearLayoutManager subclass also matches. An HwRecyclerView with a
                // different layout manager is not a hit by itself, but its children are still
                // searched below.
                if (layoutManager != null && layoutManager instanceof LinearLayoutManager) {
                    return true;
                }
            }

            // 递归处理子视图
            if (child instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) child;
                int count = group.getChildCount();
                for (int i = 0; i < count; i++) {
                    View subChild = group.getChildAt(i);
                    if (subChild != null) {
                        // The OR keeps a hit once found, and the break skips the remaining
                        // siblings, so the first match ends the search at every level.
                        hasScrollable |= hasScrollableChild(subChild, rootRect);
                        if (hasScrollable) {
                            break;
                        }
                    }
                }
            }
        }
        return hasScrollable;
    }
}
