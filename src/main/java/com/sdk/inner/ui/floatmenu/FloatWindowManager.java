/*
 * Keeps one process-wide handle to FloatMenuService: initFloatWindow binds the service with a
 * stored context, onServiceConnected keeps the returned binder, and the public methods forward to
 * it. updateRedState works out the red-point state from stored per-user values and the new-message
 * count, then pushes it to the service. The service calls updateRedState in turn from
 * showFloatWindow and updateView.
 */
package com.sdk.inner.ui.floatmenu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.sdk.inner.base.BaseInfo;
import com.sdk.inner.log.LogUtil;
import com.sdk.inner.maneger.FloatMessageManager;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.ui.floatmenu.FloatMenuService.FloatWindowBinder;
import com.sdk.inner.utils.CommonFunctionUtils;

public class FloatWindowManager {
    private static FloatWindowManager singleInstance;
    private FloatWindowBinder floatWindowBinder;
    private Context mContext;

    private FloatWindowManager() {
    }

    /**
     * Created lazily on the first call; every later call returns the same instance.
     */
    public static FloatWindowManager getInstance() {
        if (singleInstance == null) {
            singleInstance = new FloatWindowManager();
        }
        return singleInstance;
    }


    /**
     * 初始化悬浮窗服务
     */
    public void initFloatWindow(Context context) {
        LogUtil.d("initFloatWindow");
        mContext = context;
        Intent intent = new Intent(mContext, FloatMenuService.class);
        // Until onServiceConnected fires, show() and hide() do nothing. setRedPoint and updateView
        // use the binder directly, so they require a connected service.
        mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * 显示悬浮球
     */
    public void show() {
        if (floatWindowBinder != null) {
            floatWindowBinder.show();
        }
    }


    /**
     * 隐藏悬浮球
     */
    public void hide() {
        if (floatWindowBinder != null) {
            floatWindowBinder.hide();
        }
    }

    /**
     * 设置是否显示红点
     *
     * @param isRed 是否显示
     */
    public void setRedPoint(boolean isRed) {
        floatWindowBinder.setRedPoint(isRed);
    }

    public void updateView() {
        floatWindowBinder.updateView();
    }

    /**
     * 解绑悬浮窗服务
     */
    public void release() {
        // Uses the same connection object that was given to bindService, as unbindService
        // requires.
        mContext.unbindService(conn);
    }

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.d("FloatWindowManager onServiceConnected");
            // The cast holds because onBind returns a FloatWindowBinder and the service runs in
            // this process, so the binder object arrives as is.
            floatWindowBinder = (FloatWindowBinder) service;
        }
    };

    /**
     * 刷新状态值
     */
    public void updateRedState() {
        // Needs mContext from initFloatWindow and a non-null login in BaseInfo, since both
        // preference keys are suffixed with login.getU().
        BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
        int bindState = CommonFunctionUtils.getIntKeyForValue(mContext, "BINGPHONE_COUNTER" + baseInfo.login.getU());
        int newMessageSize = FloatMessageManager.getInstance().getNewMessageSize();
        boolean gzhstate = CommonFunctionUtils.getStringKeyForBoolValue(mContext, "WX_GONGZHONGHAO" + baseInfo.login.getU());// 用户绑定公众号的状态

        // The red point is hidden only when bindState is at least 3, gzhstate is false and there
        // are no new messages: 3, false and 0 give no dot, while a single new message brings it
        // back.
        boolean isShowRedPoint = !((bindState >= 3
                && !gzhstate)
                && newMessageSize <= 0);
        if (!isShowRedPoint) {
            setRedPoint(false);
        } else {
            setRedPoint(true);
        }
    }
}
