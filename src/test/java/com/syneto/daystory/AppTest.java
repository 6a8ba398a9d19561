package com.syneto.daystory;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syneto.daystory.activity.MainActivity;
import com.syneto.daystory.utils.Urls;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import standin.StandInSites;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Points Urls at the stand-in sites (version 2 on offer), starts MainActivity as the launcher
 * would and ends it after the test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StandInSites sites;
    protected ActivityController<MainActivity> controller;

    @Before
    public void pointUrlsAtStandIn() throws Exception {
        if (sites == null) {
            sites = new StandInSites(0, 2, "修复了若干问题");
        }
        pointUrlsAt(sites);
    }

    protected static void pointUrlsAt(StandInSites standIn) {
        Urls.updateUrl = standIn.url() + "/update/";
        Urls.homeUrl = standIn.url() + "/home";
        Urls.nineWgshUrl = standIn.url();
    }

    protected MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    @After
    public void finish() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        idle();
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main looper until condition holds, for up to ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Whether a TextView under view shows text. */
    protected static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
