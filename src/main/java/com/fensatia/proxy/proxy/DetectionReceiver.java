/*
 * Turns each broadcast into one heartbeat POST. It copies the role fields from the intent extras
 * into a form map, adds the channel identity and the fixed action keys, and sends the map without
 * waiting for the reply.
 */
package com.fensatia.proxy.proxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fensatia.proxy.beans.ResponseBean;
import com.fensatia.proxy.callbacks.IConnectionListener;
import com.fensatia.proxy.utils.HttpRequestUtil;
import com.fensatia.proxy.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The online heartbeat: the alarm ChannelProxy sets at the first role submit fires this every
 * 60 s, and it reports the player's role and channel to the SDK server.
 */
public class DetectionReceiver extends BroadcastReceiver {

    /**
     * Each key is read as a String extra and sent under the same name. A missing or non-String
     * extra yields null, which goes into the map as null.
     */
    private static final String[] ROLE_KEYS = {"user_id", "role_id", "role_name", "role_level", "server_id",
            "server_name", "vip_level", "balance", "guild_name", "guild_id", "fighting", "time_stamp"};

    @Override
    public void onReceive(Context context, Intent intent) {
        Map<String, String> params = new HashMap<>();
        // ct and ac pick the heartbeat action on the server.
        params.put("ct", "role");
        params.put("ac", "heartbeat");
        for (String key : ROLE_KEYS) {
            params.put(key, intent.getStringExtra(key));
        }
        // The channel extras are sent under the server's field names, not their extra names.
        params.put("channel", intent.getStringExtra("channelName"));
        params.put("channel_id", intent.getStringExtra("channelId"));
        params.put("platform_version", intent.getStringExtra("channelVersion"));

        // The reply is only logged, so a failed beat is not retried here; the next broadcast sends
        // a fresh one.
        HttpRequestUtil.postAsync(context, "https://sdk-api.example/", params, ResponseBean.class, new IConnectionListener() {
            @Override
            public <T extends ResponseBean> void onSuccess(T t) {
                LogUtil.i("Gamble_Net", "心跳: " + t);
            }

            @Override
            public void onFail(String failMsg) {
                LogUtil.e("Gamble_Net", "心跳失败: " + failMsg);
            }
        });
    }
}
