package com.huawei.screenperception.scene;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 融合链路处理类
 */
public class FusionProcessor {
    private static final String TAG = "fusionCapability";

    public FusionProcessor() {
    }

    /**
     * Builds one page from all sources. Only AutoAnalysisWidget items become widgets, taken from
     * exploreRawData first and then ocrData; other RawData items are dropped. Only the first
     * element of activityResult is used, and only when it is an ActivityResolver.
     */
    public IntegrateData integrate(List<RawData> activityResult, List<RawData> exploreRawData,
            List<RawData> ocrData, Bitmap bitmap) {
        ArrayList<AutoAnalysisWidget> arrayList = new ArrayList();
        boolean hasOcr = false;
        if (!exploreRawData.isEmpty()) {
            exploreRawData.stream().filter(data -> isAutoAnalysisBase(data)).forEach(
                    data -> addAutoAnalysisBase(arrayList, data));
        }

        AutoAnalysisPage autoAnalysisBase;
        if (!ocrData.isEmpty()) {
            // Set as soon as ocrData is non-empty, even if none of its items pass the filter.
            hasOcr = true;
            ScreenLogger.info(TAG, "ocr1: ");
            ScreenLogger.info(TAG, "ocr2: " + (ocrData.get(0) instanceof AutoAnalysisWidget));
            ocrData.stream().filter(data -> isOcrBase(data)).forEach(data -> addOcrBase(arrayList, data));
        }

        List<AutoAnalysisWidget> activityWidget;
        ActivityResolver activityResolver;
        if (!activityResult.isEmpty() && activityResult.get(0) instanceof ActivityResolver) {
            activityResolver = (ActivityResolver) activityResult.get(0);
            activityWidget = activityResolver.buildWidgets();
            autoAnalysisBase = new AutoAnalysisPage(arrayList, activityResolver.getDepth(), activityResolver.isFlagged(),
                    activityResolver.isVerticalScreen(), activityResolver.getRotationDegrees());
            autoAnalysisBase.setShowRectBase(activityWidget);
            autoAnalysisBase.setPageName(activityResolver.getClassName());
            autoAnalysisBase.setAppName(activityResolver.getPackageName());
            AutoAnalysisPage autoAnalysisPage = autoAnalysisBase;
            // The first node with a non-negative index sets the table index. If no node has one,
            // the index is left unchanged.
            activityResolver.getNodeSet().stream().filter(e -> isZOrderValid(e)).findFirst().ifPresent(
                    e -> applyZOrder(autoAnalysisPage, e));
            autoAnalysisBase.setContentSensorRawData(activityResolver);
            autoAnalysisBase.setContentSensorSupplier(true);
            autoAnalysisBase.setTables(transferNodes(activityResolver.getAllNodes()));
        } else {
            // Without a resolver the page gets depth 0, no flag, not vertical and rotation 0, and
            // is named with the fixed "carLauncher" value.
            autoAnalysisBase = new AutoAnalysisPage(arrayList, 0, false, false, 0);
            ScreenLogger.info(TAG, "ocr page:" + autoAnalysisBase);
            autoAnalysisBase.setPageName("carLauncher");
            autoAnalysisBase.setAppName(ConfigManager.getInstance().getPackageName());
        }

        autoAnalysisBase.setHasOcr(hasOcr);
        autoAnalysisBase.setLocalRawData(exploreRawData);
        // Must run after the page name is set in either branch, because the preset widgets are
        // looked up by that name.
        arrayList.addAll(
                ActivityResolver.getPresetWidgets(autoAnalysisBase.getPageName(),
                        ConfigManager.getInstance().isDefaultMode()));
        return autoAnalysisBase;
    }

    private static boolean isAutoAnalysisBase(RawData data) {
        return data instanceof AutoAnalysisWidget;
    }

    private static void addAutoAnalysisBase(ArrayList<AutoAnalysisWidget> arrayList, RawData data) {
        arrayList.add((AutoAnalysisWidget) data);
    }

    private static boolean isOcrBase(RawData data) {
        return data instanceof AutoAnalysisWidget;
    }

    private static void addOcrBase(ArrayList<AutoAnalysisWidget> arrayList, RawData data) {
        ScreenLogger.info(TAG, "ocr autoAnalysisBase :" + data);
        arrayList.add((AutoAnalysisWidget) data);
    }

    /**
     * A negative index means the node carries no usable z-order.
     */
    private static boolean isZOrderValid(ViewNode e) {
        return e.getIndex() >= 0;
    }

    private static void applyZOrder(AutoAnalysisPage autoAnalysisPage, ViewNode e) {
        autoAnalysisPage.setTableIndex(e.getIndex());
    }

    private List<WidgetInfo> transferNodes(List<ViewNode> nodes) {
        ScreenLogger.info(TAG, "transfer nodes size:" + nodes.size());
        List<WidgetInfo> result = new ArrayList<>();
        // Any exception ends the conversion, and the nodes converted before it are still returned.
        try {
            for (ViewNode nodeInfo : nodes) {
                if (nodeInfo == null) {
                    continue;
                }
                String content = nodeInfo.getDescription();
                String intention = nodeInfo.getPossibleIntention();
                // An image view with no description uses its possible intention as content.
                if (nodeInfo.isImageView() && TextUtils.isEmpty(content) && !TextUtils.isEmpty(intention)) {
                    content = nodeInfo.getPossibleIntention();
                }
                result.add(
                        new WidgetInfo(nodeInfo.getDepth(), nodeInfo.getText(), content, nodeInfo.getViewId(),
                                nodeInfo.getClassName(), nodeInfo.getRect(), nodeInfo.isVisible()));
            }
        } catch (Exception e) {
            ScreenLogger.error(TAG, "getCoreNodeInfo E:" + e.getMessage());
        }
        return result;
    }
}
