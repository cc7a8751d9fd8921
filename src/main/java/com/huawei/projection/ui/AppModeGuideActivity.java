/*
 * Shows a guide dialog about app projection mode as soon as the activity is created. The dialog is
 * titled with the name of the app being projected, has a "don't show again" checkbox and, in the
 * China region, a tappable learn-more link. The activity lives only as long as the dialog: every
 * dismissal, whether by the button, by the back key, in onStop or from the cast manager's stop
 * callback, finishes the activity through ActivityFinishListener. While it runs, the activity is
 * registered with AppCastManager as the app-mode listener and records its task id. The task id is
 * overwritten in onStop and the listener is cleared in onDestroy.
 */
package com.huawei.projection.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.callback.AppModeListener;
import app.capture.AppCastManager;
import app.capture.CastConfig;

import com.huawei.desktop.explorer.R;
import com.huawei.filemanager.helpers.TipsJumpHelper;
import com.huawei.filemanager.helpers.Utils;
import com.huawei.utils.PcUtils;

import java.util.Locale;

/**
 * App mode guide activity.
 *
 */
public class AppModeGuideActivity extends Activity {

    private static final String TAG = "AppModeGuideActivity";

    /**
     * Set in onCreate; the stop callback, the button lambda and onStop all call dismiss on it.
     */
    private AlertDialog dialog;
    private ImageView animationImage;

    /**
     * Registered with the cast manager in onCreate and removed in onDestroy; when app mode stops
     * it closes the dialog and ends the activity.
     */
    private final AppModeListener dismissCallback = new AppModeListener() {
        @Override
        public void onAppModeStopped() {
            dialog.dismiss();
            AppModeGuideActivity.this.finish();
        }
    };

    /**
     * Attached to the guide text only in the China-region branch of onCreate.
     */
    private final ClickableSpan learnMoreSpan = new ClickableSpan() {
        /**
         * When click learn more, jump to the tips.
         */
        @Override
        public void onClick(View widget) {
            TipsJumpHelper.jumpToTips(AppModeGuideActivity.this
                , "63");
        }

        /**
         * Set the style of learn more.
         */
        @Override
        public void updateDrawState(TextPaint draw) {
            // Typeface.create falls back to the default family when no font of this name exists.
            draw.setTypeface(Typeface.create("HwChinese-medium", Typeface.NORMAL));
            int blueColorId = Utils.resolveAttrResourceId(
                AppModeGuideActivity.this, 33620227,
                33882525);
            // The vendor fallback colour exists only on vendor devices; elsewhere the link colour stays.
            draw.setColor(blueColorId == 33882525 ? draw.linkColor : AppModeGuideActivity.this.getColor(blueColorId));
            // No underline, so the link stands out only by colour and typeface.
            draw.setUnderlineText(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PcUtils.logInfo(TAG, "onCreate");
        View contentView = LayoutInflater.from(new ContextThemeWrapper(this, R.style.NoticeTheme))
                .inflate(R.layout.dialog_app_mode, null);

        CheckBox checkbox = contentView.findViewById(R.id.checkbox_not_tips_next);
        checkbox.setOnCheckedChangeListener(new GuideCheckedListener(this));

        animationImage = contentView.findViewById(R.id.image_app_mode);
        TextView projectingTitle = contentView.findViewById(R.id.text_app_mode_title);
        // Locale.ROOT keeps the formatting of the placeholder argument independent of the user's
        // locale; the app name fills the string's format slot.
        String projectedPkgName = CastConfig.getInstance().getProjectedPackageName();
        String appName = Utils.getAppName(this, projectedPkgName);
        String projectingText = String.format(
            Locale.ROOT, getResources().getString(R.string.projecting), appName);
        projectingTitle.setText(projectingText);
        projectingTitle.setContentDescription(projectingText);

        TextView guideTextView = contentView.findViewById(R.id.text_app_mode_content);

        String guideContent = getString(R.string.app_mode_guide);
        String learnMore = getString(R.string.learn_more);
        if (Utils.isChinaRegion()) {
            String beComplete = guideContent + System.lineSeparator() + learnMore;
            SpannableString spanStr = new SpannableString(beComplete);
            // The +1 skips the separator, which is one character on Android. Example: a
            // 20-character guide and a 10-character "learn more" give a span over 21..31, which
            // covers exactly the link text.
            spanStr.setSpan(learnMoreSpan, guideContent.length() + 1,
                    guideContent.length() + learnMore.length() + 1,
                    SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            guideTextView.setText(spanStr);
            // A transparent highlight stops a tap on the link from painting a selection
            // background.
            guideTextView.setHighlightColor(getResources().getColor(android.R.color.transparent, null));
            guideTextView.setMovementMethod(LinkMovementMethod.getInstance());
            // This must follow setMovementMethod, which makes the view focusable.
            guideTextView.setFocusable(false);
            guideTextView.setContentDescription(beComplete);
        } else {
            guideTextView.setText(guideContent);
            guideTextView.setContentDescription(guideContent);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(contentView);
        // Ties every dismissal of the dialog to finishing this activity.
        builder.setOnDismissListener(new ActivityFinishListener(this));
        builder.setPositiveButton(R.string.user_understood, (dialogInterface, which) -> {
            dialog.dismiss();
        });
        dialog = builder.create();
        // The back key still cancels the dialog, and cancelling dismisses it, which finishes the
        // activity.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        AppCastManager.getInstance(this).setAppModeListener(dismissCallback);
        AppCastManager.getInstance(this).setGuideTaskId(getTaskId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PcUtils.logInfo(TAG, "onDestroy");
        // Clears the listener so the cast manager no longer calls into this destroyed activity or
        // its dialog.
        AppCastManager.getInstance(this).setAppModeListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PcUtils.logInfo(TAG, "onResume");
        // The animation is started on each resume if the image holds an AnimationDrawable; other
        // drawable types are left static.
        Drawable drawable = animationImage.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        PcUtils.logInfo(TAG, "onStop");
        // Overwrites the task id recorded in onCreate with -1. Dismissing the dialog then finishes
        // the activity, so leaving the screen ends the guide.
        AppCastManager.getInstance(this).setGuideTaskId(-1);
        dialog.dismiss();
    }

    private void finishOnDialogDismissed(DialogInterface dialog) {
        finish();
    }
}
