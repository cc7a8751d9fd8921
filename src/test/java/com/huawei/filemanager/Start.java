package com.huawei.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.capture.AppCastManager;
import app.capture.ShadowTaskManager;

import com.android.systemui.recent.HwRecentsLockProvider;
import com.huawei.controlcenter.continuity.service.ContinuityService;
import com.huawei.desktop.explorer.R;
import com.huawei.filemanager.desktopinstruction.crypto.MemoryKeyStore;
import com.huawei.pcassistant.collaboration.devicecollaboration.service.CollaborationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/**
 * The app's start on this host: brings up the component named by -Dcomponent (an Activity or a
 * Service) as the system would, Application first, with the extras of -Dextras
 * ("key=value,key2=true,key3=5"), prints the texts its window and its dialogs show and writes a PNG
 * of each under target/.
 * With the ControlPanelService, -Dcast=PACKAGE[:Label] puts that app on top for the service's app
 * cast, shows the cast window, then stops app cast and prints the display the app ends on.
 * Run: mvn test -Dtest=Start -Dcomponent=com.huawei.filemanager.desktopinstruction.EmptyLicenseActivity
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTaskManager.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        String name = System.getProperty("component", "com.huawei.filemanager.desktopinstruction.EasyProjection");
        Class<?> type = Class.forName(name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (String pair : System.getProperty("extras", "").split(",")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                putExtra(intent, kv[0], kv[1]);
            }
        }
        // The run's device state: -Dglobal.NAME / -Dsecure.NAME write that setting, -Dprop.NAME sets
        // that system property (e.g. -Dglobal.cast_devices=..., the devices the cast stand-in finds).
        for (String key : System.getProperties().stringPropertyNames()) {
            String value = System.getProperty(key);
            if (key.startsWith("global.")) {
                Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(), key.substring(7), value);
            } else if (key.startsWith("secure.")) {
                Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), key.substring(7), value);
            } else if (key.startsWith("prop.")) {
                ShadowSystemProperties.override(key.substring(5), value);
            } else if (key.equals("display")) {
                // -Ddisplay=QUALIFIERS connects a second display (id 1), e.g. the PC desktop one
                ShadowDisplayManager.addDisplay(value);
            }
        }
        // The adapter is on where the run's Global bluetooth_on says so, as on a device.
        if (Settings.Global.getInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.BLUETOOTH_ON, 0) == 1) {
            BluetoothAdapter.getDefaultAdapter().enable();
        }
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        installOtherApps();
        String cast = System.getProperty("cast");
        ActivityManager.RunningTaskInfo castTask = null;
        if (cast != null) {
            // The app the user has open: a resizeable running task on top.
            String[] app = cast.split(":", 2);
            castTask = ShadowTaskManager.runOnTop(1, app[0], app.length > 1 ? app[1] : app[0].substring(app[0].lastIndexOf('.') + 1));
        }
        Activity activity = null;
        if (Service.class.isAssignableFrom(type)) {
            Service service = Robolectric.buildService(type.asSubclass(Service.class), intent).create().startCommand(0, 1).get();
            // Its own handler threads (e.g. the one that posts its notification) finish their work too;
            // with -Dcast its work thread waits up to 1 s for the service's init before app cast.
            idleAll(cast == null ? 0 : 3000);
            NotificationManager manager = service.getSystemService(NotificationManager.class);
            for (StatusBarNotification posted : manager.getActiveNotifications()) {
                Notification notification = posted.getNotification();
                System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        } else {
            activity = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (activity == null) {
            return;
        }
        if (cast != null) {
            handSurface(activity);
        }
        // The system calls this once the window's enter animation has ended.
        activity.onEnterAnimationComplete();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("window of " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        show(activity.getWindow().getDecorView(), "target/" + type.getSimpleName() + ".png");
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("dialog:");
                show(dialog.getWindow().getDecorView(), "target/" + type.getSimpleName() + "-dialog" + (++count) + ".png");
            }
        }
        if (cast != null) {
            AppCastManager manager = AppCastManager.getInstance(RuntimeEnvironment.getApplication());
            manager.stopAppMode();
            idleAll(0);
            System.out.println("app cast stopped: window " + (activity.isFinishing() ? "finished" : "open")
                    + ", cast display " + (manager.getVirtualDisplay() == null ? "released" : "kept")
                    + ", app on display " + castTask.displayId);
        }
    }

    /**
     * The compositor hands the cast window's texture view its surface.
     */
    public static void handSurface(Activity window) {
        TextureView view = (TextureView) ((ViewGroup) window.findViewById(R.id.app_cast_container)).getChildAt(0);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 1080, 2340);
    }

    /**
     * Runs every looper's due work until none has work left (one looper's work may post to another,
     * e.g. a broadcast on the main looper to the capsule's thread), again and again for the given time.
     */
    public static void idleAll(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            boolean busy;
            do {
                busy = false;
                for (Looper looper : ShadowLooper.getAllLoopers()) {
                    busy |= !shadowOf(looper).isIdle();
                    shadowOf(looper).idle();
                }
            } while (busy);
            Thread.sleep(millis == 0 ? 0 : 50);
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Runs the main looper until the condition holds (work of other threads posts back to it), for
     * 5 s at most.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void show(View root, String file) throws Exception {
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file);
    }

    /**
     * The other apps' components the app binds to, as a device has them installed, and the
     * device's key store (AndroidKeyStore) that keeps the connection records' key.
     */
    private static void installOtherApps() {
        bindable(new ComponentName("com.huawei.pcassistant",
                "com.huawei.pcassistant.collaboration.devicecollaboration.service.CollaborationService"),
                CollaborationService.class);
        bindable(new ComponentName("com.huawei.controlcenter",
                "com.huawei.controlcenter.continuity.service.ContinuityService"), ContinuityService.class);
        Robolectric.setupContentProvider(HwRecentsLockProvider.class, Constants.recentsLockUri.getAuthority());
        MemoryKeyStore.install();
    }

    /**
     * Installs the other app's service under the name and lets the app bind to it.
     */
    public static void bindable(ComponentName name, Class<? extends Service> type) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(name), name, Robolectric.setupService(type).onBind(null));
    }

    private static void putExtra(Intent intent, String key, String value) {
        if ("true".equals(value) || "false".equals(value)) {
            intent.putExtra(key, Boolean.parseBoolean(value));
        } else if (value.matches("-?\\d{1,9}")) {
            intent.putExtra(key, Integer.parseInt(value));
        } else {
            intent.putExtra(key, value);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
