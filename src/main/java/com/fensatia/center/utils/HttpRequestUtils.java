/*
 * Sends HTTP GET and POST requests and hands the parsed reply to an IConnectionListenerCenter. The
 * plain methods block the calling thread; the Async versions run the request on ThreadUtil's
 * worker and call the listener back on the main thread. POST parameters first gain device and
 * config fields from addCommonParams, then are turned into JSON and encrypted by RequestEncryptor
 * into data and protocol_id form fields. doRequest does every transfer and returns the body,
 * decrypted for POST, or null on any failure, which callers report through onFail.
 */
package com.fensatia.center.utils;

import android.content.Context;

import com.fensatia.center.beans.RequestBeanCenter;
import com.fensatia.center.beans.ResponseBeanCenter;
import com.fensatia.center.callbacks.IConnectionListenerCenter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

public class HttpRequestUtils {
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    public static final int DEFAULT_VALUE = 0;

    /**
     * Runs on the caller's thread; params go into the query string exactly as given.
     */
    public static <T extends ResponseBeanCenter> void get(final Context context, final String url, final Map<String, String> params, Class<T> clazz, final IConnectionListenerCenter listener) {
        RequestBeanCenter requestBean = new RequestBeanCenter(HttpRequestUtils.METHOD_GET, url, params);
        String result = doRequest(requestBean);
        if (result != null) {
            // The body is mapped onto clazz as received, since decryptResponse leaves GET replies
            // unchanged.
            listener.onSuccess(GSONUtil.convertToModel(result, clazz));
        } else {
            listener.onFail("Connection exception!");
        }
    }

    public static <T extends ResponseBeanCenter> void getAsync(final Context context, final String url, final Map<String, String> params, final Class<T> clazz, final IConnectionListenerCenter listener) {
        // Only the request runs on the worker; the listener is called through runOnMainThread, so
        // it can update UI.
        ThreadUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                RequestBeanCenter requestBean = new RequestBeanCenter(HttpRequestUtils.METHOD_GET, url, params);
                final String result = doRequest(requestBean);
                ThreadUtil.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.onSuccess(GSONUtil.convertToModel(result, clazz));
                        } else {
                            listener.onFail("Connection exception!");
                        }

                    }
                });
            }
        });
    }

    /**
     * Blocks the calling thread; params must be a non-null, writable map because addCommonParams
     * writes into it and the caller sees those entries afterwards.
     */
    public static <T extends ResponseBeanCenter> void post(Context context, String url, Map<String, String> params, Class<T> clazz, final IConnectionListenerCenter listener) {
        /* 加入通用参数*/
        params = addCommonParams(context, params);
        // The whole map travels as one JSON string encrypted into the data field, so the server
        // receives only data and protocol_id.
        String commParams = GSONUtil.convertToString(params);
        LogUtils.logInfo(LogUtils.TAG_NET, "连接 " + url);
        Map<String, String> encryptMap = RequestEncryptor.encryptParams(commParams);
        RequestBeanCenter requestBean = new RequestBeanCenter(HttpRequestUtils.METHOD_POST, url, encryptMap);
        String result = doRequest(requestBean);
        if (result != null) {
            listener.onSuccess(GSONUtil.convertToModel(result, clazz));
        } else {
            listener.onFail("Connection exception!");
        }
    }

    public static <T extends ResponseBeanCenter> void postAsync(final Context context, final String url, Map<String, String> params, final Class<T> clazz, final IConnectionListenerCenter listener) {
        /* 加入通用参数*/
        params = addCommonParams(context, params);
        final String commParams = GSONUtil.convertToString(params);
        LogUtils.logInfo(LogUtils.TAG_NET, "连接 " + url);
        ThreadUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> encryptMap = RequestEncryptor.encryptParams(commParams);
                RequestBeanCenter requestBean = new RequestBeanCenter(HttpRequestUtils.METHOD_POST, url, encryptMap);
                final String result = doRequest(requestBean);
                ThreadUtil.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.onSuccess(GSONUtil.convertToModel(result, clazz));
                        } else {
                            listener.onFail("Connection exception!");
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds the URL, sets headers and timeouts from the request bean, writes a form body for
     * POST, reads the body only on HTTP 200 and passes it through decryptResponse. Non-200 codes,
     * unknown methods and exceptions all give null, and the finally block closes the streams and
     * disconnects in every case.
     */
    private static String doRequest(RequestBeanCenter paramsPacket) {
        HttpURLConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        String result;
        try {
            StringBuilder str = new StringBuilder(paramsPacket.getUrl());
            if (paramsPacket.getRequestMethod().equals(METHOD_GET)
                    && paramsPacket.getParams() != null) {
                if (str.indexOf("?") == -1) {
                    str.append("?");
                }

                for (String key : paramsPacket.getParams().keySet()) {
                    if (str.indexOf("?") != str.length() - 1) {
                        str.append("&");
                    }
                    str.append(key + "=" + paramsPacket.getParams().get(key));
                }
            }

            URL url = new URL(str.toString());
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setRequestProperty("Accept-Charset",
                    paramsPacket.getAcceptCharset());
            conn.setRequestProperty("contentType",
                    paramsPacket.getContentType());
            conn.setConnectTimeout(paramsPacket.getConnectTimeout());
            conn.setReadTimeout(paramsPacket.getReadTimeout());
            if (paramsPacket.getRequestMethod().equals(METHOD_GET)) {
                conn.setDoOutput(false);
                conn.setRequestMethod(METHOD_GET);
                conn.setUseCaches(false);
            } else if (paramsPacket.getRequestMethod().equals(METHOD_POST)) {
                // 判断请求参数是否为空
                conn.setDoOutput(true);
                conn.setRequestMethod(METHOD_POST);
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                if (paramsPacket.getParams() != null) {
                    StringBuilder tempParams = new StringBuilder();
                    for (String key : paramsPacket.getParams().keySet()) {
                        // Every pair gets a trailing '&' and the last one is removed below, so a=1
                        // and b=2 are sent as "a=1&b=2", in the map's key order.
                        tempParams.append(key + "="
                                + paramsPacket.getParams().get(key) + "&");
                    }

                    if (tempParams.lastIndexOf("&") == tempParams.length() - 1) {
                        tempParams.deleteCharAt(tempParams.length() - 1);
                    }

                    LogUtils.logInfo(LogUtils.TAG_NET, "Connection to " + paramsPacket.getUrl() + " post params: " + tempParams);
                    os = conn.getOutputStream();
                    os.write(tempParams.toString().getBytes());
                    os.flush();
                }

            } else {
                // Any method other than GET or POST ends in the catch below and yields null.
                throw new Exception("Illegal connect method...");
            }

            int code = conn.getResponseCode();
            LogUtils.logInfo(LogUtils.TAG_NET, "Connection response code is: " + String.valueOf(code));
            if (code == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                ByteArrayOutputStream sb = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                int length = 0;
                // Reads in 1 KB chunks until read returns -1; the whole body is held in memory and
                // decoded as UTF-8.
                while ((length = is.read(buff)) > 0) {
                    sb.write(buff, 0, length);
                }
                LogUtils.logInfo(LogUtils.TAG_NET, "Connection to " + paramsPacket.getUrl() + " response is: " + sb.toString("UTF-8"));
                result = decryptResponse(sb.toString("UTF-8"), paramsPacket.getRequestMethod());

            } else {
                // The status code only feeds the log line; the caller gets null.
                result = String.valueOf(conn.getResponseCode());
                LogUtils.logError(LogUtils.TAG_NET, "Do connect fail! This is the reason: " + result);
                result = null;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
            String failReason = e.toString();
            LogUtils.logError(LogUtils.TAG_NET, "Do connect fail! This is the reason: " + failReason);
            result = null;
        } finally {
            // Each close has its own try, so a failure closing one stream still lets the other
            // close and the connection disconnect.
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return result;
    }

    /**
     * 加入通用参数
     *
     */
    private static Map<String, String> addCommonParams(Context context, Map<String, String> map) {
        // These values come from ConfigReader, so loadConfig must have run first or they are null;
        // same-named keys already in the caller's map are overwritten.
        map.put("from_id", ConfigReader.getParam("Gamble_PackageID"));
        map.put("game_id", ConfigReader.getParam("Gamble_AppID"));
        map.put("imei", DeviceInfo.getImei(context));
        map.put("mac" , DeviceInfo.getMacAddress(context));
        map.put("device", DeviceInfo.getDeviceFingerprint(context));
        map.put("screen", DeviceInfo.getScreenResolution(context));
        map.put("model", DeviceInfo.getDeviceModel());
        map.put("platform","2");
        map.put("system", DeviceInfo.getOsVersion());
        map.put("system_language", Locale.getDefault()
                .getLanguage());
        map.put("net", DeviceInfo.getNetworkType(context));
        map.put("operator", DeviceInfo.getSimOperator(context));
        map.put("location", DeviceInfo.getLocation(context));
        map.put("game_version", DeviceInfo.getOsVersion());
        map.put("version", ConfigReader.sdkVersion);
        // Milliseconds since the epoch, whereas RequestEncryptor builds protocol_id from seconds.
        map.put("timestamp", String.valueOf(System.currentTimeMillis()));
        return map;
    }

    /**
     * 解密响应内容
     * @param resultStr 响应内容
     * @param method GET、POST
     * @return 解密后的响应内容
     */
    private static String decryptResponse(String resultStr, String method) {
        // For POST the body is parsed as a ResponseBeanCenter; when both data and protocol_id are
        // present, only the decrypted data string is returned and callers parse that into their
        // own class. Otherwise, and for GET, the body comes back unchanged.
        String result = resultStr;
        if (method.equals(HttpRequestUtils.METHOD_POST)) {
            ResponseBeanCenter responseBean = GSONUtil.convertToModel(result, ResponseBeanCenter.class);
            if (responseBean.getData() != null && responseBean.getProtocol_id() != null) {
                LogUtils.logError(LogUtils.TAG_NET, RequestEncryptor.decryptData(responseBean.getData(), responseBean.getProtocol_id()).trim());
                // trim drops the zero bytes left from AES block filling along with whitespace.
                responseBean.setData(RequestEncryptor.decryptData(responseBean.getData(), responseBean.getProtocol_id()).trim());
                result = responseBean.getData();
            }
        }
        return result;
    }

}
