/*
 * Receives the parsed update info and decides what the user sees. When the server has a newer
 * version, the app downloads it automatically if the wifi_update_auto preference is on, and shows
 * the update dialog otherwise. showFeedback controls whether network failures and the up-to-date
 * case are reported in a message dialog.
 */
package com.syneto.daystory.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.syneto.daystory.bean.UpdateApp;
import com.syneto.daystory.utils.AppUtils;

import okhttp3.Call;

final class CheckUpdateCallback extends UpdateCallback {
    final boolean showFeedback;
    final Context context;

    CheckUpdateCallback(boolean showFeedback, Context context) {
        this.showFeedback = showFeedback;
        this.context = context;
    }

    @Override
    public void onResponse(UpdateApp update, int id) {
        handleUpdate(update, id);
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        if (showFeedback) {
            AppUpdater.showMessage(context, "检查失败，请重试");
        }
    }

    public void handleUpdate(UpdateApp update, int id) {
        int versionCode = AppUtils.getVersionCode(context);
        // A result of -1 from getVersionCode is treated like "no update". For example, with
        // version 5 installed, a server version of 7 continues here, while a server version of 5
        // or 4 falls to the up-to-date branch.
        if (versionCode != -1 && update.getVersionCode() > versionCode) {
            SharedPreferences preferences = context.getSharedPreferences("user_setting", Context.MODE_PRIVATE);
            boolean wifiUpdateAuto = preferences.getBoolean("wifi_update_auto", false);
            if (wifiUpdateAuto) { // 自动下载
                AppUpdater.downloadApk(context, update);
            } else { // 提示用户下载
                AppUpdater.showUpdateDialog(context, update);
            }
        } else if (showFeedback) {
            AppUpdater.showMessage(context, "当前版本已是最新版本");
        }
    }
}
