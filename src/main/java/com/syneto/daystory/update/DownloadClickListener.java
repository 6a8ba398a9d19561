/*
 * Confirm-button handler for the update dialog. It keeps the context and update info captured when
 * the dialog was built and passes them to downloadApk on click.
 */
package com.syneto.daystory.update;

import android.content.Context;
import android.content.DialogInterface;

import com.syneto.daystory.bean.UpdateApp;

final class DownloadClickListener implements DialogInterface.OnClickListener {
    final Context context;
    final UpdateApp update;

    DownloadClickListener(Context context, UpdateApp update) {
        this.context = context;
        this.update = update;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppUpdater.downloadApk(context, update);
    }
}
