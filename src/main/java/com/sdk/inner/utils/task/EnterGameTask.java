package com.sdk.inner.utils.task;

import android.app.Activity;
import android.content.Context;

import com.sdk.inner.base.ExtraData;
import com.sdk.inner.net.HttpResultData;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.service.EnterGameService;

public class EnterGameTask {
    private final Context mContext;

    public EnterGameTask(Context context) {
        this.mContext = context;
    }

    public void postUserInfo(final ExtraData enterGameBean) {
        // 开启一个线程,访问网络需要在子线程中
        new Thread(new Runnable() {
            @Override
            public void run() {

                HttpResultData resultData = new EnterGameService().enterGame(enterGameBean);

                // 切换回主线程刷新UI
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // getInt throws when "code" is missing or not an integer, and a null
                            // result throws here too. Both reach the catch and report -5; a code
                            // other than 1 reports -5 with the server's message.
                            int code = resultData.state.getInt("code");
                            if (code == 1) {
                                ControlCenter.getInstance().onEnterGameResult();
                            } else {
                                ControlCenter.getInstance().onResult(-5, resultData.state.optString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ControlCenter.getInstance().onResult(-5, "上传游戏角色信息时出错");
                        }
                    }
                });
            }
        }).start();
    }
}
