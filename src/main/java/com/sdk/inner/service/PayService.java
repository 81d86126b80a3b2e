/*
 * Sends signed payment requests to a single pay endpoint and turns the replies into results for
 * the caller. Each request method reads the app id, key, channel and device fields from the shared
 * BaseInfo held by ControlCenter and builds a JSON data object. It signs that object with
 * CommonFunctionUtils.getSignString and posts service, appid, androidId, data and sign as form
 * parameters through HttpConnectionUtil. getOrderInfo, getWeChatOrder and pay take their order
 * details from baseInfo.payParam, so that must be filled before they run; the other methods take
 * their input as arguments. Every method catches and prints its own exceptions instead of throwing
 * them.
 */
package com.sdk.inner.service;

import android.util.Log;
import android.webkit.WebView;

import com.sdk.inner.base.BaseInfo;
import com.sdk.inner.base.ExtraData;
import com.sdk.inner.base.InitInfo;
import com.sdk.inner.base.PayParam;
import com.sdk.inner.bean.YouBiBalanceBean;
import com.sdk.inner.log.LogUtil;
import com.sdk.inner.net.HttpConnectionUtil;
import com.sdk.inner.net.HttpResultData;
import com.sdk.inner.net.HttpUtility;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.utils.CommonFunctionUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付相关的服务类
 */
public class PayService extends HttpUtility {
	
    /**
     * 充值校验接口
     */
    public HttpResultData getOrderId(PayParam payParam){
    	// Created before the try block so that a result object is returned even when building,
    	// sending or parsing the request fails.
    	HttpResultData hrd = new HttpResultData();
    	BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
    	String channel = baseInfo.gChannnel;
    	String appkey = baseInfo.gAppKey;
    	String appid = baseInfo.gAppId;
    	String UUID = baseInfo.UUID;
    	String sessionid = baseInfo.gSessionId;
    	// The service name is both sent as a parameter and fed into the signature, so the two
    	// always match for this call.
    	String service = "sdk.pay.fororder";
        JSONObject dataJson = new JSONObject();
        try {
			dataJson.put("username", payParam.getUserName());
			dataJson.put("channel", channel);
			dataJson.put("udid", UUID);
			dataJson.put("sid", sessionid);
			dataJson.put("goodsName", payParam.getGoodsName());
			dataJson.put("goodsID", payParam.getGoodsID());
			dataJson.put("role", payParam.getRoleID());
			dataJson.put("extends", payParam.getExtendstr());	
			
			String sign = CommonFunctionUtils.getSignString(service, appid, appkey, dataJson);
			
			LogUtil.i("SIGN:" + sign);
			Map<String, String> params = new HashMap<String, String>();
			params.put("service", service);
			params.put("appid", appid);
			// androidId is sent beside data rather than inside it, so it is not part of what
			// getSignString signs.
			params.put("androidId", baseInfo.androidId);
			params.put("data", dataJson.toString());
			params.put("sign", sign);
			
            HttpConnectionUtil htu = HttpConnectionUtil.getHttp();
            String resp = htu.postRequset("https://pay.sdk.example/", params);
            LogUtil.i("getH5OrderId:================" + resp);
            JSONObject json = new JSONObject(resp);
            // optJSONObject returns null when the reply lacks that key or holds a non-object
            // there, so callers must allow state or data to be null.
            hrd.state = json.optJSONObject("state");
            hrd.data = json.optJSONObject("data");
        } catch (Exception e) {
        	e.printStackTrace();
        }
        // Any failure, such as a network error or a reply that is not JSON, is logged here. The
        // caller then gets hrd with state and data not set by this method.
        return hrd;
    }
    
    /**
     * 查询支付状态
     */
    public HttpResultData getPayState(PayParam payParam) {
    	// On any failure this result is returned with state and data left as the constructor set
    	// them.
    	HttpResultData hrd = new HttpResultData();
    	
    	BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
    	
    	String service = "sdk.pay.getPayState";
        String appid = baseInfo.gAppId;
        String appkey = baseInfo.gAppKey;

        JSONObject dataJson = new JSONObject();
        try {
        	dataJson.put("username", payParam.getUserName());
        	// Unlike getOrderId, the udid here comes from payParam.getUid() and not from
        	// baseInfo.UUID.
        	dataJson.put("udid", payParam.getUid());
        	dataJson.put("channel",  baseInfo.gChannnel);
        	dataJson.put("price", payParam.getPrice());
        	
        	String sign = CommonFunctionUtils.getSignString(service, appid, appkey, dataJson);
        	LogUtil.i("sign:" + sign);
        	Map<String, String> params = new HashMap<String, String>();
        	params.put("service", service);
        	params.put("appid", appid);
        	params.put("androidId", baseInfo.androidId);
        	// Price is sent twice: inside the signed data and again as a plain top-level
        	// parameter.
        	params.put("price", payParam.getPrice());
        	params.put("data", dataJson.toString());
        	params.put("sign", sign);
        	
            HttpConnectionUtil htu = HttpConnectionUtil.getHttp();
            String resp = htu.postRequset("https://pay.sdk.example/", params);

            JSONObject json = new JSONObject(resp);
            hrd.state = json.optJSONObject("state");
            hrd.data = json.optJSONObject("data");
            LogUtil.i("getPayState:" + json.toString());
       } catch(Exception e) {
    	  e.printStackTrace();
       }
       // As in getOrderId, a network or JSON error leaves hrd unfilled by this method.
       return hrd;
    }
    
    /**
     * 获取钱包余额
     */
    public String getWalletBalance(ExtraData extraData){
    	// Returns the raw reply text instead of parsing it; the caller decodes the balance.
    	BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
    	String service = "sdk.pay.getRewardBalance";
        String appid = baseInfo.gAppId;
        String appkey = baseInfo.gAppKey;
        
        JSONObject dataJson = new JSONObject();
        try {
        	// The username comes from the logged-in account in baseInfo.login, not from a
        	// PayParam, so a login must exist or the resulting exception makes the method return
        	// "".
        	dataJson.put("username", baseInfo.login.getU());
        	dataJson.put("udid", baseInfo.UUID);
        	dataJson.put("channel",  baseInfo.gChannnel);
        	dataJson.put("uid",  baseInfo.gUid);
        	dataJson.put("roleid",extraData.getRoleID());
            dataJson.put("serverid",extraData.getServerID());
            
        	String sign = CommonFunctionUtils.getSignString(service, appid, appkey, dataJson);
        	LogUtil.i("sign:" + sign);
        	Map<String, String> params = new HashMap<String, String>();
        	params.put("service", service);
        	params.put("appid", appid);
        	params.put("androidId", baseInfo.androidId);
        	params.put("data", dataJson.toString());
        	params.put("sign", sign);
			
            HttpConnectionUtil htu = HttpConnectionUtil.getHttp();
            String resp = htu.postRequset("https://pay.sdk.example/", params);
            LogUtil.i("getWalletBalance:" + resp);
            // Success returns the reply unchanged; only an exception reaches the empty-string
            // return below, so "" means the request failed.
            return resp;
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return "";
    }
    /**
     * 获取订单编号
     */
    public HttpResultData getOrderInfo(String payType){
    	// Reads every order field from baseInfo.payParam, which must be set beforehand; if it is
    	// null the first put throws and an empty result is returned.
    	HttpResultData hrd = new HttpResultData();
    	String service = "sdk.pay.getAppOrder";
    	BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
    	PayParam payParam = baseInfo.payParam;
    	String appid = baseInfo.gAppId; 
		String appkey = baseInfo.gAppKey;
    	JSONObject dataJson = new JSONObject();
        try{
        	dataJson.put("username", payParam.getUserName());
        	dataJson.put("udid", payParam.getUid());
        	dataJson.put("price", payParam.getPrice());
        	dataJson.put("channel", baseInfo.gChannnel);
        	// payType is the only caller-supplied value and selects the payment channel on the
        	// server side of the same sdk.pay.getAppOrder service.
        	dataJson.put("payChannel", payType);
        	dataJson.put("serverName", payParam.getServerName());
        	dataJson.put("serverId", payParam.getServerId());
        	dataJson.put("roleName", payParam.getRoleName());
        	dataJson.put("roleID", payParam.getRoleID());
        	dataJson.put("roleLevel", payParam.getRoleLevel());
        	dataJson.put("goodsName", payParam.getGoodsName());
        	dataJson.put("goodsID", payParam.getGoodsID());
        	dataJson.put("cpOrder", payParam.getCpOrder());
        	dataJson.put("extends", payParam.getExtendstr());
	        
        	// 获取签名
    		String sign = CommonFunctionUtils.getSignString(service, appid, appkey, dataJson);
    		// 存储提交的参数
    		Map<String, String> params = new HashMap<String, String>();
    		// The data string posted here is the same dataJson that was just signed, with no
    		// further puts between signing and sending.
    		params.put("service", service);
        	params.put("appid", appid);
        	params.put("androidId", baseInfo.androidId);
        	params.put("data", dataJson.toString());
    		params.put("sign", sign);
        	// 实例化http请求
        	HttpConnectionUtil htu = HttpConnectionUtil.getHttp();
        	String resp = htu.postRequset("https://pay.sdk.example/", params);
        	LogUtil.i("getOrderInfo:" + resp);
            // 解析数据
            JSONObject jobj = new JSONObject(resp);
            // The reply's state and data objects are copied as they are; reading the order number
            // from data is left to the caller.
            hrd.state = jobj.optJSONObject("state");
            hrd.data = jobj.optJSONObject("data");
            } catch(Exception e) {
            	e.printStackTrace();
            }
            return hrd;
    }
    
    /**
     * 获取微信订单号
     */
    public HttpResultData getWeChatOrder(String payType) {
    	// Builds and posts exactly the same sdk.pay.getAppOrder request as getOrderInfo; it
    	// differs only in logging the parsed reply rather than the raw text.
    	HttpResultData hrd = new HttpResultData();
    	BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
    	String appid = baseInfo.gAppId; 
		String appkey = baseInfo.gAppKey;
		
    	// payParam is shared state; it must hold the current order before this runs.
    	PayParam payParam = baseInfo.payParam;
    	String service = "sdk.pay.getAppOrder";
    	
    	JSONObject dataJson = new JSONObject();
        try {
        	dataJson.put("username", payParam.getUserName());
        	dataJson.put("udid", payParam.getUid());
        	dataJson.put("price", payParam.getPrice());
        	dataJson.put("channel", baseInfo.gChannnel);
        	dataJson.put("payChannel", payType);
        	dataJson.put("serverName", payParam.getServerName());
        	dataJson.put("serverId", payParam.getServerId());
        	dataJson.put("roleName", payParam.getRoleName());
        	dataJson.put("roleID", payParam.getRoleID());
        	dataJson.put("roleLevel", payParam.getRoleLevel());
        	dataJson.put("goodsName", payParam.getGoodsName());
        	dataJson.put("goodsID", payParam.getGoodsID());
        	dataJson.put("cpOrder", payParam.getCpOrder());
        	dataJson.put("extends", payParam.getExtendstr());
           
        	// 获取签名
        	String sign = CommonFunctionUtils.getSignString(service, appid, appkey, dataJson);
        
    		// 存储提交的参数
    		Map<String, String> params = new HashMap<String, String>();
    		params.put("service", service);
        	params.put("appid", appid);
        	params.put("androidId", baseInfo.androidId);
        	params.put("data", dataJson.toString());
    		params.put("sign", sign);
        	// 实例化http请求
        	HttpConnectionUtil htu = HttpConnectionUtil.getHttp();
        	String resp = htu.postRequset("https://pay.sdk.example/", params);

            // 解析数据
            JSONObject jobj = new JSONObject(resp);
            hrd.state = jobj.optJSONObject("state");
            hrd.data = jobj.optJSONObject("data");
            // Logged after parsing, so a reply that is not JSON throws first and nothing is logged
            // here.
            LogUtil.i("getWeChatInfo: "+ jobj.toString());
       } catch (Exception e) {
    	   e.printStackTrace();
       }
       return hrd;
    }
    
    /**
     * 支付结果查询
     */
    public HttpResultData checkPayResult(String order_id){
    	// Looks up one order by its id; the signed data holds only order_id and channel.
    	HttpResultData hrd = new HttpResultData();
    	
    	BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
    	
    	String appid = baseInfo.gAppId; 
		String appkey = baseInfo.gAppKey;
		
		String service = "sdk.pay.query";
    	
    	JSONObject dataJson = new JSONObject();
        try {
			// A null order_id makes org.json drop the key instead of storing it, so the request
			// would be signed and sent without it.
			dataJson.put("order_id", order_id);
			dataJson.put("channel", baseInfo.gChannnel);
			
			String sign = CommonFunctionUtils.getSignString(service, appid, appkey, dataJson);
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("service", service);
			params.put("appid", appid);
			params.put("androidId", baseInfo.androidId);
			params.put("data", dataJson.toString());
			params.put("sign", sign);
			
			HttpConnectionUtil htu = HttpConnectionUtil.getHttp();
            String resp = htu.postRequset("https://pay.sdk.example/", params);

            // 解析数据
            JSONObject jobj = new JSONObject(resp);
            // The payment outcome is read by the caller from state and data; this method does not
            // interpret either.
            hrd.state = jobj.optJSONObject("state");
            hrd.data = jobj.optJSONObject("data");
            LogUtil.i("checkPayResult: "+ jobj.toString());
        } catch (Exception e) {
    	   e.printStackTrace();
        }
        return hrd;
	}
    
    /**
     * H5充值：向支付页面提交金额
     */
    public void pay(WebView wv){
    	// Loads the H5 pay page by POSTing the amount into the given WebView; no signature is
    	// added to this request.
    	try {
			BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
			// String.valueOf turns the price into text; a price of 6 gives coinCount "6".
			String coinCount = String.valueOf(baseInfo.payParam.getPrice());
			String orderUrl = baseInfo.payParam.getPayUrl();
			// With that price the body becomes "&money=6", sent as the bytes of the platform
			// default charset.
			String postData = "&money="+coinCount;
			// postUrl starts the load and returns at once; the page result reaches the app through
			// the WebView, not through this method.
			wv.postUrl(orderUrl, postData.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * 获取游币余额
     */
    public YouBiBalanceBean getYouBiBalance() {
    	// Returns null unless the server answers with state code 1, so callers must check for null
    	// before reading the balance.
    	BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
    	 	
		String appkey = baseInfo.gAppKey;
	 	String service = "sdk.info.getBoxBalance";
	 	String appid = baseInfo.gAppId;
	 	String channel = baseInfo.gChannnel;
	 	String UUID = baseInfo.UUID;
	 	String packageName = baseInfo.packageName;
	 	String uid = baseInfo.gUid;
        
        JSONObject dataJson = new JSONObject();
    	YouBiBalanceBean youBiBalanceBean = null;
        try {
            // 渠道信息等
            InitInfo initInfo = InitInfo.getInstance();
            String decryChannel = initInfo.getChannel_ID();
            String prcPid = initInfo.getLogicChannel();
            String androidVersion = initInfo.getAndroidVersion();
            String manufacturer = initInfo.getManufacturer();
            String phoneModel = initInfo.getModel();
            String oldChannel = initInfo.getU8OldChannel();

            // org.json's put removes a key when given null, so replacing null with "" keeps
            // decryptChannel in the request; the other InitInfo values are not guarded and drop
            // out of data when null.
            if (decryChannel == null) {
                decryChannel = "";
            }
            dataJson.put("decryptChannel", decryChannel);
            dataJson.put("unDecryptChannel", prcPid);
            dataJson.put("androidVersion", androidVersion);
            dataJson.put("manufacturer", manufacturer);
            dataJson.put("phoneModel", phoneModel);
            dataJson.put("oldChannel", oldChannel);
            dataJson.put("channel", channel);
        	dataJson.put("udid", UUID);
        	dataJson.put("packageName", packageName);
        	// ver_id is filled with the same channel value as the channel key.
        	dataJson.put("ver_id", baseInfo.gChannnel);
        	dataJson.put("uid", uid);
        	
        	
            String sign = CommonFunctionUtils.getSignString(service, appid, appkey, dataJson);
        	// Used here only to hold the parsed state; it is never returned.
        	HttpResultData hrd = new HttpResultData();
    		// 存储提交的参数
    		Map<String, String> params = new HashMap<String, String>();
    		params.put("service", service);
        	params.put("appid", appid);
        	params.put("androidId", baseInfo.androidId);
    		params.put("data", dataJson.toString());
    		params.put("sign", sign);

        	// 实例化http
        	HttpConnectionUtil htc = HttpConnectionUtil.getHttp();
        	String resp = htc.postRequset("https://pay.sdk.example/", params);
        	// 解析数据
            JSONObject json = new JSONObject(resp);
            hrd.state = json.optJSONObject("state");
            JSONObject jsonObject = json.optJSONObject("data");
            Log.i("gameSDK:", "getBoxBalance:" + jsonObject);
            // If the reply has no state object, hrd.state is null and this call throws, which the
            // catch turns into a null return; a missing code reads as 0, which also leaves the
            // result null.
            int statecode = hrd.state.optInt("code", 0);
            if(statecode == 1){
				// The bean is assigned before coin and point are read, so if data is null or lacks
				// either key the exception leaves a created bean, with unset fields, to be
				// returned.
				youBiBalanceBean = new YouBiBalanceBean();
				youBiBalanceBean.setCoin(jsonObject.getInt("coin"));
				youBiBalanceBean.setPoint(jsonObject.getInt("point"));
            }
        } catch (Exception e) {
			e.printStackTrace();
        }
    	// Null means the request failed, the reply could not be parsed, or its state code was not
    	// 1.
    	return youBiBalanceBean;
    }
    
}
