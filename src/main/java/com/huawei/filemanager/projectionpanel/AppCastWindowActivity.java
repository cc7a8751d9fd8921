package com.huawei.filemanager.projectionpanel;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import app.callback.ServiceCallback;
import app.capture.AppCastAnimationManager;
import app.capture.AppCastManager;
import app.capture.CastConfig;

import com.huawei.desktop.explorer.R;
import com.huawei.filemanager.helpers.Utils;
import com.huawei.filemanager.projectionpanel.views.AppCastTextureView;

/**
 * The freeform window of app cast. Its texture view backs the cast virtual display, and it follows
 * the cast manager's events: orientation changes resize it, a stop closes it, and closing it ends
 * app cast.
 */
public class AppCastWindowActivity extends Activity implements ServiceCallback {
    AppCastManager castManager;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private ViewGroup container;

    private AppCastTextureView textureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_cast_window);
        castManager = AppCastManager.getInstance(this);
        container = findViewById(R.id.app_cast_container);
        textureView = castManager.createTextureView();
        container.addView(textureView);
        castManager.setCallback(this);
        // The window's task stands for the freeform stack: the ball-removed message and the app
        // switch match it.
        CastConfig.getInstance().setCastWindowTaskId(getTaskId());
        String pkgName = CastConfig.getInstance().getProjectedPackageName();
        castManager.setAppLockedState(true, pkgName);
        setTitle(Utils.getAppName(this, pkgName));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        castManager.setCallback(null);
        handler.post(new CastRefreshTask(new CastRefreshHost(this)));
    }

    void closeCastWindow() {
        if (!isFinishing()) {
            finishAndRemoveTask();
        }
    }

    /**
     * App mode stopped.
     */
    @Override
    public void onConnected() {
        handler.post(new CastWindowCloseTask(new CastWindowHost(this)));
    }

    /**
     * The freeform ball is gone and the window shows again, so the surface is handed over again.
     */
    @Override
    public void onDisconnected() {
        textureView.setNeedUpdateTextureView(true);
    }

    /**
     * The cast display was switched to; the surface is handed over again.
     */
    @Override
    public void onRelease() {
        textureView.setNeedUpdateTextureView(true);
    }

    /**
     * The cast app turned landscape (true) or portrait. The icon mask covers the window until the
     * cast display has taken the new size.
     */
    @Override
    public void onLandscapeWindowModeChanged(boolean isLandscapeWindowMode) {
        AppCastAnimationManager.getInstance().showFreeformMask(container);
        castManager.resizeFreeFormActivity(this, castManager.getAppCastBounds(isLandscapeWindowMode));
    }

    /**
     * Another app is cast now.
     */
    @Override
    public void onError(String error) {
        setTitle(Utils.getAppName(this, error));
    }

    static final class CastRefreshHost {
        final AppCastWindowActivity activity;

        CastRefreshHost(AppCastWindowActivity activity) {
            this.activity = activity;
        }
    }

    static final class CastWindowHost {
        final AppCastWindowActivity activity;

        CastWindowHost(AppCastWindowActivity activity) {
            this.activity = activity;
        }
    }
}
