package com.syneto.daystory.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.syneto.daystory.utils.AppUtils;

import java.io.File;

public class DownloadCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // 判断这个下载任务是否是本应用在升级中下载的
        long downloadId = context.getSharedPreferences("user_setting", Context.MODE_PRIVATE).getLong("app_update_down_id", 0);
        long intentDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (downloadId != intentDownloadId) {
            return;
        }
        // 开始安装
        AppUtils.installApk(context, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                + File.separator + "app.apk");
    }
}
