/*
 * Runnable that clears Glide's disk cache. ImageCacheManager starts it on a new thread because
 * that clear must not run on the main thread.
 */
package com.syneto.daystory.utils;

import android.content.Context;

import com.bumptech.glide.Glide;

class ClearCacheTask implements Runnable {
    final ImageCacheManager owner;
    final Context context;

    ClearCacheTask(ImageCacheManager owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void run() {
        Glide.get(context).clearDiskCache();
    }
}
