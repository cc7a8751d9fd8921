package com.huawei.screenperception.scene;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 基础操作类，为ActionExecutorManager执行过程
 *
 */
public class BaseAction implements Action {
    /**
     * 休眠时间(单位ms)
     */
    public static final int SLEEP_MS = 200;

    /**
     * 最大重试次数
     */
    protected static final int MAX_RETRY_COUNT = 3;

    private static final String TAG = "BaseAction";

    /**
     * 获取ActionLoop执行Action的间隔时间
     */
    protected long delayTime = 0L;

    /**
     * 搜索当前页面的控件显示内容的重试次数，调用者可指定值
     */
    protected int retryCount = MAX_RETRY_COUNT + 7;

    /**
     * 点击返回键的重试次数
     */
    protected int backRetryCount = 1;
    /**
     * Action执行是否成功
     */
    protected boolean success = false;
    /**
     * 是否在其他APP执行
     */
    protected boolean runInOtherApp = true;

    /**
     * 组件执行是否可选  默认不可选，不可选为必须执行的操作
     */
    protected boolean optional = false;

    /**
     * 本Action信息收集器
     */
    protected Discriminator discriminator;

    /**
     * Page source id passed to fetchNodes; subclasses set it in their constructor or through
     * setSupplier.
     */
    protected int supplier;

    /**
     * Returns null unless the current page is an AutoAnalysisPage.
     */
    private AutoAnalysisPage getIntegratedData() {
        IntegrateData integrateData = CommandSender.getInstance().getPage();

        AutoAnalysisPage page = null;
        if (integrateData != null && integrateData instanceof AutoAnalysisPage) {
            ScreenLogger.info(TAG, "support integrateData");
            page = (AutoAnalysisPage) integrateData;
        }
        return page;
    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

    /**
     * 规范化从widget获取孩子的方法
     * 使用此方法获取widgets后调用进行widget多次获取并进行扁平化操作
     *
     * @return AutoAnalysisWidget 数组列表
     */
    protected List<AutoAnalysisWidget> fetchNodes(int supplier) {
        // Requests a fresh widget tree and waits up to 3 s, then blocks until a page exists; if
        // the thread is interrupted first, no page is available and an empty list is returned.
        updateWidgetSync(supplier);

        AutoAnalysisPage autoAnalysisPage = getCurrentPage(supplier);
        if (autoAnalysisPage == null) {
            return new ArrayList<>();
        }

        return autoAnalysisPage.getFlattenedChildren();
    }

    @Override
    public boolean isOptional() {
        return optional;
    }

    protected void requestWidgetRefresh(int supplier) {
        CommandSender.getInstance().updateWidgetsByType(supplier);
    }

    /**
     * No overall time limit: polls every 200 ms and re-requests widgets after 10 empty polls (the
     * counter resets on the 11th, so about every 2.2 s). Interruption is logged, the interrupt
     * flag is restored and null is returned.
     */
    protected AutoAnalysisPage getCurrentPage(int supplier) {
        int time_control = 0;
        AutoAnalysisPage autoAnalysisPage = getIntegratedData();
        while (autoAnalysisPage == null) {
            if (time_control >= 10) {
                ScreenLogger.debug(TAG, "time_control getCurrentPage timeout updateWidgets:" + time_control);
                requestWidgetRefresh(supplier);
                time_control = 0;
            } else {
                time_control++;
            }
            ScreenLogger.error(TAG, "getCurrentPage why get widgets null? wait");
            try {
                Thread.sleep(SLEEP_MS);
            } catch (InterruptedException e) {
                ScreenLogger.errorWithThrowable(TAG, e.toString(), e);
                Thread.currentThread().interrupt();
                return null;
            }
            autoAnalysisPage = getIntegratedData();
        }
        return autoAnalysisPage;
    }

    /*
     * 重试操作：
     *
     * 默认情况下调用Action.execute方法；若无重试次数则返回失败
     *
     * @return true:Action成功，false:Action失败
     */
    protected boolean retry(int supplier) {
        // Each call spends one attempt before re-running execute(), which may call retry() again,
        // so recursion depth is at most retryCount. reset() leaves the count unchanged, so spent
        // attempts are not restored. The default is 10 (3 + 7).
        ScreenLogger.debug(TAG, "retry and cnt is " + retryCount);
        if (retryCount > 0) {
            ScreenLogger.debug(TAG, "time_control retry and cnt is " + retryCount + " update widget, supplier:" + supplier);
            SystemClock.sleep(SLEEP_MS);
            updateWidgetSync(supplier);
            retryCount--;
            return execute();
        } else {
            ScreenLogger.debug(TAG, "enough retry return");
            return false;
        }
    }

    @Override
    public boolean execute() {
        return false;
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public boolean isRunInOtherApp() {
        return runInOtherApp;
    }

    @Override
    public boolean preRunCheck() {
        return true;
    }

    @Override
    public boolean postRunCheck() {
        return true;
    }

    @Override
    public void reset() {

    }

    protected List<AutoAnalysisWidget> fetchNodesWithSupplier() {
        return fetchNodes(supplier);
    }

    @Override
    public String toString() {
        return "BaseAction{" +
                "mDelayTime=" + delayTime +
                ", mRetryCnt=" + retryCount +
                ", mBackRetryCnt=" + backRetryCount +
                ", mIsSuccess=" + success +
                ", mIsRunInOtherApplication=" + runInOtherApp +
                ", mIsOptional=" + optional + ", mSupplier=" + supplier +
                '}';
    }

    @Override
    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
    }

    protected void updateWidgetSync(int supplier) {
        ScreenLogger.debug(TAG, "updateWidgetSync start");
        // Either callback releases the wait. After 3 s it returns anyway, so callers cannot tell a
        // timeout from an update.
        CountDownLatch latch = new CountDownLatch(1);

        CommandSender.getInstance().startTaskWithType(new IntegrateCallback() {
            @Override
            public void onPackageEntered(String packageName) {
                ScreenLogger.debug(TAG, "updateWidgetSync onSuccess");
                latch.countDown();
            }

            @Override
            public void onPackageExited(String packageName) {
                ScreenLogger.debug(TAG, "updateWidgetSync onSuccess");
                latch.countDown();
            }
        }, true, supplier);

        try {
            latch.await(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            ScreenLogger.debug(TAG, "wait update widgets met InterruptedException");
            Thread.currentThread().interrupt();
        }

        ScreenLogger.debug(TAG, "updateWidgetSync end");
    }

    public void setSupplier(int supplier) {
        this.supplier = supplier;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    public void setRetryCount(int cnt) {
        this.retryCount = cnt;
    }

    /**
     * 默认的过滤方法
     * 对list按照控件高度进行排序，找到相似高度最多的集合，按原先顺序返回
     *
     * @param items 待过滤的控件集合
     * @return 过滤结果
     */
    protected List<AutoListItem> filterLargestCluster(List<AutoListItem> items) {
        List<AutoListItem> sortedItems = new ArrayList<>(items);
        // Ascending by bounds height.
        sortedItems.sort(new Comparator<AutoListItem>() {
            public int compareHeight(AutoListItem item1, AutoListItem item2) {
                return item1.getBounds().height() - item2.getBounds().height();
            }

            @Override
            public int compare(AutoListItem o1, AutoListItem o2) {
                return compareHeight(o1, o2);
            }
        });

        // For each i, r moves right while the item at r is at most twice the height at i, and r
        // never moves back. The largest window wins, and on a tie the first is kept. Example: for
        // heights 10, 15, 18, 40 the window from 10 is 10, 15, 18 (40 > 20), size 3, so those
        // three are returned.
        int left = -1;
        int maxSize = -1;
        int r = 0;
        List<AutoListItem> resultItem = new ArrayList<>();
        for (int i = 0; i < sortedItems.size(); i++) {
            while (r < sortedItems.size()) {
                r++;
                if (!(r < sortedItems.size() && sortedItems.get(i).getHeight() * 2 >= sortedItems.get(r).getHeight())) {
                    break;
                }
            }
            // 得到范围 [i, r-1]
            if (maxSize < r - i) {
                left = i;
                maxSize = r - i;
            }
        }

        // Empty input leaves left and maxSize at -1, so nothing is copied and an empty list is
        // returned.
        for (int i = left; i < left + maxSize; i++) {
            resultItem.add(sortedItems.get(i));
        }

        // 为了保持顺序，从原先的items拿出来
        List<AutoListItem> notSortedResultItems = new ArrayList<>();
        // Membership uses AutoListItem equals/hashCode. The output keeps input order, and any
        // input item equal to a chosen one is kept too.
        Set<AutoListItem> resultItemSet = new HashSet<>(resultItem);

        for (AutoListItem item : items) {
            if (resultItemSet.contains(item)) {
                notSortedResultItems.add(item);
            }
        }
        return notSortedResultItems;
    }

    boolean runAndWaitUpdate(Runnable runnable, int timeout) {
        AtomicBoolean isUpdate = new AtomicBoolean(false);
        // The action runs before the listening task starts. Returns true only if onPackageEntered
        // arrives within timeout seconds; onPackageExited or a timeout both give false.
        runnable.run();
        CountDownLatch latch = new CountDownLatch(1);
        CommandSender.getInstance().startTask(new IntegrateCallback() {
            @Override
            public void onPackageEntered(String packageName) {
                ScreenLogger.debug(TAG, "updateWidgetSync onSuccess");
                isUpdate.set(true);
                latch.countDown();
            }

            @Override
            public void onPackageExited(String packageName) {
                ScreenLogger.debug(TAG, "updateWidgetSync onSuccess");
                latch.countDown();
            }
        });

        try {
            latch.await(timeout, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            ScreenLogger.debug(TAG, "wait update widgets met InterruptedException");
            Thread.currentThread().interrupt();
        }
        return isUpdate.get();
    }

    public void setDiscriminator(Discriminator discriminator) {

        this.discriminator = discriminator;
    }
}
