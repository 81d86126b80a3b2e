/*
 * Gives one shared entry point that starts FloatBallService and forwards float-ball display calls
 * to it. init must run first: it starts the service and binds it through the application context.
 * When the connection callback fires, it stores the service and hands it the activity and red-bag
 * flag. Until that callback, or after a disconnect, each forwarding method does nothing and
 * isDisappear reports true. destroy removes the view, unbinds and stops the service, and drops the
 * singleton so the next getInstance builds a fresh manager.
 */
package com.fensatia.center.floatball;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.fensatia.center.service.FloatBallService;
import com.fensatia.center.service.FloatBallServiceConnection;
import com.fensatia.center.utils.LogUtils;

/**
 * <悬浮图标管理类>
 */
public class FloatBallManager {
    private static FloatBallManager instance = null;
    private FloatBallService floatBallService = null;
    /**
     * The activity from the latest init call, used for binding, unbinding and stopping the service
     * and passed to the service's red-bag methods.
     */
    private Activity mContext = null;
    // 服务
    private Intent serviceIntent = null;
    //是否是红包模式
    private boolean isRedBagMode = false;

    private FloatBallManager() {
    }

    public static FloatBallManager getInstance() {
        if (instance == null) {
            synchronized (FloatBallManager.class) {
                instance = new FloatBallManager();
            }
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param activity
     */
    public void init(Activity activity, boolean isRedBagMode) {
        this.mContext = activity;
        // Once a service is connected, a later init only replaces the stored activity; the red-bag
        // flag and the running service are left as they are.
        if (floatBallService == null) {
            synchronized (FloatBallManager.class) {
                this.isRedBagMode = isRedBagMode;
                serviceIntent = new Intent(mContext, FloatBallService.class);
                mContext.startService(serviceIntent);
                // startService keeps the service running after unbind until stopService is called.
                // Binding through the application context ties the binding to the application
                // rather than to this activity.
                mContext.getApplicationContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    private FloatBallServiceConnection serviceConnection = new FloatBallServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is the service's local FloatBallBinder, so the cast yields the service
            // object itself in this process.
            floatBallService = ((FloatBallService.FloatBallBinder) service).getService();
            // Reads mContext and isRedBagMode as they stand when the callback runs, which may be
            // later than the init call.
            floatBallService.init(mContext, isRedBagMode);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            floatBallService = null;
        }
    };

    /**
     * 显示大图标
     *
     * @param activity
     */
    public void displayFull(Activity activity) {
        LogUtils.logError("GambleCenter_Common", "displayFull: " + (floatBallService == null));
        if (floatBallService != null) {
            floatBallService.displayFull(activity);
        }
    }

    /**
     * 显示小图标
     */
    public void displaySmall() {
        if (floatBallService != null) {
            floatBallService.displaySmall();
        }
    }


    /**
     * 隐藏图标
     */
    public void disappear() {
        if (floatBallService != null) {
            floatBallService.disappear();
        }
    }

    /**
     * 移除服务
     */
    public void destroy() {
        // Teardown happens once init has bound the service. The view is removed first if the
        // service has connected, then the service is unbound and stopped with the intent from init.
        if (serviceIntent != null) {
            if (floatBallService != null) {
                floatBallService.destroy();
            }
            mContext.getApplicationContext().unbindService(serviceConnection);
            mContext.stopService(serviceIntent);
            // After this the stored intent and activity go with the old manager, so init must run
            // again before any display call has an effect.
            instance = null;
        }
    }

    /**
     * 悬浮窗口是否消失
     */
    public boolean isDisappear() {
        // With no connected service the ball counts as disappeared.
        return floatBallService != null ? floatBallService.isDisappear() : true;
    }

    public void hidePopupWindow() {
        if (floatBallService != null) {
            floatBallService.hidePopupWindow();
        }
    }

    public void updateRedBagImage(boolean hasRedBag) {
        if (floatBallService != null) {
            // Passes the activity stored by init, not one from the caller.
            floatBallService.setRedBagImage(mContext, hasRedBag);
        }
    }


    public void showRedBagPage() {
        if (floatBallService != null) {
            floatBallService.showRedBagPage(mContext);
        }
    }
}
