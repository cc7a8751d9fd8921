/*
 * Drives two pagers that show the same steps: an illustration pager and a text pager, both filled
 * with views inflated up front from string and illustration arrays. bindView, called once with the
 * screen root, stores the listener, inflates every page and sets adapters that hand out those
 * views. It also installs sync listeners that mirror each pager's scroll onto the other and report
 * selections. setColumnLayout must be called before bindView to take effect; stopLoading drops the
 * views and context.
 */
package com.huawei.filemanager.desktopinstruction.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.huawei.desktop.explorer.R;
import com.huawei.filemanager.desktopinstruction.adapters.AbstractPagerAdapter;
import com.huawei.filemanager.helpers.Utils;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnRelativeLayout;
import com.huawei.utils.CurvedScreenUtils;
import com.huawei.utils.ImageAnimationUtils;
import com.huawei.utils.PcHelpUtils;
import com.huawei.utils.PcUtils;

/**
 * ViewPager used in navigation activity in pc mode, include key data used in activity
 * and rewrite some parent methods.
 * @hide
 */
public class NavigationViewPager implements ViewPager.OnPageChangeListener {
    private static final String TAG = "NavigationViewPager";

    /**
     * programmatically input use navigation steps
     */
    protected String[] mDescriptions;

    /**
     * programmatically input use navigation steps
     */
    protected String[] mTitles;

    /**
     * programmatically drawn view of the navigation steps
     */
    protected View[] mIllustrationViews;

    /**
     * programmatically drawn view of the navigation texts
     */
    protected View[] mTextViews;

    /**
     * if the useColumnLayout is true, use column width to draw illustration pages.
     */
    protected boolean useColumnLayout = false;

    /**
     * context used to load resources and inflate the pages
     */
    protected Context mContext;

    /**
     * Index last selected on the illustration pager, written by the tracking listener and
     * reapplied when pages are bound; subclasses also rewrite it to drive auto-scroll.
     */
    protected int currentPage = 0;

    protected TextViewViewPager mTextViewPager;

    protected FlexibleViewPager mViewPager;

    /**
     * Must be non-null before any page is selected, since the sync listeners call it without a
     * check.
     */
    protected OnPageSelectedListener mListener;

    /**
     * NavigationViewPager
     *
     * @param context Context
     * @hide
     */
    public NavigationViewPager(Context context) {
        if (context == null) {
            PcUtils.logWarning(TAG, "NavigationViewPager context = null");
            return;
        }
        mContext = context;
        this.mDescriptions = context.getResources().getStringArray(R.array.pc_tip);
        this.mTitles = mContext.getResources().getStringArray(R.array.pc_title);
        // Both view arrays are sized by the description count, which therefore fixes the page
        // count of both pagers.
        this.mIllustrationViews = new View[mDescriptions.length];
        this.mTextViews = new View[mDescriptions.length];
    }

    /**
     * NavigationViewPager
     *
     * @hide
     */
    public NavigationViewPager() {
    }

    /**
     * inflatePages
     *
     * @param view view
     * @hide
     */
    protected void inflatePages(View view) {
        TypedArray illustrations = null;
        try {
            illustrations = ImageAnimationUtils.obtainTypedArrayByDevice(mContext,
                    R.array.pc_illustration_zdp, R.array.pc_illustration,
                    R.array.pc_illustration).orElse(null);
            // inflator illustration view
            for (int i = 0; i < mDescriptions.length; i++) {
                View layout = LayoutInflater.from(mContext).inflate(R.layout.fragment_illustration, null);
                mIllustrationViews[i] = layout;
                ImageView illustration = layout.findViewById(R.id.illustration);
                if (illustration instanceof PcEasyImageView) {
                    PcHelpUtils.adjustEasyImageViewSize((PcEasyImageView)illustration);
                }
                // If the typed array is shorter than the description list, the extra pages keep no
                // set image; an entry without a resource falls back to the default drawable.
                if (illustrations != null && i < illustrations.length()) {
                    illustration.setImageResource(illustrations.getResourceId(i,
                            R.drawable.image_pc_oobe_1));
                }
            }
        } catch (UnsupportedOperationException e) {
            // An exception ends the loop, so illustration slots after the failing page stay null;
            // finally still recycles the typed array.
            PcUtils.logError(TAG, "catch an Unsupported Operation Exception");
        } finally {
            if (illustrations != null) {
                illustrations.recycle();
            }
        }
        // inflator text view
        mTextViewPager = view.findViewById(R.id.pager_content);
        // A limit equal to the page count keeps every text page attached, so the adapter's
        // pre-inflated views are never destroyed and re-added.
        mTextViewPager.setOffscreenPageLimit(mDescriptions.length);
        for (int index = 0; index < mDescriptions.length; index++) {
            View textLayout = LayoutInflater.from(mContext).inflate(R.layout.fragment_collection_object, null);
            mTextViews[index] = textLayout;
            TextView tip = textLayout.findViewById(R.id.tip);
            // Column mode adds a one-shot listener per text page that applies column margins after
            // that page's first layout.
            if (useColumnLayout) {
                HwColumnRelativeLayout textColumnLayout = textLayout.findViewById(R.id.illustration_text_content);
                textColumnLayout.getViewTreeObserver().
                        addOnGlobalLayoutListener(new ColumnLayoutListener(this, textColumnLayout, textLayout));
            }
            TextView title = textLayout.findViewById(com.huawei.uikit.hwbutton.R.id.title);
            // Under a huge font scale the title size is set to 18sp in place of the layout's own
            // size.
            if (Utils.isHugeFontScale(mContext)) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
            }
            int leftWidth = CurvedScreenUtils.getLeftSideWidth();
            int rightWidth = CurvedScreenUtils.getRightSideWidth();
            tip.setPadding(leftWidth, 0, rightWidth, 0);
            title.setPadding(leftWidth, 0, rightWidth, 0);
            // Titles may be fewer than descriptions; a page without a title keeps the layout's
            // text.
            if (index < mTitles.length) {
                title.setText(mTitles[index]);
            }
            if (index < mDescriptions.length) {
                tip.setText(mDescriptions[index]);
            }
        }
        // Set already when called from bindView, so the pagers are linked here: each is told about
        // the other, and text-pager scrolling is mirrored onto the illustration pager.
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
    public void onPageSelected(int index) {
    }

    @Override
    public void onPageScrolled(int index, float position, int offset) {
    }

    @Override
    public void onPageScrollStateChanged(int index) {
    }

    /**
     * bindView
     *
     * @param view View
     * @param listener listener
     * @hide
     */
    public void bindView(View view, OnPageSelectedListener listener) {
        if (view == null) {
            PcUtils.logError(TAG, "onBindView view is null");
            return;
        }

        // Binding happens only once; later calls, even with another view or listener, are ignored
        // while the illustration pager is set.
        if (mViewPager == null) {
            mViewPager = view.findViewById(R.id.pager_illustration);
            // Stored before inflating because the text pager's sync listener, added inside
            // inflatePages, calls it.
            mListener = listener;
            inflatePages(view);
            // Set after inflatePages, which fills the views this adapter serves.
            mViewPager.setAdapter(new IllustrationPagerAdapter());
            // Mirrors illustration scrolling onto the text pager and, on each selection, updates
            // currentPage.
            mViewPager.addOnPageChangeListener(new PageTrackingListener(this, mViewPager,
                    mTextViewPager));
            mViewPager.setCurrentItem(currentPage);
            mViewPager.setOffscreenPageLimit(mDescriptions.length);
        }
    }

    /**
     * set or clear useColumnLayout flag
     *
     * @param hasColumn has column or not
     */
    public void setColumnLayout(boolean hasColumn) {
        useColumnLayout = hasColumn;
    }

    /**
     * release resource
     */
    public void stopLoading() {
        if (mViewPager == null || mTextViewPager == null) {
            PcUtils.logError(TAG, "fail to stopLoading: mViewPager == null || mTextViewPager == null");
            return;
        }
        // Both pagers jump to the first page before their views are dropped.
        mViewPager.setCurrentItem(0);
        mTextViewPager.setCurrentItem(0);
        if (mIllustrationViews != null) {
            for (int index = 0, length = mIllustrationViews.length; index < length; index++) {
                if (mIllustrationViews[index] != null) {
                    mIllustrationViews[index] = null;
                }
                if (mTextViews != null && index < mTextViews.length) {
                    mTextViews[index] = null;
                }
            }
        }
        mTextViewPager.setCurrentItem(0, true);
        mViewPager.setCurrentItem(0, true);
        // Afterwards the slots, arrays and context are gone, and bindView will not rebuild because
        // the illustration pager stays set.
        mIllustrationViews = null;
        mTextViews = null;
        mContext = null;
    }

    /**
     * onScrollStateChanged
     *
     * @param state state
     * @hide
     */
    protected void onScrollStateChanged(int state) {
        // no need to do anything
    }

    // ViewPager scroll synchronize
    protected class PageSyncListener implements ViewPager.OnPageChangeListener {
                private ViewPager targetPager;
                private ViewPager sourcePager;
                /**
                 * Page last selected on the source pager; starts at 0 and is applied to the target
                 * when scrolling settles.
                 */
                private int lastPage;

                PageSyncListener(ViewPager sourcePager, ViewPager targetPager) {
                    this.sourcePager = sourcePager;
                    this.targetPager = targetPager;
                }

                @Override
                public void onPageSelected(int index) {
                    lastPage = index;
                    // With both pagers linked, the outer listener hears selections made on either
                    // of them.
                    mListener.onPageSelected(index);
                }

                @Override
                public void onPageScrolled(int index, float position, int offset) {
                    if (this.sourcePager == null || targetPager == null) {
                        return;
                    }
                    // Offset is the fractional page position times one page stride; for example,
                    // index 1, position 0.5, width 1000 and margin 20 give 1.5 × 1020 = 1530.
                    int scrollMax = (int) ((position + index) * ((targetPager.getWidth()) +
                                            targetPager.getPageMargin()));
                    // The check skips scrollTo when the target already sits at that offset.
                    if (targetPager.getScrollX() != scrollMax) {
                        boolean layoutDirectionRtl = mContext.getResources().getConfiguration().
                                getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
                        if (layoutDirectionRtl) {
                            // In right-to-left layouts the offset is negated, so the example above
                            // scrolls to -1530.
                            targetPager.scrollTo(-scrollMax, 0);
                        } else {
                            targetPager.scrollTo(scrollMax, 0);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // 0: idle
                    if (state == 0 && targetPager != null) {
                        // scrollTo moves only pixels; setting the item once idle makes the
                        // target's selected page match where it was scrolled.
                        targetPager.setCurrentItem(lastPage);
                    }

                    // Runs for every state on either pager, so a subclass sees drags on both.
                    onScrollStateChanged(state);
                }
    }

    private class IllustrationPagerAdapter extends AbstractPagerAdapter {
        @Override
        public int getCount() {
            return mDescriptions == null ? 0 : mDescriptions.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Hands out the pre-inflated view for the position; an out-of-range position or
            // missing views return the container itself.
            if (container != null && mIllustrationViews != null && position >= 0
                    && position < mIllustrationViews.length) {
                container.addView(mIllustrationViews[position]);
                return mIllustrationViews[position];
            }
            return container;
        }
    }

    protected class TextPagerAdapter extends AbstractPagerAdapter {
        @Override
        public int getCount() {
            // Counts the text views, so it reports zero once stopLoading has dropped them.
            return mTextViews == null ? 0 : mTextViews.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (container != null && mTextViews != null && position >= 0 && position < mTextViews.length) {
                container.addView(mTextViews[position]);
                return mTextViews[position];
            }
            return container;
        }

    }

    /**
     * OnPageSelectedListener
     *
     */
    public interface OnPageSelectedListener {
        /**
         * onPageSelected
         *
         * @param position position
         */
        void onPageSelected(int position);
    }
}
