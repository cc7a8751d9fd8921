package com.huawei.qrb.action;

import android.view.View;

/**
 * Binds the survey's scrolling to its content once laid out: content that fits needs neither
 * scrolling nor a scroll bar.
 */
class ScrollBinder implements Runnable {
    final QSurveyActivity activity;

    ScrollBinder(QSurveyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        boolean fits = QSurveyActivity.isContentShorterThanScroll(activity);
        activity.questionScrollView.setScrollEnable(!fits);
        activity.scrollbarView.setVisibility(fits ? View.GONE : View.VISIBLE);
    }
}
