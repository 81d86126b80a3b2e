/*
 * Runs tasks either on the main thread or on a shared background pool owned by a lazily created
 * singleton. The cached pool creates threads as tasks arrive and reuses idle ones.
 */
package com.fensatia.proxy.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {

    private volatile static ThreadUtil instance = null;
    private ExecutorService executor = null;

    // 保证ThreadUtil 单例
    public static ThreadUtil getInstance() {
        if (instance == null) {
            synchronized (ThreadUtil.class) {
                if (instance == null) {
                    instance = new ThreadUtil();
                }
            }
        }
        return instance;
    }

    ThreadUtil() {
        executor = Executors.newCachedThreadPool();
    }

    public void runOnMainThread(Runnable runnable) {
        // When the caller is already on the main thread, the task runs at once and synchronously;
        // otherwise it is posted to the main looper and this method returns before it runs.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    public void runOnBackgroundThread(Runnable runnable) {
        // A null task is ignored instead of being handed to the executor.
        if (runnable != null) {
            executor.execute(runnable);
        }
    }
}
