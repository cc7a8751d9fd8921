/*
 * Help-screen form of the navigation pager. It loads help titles, descriptions and illustrations,
 * using tablet arrays on tablets, and builds the same linked illustration and text pagers as its
 * parent. On non-tablets it adds an auto-scroll: a timer task posts a message every three seconds,
 * and a handler moves the illustration pager. A drag on either pager cancels the timer for good.
 */
package com.huawei.filemanager.desktopinstruction.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.desktop.explorer.R;
import com.huawei.filemanager.helpers.Utils;
import com.huawei.utils.CurvedScreenUtils;
import com.huawei.utils.ImageAnimationUtils;
import com.huawei.utils.PcHelpUtils;
import com.huawei.utils.PcUtils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * ViewPager used in navigation activity in pc mode, include key data used in activity
 * and rewrite some parent methods.
 * @hide
 */
public class HelpNavigationViewPager extends NavigationViewPager {
    private static final String TAG = "HelpNavigationViewPager";

    /**
     * Created only by bindAutoScroll; it stays null before that, which is why the timer task and
     * the drag handling check it.
     */
    private Handler mAutoScrollHandler;

    private Timer mAutoScrollTimer;

    /**
     * HelpNavigationViewPager
     *
     * @param context context
     * @hide
     */
    public HelpNavigationViewPager(Context context) {
        // The implicit parent no-arg constructor sets nothing, so this one fills the context, text
        // arrays and view slots itself; with a null context they all stay null.
        if (context == null) {
            PcUtils.logWarning(TAG, "HelpNavigationViewPager context = null");
            return;
        }
        this.mContext = context;
        if (Utils.isTablet()) {
            this.mDescriptions = context.getResources().getStringArray(R.array.pc_help_description_pad);
            this.mTitles = context.getResources().getStringArray(R.array.pc_help_title_pad);
        } else {
            this.mDescriptions = context.getResources().getStringArray(R.array.pc_help_description);
            this.mTitles = context.getResources().getStringArray(R.array.pc_help_title);
        }
        this.mIllustrationViews = new View[mDescriptions.length];
        this.mTextViews = new View[mDescriptions.length];
    }

    @Override
    protected void inflatePages(View view) {
        TypedArray illustrations = null;
        try {
            // A missing typed array gives null, and then the illustration pages are inflated with
            // no image set.
            illustrations = ImageAnimationUtils.obtainTypedArrayByDevice(mContext,  R.array.pc_help_illustration_zdp,
                    R.array.pc_help_illustration, R.array.pc_help_illustration_pad).orElse(null);
            // inflate illustration view
            for (int i = 0; i < mDescriptions.length; i ++) {
                View layout = LayoutInflater.from(mContext).inflate(R.layout.pc_help_pager_content_img, null);
                mIllustrationViews[i] = layout;
                ImageView illustration = layout.findViewById(R.id.illustration);
                if (illustration instanceof PcEasyImageView) {
                    PcHelpUtils.adjustEasyImageViewSize((PcEasyImageView) illustration);
                }
                // The length check lets the illustration array be shorter than the description
                // list, leaving extra pages' images unset; an entry with no resource falls back to
                // the default drawable.
                if (illustrations != null && i < illustrations.length()) {
                    illustration.setImageResource(illustrations.getResourceId(i,
                            R.drawable.img_tv_pcmode));
                }
            }
        } catch (UnsupportedOperationException e) {
            PcUtils.logError(TAG, "catch an Unsupported Operation Exception");
        } finally {
            if (illustrations != null) {
                illustrations.recycle();
            }
        }
        // inflate text view
        mTextViewPager = view.findViewById(R.id.pager_content);
        // A limit equal to the page count keeps every text page instantiated, so the pre-inflated
        // views are never torn down.
        mTextViewPager.setOffscreenPageLimit(mDescriptions.length);
        for (int index = 0; index < mDescriptions.length; index++) {
            View textLayout = LayoutInflater.from(mContext).inflate(R.layout.pc_help_pager_content_txt, null);
            mTextViews[index] = textLayout;
            TextView tip = textLayout.findViewById(R.id.tip);
            TextView title = textLayout.findViewById(com.huawei.uikit.hwbutton.R.id.title);
            // On a foldable device in fold display mode 1, the text page gets start and end
            // padding read from two attributes via the helper.
            if (Utils.isFoldableDevice() && Utils.getFoldDisplayMode() == 1) {
                int startPadding = PcHelpUtils.getDimensionFromAttr(mContext,
                        33620168);
                int endPadding = PcHelpUtils.getDimensionFromAttr(mContext,
                        33620170);
                textLayout.setPadding(startPadding, 0, endPadding, 0);
            }
            int leftWidth = CurvedScreenUtils.getLeftSideWidth();
            int rightWidth = CurvedScreenUtils.getRightSideWidth();
            tip.setPadding(leftWidth, 0, rightWidth, 0);
            title.setPadding(leftWidth, 0, rightWidth, 0);
            if (index < mTitles.length) {
                title.setText(mTitles[index]);
            }
            if (index < mDescriptions.length) {
                tip.setText(mDescriptions[index]);
            }
        }
        // Set already when called from bindView. Each pager is told about the other, and scrolling
        // the text pager is mirrored onto the illustration pager; bindView attaches the reverse
        // direction.
        if (mViewPager != null) {
            mViewPager.setRtlViewPager(mTextViewPager);
            mTextViewPager.setRtlViewPager(mViewPager);
            mTextViewPager.setAdapter(new TextPagerAdapter());
            mTextViewPager.setCurrentItem(currentPage);
            mTextViewPager.addOnPageChangeListener(new PageSyncListener(mTextViewPager,
                    mViewPager));
        }
    }

    @Override
    protected void onScrollStateChanged(int state) {
        // 1: dragging
        if (state == 1) {
            // On a drag, pending page-flip messages are dropped and the timer is cancelled and
            // discarded, so auto-scroll never resumes; settling and idle states leave it running.
            if (mAutoScrollHandler != null) {
                mAutoScrollHandler.removeMessages(1);
            }

            if (mAutoScrollTimer != null) {
                mAutoScrollTimer.cancel();
                mAutoScrollTimer = null;
            }
        }
    }

    /**
     * 绑定自动滚动
     *
     * @param view 布局
     * @param autoScrollTimer 自动滚动
     * @param listener 监听
     * @hide
     */
    public void bindAutoScroll(View view, Timer autoScrollTimer, OnPageSelectedListener listener) {
        // bindView must run first: it sets the illustration pager the handler wraps, and it only
        // builds pages on its first call.
        bindView(view, listener);
        mAutoScrollHandler = new AutoScrollHandler(mViewPager);

        // With no timer, or on a tablet, the handler exists but nothing is scheduled; the first
        // flip otherwise comes three seconds after binding, then every three seconds.
        if (autoScrollTimer == null) {
            PcUtils.logError(TAG,"timer is null");
            return;
        }

        if (Utils.isTablet()) {
            PcUtils.logWarning(TAG, "onBindView runningOnPad");
            return;
        }

        this.mAutoScrollTimer = autoScrollTimer;
        mAutoScrollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 1;
                // Only the first demoSize pages take part. With 2, page 0 posts 1, and page 1
                // wraps currentPage to -1 and posts 0, so the pager alternates between its first
                // two pages.
                int demoSize = 2;
                if (Utils.isTablet()) {
                    demoSize = 1;
                }

                if (currentPage == demoSize - 1) {
                    currentPage = -1;
                }
                message.arg1 = currentPage + 1;
                // The change is posted rather than made here because the task runs on the timer's
                // thread, not the thread that owns the views.
                if (mAutoScrollHandler != null) {
                    mAutoScrollHandler.sendMessage(message);
                }
            }
        }, 3000L, 3000L);
    }

    /**
     * Holds the pager weakly so queued messages do not keep it alive; a cleared reference only
     * logs a warning.
     */
    private static class AutoScrollHandler extends Handler {
        WeakReference<FlexibleViewPager> pagerRef;
        AutoScrollHandler(FlexibleViewPager flexViewPager) {
            pagerRef = new WeakReference<>(flexViewPager);
        }

        @Override
        public void handleMessage(Message msg) {
            FlexibleViewPager rtlViewPager = pagerRef.get();
            if (rtlViewPager == null) {
                PcUtils.logWarning(TAG, "WeakReference viewPager is null.");
            } else if (msg.what == 1) {
                rtlViewPager.setCurrentItem(msg.arg1);
            }
        }
    }
}
