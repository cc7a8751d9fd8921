package app.capture;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.app.IActivityTaskManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.huawei.android.app.ActivityManagerEx;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The platform's task manager, which on this host also lists the root tasks on a display and moves
 * a root task to another display; the running tasks stand for the root tasks.
 */
@Implements(value = ActivityTaskManager.class, isInAndroidSdk = false)
public class ShadowTaskManager {
    @Implementation
    protected static IActivityTaskManager getService() {
        Object platform = ReflectionHelpers.createDeepProxy(IActivityTaskManager.class);
        return (IActivityTaskManager) Proxy.newProxyInstance(IActivityTaskManager.class.getClassLoader(),
                new Class<?>[] {IActivityTaskManager.class}, (proxy, method, args) -> {
                    if ("getAllRootTaskInfosOnDisplay".equals(method.getName())) {
                        List<ActivityTaskManager.RootTaskInfo> onDisplay = new ArrayList<>();
                        for (ActivityManager.RunningTaskInfo task : ActivityManagerEx.getTasks(Integer.MAX_VALUE)) {
                            if (task.displayId == (int) args[0]) {
                                ActivityTaskManager.RootTaskInfo root = new ActivityTaskManager.RootTaskInfo();
                                root.taskId = task.taskId;
                                root.displayId = task.displayId;
                                onDisplay.add(root);
                            }
                        }
                        return onDisplay;
                    }
                    if (!"moveRootTaskToDisplay".equals(method.getName())) {
                        return method.invoke(platform, args);
                    }
                    for (ActivityManager.RunningTaskInfo task : ActivityManagerEx.getTasks(Integer.MAX_VALUE)) {
                        if (task.taskId == (int) args[0]) {
                            task.displayId = (int) args[1];
                        }
                    }
                    return null;
                });
    }

    /**
     * Installs the app with a resizeable launcher activity (it may be cast in a freeform window)
     * and returns that activity.
     */
    public static ComponentName install(String pkgName, String label) {
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = pkgName;
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = pkgName;
        pkg.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(pkg);
        ActivityInfo main = new ActivityInfo();
        main.packageName = pkgName;
        main.name = pkgName + ".Main";
        main.applicationInfo = pkg.applicationInfo;
        main.resizeMode = ActivityInfo.RESIZE_MODE_RESIZEABLE;
        packages.addOrUpdateActivity(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName component = new ComponentName(pkgName, main.name);
        packages.addIntentFilterForActivity(component, launcher);
        return component;
    }

    /**
     * Installs the app and puts its task on top of the running tasks.
     */
    public static ActivityManager.RunningTaskInfo runOnTop(int taskId, String pkgName, String label) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.taskId = taskId;
        task.id = taskId;
        task.baseActivity = install(pkgName, label);
        task.topActivity = task.baseActivity;
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>(ActivityManagerEx.getTasks(Integer.MAX_VALUE));
        tasks.add(0, task);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setTasks(tasks);
        return task;
    }
}
