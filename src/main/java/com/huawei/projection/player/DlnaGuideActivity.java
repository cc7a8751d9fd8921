/*
 * Shows a dialog-style guide for DLNA projection: an AlertDialog built in onCreate holds two
 * tappable help texts and a list of at most three installed media apps, one each for gallery,
 * music and video, each taken from two candidate packages. onCreate fills appInfos and the
 * adapter's own list in the same order through addAppByPackageName, so the click listener can look
 * up the adapter position in appInfos. The dialog is shown in onStart and dismissed in onStop, and
 * every dismissal finishes the activity. A link tap opens a URL built from a base URL that Utils
 * supplies after initGrs, or a fallback string resource.
 */
package com.huawei.projection.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.android.content.IntentExEx;
import com.huawei.android.content.pm.PackageManagerEx;
import com.huawei.desktop.explorer.R;
import com.huawei.filemanager.helpers.Utils;
import com.huawei.utils.PcUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The {@code DlnaGuideActivity} is a guide dialog for DLNA projection, listing the installed media apps
 * and help links.
 *
 */

public class DlnaGuideActivity extends Activity {
    private static final String TAG = "DlnaGuideActivity";
    private DlnaAppListAdapter mAdapter;
    private DlnaAppListView appListView;
    /**
     * Mirrors the adapter's items in the same order; the item-click listener reads it to turn a
     * row position into a package name.
     */
    private List<DlnaAppInfo> appInfos;
    private PackageManager packageManager;
    /**
     * Created once in onCreate; onStart shows it, onStop dismisses it, and its dismiss listener
     * ends the activity.
     */
    private Dialog guideDialog;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageManager = getPackageManager();
        mContext = this;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            PcUtils.logInfo(TAG, "onCreate ORIENTATION_LANDSCAPE");
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The activity window gets no title bar because the visible UI is the dialog built below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated without a parent because the view is handed to the dialog through setView.
        View contentView = getLayoutInflater().inflate(R.layout.dialog_dlna_guide, null);
        TextView tipsButton1 = contentView.findViewById(R.id.pc_dlna_tips_button_1);
        TextView tipsButton2 = contentView.findViewById(R.id.pc_dlna_tips_button_2);

        // Each help text gets a fallback link and a path suffix that is appended to the base URL
        // at click time.
        String linkDefault = getResources().getString(R.string.project_other_apps_link);
        String linkGrs = getResources().getString(R.string.project_other_apps_link_for_grs);
        String linkMirrorDefault = getResources().getString(R.string.mirror_phone_screen_link);
        String linkMirrorGrs = getResources().getString(R.string.mirror_phone_screen_link_for_grs);
        setClickableLink(tipsButton1, linkDefault, linkGrs, mContext);
        setClickableLink(tipsButton2, linkMirrorDefault, linkMirrorGrs, mContext);
        appListView = contentView.findViewById(R.id.dlna_app_list);
        // Same synchronized list type as the adapter's, and kept the same length as it.
        appInfos = Collections.synchronizedList(new ArrayList<DlnaAppInfo>());
        mAdapter = new DlnaAppListAdapter();
        if (mContext != null && packageManager != null) {
            // gallery app
            if (isAppAvailable("com.huawei.photos")) {
                addAppByPackageName("com.huawei.photos");
            } else if (isAppAvailable("com.android.gallery3d")) {
                addAppByPackageName("com.android.gallery3d");
            } else {
                PcUtils.logWarning(TAG, "Can not find photos package");
            }
            // music app
            if (isAppAvailable("com.huawei.music")) {
                addAppByPackageName("com.huawei.music");
            } else if (isAppAvailable("com.android.mediacenter")) {
                addAppByPackageName("com.android.mediacenter");
            } else {
                PcUtils.logWarning(TAG, "Can not find music package");
            }
            // video app
            if (isAppAvailable("com.huawei.himovie")) {
                addAppByPackageName("com.huawei.himovie");
            } else if (isAppAvailable("com.huawei.hwvplayer")) {
                addAppByPackageName("com.huawei.hwvplayer");
            } else {
                PcUtils.logWarning(TAG, "Can not find himovie package");
            }
            appListView.setAdapter(mAdapter);
            // Rows map one to one onto appInfos, so row N is appInfos.get(N). With no launch
            // intent nothing happens and the dialog stays open. Otherwise the app starts and
            // dismissing the dialog finishes this activity.
            appListView.setOnItemClickListener((parent, view, position, id) -> {
                if (position < 0 || position >= appInfos.size()) {
                    PcUtils.logWarning(TAG, "mAppList OnItemClick: position is unavailable!");
                    return;
                }
                DlnaAppInfo appInfo = appInfos.get(position);
                Intent intent = packageManager.getLaunchIntentForPackage(appInfo.getPackageName());
                if (intent != null) {
                    mContext.startActivity(intent);
                    if (guideDialog != null && guideDialog.isShowing()) {
                        guideDialog.dismiss();
                    }
                }
            });
        } else {
            PcUtils.logWarning(TAG, "initAppList: mContext is null");
        }
        String title = getResources().getString(R.string.pc_dlna_tips_title);
        // Cancel has a null listener, so it only dismisses the dialog, which through the dismiss
        // listener also finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setView(contentView)
                .setNegativeButton(android.R.string.cancel, null);
        guideDialog = builder.create();
        // Cancel, back, an app launch and onStop all end here, so the activity lives only as long
        // as the dialog.
        guideDialog.setOnDismissListener(dialog -> finish());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The dialog is shown here rather than in onCreate, and only when it is not already
        // visible.
        if (guideDialog != null && !guideDialog.isShowing()) {
            guideDialog.show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing here also finishes the activity through the dismiss listener, so leaving the
        // screen closes the guide for good.
        if (guideDialog != null && guideDialog.isShowing()) {
             guideDialog.dismiss();
        }
    }

    /**
     * Reads label and icon for an installed package and appends one entry to both appInfos and the
     * adapter. On a missing package or manager nothing is added to either, so the two lists stay
     * in step.
     */
    private void addAppByPackageName(final String packageName) {
        if (appInfos == null || mAdapter == null) {
            PcUtils.logWarning(TAG, "Can not add app data:adapter or data list is null");
            return;
        }
        DlnaAppInfo appInfo = null;
        if (packageManager == null) {
            PcUtils.logWarning(TAG, "getDataFormPackageName: mPackageManager is null");
        } else {
            ApplicationInfo appPackageInfo;
            try {
                // Throws NameNotFoundException if the package is not installed, which ends up as
                // the null appInfo case below.
                appPackageInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                CharSequence appLabel = packageManager.getApplicationLabel(appPackageInfo);
                Drawable appIcon = packageManager.getApplicationIcon(appPackageInfo);
                appInfo = new DlnaAppInfo(packageName, appIcon, appLabel);
            } catch (PackageManager.NameNotFoundException e) {
                PcUtils.logWarning(TAG, "Can not find Application:" + packageName);
            }
        }

        if (appInfo == null) {
            PcUtils.logWarning(TAG, "Can not get app data form package name");
            return;
        }
        appInfos.add(appInfo);
        mAdapter.addItemToList(appInfo);
    }

    /**
     * Both guards return false, so without a package manager every candidate is skipped and the
     * list stays empty.
     */
    private boolean isAppAvailable(final String packageName) {
        if (packageManager == null) {
            PcUtils.logWarning(TAG, "Can not check available:package manager is null");
            return false;
        }
        if (packageName == null) {
            PcUtils.logWarning(TAG, "Can not check available:package name is null");
            return false;
        }
        return PackageManagerEx.isPackageAvailable(packageManager, packageName);
    }

    /**
     * Turns the view's whole existing text into one clickable span that opens a link. Empty text
     * is set back unchanged, with no span or movement method.
     */
    private void setClickableLink(TextView view, String defaultLink, String grsPath, Context context) {
        if (view == null) {
            PcUtils.logError(TAG, "Can not set click link: view is null");
            return;
        }
        String link = view.getText().toString();
        DlnaLinkClickSpan clickSpan = new DlnaLinkClickSpan(context, defaultLink, grsPath);
        if (link.length() <= 0) {
            view.setText(link);
            return;
        }
        SpannableString spStr = new SpannableString(link);
        // The span runs from 0 to the text length, so a 12-character label is clickable across all
        // 12 characters.
        spStr.setSpan(clickSpan, 0, link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spStr);
        // A transparent highlight stops a colored selection background from flashing when the text
        // is tapped.
        view.setHighlightColor(context.getResources().getColor(android.R.color.transparent, null));
        // Without LinkMovementMethod a ClickableSpan never gets touch events, so taps would do
        // nothing.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        // With focus off, the text is not treated as a focusable item within the dialog.
        view.setFocusable(false);
    }

    /**
     * Holds a package name together with the label and icon read when the app was added.
     */
    private static class DlnaAppInfo {
        private Drawable appIcon;
        private CharSequence appLabel;
        private String mPackageName;

        DlnaAppInfo(String packageName, Drawable icon, CharSequence label) {
            mPackageName = packageName;
            appIcon = icon;
            appLabel = label;
        }

        Drawable getAppIcon() {
            return appIcon;
        }

        CharSequence getAppLabel() {
            return appLabel;
        }

        public String getPackageName() {
            return mPackageName;
        }
    }

    /**
     * Keeps its own list, filled only through addItemToList; each add calls notifyDataSetChanged
     * so the attached list view rebuilds its rows.
     */
    private static class DlnaAppListAdapter extends BaseAdapter {
        private List<DlnaAppInfo> items = Collections.synchronizedList(new ArrayList<DlnaAppInfo>());
        private void addItemToList(DlnaAppInfo item) {
            if (item == null) {
                return;
            }
            items.add(item);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            if (position < 0 || items == null || items.size() <= position) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the item id, which is enough since rows are only ever
            // appended.
            return position;
        }

        /**
         * Inflates a new row on every call rather than reusing convertView, then binds icon and
         * label. Returns null when there are no items or no parent.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (items == null || items.isEmpty() || parent == null) {
                return null;
            }
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.dialog_dlna_guide_item, parent, false);
            DlnaAppViewHolder holder;
            if (convertView.getTag() == null) {
                holder = new DlnaAppViewHolder();
                holder.nameView = convertView.findViewById(R.id.app_list_item_name);
                holder.iconView = convertView.findViewById(R.id.app_list_item_icon);
                convertView.setTag(holder);
            } else {
                // A tag of any other type leaves the row unbound and returns it as it is.
                if (!(convertView.getTag() instanceof DlnaAppViewHolder)) {
                    return convertView;
                }
                holder = (DlnaAppViewHolder) convertView.getTag();
            }
            if (position < 0 || position >= items.size()) {
                PcUtils.logWarning(TAG, "DlnaAppListAdapter bindView: position is unavailable!");
            } else {
                DlnaAppInfo item = items.get(position);
                holder.iconView.setImageDrawable(item.getAppIcon());
                holder.nameView.setText(item.getAppLabel());
            }
            return convertView;
        }

        private static class DlnaAppViewHolder {
            TextView nameView;
            ImageView iconView;
        }
    }

    /**
     * Opens its link in a viewer activity; the final URL is worked out at click time, not when the
     * span is built.
     */
    private static class DlnaLinkClickSpan extends ClickableSpan {
        private Context mContext;
        private String url;
        private String pathSuffix;

        DlnaLinkClickSpan(Context context, String url, String pathSuffix) {
            this.mContext = context;
            this.url = url;
            this.pathSuffix = pathSuffix;
        }

        @Override
        public void onClick(View widget) {
            if (!(widget instanceof TextView)) {
                PcUtils.logError(TAG + "#LinkClickSpan", "Click is not TextView");
                return;
            }
            Utils.initGrs(mContext);
            // When Utils has a non-empty base URL B, the url field becomes B + pathSuffix and
            // stays that way for later clicks; otherwise the fallback link given to the
            // constructor is used.
            if (!TextUtils.isEmpty(Utils.getIntroduceUrl())) {
                url = Utils.getIntroduceUrl() + pathSuffix;
            }
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            IntentExEx.addHwFlags(intent, 16);
            // If no activity can handle the VIEW intent, the failure is only logged and the dialog
            // stays as it is.
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                PcUtils.logError(TAG + "#LinkClickSpan", "Link is unavailable");
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            if (ds == null) {
                return;
            }
            super.updateDrawState(ds);
            ds.setTypeface(Typeface.create("HwChinese-medium", Typeface.NORMAL));
            // color
            TypedValue value = new TypedValue();
            // Resolves the theme's textColorLink to a resource id and paints the link in that
            // color.
            mContext.getTheme().resolveAttribute(android.R.attr.textColorLink, value, true);
            int id = value.resourceId;
            ds.setColor(mContext.getColor(id));

            // setUnderlineText
            ds.setUnderlineText(false);
        }
    }
}
