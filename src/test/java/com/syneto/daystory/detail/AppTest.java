/*
 * Gives every test the same start: the Urls fields are re-pointed at a shared StandInSites, an
 * activity is started through Robolectric's full lifecycle, and it is torn down afterwards. The
 * helpers drive the main looper by hand. waitFor polls a condition while the looper and background
 * work make progress, and shows searches a view tree for exact text.
 */
package com.syneto.daystory.detail;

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
 * Points Urls at the stand-in sites (offering the installed version 1, so that the start's silent
 * update check stays silent), starts MainActivity as the launcher
 * would and ends it after the test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Static, so one StandInSites is created on the first test's setup and shared by every later
     * test in the run.
     */
    protected static StandInSites sites;
    protected ActivityController<MainActivity> controller;

    @Before
    public void pointUrlsAtStandIn() throws Exception {
        if (sites == null) {
            sites = new StandInSites(0, 1, "");
        }
        // Runs before every test, because some tests re-point the static Urls fields and those
        // values would otherwise leak into the next test.
        pointUrlsAt(sites);
    }

    protected static void pointUrlsAt(StandInSites standIn) {
        Urls.updateUrl = standIn.url() + "/update/";
        Urls.homeUrl = standIn.url() + "/home";
        Urls.nineWgshUrl = standIn.url();
    }

    protected MainActivity start() {
        // setup takes the activity through create, start, resume and visible, as a launch would.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** The story tab at position (0: the day's story, 1: a random one) of the home page. */
    protected static StoryFragment tab(MainActivity activity, int position) {
        HomePageFragment home = (HomePageFragment) activity.getSupportFragmentManager().findFragmentByTag("homePageFragment");
        // Relies on both tabs existing and having been added in position order, which holds for a
        // two-page pager once it has been laid out.
        return (StoryFragment) home.getChildFragmentManager().getFragments().get(position);
    }

    /** Waits until tab holds a story and its spinner has stopped. */
    protected static void waitForStory(final StoryFragment tab) throws Exception {
        waitFor(() -> tab.story != null && !tab.swipeRefresh.isRefreshing());
    }

    @After
    public void finish() {
        if (controller != null) {
            // Drives the activity through its ending lifecycle, and idle then runs anything those
            // calls posted before the next test begins.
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
            // Checked after the condition, so a condition that becomes true at the deadline still
            // passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The pause lets work on other threads, such as page loads, progress between looper
            // runs.
            Thread.sleep(20);
        }
    }

    /** Whether a TextView under view shows text. */
    protected static boolean shows(View view, String text) {
        // An exact match on the whole text, not a substring.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        // Depth-first over the children; views that are not ViewGroups end the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
