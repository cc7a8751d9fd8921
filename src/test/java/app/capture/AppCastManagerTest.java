package app.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.app.Application;
import android.app.IActivityTaskManager;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Display;
import android.view.TextureView;
import android.view.ViewGroup;

import com.android.systemui.recent.HwRecentsLockProvider;
import com.huawei.android.app.ActivityManagerEx;
import com.huawei.desktop.explorer.R;
import com.huawei.filemanager.Constants;
import com.huawei.filemanager.projectionpanel.AppCastWindowActivity;
import com.huawei.utils.AppModeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppCastManagerTest.ShadowTaskManager.class)
public class AppCastManagerTest {
    /**
     * The platform's task manager, which on this host also moves a root task to another display.
     */
    @Implements(value = ActivityTaskManager.class, isInAndroidSdk = false)
    public static class ShadowTaskManager {
        @Implementation
        protected static IActivityTaskManager getService() {
            Object platform = ReflectionHelpers.createDeepProxy(IActivityTaskManager.class);
            return (IActivityTaskManager) Proxy.newProxyInstance(IActivityTaskManager.class.getClassLoader(),
                    new Class<?>[] {IActivityTaskManager.class}, (proxy, method, args) -> {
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
    }

    @Test
    public void panelStartsAppCastInItsWindowAndStopsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(HwRecentsLockProvider.class, Constants.recentsLockUri.getAuthority());
        PackageInfo video = new PackageInfo();
        video.packageName = "com.example.video";
        video.applicationInfo = new ApplicationInfo();
        video.applicationInfo.packageName = video.packageName;
        video.applicationInfo.nonLocalizedLabel = "Video";
        shadowOf(app.getPackageManager()).installPackage(video);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.taskId = 7;
        task.id = 7;
        task.baseActivity = new ComponentName(video.packageName, "com.example.video.Player");
        task.topActivity = task.baseActivity;
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));

        // What the panel does for "cast this app separately": the top app becomes the cast app.
        AppModeUtils.getInstance().setTopTaskInfo(AppModeUtils.getInstance().findTopTaskInfo());
        CastConfig.getInstance().setDeviceName(CastConfig.getInstance().getCastName());
        AppCastManager manager = AppCastManager.getInstance(app);
        manager.startAppMode();

        AppCastWindowActivity window = Robolectric.buildActivity(AppCastWindowActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        TextureView view = (TextureView) ((ViewGroup) window.findViewById(R.id.app_cast_container)).getChildAt(0);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 1080, 2340);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Video", window.getTitle().toString());
        Display display = manager.getVirtualDisplay().getDisplay();
        assertEquals("HwPCExplorer_AppModeDisplay", display.getName());
        assertEquals(display.getDisplayId(), task.displayId);
        assertEquals(1, lockState(video.packageName));

        manager.stopAppMode();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(window.isFinishing());
        assertNull(manager.getVirtualDisplay());
    }

    /**
     * The recents lock is written on the manager's own thread; waits up to 2 s for the row.
     */
    private static int lockState(String pkgName) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            try (Cursor lock = RuntimeEnvironment.getApplication().getContentResolver().query(
                    Constants.recentsLockUri, null, "recent_lock_pkgname=?", new String[] {pkgName}, null)) {
                if (lock.moveToFirst()) {
                    return lock.getInt(lock.getColumnIndex("recent_lock_state"));
                }
            }
            Thread.sleep(20);
        }
        return -1;
    }
}
