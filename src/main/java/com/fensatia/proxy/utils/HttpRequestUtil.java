/*
 * Sends HTTP GET and POST requests and hands the parsed reply to an IConnectionListener, either on
 * the calling thread or by doing the network work on a background thread and calling back on the
 * main thread through ThreadUtil. POST calls first add a fixed set of SDK and device fields to the
 * caller's map, turn it into JSON and pass it through RequestEncryptor before sending. GET calls
 * send the caller's map as it stands, with no added fields and no encryption. Every variant goes
 * through doConnect, which yields the reply body or null. For POST, parseResponse then unwraps and
 * decrypts the reply envelope, and the listener gets onSuccess with a model built by GSONUtil or
 * onFail with a fixed message.
 */
package com.fensatia.proxy.utils;

import android.content.Context;

import com.fensatia.center.utils.RequestEncryptor;
import com.fensatia.proxy.beans.RequestBean;
import com.fensatia.proxy.beans.ResponseBean;
import com.fensatia.proxy.callbacks.IConnectionListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpRequestUtil {
    public static final int STATUS_NONE = 0;
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";

    // 异步进行网络连接, 回调在主线程
    public static <T extends ResponseBean> void getAsync(final Context context, final String url,
                                                         final Map<String, String> params,
                                                         final Class<T> clazz,
                                                         final IConnectionListener listener) {
        // Only doConnect runs on the background thread; the result is then passed to the main
        // thread so the listener always runs there, whether it gets success or failure.
        ThreadUtil.getInstance().runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // A GET request carries the caller's params as query pairs, without the common
                // device fields or encryption that the POST paths add.
                final String result = doConnect(new RequestBean(HttpRequestUtil.METHOD_GET, url, params));
                ThreadUtil.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // doConnect returns null for any failure (non-200 status, exception or
                        // unknown method), so null is the only signal used to choose onFail.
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

    // 进行连接并回调在本线程
    public static <T extends ResponseBean> void get(final Context context, final String url,
                                                    final Map<String, String> params,
                                                    final Class<T> clazz,
                                                    final IConnectionListener listener) {
        // Everything, including the blocking network call, runs on the caller's thread, so on
        // Android this must not be called from the main thread, where network access throws
        // NetworkOnMainThreadException.
        String result = doConnect(new RequestBean(HttpRequestUtil.METHOD_GET, url, params));
        if (result != null) {
            listener.onSuccess(GSONUtil.convertToModel(result, clazz));
        } else {
            listener.onFail("Connection exception!");
        }
    }

    // 异步进行网络连接, 回调在主线程
    public static <T extends ResponseBean> void postAsync(final Context context, final String url,
                                                          final Map<String, String> params,
                                                          final Class<T> clazz,
                                                          final IConnectionListener listener) {
        // The common fields are added and the JSON is built on the caller's thread before the
        // switch to the background thread; addCommonParams writes into the caller's map, so that
        // map holds the added fields after this call.
        final String paramsJson = GSONUtil.convertToString(addCommonParams(context, params));
        LogUtil.i("Gamble_Net", "连接 " + url);
        ThreadUtil.getInstance().runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // The encrypted form of the JSON becomes the request's params, and doConnect then
                // sends it as form pairs in the body.
                final String result = doConnect(new RequestBean(HttpRequestUtil.METHOD_POST, url,
                        RequestEncryptor.encryptParams(paramsJson)));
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

    // 进行连接并回调在本线程
    public static <T extends ResponseBean> void post(Context context, String url,
                                                     Map<String, String> map,
                                                     Class<T> clazz,
                                                     IConnectionListener listener) {
        // This is the same pipeline as postAsync without the thread switch: the network call and
        // the listener callback both happen on the caller's thread.
        final String paramsJson = GSONUtil.convertToString(addCommonParams(context, map));
        LogUtil.i("Gamble_Net", "连接 " + url);
        String result = doConnect(new RequestBean(HttpRequestUtil.METHOD_POST, url,
                RequestEncryptor.encryptParams(paramsJson)));
        if (result != null) {
            listener.onSuccess(GSONUtil.convertToModel(result, clazz));
        } else {
            listener.onFail("Connection exception!");
        }
    }

    /**
     * Builds and runs one HTTP exchange and returns the decoded body of a 200 reply, or null after
     * logging the reason. Any other status, an unsupported method or any exception gives null. The
     * finally block closes both streams and disconnects on every path, including the early return
     * of a successful read.
     */
    private static String doConnect(RequestBean requestBean) {
        HttpURLConnection httpURLConnection = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        String reason;

        try {
            StringBuilder stringBuilder = new StringBuilder(requestBean.getUrl());
            // Params are added to the URL only for GET; a POST carries them in the body further
            // down.
            if (requestBean.getRequestMethod().equals(HttpRequestUtil.METHOD_GET) && requestBean.getParams() != null) {
                if (stringBuilder.indexOf("?") == -1) {
                    stringBuilder.append("?");
                }
                for (String key : requestBean.getParams().keySet()) {
                    // The separator is skipped only right after the '?'. For a base of api with
                    // pairs a=1 and b=2, this gives api?a=1&b=2; if the URL already holds a query
                    // such as api?x=0, the '?' is no longer last, so the first pair is also
                    // preceded by '&'. Keys and values are appended as they are, without URL
                    // encoding.
                    if (stringBuilder.indexOf("?") != stringBuilder.length() - 1) {
                        stringBuilder.append("&");
                    }
                    stringBuilder.append(key + "=" + requestBean.getParams().get(key));
                }
            }

            URL url = new URL(stringBuilder.toString());
            httpURLConnection = (HttpURLConnection) url.openConnection();

            // 配置连接信息
            httpURLConnection.setDoInput(true);
            // Charset, content type and both timeouts come from the RequestBean, so they are set
            // where the bean is built, not here.
            httpURLConnection.setRequestProperty("Accept-Charset", requestBean.getAcceptCharset());
            httpURLConnection.setRequestProperty("contentType", requestBean.getContentType());
            httpURLConnection.setConnectTimeout(requestBean.getConnectTimeout());
            httpURLConnection.setReadTimeout(requestBean.getReadTimeout());
            httpURLConnection.setUseCaches(false);

            // 为不同的请求方法设置参数
            if (requestBean.getRequestMethod().equals(HttpRequestUtil.METHOD_GET)) {
                httpURLConnection.setDoOutput(false);
                httpURLConnection.setRequestMethod(HttpRequestUtil.METHOD_GET);
            } else if (requestBean.getRequestMethod().equals(HttpRequestUtil.METHOD_POST)) {
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestMethod(HttpRequestUtil.METHOD_POST);
                // The body is written as key=value pairs joined by '&', which matches this form
                // content type.
                httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                // With null params no output stream is opened and the POST is sent with an empty
                // body.
                if (requestBean.getParams() != null) {
                    StringBuilder params = new StringBuilder();
                    for (String key : requestBean.getParams().keySet()) {
                        params.append(key + "=" + requestBean.getParams().get(key) + "&");
                    }
                    // Every pair is appended with a trailing '&', so for a non-empty map the last
                    // one is removed: a=1&b=2& becomes a=1&b=2.
                    if (params.lastIndexOf("&") == params.length() - 1) {
                        params.deleteCharAt(params.length() - 1);
                    }

                    LogUtil.i("Gamble_Net", "Connection to " + requestBean.getUrl() + " post params: " + params);

                    outputStream = httpURLConnection.getOutputStream();
                    outputStream.write(params.toString().getBytes());
                    outputStream.flush();
                }
            } else {
                throw new Exception("Illegal connect method...");
            }

            // getResponseCode sends the request if it has not been sent already and blocks until
            // the status line arrives or the read timeout expires.
            int code = httpURLConnection.getResponseCode();
            LogUtil.i("Gamble_Net", "Connection response code is: " + code);
            // Only status 200 counts as success; other 2xx codes such as 204 fall through to the
            // failure path.
            if (code == HttpURLConnection.HTTP_OK) {
                inputStream = httpURLConnection.getInputStream();
                ByteArrayOutputStream sb = new ByteArrayOutputStream();
                byte temp[] = new byte[1024];
                int size = 0;
                // The body is read in 1024-byte chunks until read reports end of stream, and the
                // whole body is decoded as UTF-8.
                while ((size = inputStream.read(temp)) > 0) {
                    sb.write(temp, 0, size);
                }

                LogUtil.i("Gamble_Net", "Connection to " + requestBean.getUrl() + " response is: " + sb.toString("UTF-8"));

                // For POST, parseResponse replaces the body with the decrypted data field; GET
                // bodies are returned as received.
                return parseResponse(sb.toString("UTF-8"), requestBean.getRequestMethod());
            } else {
                // For a non-200 reply the logged reason is just the numeric status, for example
                // 404.
                reason = String.valueOf(httpURLConnection.getResponseCode());
            }
        } catch (Exception e) {
            // Any exception, including a malformed URL, a timeout or the unknown-method exception
            // above, is turned into its text and logged as the reason, so callers never see it
            // thrown.
            reason = e.toString();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    LogUtil.exception(e);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    LogUtil.exception(e);
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        // Reached only when no 200 body was returned; the null return is what the public methods
        // turn into onFail.
        LogUtil.e("Gamble_Net", "Do connect fail! This is the reason: " + reason);
        return null;
    }

    /**
     * Writes the SDK config values, the app version and the DeviceInfo fields into the given map
     * and returns that same map. It does not copy the map, so the map must be non-null and
     * modifiable, and any caller keys with the same names are overwritten.
     */
    public static Map<String, String> addCommonParams(Context context, Map<String, String> params) {
        params.put("game_id", ConfigReaderUtil.getSDKParam("Gamble_GameID"));
        params.put("game_name", ConfigReaderUtil.getSDKParam("Gamble_GameName"));
        params.put("from_id", ConfigReaderUtil.getSDKParam("Gamble_PackageID"));
        params.put("version", ConfigReaderUtil.sdkVersion);
        params.put("version_int", ConfigReaderUtil.sdkVersionInt);
        params.put("game_version", AppVersionUtil.getVersionName(context));
        params.put("imei", DeviceInfo.getInstance(context).imei);
        params.put("mac", DeviceInfo.getInstance(context).mac);
        params.put("deviceId", DeviceInfo.getInstance(context).buildFingerprint);
        params.put("utma", DeviceInfo.getInstance(context).deviceHash);
        params.put("screen", DeviceInfo.getInstance(context).resolution);
        params.put("model", DeviceInfo.model);
        params.put("brand", DeviceInfo.brand);
        params.put("os", "1");
        params.put("os_api", String.valueOf(DeviceInfo.getInstance(context).sdkLevel));
        params.put("os_version", DeviceInfo.getInstance(context).androidVersion);
        params.put("simulator", DeviceInfo.getInstance(context).emulatorFlag);
        params.put("isroot", DeviceInfo.getInstance(context).rootFlag);
        params.put("serial", DeviceInfo.getInstance(context).serial);
        params.put("serial_number", DeviceInfo.getInstance(context).serialNumber);
        params.put("imsi", DeviceInfo.getInstance(context).imsi);
        params.put("android_id", DeviceInfo.getInstance(context).androidId);
        params.put("net", DeviceInfo.getInstance(context).getNetworkType());
        params.put("operators", DeviceInfo.getInstance(context).operatorCode);
        params.put("location", DeviceInfo.getInstance(context).getLocation());
        params.put("local_uuid", DeviceInfo.getInstance(context).uuid);
        // If the config has no entry the field is sent as "0", so tf_id is always present in the
        // map.
        if (ConfigReaderUtil.getSDKParam("Gamble_tf_id") != null) {
            params.put("tf_id", ConfigReaderUtil.getSDKParam("Gamble_tf_id"));
        } else {
            params.put("tf_id", "0");
        }
        return params;
    }

    /**
     * Only POST replies are unwrapped: the body is read as a ResponseBean envelope and, if it has
     * a data field, that field is decrypted with the envelope's protocol_id, trimmed and returned
     * in place of the whole body. If data is null, the raw envelope text is returned.
     */
    private static String parseResponse(String response, String requestMethod) {
        if (requestMethod.equals(HttpRequestUtil.METHOD_POST)) {
            ResponseBean oldData = GSONUtil.convertToModel(response, ResponseBean.class);
            if (oldData.getData() != null) {
                // The decrypted payload is logged at error level and then decrypted again on the
                // next line to store it.
                LogUtil.e("Gamble_Net", RequestEncryptor.decryptData(oldData.getData(), oldData.getProtocol_id()).trim());
                oldData.setData(RequestEncryptor.decryptData(oldData.getData(), oldData.getProtocol_id()).trim());
                response = oldData.getData();
            }
        }

        return response;
    }
}
