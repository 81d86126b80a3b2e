/*
 * Stand-in for Reyun's Tracking analytics SDK (not served by any registry).
 * Calls are recorded in memory and nothing is sent.
 */
package com.reyun.tracking.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each call only appends a tag string to a private list; getDeviceId returns the fixed text
 * unknown.
 */
public class Tracking {
    private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        events.add("init:" + channelId);
    }

    public static void setRegisterWithAccountID(String accountId) {
        events.add("register:" + accountId);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        events.add("login:" + accountId);
    }

    public static void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount) {
        events.add("payment:" + transactionId + ":" + currencyAmount);
    }

    public static void exitSdk() {
        events.add("exit");
    }

    public static String getDeviceId() {
        return "unknown";
    }
}
