/*
 * Runs the real-name verification screen inside the account center. It shows a success panel when
 * GambleCenterSdk.realNameStatus is 1; otherwise it shows an edit form for a name and an ID
 * number. When the submit button is tapped, onClick reads both fields, checks them locally and
 * posts them asynchronously. The idetifying flag blocks repeat submissions until one of the
 * callbacks clears it. A zero response code sets the shared status to 1 and finishes the hosting
 * AccountCenter. The panel choice is made once, in the constructor, so it does not change on this
 * page afterwards.
 */
package com.fensatia.center.views.account;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.fensatia.center.page.Page;
import com.fensatia.center.floatball.GambleCenterSdk;
import com.fensatia.center.beans.ResponseBeanCenter;
import com.fensatia.center.callbacks.IConnectionListenerCenter;
import com.fensatia.center.utils.HttpRequestUtils;
import com.fensatia.center.utils.LogUtils;
import com.fensatia.center.utils.ResourceUtil2;
import com.fensatia.center.utils.ToastUtil;
import com.fensatia.center.utils.ValidateUtil;

import java.util.HashMap;
import java.util.Map;

public class IdentificationPage implements View.OnClickListener,Page {
    private View content;
    private Activity mActivity;
    private AccountCenter accountCenter;
    private EditText et_name;
    private EditText et_id;
    private Button btn_ensure;
    private ScrollView view_edit;
    private ScrollView view_success;
    private String name;
    private String id;
    /**
     * True from the moment a request is posted until its success or failure callback runs. While
     * it is set, onClick only shows a wait toast.
     */
    private boolean idetifying = false;

    //实名认证
    IdentificationPage(AccountCenter mActivity) {
        // The same AccountCenter is kept twice: as an Activity for context and toasts, and as
        // AccountCenter so the callbacks can call finish().
        this.mActivity = mActivity;
        this.accountCenter = mActivity;
        // The layout is inflated with no parent, so nothing is attached here. Whoever hosts the
        // page places the view returned by getContent().
        this.content = LayoutInflater.from(this.mActivity).inflate(ResourceUtil2.getInstance().getLayoutIdByName("gamble_real_name"), null);
        initView();
        showView();
    }

    @Override
    public void onShow() {

    }

    /**
     * Both stubs are inflated before any lookups. Views inside a ViewStub's layout are not in the
     * hierarchy until inflate() runs, so findViewById would return null for the containers and
     * fields below.
     */
    private void initView(){
        ((ViewStub)content.findViewById(ResourceUtil2.getInstance().getIdByName("viewstub_real_name_edit"))).inflate();
        ((ViewStub)content.findViewById(ResourceUtil2.getInstance().getIdByName("viewstub_real_name_success"))).inflate();
        this.view_edit = content.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_edit_container"));
        this.view_success = content.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_ok_container"));
        this.et_name = content.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_et_real_name"));
        this.et_id= content.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_et_card"));
        this.btn_ensure = content.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_btn_post"));
        this.btn_ensure.setOnClickListener(this);
    }

    private void showView(){
        // Status 1 means already verified. Any other value, including the default, leaves the form
        // visible.
        if(GambleCenterSdk.realNameStatus == 1){
            this.view_success.setVisibility(View.VISIBLE);
            this.view_edit.setVisibility(View.GONE);
        }else{
            this.view_success.setVisibility(View.GONE);
            this.view_edit.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View getContent() {
        return this.content;
    }

    @Override
    public void onClick(View view) {
        // This check runs before anything else, so even a tap while a request is in flight never
        // re-reads the fields or sends a second request.
        if(this.idetifying){
            ToastUtil.show(this.mActivity,"请求已发送,请等候!");
            return;
        }
        // btn_ensure is the only view that registers this listener, so in practice the fields are
        // read on every click that passes the guard.
        if(view.getId() == this.btn_ensure.getId()){
            this.name = this.et_name.getText().toString();
            this.id = this.et_id.getText().toString();
        }
        // The checks run in order: empty name, then empty ID, then ID format. Only the first
        // failing check shows a toast, and nothing is sent.
        if(TextUtils.isEmpty(this.name)){
            ToastUtil.show(this.mActivity,"姓名不能为空");
        }else if(TextUtils.isEmpty(this.id)){
            ToastUtil.show(this.mActivity,"身份证号不能为空");
        }else if(!ValidateUtil.isValidIdCard(this.id)){
            ToastUtil.show(this.mActivity,"身份证号不正确");
        }else {
            // The flag is set before the asynchronous post, so a tap that arrives before the reply
            // is rejected by the guard above.
            this.idetifying = true;
            Map<String,String> params = new HashMap<>();
            params.put("user_id", GambleCenterSdk.userId);
            params.put("real_name", this.name);
            params.put("id_number", this.id);
            params.put("pos","0");
            params.put("ct", "user");
            params.put("ac", "real_name");
            HttpRequestUtils.postAsync(this.mActivity, "https://api.example/", params, ResponseBeanCenter.class, new IConnectionListenerCenter() {
                @Override
                public <T extends ResponseBeanCenter> void onSuccess(T response) {
                    // The flag is cleared in both callbacks, so the user can retry after either a
                    // rejected or a failed request.
                    idetifying = false;
                    if(response.getCode() == 0){
                        // The shared status is updated before finish(). A page built later reads 1
                        // and opens on the success panel.
                        GambleCenterSdk.realNameStatus = 1;
                        ToastUtil.show(mActivity, "身份证验证成功!");
                        accountCenter.finish();
                    }else{
                        ToastUtil.show(mActivity, "身份证验证失败:" + response.getMsg());
                    }
                }
                @Override
                public void onFail(String msg) {
                    idetifying = false;
                    LogUtils.logError("GambleCenter_Common", "官网SDK发起网络请求失败: " + msg);
                    ToastUtil.show(mActivity,"发起网络请求失败: " + msg);
                }
            });
        }
    }

}
