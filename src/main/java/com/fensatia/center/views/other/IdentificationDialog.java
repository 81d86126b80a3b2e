/*
 * An activity that collects a real name and ID number, checks them locally, and posts them with
 * the current user id to a real-name endpoint. On a zero response code it sets the SDK's
 * realNameStatus to 1 and hands the static info map, as JSON, to the login listener. Any other
 * code, a network failure or the cancel button logs the user out with notifyLogout(false). The
 * activity finishes after each request outcome and after cancel, but stays open after a local
 * validation error so the user can correct the input.
 */
package com.fensatia.center.views.other;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fensatia.center.beans.LoginResult;
import com.fensatia.center.beans.ResponseBeanCenter;
import com.fensatia.center.callbacks.IConnectionListenerCenter;
import com.fensatia.center.floatball.GambleCenterSdk;
import com.fensatia.center.utils.GSONUtil;
import com.fensatia.center.utils.HttpRequestUtils;
import com.fensatia.center.utils.LogUtils;
import com.fensatia.center.utils.ResourceUtil2;
import com.fensatia.center.utils.ToastUtil;
import com.fensatia.center.utils.ValidateUtil;
import com.fensatia.center.views.login.LoginDialog;

import java.util.HashMap;
import java.util.Map;

public class IdentificationDialog extends Activity implements View.OnClickListener{
    private EditText et_realName,et_number;
    private Button btn_ensure,btn_cancel;
    private Context mContext;
    /**
     * Static, so shared by every instance; info is serialized to JSON and passed on when
     * verification succeeds.
     */
    public static LoginResult loginResult;
    public static Map<String,String> info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(ResourceUtil2.getInstance().getLayoutIdByName("gamble_view_identification"));

        et_realName = findViewById(ResourceUtil2.getInstance().getIdByName("gamble_identity_real_name"));
        et_number = findViewById(ResourceUtil2.getInstance().getIdByName("gamble_identity_number"));
        btn_ensure = findViewById(ResourceUtil2.getInstance().getIdByName("gamble_identity_ensure"));
        btn_cancel = findViewById(ResourceUtil2.getInstance().getIdByName("gamble_identity_cancel"));

        btn_ensure.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Compares view ids. The checks run in order: name, then number, then ValidateUtil's ID
        // format, and only the first failure is shown.
        if (v.getId() == btn_ensure.getId()){//确定
            String realName = et_realName.getText().toString();
            String idNumber = et_number.getText().toString();

            if (TextUtils.isEmpty(realName)){
                ToastUtil.showToast(mContext,"姓名不能为空");
            }else if (TextUtils.isEmpty(idNumber)){
                ToastUtil.showToast(mContext,"身份证号不能为空");
            }else if (!ValidateUtil.isValidIdCard(idNumber)){
                ToastUtil.showToast(mContext,"身份证号不正确");
            }else{//发起请求
                // Besides the user's fields, the request carries GambleCenterSdk.userId and the
                // fixed values ct=user, ac=real_name and pos=0.
                Map<String,String> map = new HashMap<String,String>();
                map.put("user_id", GambleCenterSdk.userId);
                map.put("real_name",realName);
                map.put("id_number",idNumber);
                map.put("pos","0");
                map.put("ct","user");
                map.put("ac","real_name");

                // The post is asynchronous, so onClick returns at once and the activity stays open
                // until a callback calls finish().
                HttpRequestUtils.postAsync(GambleCenterSdk.getActivity(),
                        "https://api.example/", map, ResponseBeanCenter.class, new IConnectionListenerCenter() {
                            @Override
                            public <T extends ResponseBeanCenter> void onSuccess(T responseBean) {
                                // Code 0 means verified. realNameStatus becomes 1 before
                                // LoginDialog.loginListener, which must be set, receives info as
                                // JSON.
                                if (responseBean.getCode() == 0) {
                                    GambleCenterSdk.realNameStatus = 1;
                                    ToastUtil.showToast(GambleCenterSdk.getActivity(), "身份证验证成功!");
                                    LoginDialog.loginListener.onSuccess(GSONUtil.convertToString(info));
                                } else {
                                    ToastUtil.showToast(GambleCenterSdk.getActivity(), "身份证验证失败:" + responseBean.getMsg());
                                    GambleCenterSdk.notifyLogout(false);
                                }
                                finish();
                            }

                            @Override
                            public void onFail(String error) {
                                // A failed request is handled like a rejection: the user is logged
                                // out and the screen closes.
                                LogUtils.logError("GambleCenter_Common", "官网SDK发起网络请求失败: " + error);
                                ToastUtil.showToast(GambleCenterSdk.getActivity(), "发起网络请求失败: " + error);
                                GambleCenterSdk.notifyLogout(false);
                                finish();
                            }
                        });
            }
        } else if (v.getId() == btn_cancel.getId()){//取消
            // Cancelling counts as a failed verification, so it logs out before closing.
            GambleCenterSdk.notifyLogout(false);
            finish();
        }
    }
}
