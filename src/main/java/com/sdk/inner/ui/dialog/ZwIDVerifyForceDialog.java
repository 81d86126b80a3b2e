/*
 * Real-name verification screen: it collects a name and an ID card number and sends them, with the
 * logged-in user id, to LoginService on a worker thread. The server's answer comes back through a
 * Handler on the main thread. On success it records the verified and adult state in BaseInfo and
 * in an SPUtil store named trueNameList. It then closes the SDK UI and refreshes the floating
 * dialogs' red markers. The close button is shown only when the switch is 2. Each time the dialog
 * stops, it clears its ControlUI reference and starts a login if none is active.
 */
package com.sdk.inner.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.sdk.inner.base.BaseInfo;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.service.LoginService;
import com.sdk.inner.utils.ResourceUtil;
import com.sdk.inner.utils.SPUtil;

import org.json.JSONObject;

public class ZwIDVerifyForceDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private BaseInfo baseInfo;
    private EditText mTrueName;
    private EditText mIDCard;
    private ImageView mIvClose;
    private String errorMsg = "";
    private int mTrueNameSwitch;//1强制开启实名认证 ；2选择开启实名认证

    public ZwIDVerifyForceDialog(Context context,int trueNameSwitch) {
        // Uses the dialogFullScreen style, looked up by name; onCreate later sets the window to
        // wrap its content in both directions.
        super(context,ResourceUtil.getStyleResIDByName(context,"dialogFullScreen"));
        mContext = context;
        mTrueNameSwitch = trueNameSwitch;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResIDByName(getContext(), "dialog_idverify_force"));
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        findViewById(ResourceUtil.getIdResIDByName(getContext(), "float_close")).setOnClickListener(this);
        mIvClose = findViewById(ResourceUtil.getIdResIDByName(getContext(), "float_close"));
        findViewById(ResourceUtil.getIdResIDByName(getContext(), "submit")).setOnClickListener(this);
        mTrueName = findViewById(ResourceUtil.getIdResIDByName(getContext(), "edit_trueName"));
        mIDCard = findViewById(ResourceUtil.getIdResIDByName(getContext(), "edit_idcard"));
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        baseInfo = ControlCenter.getInstance().getBaseInfo();
        ControlUI.getInstance().mIDVerifyForceDialog = this;
        // With 2, verification is optional and the close button is shown. With 1, or any other
        // value, the close button is hidden.
        mIvClose.setVisibility(mTrueNameSwitch == 2 ? View.VISIBLE : View.GONE);
        mTrueName.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Index 2 of getCompoundDrawables is the right-hand drawable, and a release over
                // it clears the field. For example, with width 600, right padding 20 and a 40 px
                // icon, any ACTION_UP with x > 540 empties the text. Returning false lets the
                // EditText still handle the touch normally.
                Drawable rightDrawable = mTrueName.getCompoundDrawables()[2];
                if (rightDrawable != null && motionEvent.getAction() == MotionEvent.ACTION_UP){
                    if(motionEvent.getX()>mTrueName.getWidth()-mTrueName.getPaddingRight()-rightDrawable.getIntrinsicWidth()){
                        mTrueName.setText("");
                    }
                }
                return false;
            }
        });
        // Same clear-icon behavior as the name field.
        mIDCard.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Drawable rightDrawable = mIDCard.getCompoundDrawables()[2];
                if (rightDrawable != null && motionEvent.getAction() == MotionEvent.ACTION_UP){
                    if(motionEvent.getX()>mIDCard.getWidth()-mIDCard.getPaddingRight()-rightDrawable.getIntrinsicWidth()){
                        mIDCard.setText("");
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceUtil.getIdResIDByName(getContext(), "float_close")) {
            dismiss();
        }
        if (view.getId() == ResourceUtil.getIdResIDByName(getContext(), "submit")) {
            // Both fields are checked untrimmed, so a value made only of spaces passes and is sent
            // as entered.
            if (TextUtils.isEmpty(mTrueName.getText().toString())) {
                Toast.makeText(mContext, "姓名不能为空！", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(mIDCard.getText().toString())) {
                Toast.makeText(mContext, "身份证信息不能为空！", Toast.LENGTH_SHORT).show();
                return;
            }
            IDVerification();
        }
    }

    /**
     * msg.what carries the server code, or 0 for a failed request. 1 means success, and any other
     * value shows the message stored in errorMsg.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                ControlUI.getInstance().closeSDKUI();  // 关闭SDK界面
                Toast.makeText(mContext, "实名认证成功", Toast.LENGTH_SHORT).show();
                // Sets on the main thread the same flag the worker thread stores in loginResult.
                ControlCenter.getInstance().getBaseInfo().loginResult.setTrueName(true);
                if (ControlUI.getInstance().mFloatHomeDialog != null){
                    //显示红点
                    ControlUI.getInstance().mFloatHomeDialog.setRedPointState();
                }
                if (ControlUI.getInstance().mFloatUserDialog != null){
                    //刷新UI
                    ControlUI.getInstance().mFloatUserDialog.setRedState();
                }
                dismiss();
            } else {
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
            }
        }

    };

    /***
     * 实名认证
     */
    private void IDVerification() {

        final String trueNmae = mTrueName.getText().toString();
        final String idCard = mIDCard.getText().toString();

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // 实名认证接口
                    String result = new LoginService().IDVerification(baseInfo.login.getU(), trueNmae, idCard);
                    // 将服务器返回的数据解析
                    JSONObject jsonObject = new JSONObject(result);
                    // 获取状态信息
                    int code = jsonObject.getJSONObject("state").getInt("code");
                    // errorMsg is written on the worker thread before the message is sent, so for
                    // any code other than 1 the handler shows the server's text.
                    errorMsg = jsonObject.getJSONObject("state").getString("msg");
                    // The handler is notified before the success state below is saved, so closing
                    // the UI on the main thread can run while BaseInfo and the store are still
                    // being updated.
                    handler.sendEmptyMessage(code);

                    if (code == 1) {
                        // 认证完成保存状态
                        SPUtil sp = new SPUtil(mContext, "trueNameList");
                        // Marks this user id as verified by storing "1" under it in the
                        // trueNameList store.
                        sp.putString(baseInfo.login.getU(), "1");
                        // 获取是否成年
                        int is_ad = jsonObject.getJSONObject("data").getInt("is_adult");
                        //保存真实姓名状态
                        baseInfo.loginResult.setTrueName(true);
                        // 非0为成年
                        if (is_ad != 0) {
                            baseInfo.loginResult.setAdult(true);
                        } else {
                            baseInfo.loginResult.setAdult(false);
                        }
                        // ControlCenter is notified only after the adult flag is set, so it sees
                        // the final state.
                        ControlCenter.getInstance().onIDVerification();
                    }
                } catch (Exception e) {
                    // Network or parse failures show an error toast, and the dialog stays open.
                    e.printStackTrace();
                    errorMsg = "实名认证出错!";
                    handler.sendEmptyMessage(0);
                }

            }
        }).start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared on every stop, whether after success, the close button or the back key, so
        // ControlUI no longer holds this closed dialog.
        ControlUI.getInstance().mIDVerifyForceDialog = null;
        // If the user is still not logged in, the login flow is started again from here.
        if (! ControlCenter.getInstance().isLogin()){
            ControlCenter.getInstance().login();
        }
    }
}
