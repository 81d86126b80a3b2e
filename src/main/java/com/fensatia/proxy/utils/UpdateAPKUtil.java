/*
 * Drives an in-app game update through the system DownloadManager. showUpdateDialog either
 * installs an APK already in the app's external Downloads folder or starts a download. The
 * download is tracked by a ContentObserver for progress and a broadcast receiver for completion,
 * which are registered and unregistered together. The download id lives in a field and in
 * preferences, so a later instance can cancel an unfinished task before enqueuing a new one.
 * Installing goes through checkInstallPermission and then hands the file to the system installer,
 * as a FileProvider URI on Android 7.0 and up.
 */
package com.fensatia.proxy.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.fensatia.proxy.callbacks.IExitListener;
import com.fensatia.proxy.views.GambleBubbleProgressView;
import com.fensatia.center.views.other.GambleDialog;

import java.io.File;
import java.lang.ref.WeakReference;

public class UpdateAPKUtil {

    /**
     * The constructor casts its argument to this type, so the context must be an Activity, or a
     * ClassCastException is thrown.
     */
    private Activity mActivity;

    private WeakReference<Context> contextRef;

    private GambleDialog progressDialog;
    private GambleBubbleProgressView progressView;
    private Button cancelButton;
    private String apkName;
    /**
     * 0 means no task. The id is persisted under KEY_UPDATE_APK so that hasCachedDownload can find
     * an earlier task.
     */
    private long downloadId;

    private DownloadManager downloadManager;
    private DownloadObserver downloadObserver;
    private DownloadBroadcastReceiver downloadReceiver;


    public UpdateAPKUtil(Context context) {
        this.mActivity = (Activity) context;
        this.contextRef = new WeakReference<>(context);
        this.downloadManager = (DownloadManager) contextRef.get().getSystemService(Context.DOWNLOAD_SERVICE);
        // The Handler binds to the constructing thread's Looper, and onChange runs there and
        // touches progressView, so this class should be built on the main thread.
        this.downloadObserver = new DownloadObserver(new Handler());
        this.downloadReceiver = new DownloadBroadcastReceiver();
    }


    /**
     * Every change in the downloads provider triggers a fresh query of the row for downloadId.
     */
    class DownloadObserver extends ContentObserver {

        public DownloadObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateProgress();
        }
    }

    class DownloadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e("Gamble_Common", "onReceive: " + intent.getAction());
            // On completion both listeners are unregistered before the result is checked, so no
            // more progress updates arrive.
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                unregisterDownloadListeners();
                // A non-null MIME type is taken as a file ready to install. The cancel button
                // becomes an install button, and its cancel listener is replaced.
                if (downloadId == 0 || downloadManager.getMimeTypeForDownloadedFile(downloadId) != null) {
                    // 设置按钮可点击
                    cancelButton.setTextColor(mActivity.getResources().getColor(ResourceUtil2.getInstance().getColorResource("gamble_nav")));
                    cancelButton.setText("开始安装");
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            installApk(apkName);
                        }
                    });
                } else {
                    LogUtil.e("Gamble_Common", "更新包尚未下载完毕!");
                    // Otherwise the progress dialog closes with nothing to install.
                    progressDialog.dismiss();
                }
            } else {
                LogUtil.e("Gamble_Common", "更新包尚未下载完毕!");
            }
        }
    }

    private boolean apkExists(String apkName) {
        // Same folder and file name as the download destination, so an earlier finished download
        // is installed without fetching again.
        return new File(contextRef.get().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkName).exists();
    }

    private boolean hasCachedDownload() {
        // Side effect: loads the stored id into downloadId, so a following cancelDownload removes
        // that task.
        downloadId = PrefsUtil.getLong(mActivity, PrefsUtil.KEY_UPDATE_APK, 0);
        LogUtil.e("Gamble_Common", "CacheDownloadTaskID is: " + downloadId);
        if (downloadId != 0) {
            return true;
        }
        return false;
    }

    private void cancelDownload() {

        // Removes the task from DownloadManager, then clears the id in memory and in preferences.
        downloadManager.remove(downloadId);
        downloadId = 0;

        // 清空本地缓存
        PrefsUtil.putLong(mActivity, PrefsUtil.KEY_UPDATE_APK, 0);
    }

    private boolean checkInstallPermission() {
        boolean result = false;
        // On API 26 and up, canRequestPackageInstalls must be true. If it is not, a dialog is
        // shown and false is returned, so installApk does nothing until it is triggered again
        // after the user grants access.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean haveInstallPermission = mActivity.getPackageManager().canRequestPackageInstalls();
            if (!haveInstallPermission) {
                GambleDialog dialog = new GambleDialog(mActivity)
                        .BuildConfirm("应用内安装APK权限",
                                "安卓版本8以上的手机在应用内启动安装APK需要打开该权限!",
                                "前往设置", "取消", false, new GambleDialog.GambleDialogListener() {
                                    @Override
                                    public void ensure() {
                                        // Opens the unknown-sources settings page for this
                                        // package.
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + mActivity.getPackageName()));
                                        mActivity.startActivity(intent);
                                    }

                                    @Override
                                    public void cancel() {
                                        ToastUtil.show(mActivity, "缺少应用内安装APK权限!需要自行到手机储存中找到游戏包安装!");
                                    }
                                });
                dialog.show();
            } else {
                result = true;
            }
        } else {
            // Below API 26 there is no per-app install permission to check.
            result = true;
        }
        return result;
    }

    public void showUpdateDialog(String url, String apkName, String updateDesc, IExitListener exitListener) {

        // Used when updateDesc is null or empty.
        String updateDescription = "需要更新游戏到最新版本,否则无法正常游戏!";
        if (!TextUtils.isEmpty(updateDesc)) {
            updateDescription = updateDesc;
        }

        this.apkName = apkName;
        LogUtil.e("Gamble_Common", "apkName: " + apkName);

        GambleDialog dialog = new GambleDialog(mActivity)
                .BuildConfirm("发现游戏新版本", updateDescription, "确认更新", "退出游戏", false, new GambleDialog.GambleDialogListener() {

                    @Override
                    public void ensure() {

                        // An existing file skips the download and goes straight to installing.
                        if (apkExists(UpdateAPKUtil.this.apkName)) {
                            installApk(UpdateAPKUtil.this.apkName);
                        } else {
                            progressDialog = new GambleDialog(mActivity)
                                    .BuildProgress("游戏更新", "正在下载游戏...", false);

                            // Views are looked up by resource name through ResourceUtil2.
                            progressView = progressDialog.findViewById(ResourceUtil2.getInstance().getIdResource("gamble_dialog_bubbleProgress"));

                            cancelButton = progressDialog.findViewById(ResourceUtil2.getInstance().getIdResource("gamble_dialog_cancel"));

                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    cancelDownload();
                                    progressDialog.dismiss();
                                    unregisterDownloadListeners();
                                }
                            });
                            progressDialog.show();

                            // Listeners are registered before enqueuing so early progress is
                            // caught. Any cached task is cancelled first, so only one update
                            // download exists and the stored id refers to the new one.
                            registerDownloadListeners();
                            if (hasCachedDownload()) {
                                cancelDownload();
                            }

                            // 执行下载
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                            request.setTitle("游戏更新");
                            request.setDescription("正在下载游戏...");
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            // Writes to the app-specific external Downloads folder, the same path
                            // that apkExists and installApk use.
                            request.setDestinationInExternalFilesDir(contextRef.get(), Environment.DIRECTORY_DOWNLOADS, UpdateAPKUtil.this.apkName);
                            request.setMimeType("application/vnd.android.package-archive");

                            // 加入下载队列
                            downloadId = downloadManager.enqueue(request);
                            // 存储此次下载任务的id
                            PrefsUtil.putLong(mActivity, PrefsUtil.KEY_UPDATE_APK, downloadId);
                        }
                    }

                    @Override
                    public void cancel() {
                        // Exiting is left to the caller's listener.
                        exitListener.onExit();
                    }
                });
        dialog.setEnsureWithoutDismiss();
        dialog.show();
    }


    private void registerDownloadListeners() {
        // 注册下载监听
        contextRef.get().getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, downloadObserver);
        // 注册下载广播接收器
        contextRef.get().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Must follow a matching register: unregisterReceiver throws IllegalArgumentException for a
     * receiver that is not registered.
     */
    private void unregisterDownloadListeners() {
        contextRef.get().getContentResolver().unregisterContentObserver(downloadObserver);
        contextRef.get().unregisterReceiver(downloadReceiver);
    }

    private void updateProgress() {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            // Passes a fraction, not a percentage: 5,242,880 of 10,485,760 bytes gives 0.5 to
            // progressView.
            if (cursor != null && cursor.moveToFirst()) {
                // 已下载的进度
                float loadSize = cursor.getFloat(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                // 总进度
                float totalSize = cursor.getFloat(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                // 更新进度条
                float updateProgressPercent = loadSize / totalSize;
                LogUtil.e("Gamble_Common", "updateProgressPercent: " + updateProgressPercent);
                progressView.setProgress(updateProgressPercent);
            }
        } catch (Exception e) {
            LogUtil.exception(e);
        } finally {
            // Closed in finally, so the cursor is released even when a column lookup throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void installApk(String apkName) {
        if (checkInstallPermission()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the installer start as its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            File downloadedFile = new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkName);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                // 7.0及以上使用FileProvider
                Uri apkUri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileProvider", downloadedFile);
                LogUtil.e("Gamble_Common", apkUri.toString());
                // The read grant lets the installer open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 将apk相对应的uri授权给待安装页面
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(downloadedFile), "application/vnd.android.package-archive");
            }
            mActivity.startActivity(intent);
        }
    }

}
