/*
 * Presents a survey from a list of PopupDialogItem read from the "data" extra. When the next
 * button is pressed, it builds an intent for an external bug-report activity carrying the chosen
 * options and the fault details from the "faultInfo" extra. The adapter receives the next button,
 * which starts disabled, and owns the selections map that the click listener is given. A
 * ScrollBinder is posted to the scroll view so it runs on the UI thread after onCreate returns.
 * Leaving by back or by the home arrow can also ask a content provider to show a scene, for one
 * specific caller package.
 */
package com.huawei.qrb.action;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;

import norviria.register.LayoutIds;
import norviria.register.ViewIds;
import norviria.log.ControlCenterUris;
import norviria.log.HiLogger;

import com.huawei.qrb.data.FaultInfo;
import com.huawei.uikit.hwtextview.widget.HwTextView;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;
import com.huawei.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * quick report Q-survey activity
 *
 */
public class QSurveyActivity extends Activity {
    private static final String TAG = QSurveyActivity.class.getSimpleName();

    /**
     * Package-private because code outside the instance reads them, for example
     * isContentShorterThanScroll.
     */
    QuestionScrollView questionScrollView;
    HwScrollbarView scrollbarView;
    private HwTextView headTextView;
    private QuestionListView questionListView;
    private HwButton nextButton;
    private Intent intent;
    private String packageName;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(LayoutIds.qsurveylayout);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        intent = getIntent();
        // An unchecked cast of the extra. When the extra is missing, the layout stays on screen
        // with no adapter and every view field stays null.
        List<PopupDialogItem> popupDialogItemList = (List<PopupDialogItem>) intent
            .getSerializableExtra("data");
        if (popupDialogItemList == null) {
            HiLogger.info(TAG, "popupDialogItemList is null");
            return;
        }
        questionScrollView = findViewById(ViewIds.question_scroll);
        scrollbarView = findViewById(ViewIds.scrollbar_question);
        headTextView = findViewById(ViewIds.question_head);
        questionListView = findViewById(ViewIds.question_list);
        nextButton = findViewById(ViewIds.next_step);
        // Starts disabled; the adapter is given the button along with the question list.
        nextButton.setEnabled(false);
        PopupDialogAdapter adapter = new PopupDialogAdapter(this,
            popupDialogItemList, nextButton);
        questionListView.setAdapter(adapter);
        questionScrollView.post(new ScrollBinder(this));
        // The listener receives the adapter's own map, and no copy is made here.
        Map<String, String> selectedOptionMap = adapter.selections;
        Serializable serializableArgs = intent.getSerializableExtra("faultInfo");
        // The instanceof test also fails for a missing extra; the next button is then left with no
        // click listener.
        if (!(serializableArgs instanceof FaultInfo)) {
            HiLogger.info(TAG, "faultInfo transfer error");
            return;
        }
        FaultInfo faultInfo = (FaultInfo) serializableArgs;
        // Stays null when the extra is absent, and sendGalaxyScene then does nothing.
        packageName = intent.getStringExtra("packageName");
        nextButton.setOnClickListener(new FaultClickListener(this, faultInfo,
            selectedOptionMap));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home arrow takes the same path as back, including the provider call.
        if (android.R.id.home == menuItem.getItemId()) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; the provider call below still runs afterwards.
        super.onBackPressed();
        sendGalaxyScene();
    }

    private void sendGalaxyScene() {
        if (!TextUtils.isEmpty(packageName)) {
            if (packageName.equals("com.huawei.controlcenter")) {
                Bundle bundle = new Bundle();
                bundle.putString("scene", "galaxy_from_other_app");
                // ContentResolver.call throws IllegalArgumentException when no provider answers
                // this URI.
                getContentResolver().call(ControlCenterUris.controlProviderUri,
                    "showGalaxy", null, bundle);
            }
        }
    }

    /**
     * Builds an explicit intent for the external report activity. The raw Map is treated as String
     * to String when its entries are read.
     */
    static Intent buildReportIntent(
        QSurveyActivity activity, FaultInfo faultInfo, Map map) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(
            "com.huawei.betaclub",
            "com.huawei.betaclub.home.SplashActivity"));
        StringBuffer stringBuffer = new StringBuffer();
        // Each selection is written as key then value with no separator, then a newline; for
        // example {"Q1:":"A"} gives "Q1:A\n". Line order follows the map's iteration order.
        for (Map.Entry<String, String> selectedOption
            : ((Map<String, String>) map).entrySet()) {
            stringBuffer.append(selectedOption.getKey() + selectedOption.getValue()
                + System.lineSeparator());
        }
        // logId is sent only when positive and faultTreeName only when non-empty. With no fault
        // info, userOptionInfo carries the selections alone.
        if (faultInfo != null) {
            int treeNodeID = faultInfo.getLogId();
            if (treeNodeID > 0) {
                intent.putExtra("logId", treeNodeID);
            }
            String idPath = faultInfo.getFaultTreeName();
            if (!TextUtils.isEmpty(idPath)) {
                intent.putExtra("faultTreeName", idPath);
            }
            intent.putExtra("userOptionInfo", faultInfo.getUserOptionInfo() + System.lineSeparator()
                + stringBuffer);
        } else {
            intent.putExtra("userOptionInfo", String.valueOf(stringBuffer));
        }
        intent.putExtra("packageName", activity.packageName);
        HiLogger.info(TAG, "packageName is " + activity.packageName);
        // The report activity is started in a task of its own rather than on top of this survey.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", "quick_report_bug");
        return intent;
    }

    /**
     * Sums the header height, a fixed 66dp and the list's measured height, then tests whether the
     * total fits in the scroll view. Example at density 3: 66dp is 198px; a header of 120 and a
     * list of 900 give 1218, which fits a 1300px scroll view, so the result is true. The measured
     * height is the full content height because QuestionListView measures every row.
     */
    static boolean isContentShorterThanScroll(QSurveyActivity activity) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        int scrollViewHeight = activity.questionScrollView.getHeight();
        int contentHeight = activity.headTextView.getHeight()
            + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 66.0F, displayMetrics);
        return contentHeight + activity.questionListView.getMeasuredHeight()
            <= scrollViewHeight;
    }
}
