/*
 * Shows a login prompt over the given activity. Confirming opens LoginActivity and finishes the
 * calling activity; cancelling only closes the dialog and leaves the user on the current page.
 */
package com.jd.goldenshield.global;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.jd.goldenshield.LoginActivity;
import com.jd.goldenshield.view.UniversalDialog;

public class Not {

    /**
     * 未登录提示：确定打开登录页面并关闭当前页面，取消只关闭对话框
     */
    public static void NotLogin(final Activity activity) {
        new UniversalDialog.Builder(activity).setLeftButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.startActivity(new Intent(activity, LoginActivity.class));
                // Finishing after starting the login page means that going back from it does not
                // return to the page that needed a login.
                activity.finish();
            }
        }).setRightButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setContent("您还未登录，是否登录？")
                .setTitle("温馨提示").create().show();
    }
}
