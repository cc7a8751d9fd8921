/*
 * When run, sets the refresh rate to 30 on the display whose id the manager's projectionConfig
 * holds, through that manager.
 */
package app.capture;

public final class DelayedResizeTask implements Runnable {
   public final AppCastManager appCastManager;

   public DelayedResizeTask(AppCastManager appCastManager) {
      this.appCastManager = appCastManager;
   }

   @Override
   public final void run() {
      AppCastManager manager = this.appCastManager;
      manager.setDisplayRefreshRate(manager.projectionConfig.getDisplayId(), 30);
   }
}
