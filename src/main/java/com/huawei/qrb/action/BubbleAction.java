package com.huawei.qrb.action;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.qrb.api.QRBAction;
import com.huawei.qrb.api.QRBContext;
import com.huawei.qrb.data.FaultInfo;
import com.huawei.uikit.phone.hwbubblelayout.widget.HwBubbleLayout;

import norviria.register.LayoutIds;
import norviria.register.ViewIds;
import norviria.log.HiLogger;
import norviria.log.ViewFinder;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Encapsulation of the bubble action.
 *
 */
public class BubbleAction implements SurveyMarker {
    private static final String TAG = "BubbleAction";

    /**
     * Package-visible so the static helpers and listener classes in this package can reach the
     * window; it stays null until show() builds one.
     */
    PopupWindow popupWindow;

    /**
     * Set only once show() gets past its null checks; createReportIntent sends an empty package
     * name while it is still null.
     */
    Context context = null;

    private DisplayMetrics displayMetrics;

    /**
     * Holds {width, height} from an unspecified measure pass, and the popup window is created with
     * exactly these sizes.
     */
    private int[] measuredSize = new int[2];

    private HwBubbleLayout bubbleLayout;

    private DismissHandler dismissHandler;

    public BubbleAction(String name) {
    }

    /**
     * Show bubble
     *
     * @param qrbContext QRBContext instance
     */
    public void show(QRBContext qrbContext) {
        HiLogger.info(TAG, "enter show()");
        // isEnabled() is the showing flag that showBubble sets after a successful show, so a
        // second call while the bubble is up does nothing.
        if (qrbContext == null || qrbContext.isEnabled()) {
            HiLogger.info(TAG, "QRBObject is null or bubble is showing.");
            return;
        }
        if (qrbContext.getContext() == null || qrbContext.getViewRef() == null) {
            HiLogger.info(TAG, "QRBObject context or view is null.");
            return;
        }

        context = qrbContext.getContext();
        View anchorView = qrbContext.getViewRef().get();
        if (anchorView == null || anchorView.getVisibility() == View.INVISIBLE) {
            HiLogger.info(TAG, "view is null or invisible.");
            return;
        }
        // Only the first action drives the bubble text and placement.
        List<QRBAction> qrbActions = qrbContext.getActions();
        if (qrbActions.get(0) == null) {
            HiLogger.info(TAG, "QRBObject's actions  is null.");
            return;
        }
        displayMetrics = context.getResources().getDisplayMetrics();
        View popView = LayoutInflater.from(context).inflate(LayoutIds.bubblelayout, null);
        if (popView != null && popView instanceof HwBubbleLayout) {
            bubbleLayout = (HwBubbleLayout) popView;
            popupWindow = getPopupWindow(qrbContext);
            if (popupWindow == null) {
                HiLogger.info(TAG, "popupWindow is null.");
                return;
            }
            bubbleLayout.setOnClickListener(new BubbleClickListener(this, qrbContext));
            // Showing is deferred to the anchor's message queue, so the anchor's size and
            // on-screen location are read later on the UI thread, not during this call.
            anchorView.post(new PopupShowTask(this, anchorView, qrbContext));
        }
    }

    /**
     * Gets PopupWindow
     *
     * @param qrbContext QRBContext instance
     * @return PopupWindow.
     */
    private PopupWindow getPopupWindow(QRBContext qrbContext) {
        PopupWindow popupWindow = null;
        List<QRBAction> qrbActions = qrbContext.getActions();
        // A nonzero value is a string resource id and takes precedence over getText(); if that
        // resource is missing, no window is built.
        int textID = qrbActions.get(0).getValue();
        String contentText;
        if (textID != 0) {
            try {
                contentText = context.getResources().getString(textID);
            } catch (Resources.NotFoundException exception) {
                HiLogger.info(TAG, "Resources.NotFoundException.");
                return popupWindow;
            }
        } else {
            contentText = qrbActions.get(0).getText();
        }
        if (TextUtils.isEmpty(contentText)) {
            HiLogger.info(TAG, "bubble view text is null, param is error");
            return null;
        }

        TextView contentView = bubbleLayout.findViewById(ViewIds.show_tips);
        contentView.setText(contentText);

        float textWidth =
            contentView.getPaint().measureText(contentText);
        // Widest text allowed is the screen width less 44dp, e.g. 1080 - 132 = 948 px at density
        // 3.
        float screenWidth = displayMetrics.widthPixels
            - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
            displayMetrics);

        // The max width must be set before the measure below; otherwise the measured width would
        // be the single-line text width and the bubble could be wider than the screen.
        if (textWidth >= screenWidth) {
            contentView.setMaxWidth((int) screenWidth);
        }
        // Unspecified specs give the bubble's natural size, and the offset math later reads it
        // back through getWidth() and getHeight().
        measuredSize = getViewMeasuredHeight(bubbleLayout);
        // A centred arrow is the default; computeXOffset moves it only when the bubble is pushed
        // toward a screen edge.
        bubbleLayout.setArrowPositionCenter(true);
        popupWindow =
            new PopupWindow(bubbleLayout, measuredSize[0], measuredSize[1], true);
        // Without this the window is clamped to the screen, which would undo the negative y
        // offsets that lift the bubble over or above its anchor.
        popupWindow.setClippingEnabled(false);
        popupWindow.setOnDismissListener(new PopupDismissListener(this, qrbContext));
        return popupWindow;
    }

    /**
     * Gets view measured height.
     *
     * @param view view.
     * @return width and height
     */
    private int[] getViewMeasuredHeight(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return new int[] {view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    /**
     * Dismisses the bubble if it is showing.
     */
    public void dismiss() {
        // Does nothing before show() has built a window or once the bubble is already hidden.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Compute X offset.
     *
     * @param view around View
     * @param screenWidth screen width
     * @param viewCenterX View center X
     * @return X offset
     */
    private int computeXOffset(View view, int screenWidth, int viewCenterX) {
        // Offsets are relative to the anchor's left edge, because showAsDropDown aligns the window
        // there. Examples below assume popupEdge 6dp = 18 px.
        int xOff = 0;
        int viewWidth = view.getWidth();
        int popupWidth = popupWindow.getWidth();
        int popupEdge = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
            displayMetrics);
        int differX = popupWidth - viewWidth;
        int halfX = differX / 2;
        // A narrower bubble is centred: view 200 and popup 120 give +40.
        if (popupWidth <= viewWidth) {
            // If popupWindow smaller than view, make popupWindow symmetrical view
            return (viewWidth - popupWidth) / 2;
        } else {
            // If popupWindow bigger than view, make popupWindow border close to screen border
            int angleWidth = (int) (((2 - Math.sqrt(2)) * 2) * bubbleLayout.getBubbleRadius());
            // angleWidth is (2 - sqrt 2) * 2, about 1.17, times the radius, e.g. 14 px for radius
            // 12. It is subtracted with 11dp from the view centre's distance to the near screen
            // edge to place the arrow.
            int differencePixelN = 11;
            int differenceX =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, differencePixelN,
                    displayMetrics);
            int popupViewX = (popupWindow.getWidth() - view.getWidth()) / 2;
            int screenHalfWidth = screenWidth / 2;
            // The arrow leaves the centre only when half the surplus width is more than the room
            // beside the view on the nearer side, because the bubble then sits against that edge.
            if (viewCenterX < screenHalfWidth) {
                int leftViewX = viewCenterX - view.getWidth() / 2;
                if (popupViewX > leftViewX) {
                    bubbleLayout.setArrowPositionCenter(false);
                    bubbleLayout.setArrowStartLocation(1);
                    bubbleLayout.setArrowPosition(leftViewX + view.getWidth() / 2 - differenceX
                        - angleWidth);
                }
            } else {
                int rightViewX = screenWidth - viewCenterX;
                if (rightViewX - view.getWidth() / 2 < popupViewX) {
                    bubbleLayout.setArrowPositionCenter(false);
                    bubbleLayout.setArrowStartLocation(2);
                    bubbleLayout.setArrowPosition(rightViewX - angleWidth - differenceX);
                }
            }
            //set popupWindow's xOff by the positional relationship between popupWindow
            // and around View
            if (viewCenterX < screenHalfWidth) {
                // Example: centre 80 and width 100 give leftPointX 30. halfX 100 >= 30, so xOff =
                // -(30 - 18) = -12 and the bubble's left edge lands 18 px from the screen's left
                // edge.
                int leftPointX = viewCenterX - viewWidth / 2;
                if (halfX >= leftPointX) {
                    // make popupWindow's right border close to screen border
                    xOff = -(leftPointX - popupEdge);
                } else {
                    // Otherwise the bubble is centred (xOff = -halfX). If its left edge would sit
                    // closer than popupEdge to the screen edge, it is pushed right by the
                    // shortfall.
                    int rightPointX = viewCenterX - popupWidth / 2;
                    if (rightPointX < popupEdge) {
                        // to make ample space in the left side of popupWindow, make
                        // popupWindow maneuver to left
                        xOff = -differX / 2 + (popupEdge - rightPointX);
                    } else {
                        xOff = -differX / 2;
                    }
                }
            } else {
                // Here rightPointX is the distance from the view centre to the right screen edge.
                // Example: screen 1080, centre 1000, popup 300 and view 100 give xOff = -100 -
                // (150 - 80) - 18 = -188, putting the right edge at 1062.
                int rightPointX = screenWidth - viewCenterX;
                if (halfX >= rightPointX - viewWidth / 2) {
                    // make popupWindow's left border close to screen border
                    xOff = -differX / 2 - (popupWidth / 2 - rightPointX)
                        - popupEdge;
                } else {
                    // This is the room between the centred bubble's right edge and the screen
                    // edge; below popupEdge the bubble is pulled left by the shortfall.
                    int rightWindowX = rightPointX - popupWidth / 2;
                    if (rightWindowX >= popupEdge) {
                        xOff = -differX / 2;
                    } else {
                        xOff = -differX / 2 - (popupEdge - rightWindowX);
                    }
                }
            }
        }
        HiLogger.info(TAG, "popupWindow's xOff : " + xOff);
        return xOff;
    }

    /**
     * If view around bubble on top, bubble arrow show in top and show below view
     *
     * @param view around view
     * @param screenWidth screen width
     * @param screenHeight screen height
     * @param viewCenterX View center X
     */
    private void showArrowTop(View view, int screenWidth, int screenHeight, int viewCenterX) {
        HiLogger.info(TAG, "set Arrow is top");
        bubbleLayout.setArrowDirection(HwBubbleLayout.ArrowDirection.TOP);
        int xOff = computeXOffset(view, screenWidth, viewCenterX);
        int popupHeight = popupWindow.getHeight();
        int viewHeight = view.getHeight();
        HiLogger.info(TAG, "popupHeight :" + popupHeight + ", viewHeight :" + viewHeight);
        int yOff = 0;
        // Get the system configuration whether the gesture navigation switch is turned on,
        // the value is 1 is On, other is Off.
        boolean isGestureNavi = Settings.Secure.getInt(context.getContentResolver(),
            "secure_gesture_navigation", 0) == 1;

        // showAsDropDown places the bubble below the anchor, and a negative yOff lifts it.
        // Example: screen 2340, view 2200, popup 200 gives 2400 >= 2340, so yOff = -200 and the
        // bubble overlaps the anchor's bottom instead of leaving the screen.
        if (viewHeight >= screenHeight && !isGestureNavi) {
            // If double-navigation and view's height bigger than screen's height set popupWindow's
            // height bigger than status bar's height
            yOff = -(popupHeight + ViewFinder.getStatusBarHeight(context));
        } else if (viewHeight + popupHeight >= screenHeight) {
            // If view's height add popupWindow's height bigger than screen's height show
            // popupWindow above of around view
            yOff = -popupHeight;
        }
        HiLogger.info(TAG, "popupWindow is Bottom, popupWindow's yOff : " + yOff);
        popupWindow.showAsDropDown(view, xOff, yOff);
    }

    /**
     * If view around bubble on bottom, bubble arrow show in bottom and show above view
     *
     * @param view around view
     * @param screenWidth screen width
     * @param screenHeight screen height
     * @param viewCenterX view center X
     * @param viewCenterY view center y
     */
    private void showArrowBottom(View view, int screenWidth, int screenHeight, int viewCenterX,
                                 int viewCenterY) {
        HiLogger.info(TAG, "set Arrow is bottom");
        bubbleLayout.setArrowDirection(HwBubbleLayout.ArrowDirection.BOTTOM);
        int xOff = computeXOffset(view, screenWidth, viewCenterX);
        int popupHeight = popupWindow.getHeight();
        int viewHeight = view.getHeight();
        HiLogger.info(TAG, "popupHeight :" + popupHeight + ", viewHeight :" + viewHeight);
        int yOff;
        // Get screen orientation
        int currentOrientation = context.getResources().getConfiguration().orientation;
        boolean isLandscape = currentOrientation == Configuration.ORIENTATION_LANDSCAPE;
        // -(popupHeight + viewHeight) puts the bubble's bottom at the anchor's top, e.g. popup 200
        // and view 100 give -300. The other two branches measure from the view centre and the bar
        // heights instead.
        if (viewHeight >= screenHeight && !isLandscape) {
            // If portrait and view's height bigger than screen's height, set popupWindow's
            // height bigger than navigation bar' s height
            yOff =
                -(viewCenterY + viewHeight - viewHeight / 2
                    - ViewFinder.getNavigationBarHeight(context)
                    - ViewFinder.getStatusBarHeight(context));
        } else if (viewHeight + popupHeight < screenHeight) {
            // If view's height add popupWindow's height smaller than screen's height show
            // popupWindow above of around view
            yOff = -(popupHeight + viewHeight);
        } else {
            // Else, set popupWindow's height bigger than navigation bar's height
            yOff =
                -(viewCenterY + viewHeight - viewHeight / 2
                    - ViewFinder.getNavigationBarHeight(context));
        }
        HiLogger.info(TAG, "popupWindow is Top, popupWindow's yOff : " + yOff);
        popupWindow.showAsDropDown(view, xOff, yOff);
    }

    /**
     * Bubble location(depend on screen cent location)
     *
     * @param view view
     * @param bubbleLocation location enum
     */
    private void positionBubble(View view, QRBAction.Location bubbleLocation) {
        int[] location = new int[2];
        view.getLocationOnScreen(location); // get view location
        int viewWidth = view.getWidth(); // get view width
        int viewHeight = view.getHeight(); // get view height
        // This is the anchor centre in screen coordinates, e.g. left 40 and width 100 give 90.
        int viewCenterX = location[0] + viewWidth / 2;
        int viewCenterY = location[1] + viewHeight / 2;
        HiLogger.info(TAG, "viewCenterX: " + viewCenterX + ", viewCenterY : " + viewCenterY);

        // get screen width and height
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        HiLogger.info(TAG, "screenWidth: " + screenWidth + ", screenHeight : " + screenHeight);
        // Dispatch is by ordinal, so it depends on the declaration order of QRBAction.Location.
        // Reordering the enum changes placement, and any value past 2 shows nothing.
        switch (bubbleLocation.ordinal()) {
            case 0: // bubble arrow auto switch location
                // A centre exactly on the midline counts as the lower half, so the bubble goes
                // above it.
                if (viewCenterY >= screenHeight / 2) { // Bubble located below screen's center line
                    HiLogger.info(TAG, "Arrow is bottom");
                    showArrowBottom(view, screenWidth, screenHeight, viewCenterX, viewCenterY);
                } else { // Bubble located above screen's center line
                    HiLogger.info(TAG, "Arrow is top");
                    showArrowTop(view, screenWidth, screenHeight, viewCenterX);
                }
                break;
            case 1: // bubble above the view, arrow at the bottom
                showArrowBottom(view, screenWidth, screenHeight, viewCenterX, viewCenterY);
                break;
            case 2: // bubble below the view, arrow at the top
                showArrowTop(view, screenWidth, screenHeight, viewCenterX);
                break;
            default:
                HiLogger.info(TAG, "bubbleLocation mismatch, popupWindow not show");
                break;
        }
    }

    /**
     * Builds the launch intent for a fixed component. FLAG_ACTIVITY_NEW_TASK is required when
     * starting it from a non-Activity context.
     */
    static Intent createReportIntent(BubbleAction bubbleAction, QRBContext qrbContext) {
        Intent intent = new Intent();
        intent.setComponent(
            new ComponentName("com.huawei.betaclub", "com.huawei.betaclub.home.SplashActivity"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", "quick_report_bug");

        FaultInfo faultInfo = qrbContext.getFaultInfo();
        if (faultInfo != null) { // copy data from fault info to intent
            int logId = faultInfo.getLogId();
            if (logId > 0) { // only positive log ids are passed on
                intent.putExtra("logId", logId);
            }
            String treeName = faultInfo.getFaultTreeName();
            if (!TextUtils.isEmpty(treeName)) { // Fault tree name
                intent.putExtra("faultTreeName", treeName);
            }
            // Always put when fault info exists, even if the value is null.
            intent.putExtra("userOptionInfo", faultInfo.getUserOptionInfo());
        }
        String packageName = "";
        if (bubbleAction.context != null) { // Context for packageName
            packageName = bubbleAction.context.getPackageName();
        }
        intent.putExtra("packageName", packageName);
        HiLogger.info(TAG, "packageName is " + packageName);
        return intent;
    }

    /**
     * The showing flag is set only after positioning returned without a window exception, so a
     * failed attempt leaves show() free to try again.
     */
    static void showBubble(BubbleAction bubbleAction, View anchorView, QRBContext qrbContext) {
        WeakReference<Activity> activityWeakRefcontext = qrbContext.getActivityRef();
        if (activityWeakRefcontext != null) {
            Activity activity = activityWeakRefcontext.get();
            if (activity != null && activity.isFinishing()) {
                HiLogger.info(TAG, "activity is finishing");
                return;
            }
        }

        List<QRBAction> qrbActions = qrbContext.getActions();
        if (qrbActions == null || qrbActions.isEmpty()) {
            return;
        }
        // show bubble layout
        QRBAction.Location bubbleLocation = qrbActions.get(0).getBubbleLocation();
        // Adding the window throws these when the anchor's window token or display is no longer
        // valid; the bubble is then dropped.
        try {
            bubbleAction.positionBubble(anchorView, bubbleLocation);
        } catch (WindowManager.BadTokenException badTokenException) {
            HiLogger.info(TAG, "enter BadTokenException");
            return;
        } catch (WindowManager.InvalidDisplayException invalidDisplayException) {
            HiLogger.info(TAG, "enter InvalidDisplayException");
            return;
        }
        // Mark the bubble as showing
        qrbContext.setEnabled(true);
        // Set message dismiss
        Handler handler = anchorView.getHandler();
        // A detached anchor has no handler, so no timeout is scheduled and the bubble stays until
        // dismissed another way.
        if (handler != null) {
            bubbleAction.dismissHandler = bubbleAction.new DismissHandler(handler.getLooper());
            int delayTime = 5000; // dismiss after 5000ms
            // The message comes from the anchor's handler, but sending it through dismissHandler
            // retargets it, so DismissHandler receives what == 1 after 5 s.
            bubbleAction.dismissHandler.sendMessageDelayed(handler.obtainMessage(1), delayTime);
        }
    }

    /**
     * Runs on the anchor's looper, so the dismiss happens on the thread that owns the window.
     */
    class DismissHandler extends Handler {
        public DismissHandler(Looper lopper) {
            super(lopper);
        }

        @Override
        public void handleMessage(Message message) {
            // The isShowing check turns the timeout into a no-op when the bubble was already
            // closed.
            if (message.what == 1 && popupWindow.isShowing()) {
                // Remove popupWindow from the screen
                HiLogger.info(TAG, "receive message to dismiss bubble");
                popupWindow.dismiss();
            }
        }
    }
}
