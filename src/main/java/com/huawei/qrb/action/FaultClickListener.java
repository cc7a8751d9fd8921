package com.huawei.qrb.action;

import android.view.View;

import com.huawei.qrb.data.FaultInfo;

import java.util.Map;

/**
 * Click on the survey's Next: hands the fault and the answers to the report app and closes the
 * survey.
 */
class FaultClickListener implements View.OnClickListener {
    final QSurveyActivity activity;

    final FaultInfo faultInfo;

    /**
     * The adapter's live map, so it holds every answer given up to the click.
     */
    final Map<String, String> selections;

    FaultClickListener(QSurveyActivity activity, FaultInfo faultInfo, Map<String, String> selections) {
        this.activity = activity;
        this.faultInfo = faultInfo;
        this.selections = selections;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(QSurveyActivity.buildReportIntent(activity, faultInfo, selections));
        activity.finish();
    }
}
