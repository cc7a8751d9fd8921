/*
 * Groups helpers for two jobs: synthesizing touch input and fingerprinting screen images. Touch
 * helpers turn a rectangle plus fractional ratios into a point. They then either dispatch events
 * straight into a View or Activity, or inject them through Instrumentation onto the display from
 * VirtualDisplayManager2. pressLongClickSync hands the press to a worker thread running
 * runLongPress and blocks on a CountDownLatch; both sides share CommandSender's detecting and
 * screen-off flags. The image helpers chain by type: toGrayMatrix, cropToContent, resizeMatrix and
 * computeHashBits yield row hashes that hammingDistance compares.
 */
package com.huawei.screenperception.scene;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.InputEvent;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.android.view.MotionEventEx;

import java.lang.reflect.InvocationTargetException;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ScreenUtil {
    private static final String TAG = "Content_ScreenUtil";

    private ScreenUtil() {
    }

    /**
     * Uses the same comma-separated left, top, right, bottom order that
     * TaskUtil.getRectFromTaskInfo parses back.
     */
    public static String rectToString(Rect rect) {
        return rect.left + "," + rect.top + "," + rect.right + "," + rect.bottom;
    }

    /**
     * The rect is in screen coordinates, so the root's on-screen position is subtracted to get a
     * point local to root.
     */
    public static boolean dispatchTouchInRect(View root, View view, Rect rect, float xRatio, float yRatio) {
        int[] location = new int[2];
        root.getLocationOnScreen(location);
        // Truncates to a whole pixel; for example, rect left 100, width 200, xRatio 0.5 with root
        // at screen x 20 gives 100 - 20 + 100 = 180.
        float x = ((float) ((int) (((float) (rect.left - location[0])) + (((float) rect.width()) * xRatio))));
        float y = ((float) ((int) (((float) (rect.top - location[1])) + (((float) rect.height()) * yRatio))));
        // Action 0 is ACTION_DOWN; no matching up event follows, and the event is recycled once
        // dispatch returns.
        MotionEvent obtain = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), 0,
                x, y, 0);
        boolean result = root.dispatchTouchEvent(obtain);
        obtain.recycle();
        return result;
    }

    public static MotionEvent obtainMotionEvent(long downTime, long eventTime, int action, float x, float y) {
        // Pressure and size are fixed at 1, and the event is bound to the display id reported by
        // VirtualDisplayManager2 at call time.
        MotionEvent motionEvent = MotionEventEx.obtain(downTime, eventTime, action, x, y,
                1.0F, 1.0F,
                0, 1.0F, 1.0F,
                0, 0, 0,
                VirtualDisplayManager2.getInstance().getDisplayId());
        ScreenLogger.debug(TAG, "downTime:%d, eventTime:%d, event:%s", downTime, eventTime, motionEvent.toString());
        return motionEvent;
    }

    /**
     * Sends a copy as a down and then another copy as an up, both at the source event's raw
     * coordinates. Each copy is recycled after sending, while the caller keeps ownership of
     * motionEvent.
     */
    public static void injectTap(MotionEvent motionEvent, Rect rect) {
        MotionEvent moveEvent = MotionEvent.obtain(motionEvent);
        moveEvent.setAction(MotionEvent.ACTION_DOWN);
        moveEvent.setLocation(motionEvent.getRawX(), motionEvent.getRawY());
        InstrumentationUtil.sendPointerEvent(moveEvent);
        moveEvent.recycle();

        moveEvent = MotionEvent.obtain(motionEvent);
        moveEvent.setAction(MotionEvent.ACTION_UP);
        moveEvent.setLocation(motionEvent.getRawX(), motionEvent.getRawY());
        InstrumentationUtil.sendPointerEvent(moveEvent);
        moveEvent.recycle();
    }

    /**
     * Falls back to an empty rect at the origin when either the app context or the display is
     * unavailable. Otherwise the rect spans the display's full real size.
     */
    public static Rect getScreenRect() {
        Context context = ConfigManager.getInstance().getAppContext();
        Display display = VirtualDisplayManager2.getInstance().getDisplay();
        if (context == null || display == null) {
            return new Rect(0, 0, 0, 0);
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getRealMetrics(displayMetrics);
        return new Rect(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /**
     * The top-left value is taken as the background, and the result is the bounding box of every
     * cell that differs from it. The matrix needs at least one row. For example, a 3x3 matrix of
     * 255 with a single 0 at [1][2] crops to [[0]].
     */
    public static int[][] cropToContent(int[][] grayMatrix) {
        int[][] grayMatrixCopy;
        int pxRows = grayMatrix.length;
        int pxCols = grayMatrix[0].length;
        int rowStart = pxRows;
        int columnStart = pxCols;
        int rowEnd = 0;
        int columnEnd = 0;
        int baseGray = grayMatrix[0][0];
        for (int i = 0; i < pxRows; i++) {
            for (int j = 0; j < pxCols; j++) {
                if (grayMatrix[i][j] != baseGray) {
                    rowStart = Math.min(rowStart, i);
                    rowEnd = Math.max(rowEnd, i);
                    columnStart = Math.min(columnStart, j);
                    columnEnd = Math.max(columnEnd, j);
                }
            }
        }
        // No cell differed, so the starts never dropped below the ends and an empty matrix is
        // returned.
        if (rowStart > rowEnd || columnStart > columnEnd) {
            grayMatrixCopy = new int[0][];
        } else {
            grayMatrixCopy = new int[((rowEnd - rowStart) + 1)][((columnEnd - columnStart) + 1)];
            for (int i = rowStart; i <= rowEnd; i++) {
                for (int j = columnStart; j <= columnEnd; j++) {
                    grayMatrixCopy[i - rowStart][j - columnStart] = grayMatrix[i][j];
                }
            }
        }
        return grayMatrixCopy;
    }

    /**
     * Scales the point by scale, rounding up, then presses it on the virtual display for about
     * pressTime milliseconds, blocking until the release is injected or pressTime + 1000 ms
     * passes.
     */
    public static void pressLongClickSync(float scale, Point pt, long pressTime) {
        // This is an alias, not a copy, so the scaling below also changes the caller's Point.
        final Point point = pt;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = VirtualDisplayManager2.getInstance().getDisplay();
        if (display == null) {
            ScreenLogger.error(TAG, "pressLongClickSync display is null");
            return;
        }
        display.getRealMetrics(displayMetrics);
        ScreenLogger.debug(TAG,
                "pressLongClickSync displayMetrics = " + displayMetrics.widthPixels + ", " + displayMetrics.heightPixels
                        + " pressTime:" + pressTime,
                new Object[0]);
        // For example, scale 1.5 turns x 101 into ceil(151.5) = 152.
        point.x = (int) Math.ceil((double) (((float) point.x) * scale));
        point.y = (int) Math.ceil((double) (((float) point.y) * scale));
        // The bounds are inclusive, so a point exactly on the right or bottom edge still passes.
        if (point.x < 0 || point.x > displayMetrics.widthPixels || point.y < 0 || point.y > displayMetrics.heightPixels) {
            ScreenLogger.error(TAG, "pressLongClickSync scale point " + point + " is out of range!");
            return;
        }
        final CountDownLatch signal = new CountDownLatch(1);
        // Injection runs on its own thread because sendPointerSync blocks, and it must not run on
        // the main thread.
        new Thread(() -> runLongPress(point, display, pressTime, signal)).start();
        long startTimeMillis = System.currentTimeMillis();
        try {
            boolean isWaitRes = signal.await(1000L + pressTime, TimeUnit.MILLISECONDS);
            // Clearing the flag after the wait, even on timeout, stops any move loop that
            // runLongPress is still running.
            CommandSender.getInstance().setDetecting(false);
            ScreenLogger.info(TAG, "pressLongClickSync: isWaitRes:" + isWaitRes);
            if (isWaitRes) {
                ScreenLogger.debug(TAG, "pressLongClickSync await complete", new Object[0]);
            }
        } catch (InterruptedException e) {
            CommandSender.getInstance().setDetecting(false);
            // Restores the interrupt status so callers further up can still see it.
            Thread.currentThread().interrupt();
            ScreenLogger.error(TAG, "pressLongClickSync wait InterruptedException");
        }
        ScreenLogger.debug(TAG, "pressLongClickSync send point consume " + (System.currentTimeMillis() - startTimeMillis) + "ms",
                new Object[0]);
    }

    // Injects down, repeated move events every 200 ms while detecting, then up, and releases the latch.
    private static void runLongPress(Point pt, Display display, long pressTime, CountDownLatch signal) {
        // Every event here is sent synchronously, so each send waits for the previous one to be
        // handled.
        Instrumentation instr = new Instrumentation();
        MotionEvent motionEventDown = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, (float) pt.x, (float) pt.y, 1.0F,
                1.0F, 0,
                1.0F, 1.0F,
                4098, 0);
        // The display id is set on each event so injection lands on the virtual display rather
        // than the default one.
        setDisplayId(motionEventDown, display.getDisplayId());
        ScreenLogger.info(TAG, "pressLongClickSync long click inject down event:" + motionEventDown);
        try {
            instr.sendPointerSync(motionEventDown);
        } catch (Exception e) {
            ScreenLogger.errorWithThrowable(TAG, "pressLongClickSync send point exception: ", e);
        }
        motionEventDown.recycle();
        // Sends pressTime / 200 move events, with integer division, at the same spot; for example,
        // 1000 ms gives 5 moves spaced by 200 ms sleeps. The loop ends early once the detecting
        // flag is cleared.
        for (int delayCount = 0; ((long) delayCount) < pressTime / 200 && CommandSender.getInstance().isDetecting(); delayCount++) {
            MotionEvent motionEventDown2 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_MOVE, (float) pt.x, (float) pt.y, 1.0F,
                    1.0F, 0,
                    1.0F, 1.0F,
                    4098, 0);
            setDisplayId(motionEventDown2, display.getDisplayId());
            try {
                instr.sendPointerSync(motionEventDown2);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    ScreenLogger.error(TAG, "pressLongClickSync InterruptedException");
                }
            } catch (Exception e) {
                ScreenLogger.errorWithThrowable(TAG, "pressLongClickSync exception: ", e);
            }
        }
        ScreenLogger.info(TAG, "pressLongClickSync point.x: " + pt.x);
        ScreenLogger.info(TAG, "pressLongClickSync point.y: " + pt.y);
        ScreenLogger.info(TAG, "pressLongClickSync isLongMoveCancelClick: " + CommandSender.getInstance().isScreenOff());
        // With the screen-off flag set, the pointer is first moved to the fixed point (200, 500)
        // before it is lifted.
        if (CommandSender.getInstance().isScreenOff()) {
            MotionEvent motionEventDown3 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_MOVE, 200.0F, 500.0F,
                    1.0F, 1.0F,
                    0, 1.0F, 1.0F,
                    4098, 0);
            setDisplayId(motionEventDown3, display.getDisplayId());
            ScreenLogger.info(TAG, "xyz inject move for cancel event: " + motionEventDown3);
            try {
                instr.sendPointerSync(motionEventDown3);
            } catch (Exception e) {
                ScreenLogger.errorWithThrowable(TAG, "pressLongClickSync send cancel move exception: ", e);
            }
            motionEventDown3.recycle();
        }
        // The up event is always sent, even when the down or the moves failed, so the pointer is
        // not left pressed.
        MotionEvent motionEventDown4 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, (float) pt.x, (float) pt.y, 0.0f, 1.0F,
                0, 1.0F, 1.0F,
                4098, 0);
        setDisplayId(motionEventDown4, display.getDisplayId());
        ScreenLogger.info(TAG, "pressLongClickSync inject up event: " + motionEventDown4);
        // A failure in the cancel move or this up is only logged, so countDown still runs.
        try {
            instr.sendPointerSync(motionEventDown4);
        } catch (Exception e) {
            ScreenLogger.errorWithThrowable(TAG, "pressLongClickSync send up exception: ", e);
        }
        motionEventDown4.recycle();
        // The latch is released last, so a caller that did not time out resumes only after the up
        // was sent.
        signal.countDown();
    }

    /**
     * Injects only a down at the source event's raw coordinates; the caller must send the matching
     * up.
     */
    public static void injectDownEvent(MotionEvent motionEvent) {
        MotionEvent moveEvent = MotionEvent.obtain(motionEvent);
        moveEvent.setAction(MotionEvent.ACTION_DOWN);
        moveEvent.setLocation(motionEvent.getRawX(), motionEvent.getRawY());
        InstrumentationUtil.sendPointerEvent(moveEvent);
        moveEvent.recycle();
    }

    /**
     * setDisplayId is looked up by reflection at runtime; if that fails, it is logged and the
     * event keeps its current display.
     */
    public static void setDisplayId(InputEvent inputEvent, int displayId) {
        try {
            inputEvent.getClass().getMethod("setDisplayId", Integer.TYPE).invoke(inputEvent,
                    Integer.valueOf(displayId));
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException noSuchMethodException) {
            ScreenLogger.error(TAG, "setDisplayId exception");
        }
    }

    /**
     * Uses the rect coordinates as-is, with no offset, then sends a down and then an up (action
     * 1). The up is dispatched even when the down was not handled, and the result is true if
     * either was handled.
     */
    public static boolean clickActivity(Activity activity, Rect rect, float xRatio, float yRatio) {
        int x = (int) (((float) rect.left) + (((float) rect.width()) * xRatio));
        int y = (int) (((float) rect.top) + (((float) rect.height()) * yRatio));
        MotionEvent obtain = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), 0,
                (float) x, (float) y, 0);
        boolean click = activity.dispatchTouchEvent(obtain);
        return activity.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), 1, (float) x, (float) y, 0)) || click;
    }

    /**
     * Tries the target view first, using coordinates relative to root. Only when neither the down
     * nor the up is handled there is the same pair sent to root.
     */
    public static boolean clickView(View root, View view, Rect rect, float xRatio, float yRatio) {
        int[] location = new int[2];
        root.getLocationOnScreen(location);
        int x = (int) (((float) (rect.left - location[0])) + (((float) rect.width()) * xRatio));
        int y = (int) (((float) (rect.top - location[1])) + (((float) rect.height()) * yRatio));
        MotionEvent obtain = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), 0,
                (float) x, (float) y, 0);
        boolean dispatchByContainer = view.dispatchTouchEvent(obtain);
        obtain.recycle();
        MotionEvent obtain2 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), 1,
                (float) x, (float) y, 0);
        boolean dispatchByContainer2 = view.dispatchTouchEvent(obtain2);
        obtain2.recycle();
        // Either handled event counts as a click, so the root fallback is skipped.
        if (dispatchByContainer || dispatchByContainer2) {
            return dispatchByContainer || dispatchByContainer2;
        }
        MotionEvent obtain3 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), 0,
                (float) x, (float) y, 0);
        boolean dispatch = root.dispatchTouchEvent(obtain3);
        obtain3.recycle();
        MotionEvent obtain4 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), 1,
                (float) x, (float) y, 0);
        boolean dispatchTouchEvent = root.dispatchTouchEvent(obtain4);
        obtain4.recycle();
        return dispatch || dispatchTouchEvent;
    }

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Counts differing bits across paired ints, for example 0b1010 versus 0b0110 gives 2. It
     * iterates over a, so b must be at least as long.
     */
    public static int hammingDistance(int[] a, int[] b) {
        int distance = 0;
        for (int i = 0; i < a.length; i++) {
            distance += Integer.bitCount(a[i] ^ b[i]);
        }
        return distance;
    }

    // Luma gray values, blended against a white background by alpha.
    public static int[][] toGrayMatrix(Bitmap bitmap) {
        // The matrix is indexed [row][column], and the bitmap is read one row at a time.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[][] grayMatrix = new int[height][width];
        for (int r = 0; r < height; r++) {
            int[] pixels = new int[width];
            bitmap.getPixels(pixels, 0, width, 0, r, width, 1);
            for (int i = 0; i < width; i++) {
                int a = Color.alpha(pixels[i]);
                int red = Color.red(pixels[i]);
                int green = Color.green(pixels[i]);
                // Rounded luma is scaled by alpha, and the missing alpha is added as white. Opaque
                // black gives 0, a fully transparent pixel gives 255, and black at alpha 128 gives
                // (0 + 127) / 255 + 127 = 127.
                grayMatrix[r][i] =
                        (((((((((red * 299) + (green * 587)) + (Color.blue(pixels[i]) * 114)) + 500) / 1000) * a)
                        + 127) / 255) + (255 - a));
            }
        }
        return grayMatrix;
    }

    /**
     * Clamps each edge into the bitmap before cropping; for example, a 100x50 bitmap with rect
     * (-10, 10, 120, 60) yields a 100x40 crop from (0, 10).
     */
    public static Bitmap cropBitmap(Bitmap bitmap, Rect rect) {
        Rect rectNew = new Rect(rect);
        if (rectNew.left < 0) {
            rectNew.left = 0;
        }
        if (rectNew.top < 0) {
            rectNew.top = 0;
        }
        if (rectNew.right < 0) {
            rectNew.right = 0;
        }
        if (rectNew.bottom < 0) {
            rectNew.bottom = 0;
        }
        if (rectNew.left > bitmap.getWidth()) {
            rectNew.left = bitmap.getWidth();
        }
        if (rectNew.top > bitmap.getHeight()) {
            rectNew.top = bitmap.getHeight();
        }
        if (rectNew.right > bitmap.getWidth()) {
            rectNew.right = bitmap.getWidth();
        }
        if (rectNew.bottom > bitmap.getHeight()) {
            rectNew.bottom = bitmap.getHeight();
        }
        int dw = Math.abs(rectNew.left - rectNew.right);
        int dh = Math.abs(rectNew.top - rectNew.bottom);
        Bitmap bitmapCrop = null;
        // Returns null instead of a bitmap when the clamped area is empty or the source bitmap is
        // recycled.
        if (dw > 0 && dh > 0 && !bitmap.isRecycled()) {
            bitmapCrop = Bitmap.createBitmap(bitmap, rectNew.left, rectNew.top, dw, dh);
        }
        return bitmapCrop;
    }

    /**
     * Builds an average hash with one int per row, where a bit is 1 when its cell is darker than
     * the mean of all cells. The first column ends up in the highest used bit. The matrix needs at
     * least one row.
     */
    public static int[] computeHashBits(int[][] resized) {
        int rows = resized.length;
        int cols = resized[0].length;
        int[] bits = new int[rows];
        float sum = 0.0f;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                sum += (float) resized[r][c];
            }
        }
        // With zero columns there is no mean to compare against, so every row hash stays 0.
        if (!(cols == 0 || rows == 0)) {
            float avg = sum / ((float) (cols * rows));
            for (int r2 = 0; r2 < rows; r2++) {
                int hash = 0;
                for (int c2 = 0; c2 < cols; c2++) {
                    // For example, a row [10, 200] with a mean of 105 gives binary 10, which is 2.
                    hash = (hash << 1) | (resized[r2][c2] < avg ? 1 : 0);
                }
                bits[r2] = hash;
            }
        }
        return bits;
    }

    // Area-weighted average of the cells covered by [x1, x2) x [y1, y2).
    public static int sampleRegion(float x1, float x2, float y1, float y2, int[][] src) {
        // The x bounds run over the first index (rows) and the y bounds over the second index.
        float accum = 0.0f;
        int cx1 = (int) Math.floor((double) x1);
        int cx2 = (int) Math.ceil((double) x2);
        int cy1 = (int) Math.floor((double) y1);
        int cy2 = (int) Math.ceil((double) y2);
        for (int i = cx1; i < cx2 && i < src.length; i++) {
            for (int j = cy1; j < cy2 && j <= src[i].length; j++) {
                // Each cell is weighted by how much of it the region overlaps. For example, x 0 to
                // 1.5 and y 0 to 1 over [[10], [40]] sums 10 + 0.5 * 40 = 30, and dividing by the
                // area 1.5 gives 20.
                accum += (Math.min(j + 1, y2) - Math.max((float) j, y1))
                        * ((Math.min(x2, i + 1) - Math.max(x1, (float) i)) * ((float) src[i][j]));
            }
        }
        // A zero-width or zero-height region returns 0 instead of dividing by a zero area.
        if (y2 == y1 || x2 == x1) {
            return 0;
        }
        return Math.round(accum / ((y2 - y1) * (x2 - x1)));
    }

    /**
     * Downsamples src to dw by dh, with dw along src's rows; each target cell averages the
     * proportional slice of src through sampleRegion.
     */
    public static int[][] resizeMatrix(int[][] src, int dw, int dh) {
        float v0 = (float) dw;
        float v1 = (float) dh;
        int[][] dst = new int[dw][dh];
        if (!(v0 == 0.0f || v1 == 0.0f)) {
            for (int x = 0; x < dw; x++) {
                for (int y = 0; y < dh; y++) {
                    // An empty source leaves every target cell at 0, because the inner loop exits
                    // before sampling.
                    if (src.length == 0 || src[0].length == 0) {
                        break;
                    }
                    // For example, 4 source rows into dw 2 make x = 0 cover rows 0 to 2 and x = 1
                    // cover rows 2 to 4.
                    dst[x][y] = sampleRegion((((float) x) / v0) * ((float) src.length),
                            (((float) (x + 1)) / v0) * ((float) src.length),
                            (((float) y) / v1) * ((float) src[0].length),
                            (((float) (y + 1)) / v1) * ((float) src[0].length), src);
                }
            }
        }
        return dst;
    }
}
