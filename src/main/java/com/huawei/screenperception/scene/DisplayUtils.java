/*
 * Picks which display the app works on, and offers small helpers for rect geometry and for turning
 * a Bundle into text. selectAppModeDisplay scans the displays the DisplayManager reports for one
 * with a fixed name and stores its id in the shared ConfigManager singleton. If no display
 * matches, it stores the default display's id instead, so a display id is set once the call
 * returns. area and intersect treat null rects as empty.
 */
package com.huawei.screenperception.scene;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

public class DisplayUtils {
    private static final String TAG = "CommonUtil";

    private static final String APP_MODE_DISPLAY_NAME = "HwPCExplorer_AppModeDisplay";

    private DisplayUtils() {

    }

    /**
     * Select application mode display.
     */
    public static void selectAppModeDisplay() {
        // ConfigManager must already hold an app context, since the chain calls getSystemService
        // on it directly.
        DisplayManager displayManager = (DisplayManager) ConfigManager.getInstance().getAppContext()
                .getSystemService(Context.DISPLAY_SERVICE);
        Display[] displays = displayManager.getDisplays();
        for (Display display : displays) {
            String name = display.getName();
            if (name != null && TextUtils.equals(APP_MODE_DISPLAY_NAME, name)) {
                ConfigManager.getInstance().setDisplayId(display.getDisplayId());
                // Returns on the first match, so if several displays carry the name, the earliest
                // one in the array wins.
                return;
            }
        }
        // 没有找到应用专用屏，切回主屏
        WindowManager windowManager = (WindowManager) ConfigManager.getInstance().getAppContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        ConfigManager.getInstance().setDisplayId(display.getDisplayId());
    }

    /**
     * Pixel area of a rect; a null or inverted rect has none.
     */
    public static long area(Rect rect) {
        if (rect == null || rect.isEmpty()) {
            return 0L;
        }
        // The cast comes before the multiply so large sizes do not overflow int; for example 50000
        // by 50000 gives 2500000000, which is above Integer.MAX_VALUE.
        return (long) rect.width() * rect.height();
    }

    /**
     * The part two rects share; an empty rect when they do not overlap.
     */
    public static Rect intersect(Rect first, Rect second) {
        Rect result = new Rect();
        if (first != null && second != null) {
            // When the rects do not overlap, setIntersect returns false and leaves result at its
            // all-zero start, which area() turns into 0.
            result.setIntersect(first, second);
        }
        return result;
    }

    /**
     * bundleToString
     *
     * @param bundle bundle
     * @return String
     */
    public static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        // Each entry becomes key:value followed by a bar, in the bundle's key order, so keys a=1
        // and b=x give "a:1|b:x|"; an empty bundle gives "".
        for (String key : bundle.keySet()) {
            builder.append(key);
            builder.append(":");
            builder.append(bundle.get(key));
            builder.append("|");
        }
        return builder.toString();
    }
}
