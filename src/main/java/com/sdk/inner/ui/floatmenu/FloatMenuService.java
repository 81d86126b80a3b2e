/*
 * Runs a floating ball window over the host activity and drives its life: placing it, sliding half
 * of it off the screen edge after a delay, dragging and snapping it to a side, and showing a
 * one-time guidance bubble. A caller binds the service, and onBind builds the window parameters
 * and inflates the ball using the activity that ControlCenter holds. The returned binder forwards
 * show, hide, red-point and refresh requests, with show posted through mHandler. The hide and show
 * animators report back through the AnimatorListener methods, which toggle isShowTotalFloatWindow
 * and set the alpha and enabled state that onTouch relies on.
 */
package com.sdk.inner.ui.floatmenu;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;

import com.sdk.inner.log.LogUtil;
import com.sdk.inner.maneger.FloatMessageManager;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.ui.dialog.FloatHomeDialog;
import com.sdk.inner.utils.CommonFunctionUtils;
import com.sdk.inner.utils.ResourceUtil;

@SuppressLint("InflateParams")
public class FloatMenuService extends Service implements OnClickListener, OnTouchListener, AnimatorListener {
    /**
     * isShowTotalFloatWindow only ever holds SHOW_NOT (0) or SHOW_TOTAL_FLOAT_WINDOW (1), because
     * onAnimationStart flips it with 1 - value.
     */
    private static final int SHOW_RED_POINT = 0x00000010;
    private static final int SHOW_RIGHT = 0x00000001;
    private static final int SHOW_NOT = 0x00000000;
    private static final int RED_PACK = 0x00001000;
    private static final int SHOW_TOTAL_FLOAT_WINDOW = 1;
    /**
     * Preference key read into isFirstInstall, with a default of true, and written false by
     * cancelTip.
     */
    private final String IS_FIRST_SHOW = "zw_is_first_show_float";
    /**
     * Checked at the top of onTouch before running animator sets are cancelled; ACTION_DOWN and
     * ACTION_UP set it back to true.
     */
    private boolean isDownShowNot = true;
    private ViewGroup mView;
    private Activity mActivity;
    private WindowManager mWM;
    private LayoutParams mParams;
    private boolean isAdded = false;
    private int isShowTotalFloatWindow;
    private ObjectAnimator translateAnimation = null;
    private ObjectAnimator translateAnimationShow = null;
    private AnimatorSet animatorSet, animatorSetShow;
    private Point mDisplaySize;
    private ImageView floatWindowImgBtn;
    /**
     * Raw screen point of the last DOWN or applied MOVE; each MOVE measures dx and dy from it.
     */
    private int startX, startY;
    /**
     * Set when a MOVE pushes the ball into its docked edge, so the following UP consumes the event
     * and no click fires.
     */
    private boolean isIntercept;
    private int isShowRedPoint = SHOW_NOT;
    /* * 提示信息 */
    private ViewGroup mTripView;
    private LayoutParams mTipParams;
    /**
     * True while the guidance view is attached; createTips sets it and cancelTip clears it.
     */
    boolean tripIsAdded = false;
    private int tipWidth;
    private int tipHeight;
    private ObjectAnimator tipAnimator;
    /**
     * When true, the next UP removes the ball instead of snapping it; hideFloatWindow clears it.
     */
    private boolean isShouldRemove = false;
    /**
     * 是否是第一次进入app，如果是就显示提示。
     */
    private boolean isFirstInstall;

    // 标志是否用户手动去隐藏的界面
    private boolean isUserHide = false;

    // 用户手动显示出主界面
    private boolean isUserShow = false;

    private boolean isRedPoint;
    private FloatHomeDialog mFloatHomeDialog;
    private AnimationDrawable animationDrawable1;
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101:
                    showFloatWindow();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Gives direct access to the service instance; onBind returns FloatWindowBinder instead.
     */
    public class MenuServiceBinder extends Binder {
        public FloatMenuService getService() {
            return FloatMenuService.this;
        }
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.d("FloatWindowService onBind");
        Context context = ControlCenter.getInstance().getmContext();
        if (context != null && context instanceof Activity) {
            mActivity = (Activity) context;
            initView();
            initVariable();
            initListener();
        } else {
            LogUtil.e("FloatWindowService Activity is null:" + context);
        }
        return new FloatWindowBinder();
    }

    private void initVariable() {
        // Layout and id are looked up by name at run time, so resources with exactly these names
        // must exist in the app package.
        mView = (ViewGroup) View.inflate(this, getResources().getIdentifier("zw_uc_server_float_window", "layout", getPackageName()), null);
        floatWindowImgBtn = mView.findViewById(getResources().getIdentifier("zw_imgBtn_float_window", "id", getPackageName()));
        floatWindowImgBtn.setTag("sdk_user_open");
        // Defaults to true when the key was never stored, so the guidance keeps appearing until
        // cancelTip writes false.
        isFirstInstall = CommonFunctionUtils.getStringKeyForBoolValue(mActivity, IS_FIRST_SHOW, true);
        LogUtil.d("星辰悬浮球 initVariable");
    }


    private void initListener() {
        floatWindowImgBtn.setOnTouchListener(this);
        floatWindowImgBtn.setOnClickListener(this);
    }

    private void initView() {
        // Display size is read once here, and the later edge clamps and snaps all use this stored
        // value.
        mWM = (WindowManager) mActivity.getSystemService(Service.WINDOW_SERVICE);
        mParams = new LayoutParams();
        mDisplaySize = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            mWM.getDefaultDisplay().getSize(mDisplaySize);
        } else {
            mDisplaySize.x = mWM.getDefaultDisplay().getWidth();
            mDisplaySize.y = mWM.getDefaultDisplay().getHeight();
        }
        mParams.height = LayoutParams.WRAP_CONTENT;
        mParams.width = LayoutParams.WRAP_CONTENT;
        // NOT_TOUCH_MODAL lets touches outside the ball reach the activity, and NOT_FOCUSABLE
        // keeps key input with the activity.
        mParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;

        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.type = LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;// 用dialog更改window的层级关系
        // An attached-dialog window needs the activity's token; if the decor view is not attached
        // yet, addView in showFloatWindow throws, and the catch there handles it.
        mParams.token = mActivity.getWindow().getDecorView().getWindowToken();
        mParams.gravity = Gravity.START | Gravity.TOP;
        mParams.x = 0;
        // Starting y, e.g. 960 + 100 = 1060 on a 1920-pixel-high display; showFloatWindow
        // overwrites it before the view is added.
        mParams.y = mDisplaySize.y / 2 + 100;
    }


    /**
     * 显示浮窗
     */
    public void showFloatWindow() {
        // Each show resets the ball to the left edge, 175 dp above the vertical middle: with a
        // height of 1920 and density 3, 960 - 525 = 435.
        mParams.x = 0;
        mParams.y = mDisplaySize.y / 2 - dip2px(175);
        try {
            LogUtil.w("showFloatWindow");
            // Undo the half-hidden offset, rotation and dimmed alpha left by earlier animations.
            floatWindowImgBtn.setTranslationX(0);
            floatWindowImgBtn.setRotation(0);
            floatWindowImgBtn.setAlpha(1f);
            LogUtil.w("showFloatWindow-------------------------------------");
            // The flag stops the same view from being added twice. The catch below clears it when
            // the view is not attached, so a later call can retry the add.
            if (!isAdded) {
                isAdded = true;
                mWM.addView(mView, mParams);
            }
            // Measuring with no constraints makes getMeasuredWidth valid for the hide slide and
            // edge snapping even before layout.
            floatWindowImgBtn.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Marks the ball as fully shown; the hide animator's start will flip this to SHOW_NOT.
            isShowTotalFloatWindow = SHOW_TOTAL_FLOAT_WINDOW;
            // FloatWindowManager computes the red-point state and sends it back through the binder
            // to setShowRedPoint.
            FloatWindowManager.getInstance().updateRedState();
            updateViewLayoutToHide(3000);
            //第一次进入app显示引导页
            if (isFirstInstall && !tripIsAdded) {
                // tripIsAdded keeps repeated shows from adding a second guidance view.
                createTips();
            }
        } catch (Exception e) {
            e.printStackTrace();
            isAdded = mView != null && mView.getParent() != null;
        }
    }

    @Override
    public void onClick(final View v) {
        // Every click first requests messages, and a new dialog opens only for the ball. A drag
        // past the slop clears clickable, and an edge push makes onTouch return true, so neither
        // gesture reaches here.
        FloatMessageManager.getInstance().requestMessage(mActivity);
        LogUtil.d("点击悬浮球");
        if (v.getId() == floatWindowImgBtn.getId()) {
            mFloatHomeDialog = new FloatHomeDialog(mActivity);
            mFloatHomeDialog.show();
        }
    }


    /**
     * Brings a half-hidden ball back at once with a zero-length animator from the current
     * translationX to 0. Its start callback flips isShowTotalFloatWindow back to shown, and the
     * next hide is then queued for 3 s later. The button stays disabled until onAnimationEnd
     * re-enables it.
     */
    public void updateViewLayoutToShow() {
        LogUtil.d("updateViewLayoutToShow");
        floatWindowImgBtn.setAlpha(1f);
        floatWindowImgBtn.setEnabled(false);
        mWM.updateViewLayout(mView, mParams);
        translateAnimationShow = ObjectAnimator.ofFloat(floatWindowImgBtn, "translationX",
                floatWindowImgBtn.getTranslationX(), 0);
        animatorSetShow = new AnimatorSet();
        animatorSetShow.setTarget(floatWindowImgBtn);
        animatorSetShow.playTogether(translateAnimationShow);
        animatorSetShow.setDuration(0);
        animatorSetShow.setStartDelay(1);
        animatorSetShow.start();
        translateAnimationShow.addListener(this);
        updateViewLayoutToHide(3000);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch dismisses the guidance and records it as seen.
        cancelTip();
        // Stops a pending or running slide so the ball does not move under the finger.
        if (isDownShowNot) {
            if (animatorSet != null && animatorSet.isStarted()) {
                animatorSet.cancel();
            }
            if (animatorSetShow != null && animatorSetShow.isStarted()) {
                animatorSetShow.cancel();
            }
        }
        boolean result = false;
        int endX;
        int endY;
        int dx;
        int dy;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LogUtil.d("ACTION_DOWN");
                startX = (int) event.getRawX();
                startY = (int) event.getRawY();
                // Touching a hidden ball first brings it fully back.
                if (isShowTotalFloatWindow == SHOW_NOT) {
                    isDownShowNot = false;
                    LogUtil.d("展示整个~~~~");
                    updateViewLayoutToHide(3000);
                    updateViewLayoutToShow();
                    isIntercept = true;
                }
                // Each gesture starts with interception off and the button clickable again.
                isDownShowNot = true;
                isIntercept = false;
                floatWindowImgBtn.setClickable(true);

                break;
            case MotionEvent.ACTION_MOVE:
                LogUtil.d("move+++++");
                endX = (int) event.getRawX();
                endY = (int) event.getRawY();
                // 移动超过触摸阈值后不再当作点击
                dx = endX - startX;
                dy = endY - startY;
                // Compares squared travel with four times the slop: with a slop of 8 the limit is
                // 32, so a 4,4 move (32) still clicks and a 5,4 move (41) does not.
                if (dx * dx + dy * dy > ViewConfiguration.get(mActivity).getScaledTouchSlop() * 4) {
                    LogUtil.d("禁止点击事件");
                    floatWindowImgBtn.setClickable(false);
                }
                // Pushing outward at a docked edge by more than the square root of the slop hides
                // the ball: with a slop of 16, a move of -5 px at x = 0 hides it, while a move of
                // -3 px drags instead.
                if ((mParams.x == 0 && dx < -Math.sqrt(ViewConfiguration.get(mActivity).getScaledTouchSlop()))
                        || (mParams.x == mDisplaySize.x - floatWindowImgBtn.getWidth()
                        && dx > Math.sqrt(ViewConfiguration.get(mActivity).getScaledTouchSlop()))) {
                    LogUtil.d("动画收起来");
                    floatWindowImgBtn.setEnabled(false);
                    updateViewLayoutToHide(10);
                    isIntercept = true;
                    if (tripIsAdded) {
                        cancelTip();
                    }
                } else {
                    LogUtil.d("拖动");
                    // The lower bound is tested before dx is added, so a result below 0 is only
                    // reset to 0 on the next MOVE; the upper bounds keep the button inside the
                    // stored display size.
                    mParams.x = mParams.x < 0 ? 0 : mParams.x + dx;
                    mParams.y = mParams.y < 0 ? 0 : mParams.y + dy;
                    if (mParams.x > mDisplaySize.x - floatWindowImgBtn.getWidth()) {
                        mParams.x = mDisplaySize.x - floatWindowImgBtn.getWidth();
                    }
                    if (mParams.y > mDisplaySize.y - floatWindowImgBtn.getHeight()) {
                        mParams.y = mDisplaySize.y - floatWindowImgBtn.getHeight();
                    }
                    mWM.updateViewLayout(mView, mParams);
                    // Re-anchor so the next MOVE applies only its own delta.
                    startX = (int) event.getRawX();
                    startY = (int) event.getRawY();
                    LogUtil.e("start x = " + startX + "startY = " + startY);
                }

                break;
            case MotionEvent.ACTION_UP:
                if (tripIsAdded) {
                    LogUtil.d("关闭提示");
                    cancelTip();
                }
                isDownShowNot = true;
                // Returning true consumes the UP, so the view's own click handling does not run
                // after an edge push.
                if (isIntercept) {
                    result = true;
                    break;
                }
                if (isShouldRemove) {
                    hideFloatWindow();
                    isUserHide = true;
                    break;
                }

                // Snaps to the nearer side by the release point: on a 1080-wide display, a release
                // at 500 gives x = 0, and a release at 700 gives 1080 minus the measured width.
                // Either way, the slide to the edge follows 3 s later.
                if (event.getRawX() < (mDisplaySize.x / 2)) {
                    LogUtil.d("图标icon吸附在左边");
                    mParams.x = 0;
                    updateViewLayoutToHide(3000);
                } else {
                    LogUtil.d("图标icon吸附在右边");
                    mParams.x = mDisplaySize.x - floatWindowImgBtn.getMeasuredWidth();
                    updateViewLayoutToHide(3000);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (tripIsAdded) {
                    LogUtil.d("关闭提示");
                    cancelTip();
                }
                break;
        }
        return result;
    }


    /**
     * Removes the ball at once and clears isAdded so the next showFloatWindow adds it again; a
     * failed removal is only logged.
     */
    public void hideFloatWindow() {
        isShouldRemove = false;
        LogUtil.d("hideFloatWindow");
        if (mView != null) {
            try {
                isAdded = false;
                mWM.removeViewImmediate(mView);
            } catch (Exception e) {
                LogUtil.w(e.toString());
            }
        }

    }

    /**
     * Only stores the state; nothing in this method redraws the ball.
     */
    public void setShowRedPoint(boolean isRedPoint) {
        isShowRedPoint = (isRedPoint) ? SHOW_RED_POINT : SHOW_NOT;
        this.isRedPoint = isRedPoint;
        LogUtil.d("红点状态：isShowRedPoint=" + isShowRedPoint);
    }


    /**
     * 根据 mParams.x 决定收起动画的方向：x 为 0 时向左收起，否则向右收起
     */
    public void updateViewLayoutToHide(final int time) {
        // Applies the current params first, then after 20 ms builds a 200 ms slide of half the
        // measured width toward the docked side, delayed by time ms. A 120-pixel button ends at
        // translationX -60 on the left or 60 on the right.
        LogUtil.d("updateViewLayoutToHide");
        LogUtil.d("隐藏mParams.x >>>>>>>>>>>>>>>>  " + mParams.x);
        mWM.updateViewLayout(mView, mParams);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // 1 向左隐藏
                if (mParams.x == 0) {
                    LogUtil.d("floatWindowImgBtn.getWidth()>>>>>>>>>>>>>>" + floatWindowImgBtn.getMeasuredWidth());
                    translateAnimation = ObjectAnimator.ofFloat(floatWindowImgBtn, "translationX", 0,
                            -floatWindowImgBtn.getMeasuredWidth() / 2);
                    LogUtil.d("左移");
                } else {// 2 向右隐藏
                    translateAnimation = ObjectAnimator.ofFloat(floatWindowImgBtn, "translationX", 0,
                            floatWindowImgBtn.getMeasuredWidth() / 2);
                    LogUtil.d("右移");
                }
                // Only one hide set runs at a time, because a newer call cancels the older one.
                if (animatorSet != null && animatorSet.isStarted()) {
                    animatorSet.cancel();
                }
                if (isFirstInstall) {
                    // 第一次安装进入就不移动
                } else {
                    animatorSet = new AnimatorSet();
                    animatorSet.setTarget(floatWindowImgBtn);
                    animatorSet.playTogether(translateAnimation);
                    animatorSet.setDuration(200);
                    animatorSet.setStartDelay(time);
                    animatorSet.start();
                    // The listener sits on the inner animator, so onAnimationStart flips the state
                    // when the slide actually begins after its delay.
                    translateAnimation.addListener(FloatMenuService.this);
                }

            }
        }, 20);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Both the hide and the show animators land here, so each start toggles between shown and
        // hidden and disables the button until the animation ends.
        isShowTotalFloatWindow = 1 - isShowTotalFloatWindow;
        floatWindowImgBtn.setEnabled(false);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // A hidden ball is dimmed to half opacity; showFloatWindow and updateViewLayoutToShow
        // restore full opacity.
        if (isShowTotalFloatWindow == SHOW_NOT) {
            floatWindowImgBtn.setAlpha(0.5f);
        }
        floatWindowImgBtn.setEnabled(true);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }


    /**
     * Returned by onBind and cast by FloatWindowManager; its package-private methods are the
     * manager's way into the service.
     */
    public class FloatWindowBinder extends Binder {

        void show() {
            // Unlike the other methods, show is posted as message 101 rather than called directly.
            Message message = new Message();
            message.what = 101;
            mHandler.sendMessage(message);
        }

        void hide() {
            hideFloatWindow();
        }

        void setRedPoint(boolean isRedPoint) {
            setShowRedPoint(isRedPoint);
        }

        void updateView() {
            FloatMenuService.this.updateView();
        }
    }


    /**
     * Does nothing unless a user is logged in; otherwise it refreshes the red state through
     * FloatWindowManager and re-lays out the ball with the current params.
     */
    public void updateView() {
        if (ControlCenter.getInstance().isLogin()) {
            LogUtil.d("悬浮球updateView");
            FloatWindowManager.getInstance().updateRedState();
            mWM.updateViewLayout(mView, mParams);
        }
    }


    /**
     * Params and view are built together when either is missing, and cancelTip nulls the view, so
     * each later call re-inflates and re-measures. The bubble sits 55 dp right of the ball with
     * its centre 20 px above the ball's y: with density 3 and a tip height of 100, x = ball x +
     * 165 and y = ball y - 70.
     */
    public void createTips() {
        if (mTipParams == null || mTripView == null) {
            mTripView = (ViewGroup) View.inflate(mActivity,
                    ResourceUtil.getLayoutResIDByName(mActivity, "zw_windows_float_guidance"), null);
            mTipParams = new LayoutParams();
            mTipParams.height = LayoutParams.WRAP_CONTENT;
            mTipParams.width = LayoutParams.WRAP_CONTENT;
            mTipParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;

            mTipParams.format = PixelFormat.TRANSLUCENT;
            mTipParams.type = LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;// 用dialog更改window的层级关系
            mTipParams.token = mActivity.getWindow().getDecorView().getWindowToken();
            mTipParams.gravity = Gravity.START | Gravity.TOP;
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            mTripView.measure(w, h);
            tipWidth = mTripView.getMeasuredWidth();
            mTripView.measure(w, h);
            tipHeight = mTripView.getMeasuredHeight();
            LogUtil.e("ll_sendHeight = " + tipWidth);
            mTipParams.x = mParams.x + dip2px(55);
            mTipParams.y = mParams.y - tipHeight / 2 - 20;
        }
        mWM.addView(mTripView, mTipParams);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Bounces the guidance sideways for as long as it is shown. The animator repeats
            // until cancelTip cancels it.
            ObjectAnimator animator = ObjectAnimator.ofFloat(mTripView, "translationX", 0, 30, 0, 20, 0);
            // Each 5 s cycle passes through offsets of 0, 30, 0, 20 and 0 px, and the first cycle
            // starts 1 s after the add.
            animator.setDuration(5000);
            animator.setInterpolator(new BounceInterpolator());
            animator.setRepeatCount(ObjectAnimator.INFINITE);
            animator.setStartDelay(1000);
            animator.start();
            tipAnimator = animator;
        }
        tripIsAdded = true;
    }

    /**
     * Adding 0.5 before truncating rounds positive values to the nearest pixel: 55 dp at density
     * 1.5 is 82.5, and adding 0.5 gives 83.
     */
    private int dip2px(int dip) {
        float scale = mActivity.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }


    /**
     * Writes the first-show flag false even when no guidance is attached, so any touch ends the
     * first-run state for good and lets updateViewLayoutToHide slide the ball again.
     */
    public void cancelTip() {
        isFirstInstall = false;
        CommonFunctionUtils.setSharePreferences(mActivity, IS_FIRST_SHOW, false);
        if (tipAnimator != null) {
            tipAnimator.cancel();
        }
        if (mTripView != null) {
            try {
                // tripIsAdded is cleared before removal, so it stays false even if removal throws;
                // mTripView is nulled only after a successful removal.
                tripIsAdded = false;
                mWM.removeViewImmediate(mTripView);
                mTripView = null;
            } catch (Exception e) {
                LogUtil.w(e.toString());
            }
        }
    }

    /**
     * Builds a looping two-frame drawable, 500 ms per frame, from the red or plain icon names, and
     * puts it on the button; it cycles only while the ball is fully shown.
     */
    private void satartAnim(boolean isRedPoint) {
        animationDrawable1 = new AnimationDrawable();
        int[] logo;
        if (isRedPoint) {
            logo = new int[]{ResourceUtil.getDrawableResIDByName(mActivity, "floatview_icon_logo_red_1"),
                    ResourceUtil.getDrawableResIDByName(mActivity, "floatview_icon_logo_red_2")};
        } else {
            logo = new int[]{ResourceUtil.getDrawableResIDByName(mActivity, "floatview_icon_logo_1"),
                    ResourceUtil.getDrawableResIDByName(mActivity, "floatview_icon_logo_2")};
        }
        for (int i = 0; i < logo.length; i++) {
            Drawable frame = getResources().getDrawable(logo[i]);
            animationDrawable1.addFrame(frame, 500);
        }
        animationDrawable1.setOneShot(false);
        floatWindowImgBtn.setImageDrawable(animationDrawable1);
        if (isShowTotalFloatWindow != SHOW_NOT) {
            animationDrawable1.start();
        }
    }

}
