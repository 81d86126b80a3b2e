/*
 * Owns at most one FloatBallView and exposes itself to FloatBallManager through a local binder.
 * init creates the view once, and later init calls keep the existing view and its red-bag mode.
 * Each display method does nothing until the view exists. destroy, also run from onDestroy, tears
 * down the view and clears it so a later init can build a new one.
 */
package com.fensatia.center.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.fensatia.center.views.other.FloatBallView;

/**
 * <服务类>
 */
public class FloatBallService extends Service {

    private FloatBallView floatBallView = null;
    private boolean isRedBagMode;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder whose getService returns this instance; this works for a
        // client in the same process.
        return new FloatBallBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Running destroy here means stopping the service also removes the view if the manager has
        // not already done so.
        destroy();
    }

    public void init(Activity activity, boolean isRedbagMode) {
        if (floatBallView == null) {
            this.floatBallView = new FloatBallView(activity, isRedbagMode);
        }
    }

    public void displayFull(Activity activity) {
        if (floatBallView != null) {
            floatBallView.displayFull(activity);
        }
    }

    public void displaySmall() {
        if (floatBallView != null) {
            floatBallView.displaySmall();
        }
    }

    public void disappear() {
        if (floatBallView != null) {
            floatBallView.disappear();
        }
    }

    public void destroy() {
        if (floatBallView != null) {
            floatBallView.destroy();
            floatBallView = null;
        }
    }

    public boolean isDisappear() {
        // With no view the ball is reported as disappeared.
        return floatBallView != null ? floatBallView.isDisappear() : true;
    }

    public void hidePopupWindow() {
    }

    public class FloatBallBinder extends Binder {

        public FloatBallService getService() {
            return FloatBallService.this;
        }
    }

    public void setRedBagImage(Activity activity, boolean isRedbagMode) {
        // The argument picks the image the view loads: the red-bag bitmap when true, the normal
        // one when false.
        this.isRedBagMode = isRedbagMode;
        if (floatBallView != null) {
            if (isRedbagMode) {
                floatBallView.resToBitmap_redBag(activity);
            } else {
                floatBallView.resToBitmap(activity);
            }
        }
    }

    public void showRedBagPage(Activity activity) {
        if (floatBallView != null) {
            floatBallView.showRedBagPage(activity);
        }
    }

}
