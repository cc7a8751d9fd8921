/*
 * Maps a running task to an Optional of its base activity package, for use with flatMap in
 * DfxUtils.getTopPackageName.
 */
package com.huawei.utils;

import android.app.ActivityManager;

import java.util.Optional;
import java.util.function.Function;

public final class TaskPackageMapper implements Function {
    public static final TaskPackageMapper INSTANCE = new TaskPackageMapper();

    @Override
    public final Object apply(Object obj) {
        ActivityManager.RunningTaskInfo runningTaskInfo = (ActivityManager.RunningTaskInfo) obj;
        int flag = DfxUtils.BASE_FLAG;
        // getTopPackageName passes only tasks that passed isEligibleTask, so baseActivity is set
        // here.
        return Optional.ofNullable(runningTaskInfo.baseActivity.getPackageName());
    }
    private TaskPackageMapper() {
    }
}
