/*
 * Formats log messages with the calling file, line and method and sends them to android.util.Log
 * at one of five levels. Every public method funnels into printLog or printException, which take
 * caller details from a fixed stack position, build the prefix and pass the text to dispatchLog. A
 * static DEBUG flag, on by default and changed by setDebugMode, gates all output, so turning it
 * off silences every level, errors included.
 */
package com.fensatia.center.utils;

import android.util.Log;

public class LogUtils {

    /**
     * Fixed depth of the caller's frame in Thread.getStackTrace(); it holds only with exactly one
     * public wrapper between the caller and printLog or printException, and another layer would
     * report the wrong frame.
     */
    private static final int STACK_TRACE_INDEX = 4;
    private static final int LEVEL_VERBOSE = 1;
    private static final int LEVEL_DEBUG = 2;
    private static final int LEVEL_INFO = 3;
    private static final int LEVEL_WARN = 4;
    private static final int LEVEL_ERROR = 5;
    public static final String TAG_COMMON = "GambleCenter_Common";
    public static final String TAG_NET = "GambleCenter_Net";
    public static final String TAG_LIFE = "GambleCenter_Life";
    public static final String TAG_DEBUG = "GambleCenter_Debug";
    /**
     * Starts as true, so output appears until setDebugMode(false) is called.
     */
    private static boolean DEBUG = true;

    /**
     * 设置是否为调试模式
     */
    public static void setDebugMode(boolean isDebug) {
        DEBUG = isDebug;
    }

    public static void logVerbose(String msg) {
        printLog(LEVEL_VERBOSE, null, msg);
    }

    public static void logDebug(String msg) {
        printLog(LEVEL_DEBUG, TAG_COMMON, msg);
    }

    public static void logInfo(String msg) {
        printLog(LEVEL_INFO, TAG_COMMON, msg);
    }

    public static void logWarn(String msg) {
        printLog(LEVEL_WARN, TAG_COMMON, msg);
    }

    public static void logError(String msg) {
        printLog(LEVEL_ERROR, TAG_COMMON, msg);
    }

    public static void logException(Exception e) {
        printException(LEVEL_ERROR, TAG_COMMON, e);
    }

    public static void logVerbose(String tag, String msg) {
        printLog(LEVEL_VERBOSE, tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        printLog(LEVEL_DEBUG, tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        printLog(LEVEL_INFO, tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        printLog(LEVEL_WARN, tag, msg);
    }

    public static void logError(String tag, String msg) {
        printLog(LEVEL_ERROR, tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        printLog(LEVEL_INFO, tag, msg);
    }

    public static void logException(String tag, Exception e) {
        printException(LEVEL_ERROR, tag, e);
    }

    /**
     * 打印log
     *
     * @param type 输出日志类型
     * @param tag  输出日志tag
     * @param msg  输出日志内容
     */
    private static void printLog(int type, String tag, String msg) {
        if (DEBUG) {
            StackTraceElement[] traces = Thread.currentThread().getStackTrace();
            String formatedMsg = "[(%s) | %s()] : %s";
            // Produces text like "[(Foo.java:42) | bar()] : msg".
            msg = String.format(formatedMsg, new Object[]{traces[STACK_TRACE_INDEX].getFileName() + ":" + traces[STACK_TRACE_INDEX].getLineNumber(), traces[STACK_TRACE_INDEX].getMethodName(), msg});
            dispatchLog(type, tag, msg);
        }
    }

    /**
     * 打印异常信息
     *
     * @param type 输出日志类型
     * @param tag  输出日志tag
     * @param e    异常
     */
    private static void printException(int type, String tag, Exception e) {
        if (DEBUG) {
            StackTraceElement[] aStackArray = Thread.currentThread().getStackTrace();
            StackTraceElement[] bStackArray = e.getStackTrace();
            String msg = "[(%s) | %s()] : %s";
            msg = String.format(msg, new Object[]{aStackArray[STACK_TRACE_INDEX].getFileName() + ":" + aStackArray[STACK_TRACE_INDEX].getLineNumber(), aStackArray[STACK_TRACE_INDEX].getMethodName(), e.toString()});
            // Scans the exception's own trace for frames in the caller's file and method; the last
            // match wins, so the logged line is where the exception arose inside that method
            // rather than where logException was called. With no match the caller's location
            // stays.
            for (StackTraceElement b : bStackArray) {
                if (b.getFileName() != null && b.getFileName().equals(aStackArray[STACK_TRACE_INDEX].getFileName()) && b.getMethodName() != null && b.getMethodName().equals(aStackArray[STACK_TRACE_INDEX].getMethodName())) {
                    msg = "[(%s) | %s()] : %s";
                    msg = String.format(msg, new Object[]{b.getFileName() + ":" + b.getLineNumber(), b.getMethodName(), e.toString()});
                }
            }
            dispatchLog(type, tag, msg);
        }
    }

    /**
     * Maps the level to the matching Log call; an unknown level prints nothing.
     */
    private static void dispatchLog(int type, String tag, String msg) {
        switch (type) {
            case LEVEL_VERBOSE:
                Log.v(tag, msg);
                break;
            case LEVEL_DEBUG:
                Log.d(tag, msg);
                break;
            case LEVEL_INFO:
                Log.i(tag, msg);
                break;
            case LEVEL_WARN:
                Log.w(tag, msg);
                break;
            case LEVEL_ERROR:
                Log.e(tag, msg);
                break;
            default:
                break;
        }
    }
}
