/*
 * Keeps at most one progress dialog and one expired-login dialog on screen, using static fields
 * shared by every caller. Each progress helper closes the previous dialog before opening its own,
 * so closeDialog always acts on the latest one. The expired-login dialog is tracked separately,
 * together with the page that showed it, so repeated calls from one page show it only once; its
 * button wipes the stored login and returns to the login page.
 */
package com.jd.goldenshield.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.jd.goldenshield.LoginActivity;
import com.jd.goldenshield.global.Constants;
import com.jd.goldenshield.view.UniversalDialog;

public class DialogUtil {

    /** 当前显示的加载对话框 */
    private static Dialog dialog;
    /** 当前显示的登录失效对话框，及显示它的页面 */
    private static Dialog tokenDialog;
    /**
     * Compared by identity with the caller in noTokenDialog; it is set only together with
     * tokenDialog, so a match means tokenDialog is not null.
     */
    private static Activity tokenActivity;

    public static void showShortToast(Context context, String text) {
        if (context == null) {
            return;
        }
        // A null text becomes an empty toast instead of being passed on.
        Toast.makeText(context, text == null ? "" : text, Toast.LENGTH_SHORT).show();
    }

    public static void showProgressDialog(Context context) {
        showProgress(context, "加载中...", true);
    }

    public static void showNotCancelProgressDialog(Context context, String msg) {
        showProgress(context, msg, false);
    }

    public static void showGetVersionDialog(Activity activity) {
        showProgress(activity, "正在检查新版本...", true);
    }

    private static void showProgress(Context context, String msg, boolean cancelable) {
        // Runs before the null check, so even a null context closes the dialog already showing.
        closeDialog();
        if (context == null) {
            return;
        }
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(cancelable);
        // Touches outside never close it; the back key does only when cancelable is true.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        dialog = progressDialog;
    }

    public static void closeDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Cleared even when the dialog was already dismissed elsewhere, so a later call never
            // dismisses a stale one.
            dialog = null;
        }
    }

    /**
     * 登录失效：清除登录信息并打开登录页面
     */
    public static void noTokenDialog(final Activity activity) {
        // 同一页面的多个请求只弹出一次
        if (activity == null || (tokenActivity == activity && tokenDialog.isShowing())) {
            return;
        }
        // A different page, or the same page after its dialog has closed, gets a fresh dialog.
        tokenActivity = activity;
        tokenDialog = new UniversalDialog.Builder(activity).setRightButton("重新登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
                // Wipes the whole login file, then blanks the account keys kept in the PrefUtils
                // file, before opening the login page and finishing this one.
                activity.getSharedPreferences(Constants.SHILED, Context.MODE_PRIVATE)
                        .edit().clear().commit();
                PrefUtils.putString(activity, "stationAccount", "");
                PrefUtils.putString(activity, "manageAccount", "");
                PrefUtils.putString(activity, "appoint_id", "");
                activity.startActivity(new Intent(activity, LoginActivity.class));
                activity.finish();
            }
        }).setContent("登录已失效，请重新登录").setTitle("温馨提示").create();
        // Not cancelable, so the re-login button is the only way out.
        tokenDialog.setCancelable(false);
        tokenDialog.show();
    }
}
