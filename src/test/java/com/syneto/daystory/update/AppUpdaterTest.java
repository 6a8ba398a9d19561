/*
 * Drives AppUpdater against a local StandInSites server and Robolectric shadows rather than a real
 * update server, dialog and DownloadManager. offerVersion2 must run before start(), because
 * launching MainActivity is expected to check for updates by itself: the first test waits for the
 * dialog without calling checkUpdate. The tests find the updater's request in the shadow
 * DownloadManager by the id it stores under app_update_down_id in the user_setting preferences.
 * They also use that id to address the completion broadcasts they send.
 */
package com.syneto.daystory.update;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.syneto.daystory.activity.MainActivity;
import com.syneto.daystory.detail.AppTest;
import com.syneto.daystory.utils.Urls;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

import standin.StandInSites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AppUpdaterTest extends AppTest {

    /**
     * Created once and reused by every test that calls offerVersion2; nothing here stops it, so it
     * keeps serving for the rest of the run.
     */
    private static StandInSites newer;

    /** Points Urls.updateUrl at a stand-in offering version 2, newer than the manifest's 1. */
    private static void offerVersion2() throws Exception {
        if (newer == null) {
            newer = new StandInSites(0, 2, "修复了若干问题");
        }
        // The path must start with /update/, the prefix under which StandInSites answers with its
        // update JSON.
        Urls.updateUrl = newer.url() + "/update/";
    }

    private static ShadowDownloadManager downloads(Context context) {
        // getSystemService returns Object, so the cast is needed before shadowOf can give the
        // shadow that records enqueued requests by id.
        return shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void newerVersionOpensTheDialogAndItsButtonDownloads() throws Exception {
        offerVersion2();
        MainActivity activity = start();
        // The dialog only appears after the update JSON comes back over HTTP, so asserting right
        // after start() could see nothing yet.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
        // This is the description that StandInSites was started with, so the dialog must show the
        // server's text unchanged.
        assertEquals("修复了若干问题", shadowOf(dialog).getMessage().toString());
        assertEquals("下次再说", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The -1 default names no request, so an id that was never stored makes the next line fail
        // instead of finding another download.
        long id = activity.getSharedPreferences("user_setting", 0).getLong("app_update_down_id", -1);
        // The request must use downUrl from the JSON, which is url() plus /daystory-2.apk.
        assertEquals(newer.url() + "/daystory-2.apk", shadowOf(downloads(activity).getRequest(id)).getUri().toString());
    }

    /** Starts with automatic download on and version 2 offered, once its download is queued. */
    private MainActivity startWithAutoDownloadOfVersion2() throws Exception {
        offerVersion2();
        final Application app = RuntimeEnvironment.getApplication();
        // apply() changes the in-memory preferences at once, so start() already sees automatic
        // download on.
        app.getSharedPreferences("user_setting", 0).edit().putBoolean("wifi_update_auto", true).apply();
        MainActivity activity = start();
        // A single request means the check queued the download by itself, with no dialog click.
        waitFor(() -> downloads(app).getRequestCount() == 1);
        return activity;
    }

    /** Where the offered version 2 is saved, under the appName that the update gives. */
    private static File offeredApk() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "daystory-2.apk");
    }

    private static Intent completed(long id) {
        // Mimics the system's completion broadcast, with the download id as a long extra.
        return new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
    }

    @Test
    public void ownSuccessfulDownloadIsInstalledByItsNameAndAnyOtherIgnored() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        startWithAutoDownloadOfVersion2();
        long id = app.getSharedPreferences("user_setting", 0).getLong("app_update_down_id", -1);
        // Marking the own download failed first checks that a completion for the right id still
        // starts nothing unless its status is successful.
        shadowOf(downloads(app).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
        // Only one request was queued, so id + 1 names a download the updater never started.
        app.sendBroadcast(completed(id + 1));
        app.sendBroadcast(completed(id));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(downloads(app).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(completed(id));
        idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(offeredApk().getPath(), install.getData().getPath());
        // Only the NEW_TASK bit is tested, among any other flags. Android requires it to start an
        // activity from a context that is not an activity.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void feedbackOnlyWhenAsked() throws Exception {
        MainActivity activity = start();
        // With false, an up-to-date result must stay silent. The absence of a dialog can't be
        // awaited, so a fixed sleep gives the response time to arrive.
        AppUpdater.checkUpdate(activity, Urls.updateUrl, false);
        Thread.sleep(300);
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        AppUpdater.checkUpdate(activity, Urls.updateUrl, true);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("当前版本已是最新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Because it is started and then stopped at once, its port no longer accepts connections,
        // so checks against it fail.
        StandInSites down = new StandInSites(0, 1, "");
        down.stop();
        AppUpdater.checkUpdate(activity, down.url() + "/update/", false);
        AppUpdater.checkUpdate(activity, down.url() + "/update/", true);
        // The up-to-date dialog is still the latest, so this can't be null. The wait ends when the
        // failure message replaces it.
        waitFor(() -> "检查失败，请重试".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    @Test
    public void autoDownloadSkipsTheDialogAndOnlyTheOfferedVersionAlreadyThereIsInstalled() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = startWithAutoDownloadOfVersion2();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        File apk = offeredApk();
        // An empty file is not a readable archive, so it can't count as the offered version.
        apk.createNewFile();
        AppUpdater.checkUpdate(activity, Urls.updateUrl, false);
        // A second request, together with the deleted file, shows that the stale file was
        // discarded and downloaded again rather than installed.
        waitFor(() -> downloads(app).getRequestCount() == 2);
        assertFalse(apk.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
        apk.createNewFile();
        PackageInfo offered = new PackageInfo();
        offered.versionCode = 2;
        // Telling the shadow PackageManager that the file holds versionCode 2 makes it match the
        // offered version.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), offered);
        AppUpdater.checkUpdate(activity, Urls.updateUrl, false);
        waitFor(() -> shadowOf(activity).getNextStartedActivity() != null);
        // Still two requests: a matching file is installed, not downloaded again.
        assertEquals(2, downloads(app).getRequestCount());
    }
}
