/*
 * Shows a disclaimer dialog and records the user's agreement. onCreate finds the caller package
 * from an intent extra, falling back to the referrer's authority, then shows the dialog and wires
 * its buttons. Each button dismisses the dialog, and the dismiss listener finishes the activity.
 * On agreement, consent is saved and either the global wireless projection state is set to 1 or
 * DeviceListActivity is started with the caller package. The activity finishes whenever it is
 * paused.
 */
package com.huawei.projection.player;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.activity.CommonUtils;

import com.huawei.android.airsharing.util.UtilMethod;
import com.huawei.utils.PcUtils;

import disclaimer.util.DisclaimerUtils;

/**
 * Display Dialog(disclaimer) When other applications want to connect wireless projection
 */
public class DisclaimerActivity extends Activity {
    private static final String TAG = "DisclaimerActivity";

    private NoticeDialog disclaimerDialog = null;

    private String callerPackageName;

    private Context context = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        Intent intent = getIntent();
        // With no intent, callerPackageName stays null and is later passed on as null in the
        // extra.
        if (intent == null) {
            PcUtils.logError(TAG, "getCallerPackageName intent is null");
        } else {
            callerPackageName = UtilMethod.getStringExtra(intent,
                    "com.huawei.android.airsharing.DEVICE_SELECTOR_CALLER");
            if (TextUtils.isEmpty(callerPackageName)) {
                // The authority of the referrer URI is used as the package; an android-app
                // referrer for example.app yields example.app.
                Uri uri = getReferrer();
                String packageName = (uri != null) ? uri.getAuthority() : null;
                PcUtils.logDebug(TAG, "getDefaultCallerPackageName:" + packageName);
                callerPackageName = packageName;
            }
            PcUtils.logInfo(TAG, "getCallerPackageName mCallerPackageName is " + callerPackageName);
        }

        disclaimerDialog = new NoticeDialog(context);
        disclaimerDialog.show();
        PcUtils.logDebug(TAG, "show NoticeDialog in");

        // negative listener
        disclaimerDialog.setNegativeClickListener(() -> {
            PcUtils.logDebug(TAG, "setNegativeClicklistener");
            disclaimerDialog.dismiss();
        });

        // positive listener
        disclaimerDialog.setPositiveClickListener(() -> {
            PcUtils.logDebug(TAG, "DisclaimerActivity been confirmed");
            // save the user's agreement to the disclaimer
            DisclaimerUtils.setAgreeDisclaimer(context);
            int projectionState = UtilMethod.getIntExtra(getIntent(), "wireless_projection_state", 0);
            // An extra of 1 only sets the global state; any other value, including a missing extra
            // read as 0, opens the device list instead.
            if (projectionState == 1) {
                PcUtils.logDebug(TAG, "DisclaimerActivity start by EasyProjection");
                Settings.Global.putInt(getContentResolver(), "wireless_projection_state", 1);
            } else {
                PcUtils.logDebug(TAG, "DisclaimerActivity start by DevicelistActivit");
                Intent startIntent = new Intent(DisclaimerActivity.this, DeviceListActivity.class);
                startIntent.putExtra("com.huawei.android.airsharing.DEVICE_SELECTOR_CALLER", callerPackageName);
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing DeviceListActivity in the task and
                // closes the activities above it.
                startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                CommonUtils.startActivitySafely(context, startIntent);
            }
            // Dismissing triggers DisclaimerDismissListener, which finishes this activity.
            disclaimerDialog.dismiss();
        });

        // cancel listener
        disclaimerDialog.setKeyClickListener(() -> {
            PcUtils.logDebug(TAG, "setCancelClicklistener");
            disclaimerDialog.dismiss();
        });

        // dismiss listener
        disclaimerDialog.setOnDismissListener(new DisclaimerDismissListener(this));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop and onDestroy both dismiss the dialog, so it does not stay attached to a
        // finishing activity.
        if (disclaimerDialog != null) {
            disclaimerDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disclaimerDialog != null) {
            disclaimerDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate as well, where the dialog is already showing.
        if (disclaimerDialog != null) {
            disclaimerDialog.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause ends the activity, so the disclaimer never waits in the background; onStop and
        // onDestroy then dismiss the dialog.
        finish();
    }

    private void finishActivity(DialogInterface dialog) {
        finish();
    }
}
