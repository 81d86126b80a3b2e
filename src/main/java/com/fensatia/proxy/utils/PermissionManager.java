/*
 * Runs Android runtime-permission requests for a set of required permissions through one shared
 * instance. A caller adds permissions, sets a listener and calls checkPermissions. The host
 * Activity must forward its permission results to onRequestPermissionsResult and its activity
 * results to onSettingsResult. Permissions move between two lists: pending for those still to
 * request and denied for those the system will no longer prompt for. Dialogs then lead the user to
 * the request or to the app's settings screen, and the listener hears onGranted or onDenied.
 */
package com.fensatia.proxy.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.fensatia.center.views.other.GambleDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The listener is called without a null check, so setListener must come before checkPermissions or
 * any forwarded result.
 */
public class PermissionManager {
    public static final int REQUEST_CODE_PERMISSIONS = 20001;
    public static final int REQUEST_CODE_SETTINGS = 20002;

    private PermissionListener listener;

    public interface PermissionListener {
        void onGranted();
        void onDenied();
    }

    /**
     * This is a static map from a permission to the text shown for it in the denied dialog. It is
     * filled only once, on first construction, and permissions without an entry are left out of
     * that dialog.
     */
    private static final LinkedHashMap<String, String> PERMISSION_DESCRIPTIONS = new LinkedHashMap<>();

    // 这是必要的权限, 拒绝之后下一次调用时再次询问
    private ArrayList<String> pendingPermissions;
    // 这里面的权限已经被永久禁止, 需要在结束前引导进入设置打开
    private ArrayList<String> deniedPermissions;

    private static PermissionManager instance;

    private PermissionManager() {
        if (PERMISSION_DESCRIPTIONS.size() == 0) {
            PERMISSION_DESCRIPTIONS.put(Manifest.permission.READ_PHONE_STATE, "设备信息读取");
            PERMISSION_DESCRIPTIONS.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "手机内存存储");
        }

        if (pendingPermissions == null) {
            pendingPermissions = new ArrayList<>();
        }

        if (deniedPermissions == null) {
            deniedPermissions = new ArrayList<>();
        }
    }

    /**
     * A lazy singleton, so the pending and denied lists persist across calls and across Activities
     * for the life of the process.
     */
    public static PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }

        return instance;
    }

    // 添加需要申请的权限
    public void addPermissions(ArrayList<String> permissions) {
        // Duplicates are skipped, so adding the same permission twice leaves one entry.
        for (String permission : permissions) {
            if (!pendingPermissions.contains(permission)) {
                pendingPermissions.add(permission);
            }
        }
    }

    public void setListener(PermissionListener listener) {
        this.listener = listener;
    }

    /**
     * Below API 23 this does nothing and no listener callback is made. Otherwise both lists are
     * first pruned of permissions that are now granted, and then the next step is chosen. If
     * nothing is left, onGranted is called. If only denied entries remain, the settings dialog is
     * shown. If pending entries remain, showDialog decides between the explanation dialog and a
     * direct request.
     */
    public void checkPermissions(Activity context, boolean showDialog) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> grantedPermissions = new ArrayList<>();
            for (String permission : pendingPermissions) {
                if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                    grantedPermissions.add(permission);
                }
            }
            // Removal is done in a second loop because removing from an ArrayList while iterating
            // it with for-each throws ConcurrentModificationException.
            for (String permission : grantedPermissions) {
                pendingPermissions.remove(permission);
            }

            ArrayList<String> grantedDenied = new ArrayList<>();
            for (String permission : deniedPermissions) {
                if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                    grantedDenied.add(permission);
                }
            }
            for (String permission : grantedDenied) {
                deniedPermissions.remove(permission);
            }

            if (pendingPermissions.size() == 0) {
                if (deniedPermissions.size() == 0) {
                    listener.onGranted();
                    // 如果所有权限都允许, 结束本次流程
                } else {
                    // 当有权限被永久禁止时, 在所有权限申请完之后, 显示弹窗
                    showDeniedDialog(context);
                }
            } else {
                if (showDialog) {
                    // 首次开始权限验证时, 如果需要申请的权限数目空缺, 显示提示说明弹窗
                    showRationaleDialog(context);
                } else {
                    // 用户表示同意可以申请游戏所需权限时, 申请所有未授权的权限
                    requestPendingPermissions(context);
                }
            }
        }
    }

    // 申请所有暂未授权的权限
    public void requestPendingPermissions(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.requestPermissions(pendingPermissions.toArray(new String[pendingPermissions.size()]),
                    REQUEST_CODE_PERMISSIONS);
        }
    }

    /**
     * Results for other request codes, and an empty result array, are ignored without any
     * callback.
     */
    public void onRequestPermissionsResult(Activity context, int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSIONS && grantResults.length != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (int i = 0; i < grantResults.length; i++) {
                    String permission = permissions[i];
                    // A refusal the system may still ask about again stays in pending for the next
                    // check. Only a refusal with no rationale left is moved to denied. Any refusal
                    // leads to onDenied.
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        // 当用户允许某权限, 更新到已授权容器
                        pendingPermissions.remove(permission);
                    } else if (!context.shouldShowRequestPermissionRationale(permission)) {
                        // 当用户禁止某权限, 且永久禁止之后, 更新到永久禁止容器
                        pendingPermissions.remove(permission);
                        deniedPermissions.add(permission);
                    }
                }

                // For example, if READ_PHONE_STATE is refused but can still be asked about, denied
                // stays empty, so onDenied fires and showDeniedDialog finds nothing to list and
                // shows no dialog.
                if (pendingPermissions.size() == 0 && deniedPermissions.size() == 0) {
                    // 当所有权限都通过时, 开启SDK
                    listener.onGranted();
                } else {
                    listener.onDenied();
                    // 当某些权限已经被用户永久禁止, 显示提示说明弹窗
                    showDeniedDialog(context);
                }
            }
        }
    }

    /**
     * After the user returns from the settings screen, the lists are checked again without the
     * explanation dialog, so any still-pending permissions are requested at once.
     */
    public void onSettingsResult(Activity context, int requestCode) {
        if (requestCode == REQUEST_CODE_SETTINGS) {
            checkPermissions(context, false);
        }
    }

    // 权限申请提示弹窗, 表示同意该说明后即可申请权限
    private void showRationaleDialog(final Activity context) {
        // Confirming re-enters checkPermissions with showDialog false, which requests the pending
        // permissions; cancelling reports onDenied.
        GambleDialog dialog = new GambleDialog(context).BuildConfirm("游戏权限申请",
                "请同意以下游戏所需权限,避免游戏运行崩溃!", "确定", "继续游戏",
                false, new GambleDialog.GambleDialogListener() {
                    @Override
                    public void ensure() {
                        // 确定后执行申请权限操作
                        checkPermissions(context, false);
                    }

                    @Override
                    public void cancel() {
                        listener.onDenied();
                    }
                });
        dialog.show();
    }

    // 当某些权限已经被用户永久禁止, 显示提示说明弹窗
    private void showDeniedDialog(final Activity context) {
        // 将缺少的权限转化为文字描述
        StringBuilder text = new StringBuilder("\n");
        // Numbering counts only permissions that have a description. With READ_PHONE_STATE denied,
        // the text is a newline, "1 ", its description and a newline, and the final newline is
        // removed next.
        int i = 1;
        for (String deniedPermission : deniedPermissions) {
            if (PERMISSION_DESCRIPTIONS.containsKey(deniedPermission)) {
                text.append(i + " " + PERMISSION_DESCRIPTIONS.get(deniedPermission) + "\n");
                i++;
            }
        }
        text.deleteCharAt(text.length() - 1);

        // If no denied permission has a description, only the starting newline was present and it
        // has been removed, so the length is 0 and no dialog is shown.
        if (text.length() != 0) {
            GambleDialog dialog = new GambleDialog(context).BuildConfirm("游戏权限申请",
                    "检测到您禁止了以下游戏所需权限,为避免游戏运行崩溃,请手动打开:" + text, "确定", "继续游戏",
                    false, new GambleDialog.GambleDialogListener() {
                        @Override
                        public void ensure() {
                            openAppSettings(context);
                        }

                        @Override
                        public void cancel() {
                            listener.onDenied();
                        }
                    });
            dialog.show();
        }
    }

    // 跳转系统设置界面的代码
    public void openAppSettings(Activity context) {
        // Opens the system details page for this app; the result comes back to the host Activity
        // with REQUEST_CODE_SETTINGS, which it must pass to onSettingsResult.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivityForResult(intent, REQUEST_CODE_SETTINGS);
    }
}
