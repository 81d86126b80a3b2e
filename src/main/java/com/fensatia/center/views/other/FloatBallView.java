/*
 * Keeps one TextView in a small attached window over the current activity, and touch and a timer
 * drive how it looks. The constructor sizes the window params, picks the background and label,
 * then calls displayFull. displayFull adds the view to the activity's WindowManager and schedules
 * the dock Runnable three seconds out. That Runnable calls displaySmall. A touch cancels it, drags
 * the window by rewriting params, snaps the ball to the nearer edge on release and schedules the
 * Runnable again. params, added and mActivity are shared state, and every later layout update goes
 * through the window manager saved with them.
 */
package com.fensatia.center.views.other;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import com.fensatia.center.utils.LogUtils;
import com.fensatia.center.utils.ResourceUtil2;

/**
 * The float ball: a small window over the game's activity. It can be dragged, docks at the nearest
 * side edge and, left alone, slides half out of sight; a tap opens the account centre.
 */
public class FloatBallView implements View.OnTouchListener, View.OnClickListener {
    private static final String ACCOUNT_CENTER = "com.fensatia.center.views.account.AccountCenter";
    /**
     * Idle time in milliseconds before the ball docks; displayFull and the end of each touch both
     * wait this long.
     */
    private static final long DOCK_DELAY = 3000;

    private Activity mActivity;
    private boolean isRedBagMode;
    private TextView ball;
    private WindowManager windowManager;
    private WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private boolean added = false;
    /**
     * True until displayFull first succeeds, and true again after disappear(); isDisappear reports
     * it.
     */
    private boolean disappear = true;
    /**
     * Set once a gesture passes the touch slop; it decides whether release snaps to an edge and
     * what onTouch returns.
     */
    private boolean moved;
    private float downX, downY;
    /**
     * Window position at ACTION_DOWN; each move sets the position from these plus the total finger
     * offset since the down.
     */
    private int startX, startY;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main-looper handler; removeCallbacks with this same instance is what cancels a
     * pending dock.
     */
    private final Runnable dock = new Runnable() {
        @Override
        public void run() {
            displaySmall();
        }
    };

    public FloatBallView(Activity activity, boolean isRedBagMode) {
        ball = new TextView(activity);
        ball.setGravity(Gravity.CENTER);
        ball.setTextColor(Color.WHITE);
        ball.setOnTouchListener(this);
        ball.setOnClickListener(this);
        // 48 dp in pixels, used for both window sides; at density 3 it is 144 px.
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        params.width = size;
        params.height = size;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        // Touches outside the ball go on to the game's window, and the ball never takes key focus.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        // Top-left gravity makes params.x and params.y plain offsets from the top-left corner,
        // which the drag arithmetic and the edge snap assume.
        params.gravity = Gravity.START | Gravity.TOP;
        params.x = 0;
        // Starts at the left edge, a third of the way down: on a screen 2400 px tall, y is 800.
        params.y = activity.getResources().getDisplayMetrics().heightPixels / 3;
        if (isRedBagMode) {
            resToBitmap_redBag(activity);
        } else {
            resToBitmap(activity);
        }
        displayFull(activity);
    }

    /** Shows the whole ball over the given activity. */
    public void displayFull(Activity activity) {
        try {
            // When moving to a different activity, the view is first removed from the old window,
            // because one view can be attached to only one window.
            if (added && activity != mActivity) {
                windowManager.removeViewImmediate(ball);
                added = false;
            }
            mActivity = activity;
            if (!added) {
                windowManager = activity.getWindowManager();
                windowManager.addView(ball, params);
                added = true;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
            return;
        }
        ball.setVisibility(View.VISIBLE);
        ball.setAlpha(1f);
        ball.setTranslationX(0);
        disappear = false;
        // Dropping any pending dock first leaves exactly one scheduled, three seconds from now.
        handler.removeCallbacks(dock);
        handler.postDelayed(dock, DOCK_DELAY);
    }

    /** Docked: half out of sight at its edge, faded. */
    public void displaySmall() {
        ball.setAlpha(0.5f);
        // params.x is 0 only at the left edge, so there the ball slides left; anywhere else it
        // slides right. With a 144 px ball the shift is -72 or +72.
        ball.setTranslationX(params.x == 0 ? -params.width / 2 : params.width / 2);
    }

    public void disappear() {
        // Cancelling first keeps a pending dock from changing the hidden ball; the view stays
        // attached until destroy.
        handler.removeCallbacks(dock);
        ball.setVisibility(View.GONE);
        disappear = true;
    }

    public boolean isDisappear() {
        return disappear;
    }

    public void destroy() {
        disappear();
        if (added) {
            windowManager.removeViewImmediate(ball);
            added = false;
        }
    }

    public void resToBitmap(Activity activity) {
        // openAccountCenter reads isRedBagMode later, so switching the picture also switches the
        // IsRedBagMode extra that a tap sends.
        isRedBagMode = false;
        setBall(activity, "gamble_float_ball", "账号");
    }

    public void resToBitmap_redBag(Activity activity) {
        isRedBagMode = true;
        setBall(activity, "gamble_float_ball_redbag", "红包");
    }

    private void setBall(Activity activity, String drawable, String word) {
        // The drawable is looked up by name at run time through ResourceUtil2 and decoded into a
        // new bitmap on each call.
        ball.setBackground(new BitmapDrawable(activity.getResources(), BitmapFactory.decodeResource(activity.getResources(), ResourceUtil2.getInstance().getDrawableIdByName(drawable))));
        ball.setText(word);
    }

    /** Opens the account centre on its red-bag page. */
    public void showRedBagPage(Activity activity) {
        openAccountCenter(activity, true);
    }

    private void openAccountCenter(Activity activity, boolean toRedBagPage) {
        Intent intent = new Intent();
        // The account centre is started by class name, so this class needs no compile-time
        // reference to it.
        intent.setClassName(activity, ACCOUNT_CENTER);
        // The flag is true when the ball is in red-bag mode or the red-bag page is asked for. On a
        // plain ball, showRedBagPage sends true and true, and a tap sends false and false.
        intent.putExtra("IsRedBagMode", isRedBagMode || toRedBagPage);
        intent.putExtra("ToRedBagPage", toRedBagPage);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Uses the activity last passed to displayFull.
        openAccountCenter(mActivity, false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch wakes the ball: the pending dock is cancelled, opacity is full and the
                // offset is zero.
                handler.removeCallbacks(dock);
                ball.setAlpha(1f);
                ball.setTranslationX(0);
                downX = event.getRawX();
                downY = event.getRawY();
                startX = params.x;
                startY = params.y;
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(mActivity).getScaledTouchSlop();
                // A drag starts only once either axis moves past the touch slop; after that, every
                // move follows the finger, even a small one.
                if (moved || Math.abs(event.getRawX() - downX) > slop || Math.abs(event.getRawY() - downY) > slop) {
                    moved = true;
                    // Example: the window starts at x 0, the finger goes down at 30 and is now at
                    // 230, so x becomes 200.
                    params.x = startX + (int) (event.getRawX() - downX);
                    params.y = startY + (int) (event.getRawY() - downY);
                    windowManager.updateViewLayout(ball, params);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (moved) {
                    // Docks at the nearer side edge.
                    int width = mActivity.getResources().getDisplayMetrics().widthPixels;
                    // The finger's raw x picks the side. On a 1080 px screen with a 144 px ball, a
                    // release at 700 is past 540, so x becomes 936.
                    params.x = event.getRawX() < width / 2 ? 0 : width - params.width;
                    windowManager.updateViewLayout(ball, params);
                }
                // The dock is scheduled again after every gesture, whether a tap or a drag.
                handler.postDelayed(dock, DOCK_DELAY);
                break;
            default:
                break;
        }
        // After a drag, returning true consumes the event, so the view's own click handling does
        // not run. A tap returns false and reaches onClick.
        return moved;
    }
}
