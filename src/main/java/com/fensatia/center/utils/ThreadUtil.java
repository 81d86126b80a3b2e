/*
 * Runs work either on the main thread or on a shared cached thread pool held by one lazily created
 * instance.
 */
package com.fensatia.center.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程管理工具
 */
public class ThreadUtil {

    private static volatile ThreadUtil sInstance; // 静态私有成员变量
    /**
     * A cached pool creates threads on demand and reuses idle ones, so a task does not wait behind
     * earlier tasks.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    ThreadUtil() {

    }

    /**
     * 双重锁定check,获取单例对象
     */
    public static ThreadUtil getInstance() {
        if (sInstance == null) {
            synchronized (ThreadUtil.class) {
                if (sInstance == null) {
                    sInstance = new ThreadUtil();
                }
            }
        }
        return sInstance;
    }

    public void runOnMainThread(Runnable runnable) {
        // Off the main thread the task is posted and runs later; on it, the task runs at once,
        // before this method returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(runnable);
        } else {
            runnable.run();// 当前是主线程，直接执行
        }
    }

    public void execute(Runnable runnable) {
        if (null != runnable) {
            executor.execute(runnable);
        }
    }

}
