/*
 * Sends a form-encoded POST and returns the response body as one string. post runs the whole
 * request in a FutureTask on a new thread and then blocks on its result, so the network work
 * happens off the calling thread while the caller still waits. Failures inside the request come
 * back as a JSON error string instead of being thrown.
 */
package com.belnotec.yegameSdk.yegame.utils;

import com.belnotec.yegameSdk.yegame.log.LogUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

public class HttpUtil {
    public static String post(final String url, final Map<String, String> map) {
        final StringBuilder sb = new StringBuilder();
        FutureTask<String> f = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                HttpURLConnection conn = null;
                BufferedReader in = null;
                try {
                    URL uri = new URL(url);
                    conn = (HttpURLConnection) uri.openConnection();
                    conn.setRequestMethod("POST");
                    // Connect and read each time out after 20 seconds; a timeout lands in the
                    // catch below and yields the error JSON.
                    conn.setConnectTimeout(20000);
                    conn.setReadTimeout(20000);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    conn.setInstanceFollowRedirects(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("Charset", "utf-8");
                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

                    // 将表单内容写入输出流
                    StringBuilder params = new StringBuilder();
                    // Builds name=value& pairs and URL-encodes only the values; a null value makes
                    // encode throw, and the call returns the error JSON.
                    for (Iterator<String> iter = map.keySet().iterator(); iter.hasNext(); ) {
                        String name = iter.next();
                        params.append(name + "=" + URLEncoder.encode(map.get(name), "UTF-8") + "&");
                    }
                    // Drops the trailing '&', so {a=1, b=x y} becomes a=1&b=x+y in the map's
                    // iteration order; an empty map makes this substring(0, -1) throw, which also
                    // ends in the error JSON.
                    String content = params.substring(0, params.length() - 1);

                    LogUtil.e("request params:" + content);

                    // writeBytes keeps only the low byte of each char, which is enough for the
                    // URL-encoded values.
                    dos.writeBytes(content);
                    dos.flush();
                    dos.close();

                    int code = conn.getResponseCode();
                    // Any status other than 200 leaves sb empty, so the call returns an empty
                    // string, not an error.
                    if (code == HttpURLConnection.HTTP_OK) {
                        InputStream is = conn.getInputStream();
                        in = new BufferedReader(new InputStreamReader(is));
                        String line = null;
                        while ((line = in.readLine()) != null) {
                            // Lines are joined without separators and decoded with the platform
                            // default charset.
                            sb.append(line);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("Exception:" + e);
                    // The error result has the shape {"state":{"code":-1,"msg":...}}.
                    JSONObject rstJson = new JSONObject();
                    JSONObject stateJson = new JSONObject();
                    stateJson.put("code", -1);
                    stateJson.put("msg", "連接服務器失敗:" + e);
                    rstJson.put("state", stateJson);
                    return rstJson.toString();
                } finally {
                    if (in != null) {
                        in.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                return sb.toString();
            }
        });
        new Thread(f).start();
        String s = null;
        try {
            // Blocks until the worker finishes; if get itself fails, s stays null and null is
            // returned.
            s = f.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.e("result:" + s);
        return s;
    }
}
