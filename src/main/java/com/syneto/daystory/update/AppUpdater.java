/*
 * Checks a server for a newer app version and guides the user to it. checkUpdate sends a GET
 * request. CheckUpdateCallback turns the response into an UpdateApp and then calls either
 * showUpdateDialog or downloadApk directly, and the dialog's confirm button also ends in
 * downloadApk. downloadApk installs a matching APK that is already in the public Downloads folder.
 * Otherwise it queues a Wi-Fi-only system download and records that download's id and file name in
 * the user_setting preferences.
 */
package com.syneto.daystory.update;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import com.syneto.daystory.R;
import com.syneto.daystory.bean.UpdateApp;
import com.syneto.daystory.utils.AppUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;

public class AppUpdater {

    public static void checkUpdate(final Context context, String url, boolean showFeedback) {
        // The request is tagged with its own URL. showFeedback decides whether failures and
        // "already up to date" results are shown to the user.
        OkHttpUtils.get().url(url).tag(url).build().execute(new CheckUpdateCallback(showFeedback, context));
    }

    static void showMessage(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        // With a null listener the button only dismisses the dialog.
        builder.setPositiveButton("确定", null);
        builder.show();
    }

    static void showUpdateDialog(Context context, UpdateApp update) {
        AlertDialog.Builder builder =new AlertDialog.Builder(context);
        builder.setTitle(R.string.app_update_title);
        builder.setMessage(update.getDescription()).setPositiveButton(R.string.app_update_positive,new DownloadClickListener(context, update))
        .setNegativeButton(R.string.app_update_next, new CancelClickListener());
        builder.show();
    }

    static void downloadApk(Context context, UpdateApp update) {
        File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!downloadsDir.exists() || !downloadsDir.isDirectory()) {
            downloadsDir.mkdirs();
        }
        // The server-supplied app name is used both to look up an existing file here and as the
        // download destination name, so both paths refer to the same file.
        File file = new File(downloadsDir.getAbsolutePath(), update.getAppName());
        // 只有已下载完整且正是这个版本的安装包才直接安装，旧的或下载一半的删掉重新下载
        PackageInfo saved = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
        if (file.exists() && file.isFile() && saved != null && saved.versionCode == update.getVersionCode()) {
            AppUtils.installApk(context, file.getAbsolutePath());
        } else {
            // Deleting first removes a stale or partial file that would otherwise occupy the
            // destination name.
            file.delete();
            DownloadManager.Request downloadRequest = new DownloadManager.Request(Uri.parse(update.getDownUrl()));
            downloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, update.getAppName());
            downloadRequest.setTitle(context.getString(R.string.download_notification_title));
            downloadRequest.setDescription("正在下载中");
            downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            downloadRequest.setVisibleInDownloadsUi(false);
            // Limited to Wi-Fi, so on mobile data the request waits in the system queue.
            downloadRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            long downId = downloadManager.enqueue(downloadRequest);
            SharedPreferences preferences = context.getSharedPreferences("user_setting", Context.MODE_PRIVATE);
            // The enqueue id and the file name are stored together, so a later lookup can match
            // the download to the APK name.
            preferences.edit().putLong("app_update_down_id", downId).putString("app_update_app_name", update.getAppName()).apply();
        }
    }
}
