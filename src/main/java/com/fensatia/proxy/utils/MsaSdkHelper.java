package com.fensatia.proxy.utils;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MsaSdkHelper {

    /** Starts the MSA device-identifier SDK; returns its result code (1008614: the answer comes later). */
    public static int initialize(Context context, IIdentifierListener listener) {
        return MdidSdkHelper.InitSdk(context, true, listener);
    }
}
