/*
 * Receives callbacks from the WeChat open SDK and turns successful ones into server calls.
 * onCreate and onNewIntent pass the launching intent to IWXAPI.handleIntent, which calls back
 * onReq for requests from WeChat or onResp for results of login or share actions. A successful
 * authorization posts the returned code to bind the account, and a successful share is reported to
 * the server; both requests are asynchronous. onReq and onResp end with finish, so the activity
 * closes right after dispatch and the network callbacks complete after that.
 */
package com.fensatia.center.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fensatia.center.beans.ResponseBeanCenter;
import com.fensatia.center.callbacks.IConnectionListenerCenter;
import com.fensatia.center.floatball.GambleCenterSdk;
import com.fensatia.center.views.account.RedBagPage;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Created in onCreate and reused by onNewIntent, which relies on onCreate having run first.
     */
    private IWXAPI api;
    /**
     * Same object as this, kept so the anonymous listeners can reach the activity for toasts.
     */
    private Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = this;

        // The last argument turns signature checking on.
        api = WXAPIFactory.createWXAPI(this, "",
                true);

        // Failures are printed and swallowed, and then no callback runs to call finish.
        try {
            Intent intent = getIntent();
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent keeps getIntent in step with the newest intent before it is handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                onWxLaunch();
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                showWxMessage((ShowMessageFromWX.Req) req);
                break;
            default:
                break;
        }

        // Called for handled and unhandled request types alike, so the activity closes after each
        // dispatched request.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // The requests below are sent only for an answer without error (errCode 0).
        LogUtils.logWithTag("GambleCenter_Common",resp.errCode+", type="+resp.getType());
        if(resp.getType()==ConstantsAPI.COMMAND_SENDAUTH && resp.errCode==BaseResp.ErrCode.ERR_OK){
            SendAuth.Resp sp =(SendAuth.Resp)resp;
            // The authorization code is masked in the log; only country and state are written.
            LogUtils.logWithTag("GambleCenter_Common", "code: *** ,country: " + sp.country + " ,state: " + sp.state);
            Map<String,String> params = new HashMap<String,String>();
            params.put("ct", "red_packet");
            params.put("ac", "binwx");
            params.put("game_id_proxy",ConfigReader.getParam("Gamble_GameID"));
            params.put("user_id",GambleCenterSdk.userId);
            // Carries the authorization code from WeChat; the other fields name the action, the
            // game and the current user.
            params.put("wx_code",sp.code);
            HttpRequestUtils.postAsync(this, "https://api.gamecenter.example/", params
                    , ResponseBeanCenter.class, new IConnectionListenerCenter() {

                        //请求返回后
                        @Override
                        public <T extends ResponseBeanCenter> void onSuccess(T t) {
                            if(t.getCode()==0){
                                LogUtils.logWithTag("GambleCenter_Common","官网SDK进行微信绑定成功: "+t.getMsg());
                                // The label is updated only when RedBagPage currently holds that
                                // view.
                                if(RedBagPage.getTv_wx_bind()!=null) {
                                    RedBagPage.getTv_wx_bind().setText("已绑定");
                                }
                            }else{
                                LogUtils.logWithTag("GambleCenter_Common","官网SDK进行微信绑定失败: "+t.getMsg());
                                ToastUtil.show(mActivity,"微信绑定失败: "+t.getMsg());
                            }
                        }
                        //发起请求失败
                        @Override
                        public void onFail(String error) {
                            LogUtils.logWithTag("GambleCenter_Common","官网SDK发起网络请求失败: "+error);
                            ToastUtil.show(mActivity,"发起网络请求失败: "+error);
                        }
                    });
        }
        // Checked independently of the authorization branch; a response has one type, so at most
        // one request is sent per call.
        if(resp.getType()==ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX && resp.errCode==BaseResp.ErrCode.ERR_OK){
            Map<String,String> params = new HashMap<String,String>();
            params.put("ct", "red_packet");
            params.put("ac", "set_share");
            params.put("game_id_proxy",ConfigReader.getParam("Gamble_GameID"));
            params.put("user_id",GambleCenterSdk.userId);
            HttpRequestUtils.postAsync(mActivity, "https://api.gamecenter.example/", params
                    , ResponseBeanCenter.class, new IConnectionListenerCenter() {
                        //上报结果成功后
                        @Override
                        public <T extends ResponseBeanCenter> void onSuccess(T t) {
                            // Either outcome is only logged, with no toast, unlike the bind flow.
                            if(t.getCode()==0){
                                LogUtils.logWithTag("GambleCenter_Common","官网SDK上报分享结果成功: "+t.toString());
                            }else{
                                LogUtils.logWithTag("GambleCenter_Common","官网SDK上报分享结果失败: "+t.toString());
                            }
                        }
                        //发起请求失败
                        @Override
                        public void onFail(String error) {
                            LogUtils.logWithTag("GambleCenter_Common","官网SDK发起网络请求失败: "+error);
                            ToastUtil.show(mActivity,"发起网络请求失败: "+error);
                        }
                    });
        }

        finish();
    }

    private void onWxLaunch() {
    }

    private void showWxMessage(ShowMessageFromWX.Req req) {

        WXMediaMessage msg = req.message;

        // The media object must be a WXAppExtendObject; any other type throws ClassCastException,
        // which onReq does not catch.
        WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;

        StringBuffer msgInfo = new StringBuffer();
        msgInfo.append("description: ");
        msgInfo.append(msg.description);
        msgInfo.append("\n");
        msgInfo.append("extInfo: ");
        msgInfo.append(obj.extInfo);
        msgInfo.append("\n");
        msgInfo.append("filePath: ");
        msgInfo.append(obj.filePath);
    }
}
