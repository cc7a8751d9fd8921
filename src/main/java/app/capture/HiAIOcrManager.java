/*
 * Reads on-screen text from the projection display by OCR. initOcrService connects to the OCR
 * service asynchronously and keeps ocrReady in step through its callbacks. getTextFromHiAIOcr
 * reconnects first when the service is not ready, waiting up to one second on a latch that
 * OcrConnectionListener releases. It then captures a region of the render display, sized from the
 * virtual display's metrics and the top task's media view, and runs a TextDetector on the image.
 * It returns the recognised text, or null on any failure.
 */
package app.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.util.DisplayMetrics;
import android.view.Display;

import helper.outline.text.builder.StringBuilderHelper;
import app.vision.common.OcrServiceConnector;
import app.vision.common.OcrServiceListener;
import app.vision.common.VisionImage;
import app.vision.text.TextDetector;
import app.vision.text.result.TextResult;
import textconfig.TextDetectorOptions;

import com.huawei.screenrecorder.activities.SurfaceControlEx;
import com.huawei.utils.AppModeUtils;
import com.huawei.utils.PcUtils;
import com.huawei.utils.WirelessProjectionUtils;

import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class HiAIOcrManager {
    private static final Object LOCK = new Object();
    /**
     * volatile so the double-checked creation in getInstance publishes a fully built instance.
     */
    private static volatile HiAIOcrManager instance;
    private final Context context;
    /**
     * Written by both listener callbacks; package-private so OcrConnectionListener can set it.
     */
    boolean ocrReady = false;

    private HiAIOcrManager(Context context) {
        this.context = context;
    }

    /**
     * Only the context from the first call is kept; contexts passed later are ignored.
     */
    public static HiAIOcrManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new HiAIOcrManager(context);
                }
            }
        }

        return instance;
    }

    public String getTextFromHiAIOcr() {
        String tag = "HiAIOcrManager";
        PcUtils.logInfo(tag, "getTextFromHiAIOcr");
        String value = null;
        if (!ocrReady) {
            PcUtils.logInfo(tag, "reconnectOcrService");
            CountDownLatch latch = new CountDownLatch(1);
            OcrServiceConnector.connect(context, new OcrConnectionListener(this, latch));
            try {
                // The await result is not checked, so after a one-second timeout the method goes
                // on even if the service is still not connected.
                latch.await(1L, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                PcUtils.logError(tag, "ocr connect timeout!");
            }
            PcUtils.logInfo(tag, "reconnectOcrService end");
        }
        // -1 means there is no render display, which leads to the early null return below.
        int castDisplayId = WirelessProjectionUtils.getInstance().requestRenderingDisplayId();
        StringBuilderHelper.logValue("getCastDisplayByAirSharing, castDisplayId = ", castDisplayId, tag);
        Optional<Display> displayOptional = Optional.empty();
        if (context != null && castDisplayId != -1) {
            DisplayManager displayManager = context.getSystemService(DisplayManager.class);
            displayOptional =
                Optional.ofNullable(
                    displayManager != null
                        ? displayManager.getDisplay(castDisplayId)
                        : null);
        }
        if (!displayOptional.isPresent()) {
            PcUtils.logError(tag, "Get display error");
            return value;
        }
        TextDetector detector = new TextDetector(context);
        TextDetectorOptions.Builder builder =
            new TextDetectorOptions.Builder().setDetectMode(1);
        builder.setDetectType(196610);
        builder.setLanguage(1);
        detector.setVisionConfiguration(new TextDetectorOptions(builder));
        StringBuilderHelper.logValue("resultCode = ", detector.getResultCode(), tag);
        VirtualDisplay virtualDisplay = AppCastManager.getInstance(context).getVirtualDisplay();
        Optional<DisplayMetrics> metricsOptional;
        if (virtualDisplay != null && virtualDisplay.getDisplay() != null) {
            metricsOptional =
                AppCastManager
                    .getInstance(context)
                    .getDisplayMetricsOptional(virtualDisplay.getDisplay().getDisplayId());
        } else {
            PcUtils.logWarning(tag, "vd or display is null");
            metricsOptional = Optional.empty();
        }
        // From here on, each early return releases the detector it created above.
        if (!metricsOptional.isPresent()) {
            PcUtils.logError(tag, "displayMetrics is null");
            detector.release();
            return value;
        }
        DisplayMetrics metrics = metricsOptional.get();
        CastConfig config = CastConfig.getInstance();
        AppModeUtils appModeUtils = AppModeUtils.getInstance();
        Rect mediaRect = appModeUtils.getMediaViewRect(config.getTopTaskId());
        if (mediaRect == null) {
            PcUtils.logError(tag, "mediaRect is null");
            detector.release();
            return value;
        }
        // The region starts at the top-left corner and spans the full metrics width down to the
        // media view's bottom edge; for example, a width of 1920 and a bottom of 1080 give a
        // 1920×1080 capture.
        Rect rect = new Rect(0, 0, metrics.widthPixels, mediaRect.bottom);
        Bitmap bitmap = SurfaceControlEx.screenshotHW(displayOptional.get().getDisplayId(), rect,
            rect.width(), rect.height(), 0);
        if (bitmap == null) {
            PcUtils.logError(tag, "bitmap is null");
            detector.release();
            return value;
        }
        long startTime = System.currentTimeMillis();
        PcUtils.logInfo(tag, "start detect");
        VisionImage image = VisionImage.fromBitmap(bitmap);
        TextResult result = new TextResult();
        int detectResult = detector.detect(image, result, null);
        detector.release();
        PcUtils.logInfo(
            tag,
            "detectResult = " + detectResult + " , duration: " + (System.currentTimeMillis()
                - startTime));
        // Only a result code of 0 yields text; any other code returns null.
        if (detectResult == 0) {
            value = result.getValue();
        }
        return value;
    }

    /**
     * Returns at once without waiting; ocrReady becomes true only when onConnected arrives later.
     */
    public void initOcrService() {
        if (ocrReady) {
            PcUtils.logInfo("HiAIOcrManager", "initOcrService is ready");
            return;
        }
        // Does the same work as OcrConnectionListener but without a latch, because no caller waits
        // here.
        OcrServiceConnector.connect(context, new OcrServiceListener() {
            @Override
            public void onConnected() {
                PcUtils.logInfo("HiAIOcrManager", "initOcrService onServiceConnect");
                ocrReady = true;
            }

            @Override
            public void onDisconnected() {
                PcUtils.logInfo("HiAIOcrManager", "initOcrService onServiceDisconnect");
                ocrReady = false;
            }
        });
    }
}
