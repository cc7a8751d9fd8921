package app.capture;

/**
 * Sets refresh rate 30 on the projection display, whose id is read when the task runs.
 */
public final class DelayedResizeTask implements Runnable {
   public final AppCastManager.ProjectionCallback callback;

   public DelayedResizeTask(AppCastManager.ProjectionCallback callback) {
      this.callback = callback;
   }

   @Override
   public final void run() {
      AppCastManager manager = this.callback.appCastManager;
      manager.setDisplayRefreshRate(manager.projectionConfig.getDisplayId(), 30);
   }
}
