/*
 * Carries a surface texture and a target size into an animation callback. When the animation ends
 * (on Android this also follows a cancel), it resizes the manager's virtual display to that size
 * through AppCastAnimationManager.resizeVirtualDisplay.
 */
package app.capture;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.SurfaceTexture;

class ResizeEndListener extends AnimatorListenerAdapter {
   final AppCastAnimationManager manager;
   final SurfaceTexture texture;
   final int width;
   final int height;

   ResizeEndListener(AppCastAnimationManager manager, SurfaceTexture texture, int width, int height) {
      super();
      this.manager = manager;
      this.texture = texture;
      this.width = width;
      this.height = height;
   }

   @Override
   public void onAnimationEnd(Animator animation) {
      AppCastAnimationManager.resizeVirtualDisplay(this.manager, this.texture, this.width, this.height);
   }
}
