/*
 * Acts as a DataSupplier that works inside the local process. submitRequest passes the caller's
 * function a fetcher, and that fetcher builds a widget list from this process's own window views.
 * The list holds four fixed navigation entries when a navigation bar frame is found, plus entries
 * resolved from an app list view, and both are added only when the top task is not full screen.
 * executeCommand dispatches by command type to click, long press, slide, timed long press and
 * system handlers, each returning 0 on success and -1 otherwise. fetchRawData returns null.
 */
package com.huawei.screenperception.scene;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.inspector.WindowInspector;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.function.BiFunction;
import java.util.function.Function;

public class LocalSupplier implements DataSupplier {
    private static final String TAG = "LocalSupplier";
    /**
     * Given to the function in submitRequest. Both inputs are passed on to buildNavigationItems,
     * which does not read them and builds the list from window views instead.
     */
    BiFunction<ComponentName, Command, List<RawData>> taskFetcher =
        (componentName, command) -> buildNavigationItems(componentName, command);

    private int doLongClick(Command command) {
        if (command == null) {
            ScreenLogger.warn(TAG, "doLongClick taskInfo is null");
            return -1;
        }
        Rect boundsInScreen = TaskUtil.getRectFromTaskInfo(command);
        if (boundsInScreen == null) {
            return -1;
        }
        // Centre of the bounds: for Rect(0, 84, 192, 205), x = 0 + 192 * 0.5 = 96 and y = 84 + 121
        // * 0.5 = 144.5.
        float x = boundsInScreen.left + boundsInScreen.width() * 0.5f;
        float y = boundsInScreen.top + boundsInScreen.height() * 0.5f;
        // Only a down event is injected here, with its down time and event time both set to now.
        ScreenUtil.injectDownEvent(ScreenUtil.obtainMotionEvent(
            SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), 0, x, y));
        return 0;
    }

    private static List buildNavigationItems(ComponentName componentName, Command command) {
        long startTime = System.currentTimeMillis();
        View navigationView = null;
        View appListView = null;

        // Returns the root view of each window that belongs to this process.
        List<View> views = WindowInspector.getGlobalWindowViews();

        // Views are matched by the text of their toString. When several views match, the last
        // match overwrites earlier ones, so the last matching window is the one used.
        for (View view : views) {
            if (view.toString().contains(NavigationViews.NAVIGATION_BAR_FRAME)) {
                navigationView = view;
            } else if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                if (viewGroup.getChildCount() > 0
                    && viewGroup.getChildAt(0).toString().contains(NavigationViews.APPLIST_FRAME_LAYOUT)) {
                    appListView = view;
                }
            }
        }
        ArrayList list = new ArrayList<>();

        // When the top task is full screen, nothing is added and an empty list is returned.
        boolean isFullScreen = CommandSender.getInstance().isTopTaskFullScreen();
        ScreenLogger.info(TAG, "isFullScreen:" + isFullScreen);
        if (!isFullScreen) {
            if (navigationView != null) {
                // Four fixed entries, each 192 wide and 121 tall, stacked without gaps from y = 84
                // to 568 (205 - 84 = 121). All use type 2 and empty extra text.
                list.add(new AutoAnalysisWidget(new TextRegion("主页首页桌面", new Rect(0, 84, 192, 205)), 2, ""));
                list.add(new AutoAnalysisWidget(new TextRegion("导航地图", new Rect(0, 205, 192, 326)), 2, ""));
                list.add(new AutoAnalysisWidget(new TextRegion("音乐", new Rect(0, 326, 192, 447)), 2, ""));
                list.add(new AutoAnalysisWidget(new TextRegion("电话", new Rect(0, 447, 192, 568)), 2, ""));
            }

            if (appListView != null) {
                ActivityResolver activityResolver = new ActivityResolver();
                // Resolved with no first argument and no bitmap, so only the view tree feeds the
                // widgets.
                activityResolver.resolveView(null, appListView);
                list.addAll(activityResolver.getWidgets((Bitmap) null));
            }
        }
        ScreenLogger.debug(TAG, "getNavigationBar cost time: %d", System.currentTimeMillis() - startTime);
        return list;
    }

    @Override
    public List<RawData> fetchRawData(ComponentName componentName, Command command) {
        // Always null; data is only supplied through submitRequest.
        return null;
    }

    @Override
    public Future<List<RawData>> submitRequest(Function<BiFunction<ComponentName, Command, List<RawData>>, Future<List<RawData>>> function) {
        return function.apply(taskFetcher);
    }

    @Override
    public int executeCommand(ComponentName componentName, Command command) {
        int code = -1;
        // command must be non-null here, because getCmdType is called before any handler's own
        // null check.
        ScreenLogger.info(TAG, "run in OnDeviceAi, type: " + command.getCmdType());
        switch (command.getCmdType()) {
            // All three types fall through to the same centre tap.
            case "cmdClick":
                // 普通点击：执行点击操作
            case "cmdSwitchOn":
                // 开关打开：执行点击操作
            case "cmdSwitchOff":
                // 开关关闭：执行点击操作
                code = doClick(command);
                break;
            case "cmdLongClick":
                // 长按屏幕
                code = doLongClick(command);
                break;
            case "cmdSlide":
                // 上滑下滑左滑右滑
                code = doSlide(command, null);
                break;
            case "cmdLongLongClick":
                code = doLongLongClick(command);
                break;
            case "cmdSystem":
                // 系统相关操作
                code = doSystemTask(command, null);
                break;
            // These types, and any unknown type, only log, leaving code at -1.
            case "cmdInput":
            case "cmdPageUp":
            case "cmdPageDown":
            default:
                ScreenLogger.warn(TAG, "not support cmd");
        }
        return code;
    }

    private int doSystemTask(Command command, Bundle data) {
        if (command == null) {
            ScreenLogger.warn(TAG, "doSystemTask taskInfo is null");
            return -1;
        }
        ScreenLogger.info(TAG, "doSystemTask widgetName:" + command.getName());
        // A command with a null name throws NullPointerException here, as a switch on a null
        // String does.
        switch (command.getName()) {
            case "control.slideUpPage":   // 向下翻页(上滑)
            case "control.slideDownPage":   // 向上翻页(下滑)
            case "control.slideLeftPage":   // 向左翻页
            case "control.slideRightPage":   // 向右翻页
                // Page slides run over the full screen rect, with the command name giving the
                // direction.
                if (!SlideChecker.slideLocalScreen(ScreenUtil.getScreenRect(), command.getName())) {
                    return -1;
                }
                break;
            case "control.home":    // 返回主页
            case "control.backToHomePage": // 返回主页
            case "control.back":   // 返回上一页
            case "control.upwards":   // 向上滑动
            case "control.downwards":   // 向下滑动
            case "control.leftwards":   // 向左滑动
            case "control.rightwards":   // 向右滑动
            case "control.confirm": // 点击确认
                // These names go to sendKeyCommand, and a false result becomes -1.
                if (!SlideChecker.sendKeyCommand(command.getName())) {
                    return -1;
                }
                break;
            // These names are listed but give -1, the same as any unknown name.
            case "control.backToTop":   // 返回顶部
            case "control.pullUp":   // 上拉
            case "control.dropDown":   // 下拉
            default:
                return -1;
        }
        return 0;
    }

    private int doClick(Command command) {
        if (command == null) {
            ScreenLogger.warn(TAG, "doClick taskInfo is null");
            return -1;
        }
        Rect boundsInScreen = TaskUtil.getRectFromTaskInfo(command);
        if (boundsInScreen == null) {
            return -1;
        }
        float x = boundsInScreen.left + boundsInScreen.width() * 0.5f;
        float y = boundsInScreen.top + boundsInScreen.height() * 0.5f;
        // injectTap gets both the centre point and the whole bounds, computed as in doLongClick.
        ScreenUtil.injectTap(ScreenUtil.obtainMotionEvent(
            SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), 0, x, y), boundsInScreen);
        return 0;
    }

    private int doSlide(Command command, Bundle extra) {
        // An extra holding a Rect under slideRect takes precedence. The slide then uses that rect,
        // with the command's keywords as the direction, and the command bounds are not read. The
        // class loader is set so that the Rect can be read back from the bundle.
        if (extra != null) {
            extra.setClassLoader(Rect.class.getClassLoader());
            if (extra.containsKey("slideRect") && extra.get("slideRect") instanceof Rect) {
                ScreenLogger.info(TAG, "doSlide processSlide: slide direction is : " + command.getKeywords());
                boolean ret = SlideChecker.slideLocalScreen((Rect) extra.get("slideRect"), command.getKeywords());
                return ret ? 0 : -1;
            }
        }
        if (command == null) {
            ScreenLogger.warn(TAG, "doSlide taskInfo is null");
            return -1;
        }
        ScreenLogger.info(TAG, "doSlide processSlide: slide on screen");
        Rect boundsInScreen = TaskUtil.getRectFromTaskInfo(command);
        // Without usable bounds, the slide is not attempted and -1 is returned.
        boolean ret = boundsInScreen != null &&  SlideChecker.slideLocalScreen(boundsInScreen, command.getKeywords());
        return ret ? 0 : -1;
    }

    private int doLongLongClick(Command command) {
        Rect rect = TaskUtil.getRectFromTaskInfo(command);
        // The press duration comes from the command's attribute, and command is read here without
        // a null check.
        int duration = command.getAttribute();
        // Needs both a virtual display and bounds. The press lands on the integer centre, for
        // example (96, 144) for Rect(0, 84, 192, 205).
        boolean bValid = VirtualDisplayManager2.getInstance().getDisplay() != null && rect != null;
        if (bValid) {
            ScreenUtil.pressLongClickSync(1.0f, new Point(rect.centerX(), rect.centerY()), duration);
        }
        return bValid ? 0 : -1;
    }

}
