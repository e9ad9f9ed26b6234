/*
 * Downloads an update package in the background and hands it to the system installer.
 * startDownload only starts the service; onCreate reads the source URL and target path from the
 * apk_url and apk_path preferences, so both must be saved before the service starts. Each progress
 * step redraws a progress notification and broadcasts loading. Success and failure both remove the
 * notification, stop the service and broadcast loading_over, and only success opens the installer.
 */
package com.jd.goldenshield.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.jd.goldenshield.R;
import com.jd.goldenshield.utils.DialogUtil;
import com.jd.goldenshield.utils.PrefUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class LoadingService extends IntentService {

    NotificationManager nm;



    public LoadingService(String name) {
        super(name);
    }
    public LoadingService() {
        super("MyService");
    }
    public static void startDownload(Context context) {
        Intent intent = new Intent(context, LoadingService.class);
        context.startService(intent);
    }
    private String url;
    private String path;
    private HttpUtils httpUtils;
    @Override
    public void onCreate() {
        super.onCreate();
        httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        nm= (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    url= PrefUtils.getString(this,"apk_url","");
    path=PrefUtils.getString(this,"apk_path","");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        updateApk();
    }

    private void updateApk() {
        httpUtils.download(url, path, new RequestCallBack<File>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Every progress step rebuilds the notification under the same id, so it replaces
                // the previous one rather than adding another.
                createNotification(total, current);
                sendBroadcast(new Intent().setAction("android.intent.action.loading"));
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                nm.cancel(R.layout.notification_item);
                stopSelf();
                sendBroadcast(new Intent().setAction("android.intent.action.loading_over"));
                installApk();
            }

            @Override
            public void onFailure(HttpException e,String msg) {
                nm.cancel(R.layout.notification_item);
                DialogUtil.showShortToast(LoadingService.this,msg);
                stopSelf();
                sendBroadcast(new Intent().setAction("android.intent.action.loading_over"));
            }
        });
    }

    /**
     * Opens the downloaded file through a file Uri with the package-archive type.
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a Service context.
     */
    protected void installApk() {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);

    }
    /**
     * 创建通知
     */
    private void createNotification(long total,long current) {
        // The byte counts are cast to int for the progress bar, so sizes above Integer.MAX_VALUE
        // wrap. setOngoing keeps the user from swiping the notification away while the download
        // runs.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        builder.setSmallIcon(R.drawable.ic_launcher);// 小图标
        // widget//相当于布局
        RemoteViews contentView = new RemoteViews(getPackageName(),R.layout.notification_item);
        // RemoteViews布局中的控件赋值
        contentView.setProgressBar(R.id.progress,(int)total,(int)current,false);
        builder.setOngoing(true);
        Notification notification = builder.build();
        notification.contentView = contentView;
        // The layout resource id doubles as the notification id, which is what lets onSuccess and
        // onFailure cancel this notification.
        nm.notify(R.layout.notification_item, notification);
    }
}
