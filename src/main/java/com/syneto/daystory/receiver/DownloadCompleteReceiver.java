/*
 * Installs the app update once its download finishes: it ignores broadcasts whose download id
 * differs from the one saved in the "user_setting" preferences, asks DownloadManager whether that
 * download succeeded, then hands the public Downloads path plus the saved file name to
 * AppUtils.installApk.
 */
package com.syneto.daystory.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;

import com.syneto.daystory.utils.AppUtils;

import java.io.File;

public class DownloadCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // 判断这个下载任务是否是本应用在升级中下载的
        long downloadId = context.getSharedPreferences("user_setting", Context.MODE_PRIVATE).getLong("app_update_down_id", 0);
        // The -1 default never equals the stored id, so a broadcast without an id is ignored.
        long intentDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (downloadId != intentDownloadId) {
            return;
        }
        // 下载失败或被取消时同样会收到广播，只有成功才安装
        Cursor cursor = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query().setFilterById(downloadId));
        // An empty cursor, such as for a removed download, counts as failure.
        boolean successful = cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
        // Closing here releases the cursor on both paths.
        cursor.close();
        if (!successful) {
            return;
        }
        // 开始安装，文件名是升级信息给出的appName
        AppUtils.installApk(context, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                + File.separator + context.getSharedPreferences("user_setting", Context.MODE_PRIVATE).getString("app_update_app_name", "app.apk"));
    }
}
