/*
 * Checks loading against the StandInSites pages: which story each tab shows, deferred loading of
 * the random tab, the per-type daily refresh count and its saved story slots, the count reset on a
 * new day, error handling, and recreation without reloading. Refreshes are started by calling the
 * SwipeRefreshLayout listener directly.
 */
package com.syneto.daystory.detail;

import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;

import com.syneto.daystory.R;
import com.syneto.daystory.activity.MainActivity;
import com.syneto.daystory.utils.Urls;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import standin.StandInSites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StoriesTest extends AppTest {

    /**
     * There is no gesture to perform, so the private listener field is read and called directly.
     */
    private static void swipeToRefresh(StoryFragment tab) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(tab.swipeRefresh, "mListener")).onRefresh();
    }

    /** The tab's views show the title, the author line and the text of the story it holds. */
    private static void assertShowsItsStory(StoryFragment tab) {
        assertEquals(tab.story.getTitle(), tab.titleView.getText().toString());
        assertTrue(tab.authorView.getText().toString().startsWith("作者："));
        assertTrue(tab.contentView.getText().toString().contains("。"));
    }

    @Test
    public void dayStoryShows() throws Exception {
        StoryFragment day = tab(start(), 0);
        waitForStory(day);
        assertEquals(Urls.homeUrl, day.story.getUrl());
        assertShowsItsStory(day);
        // The HTML tags are stripped before display.
        assertFalse(day.contentView.getText().toString().contains("<p>"));
    }

    @Test
    public void randomStoryShowsWhenItsTabIsOpened() throws Exception {
        MainActivity activity = start();
        StoryFragment random = tab(activity, 1);
        // Nothing is loaded until the tab becomes visible, because of BaseFragment's deferral.
        assertNull(random.story);
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        waitForStory(random);
        assertTrue(random.story.getUrl().startsWith(sites.url() + "/a/"));
        assertShowsItsStory(random);
    }

    @Test
    public void threeNewStoriesADayThenSavedOnesReload() throws Exception {
        MainActivity activity = start();
        StoryFragment random = tab(activity, 1);
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        SharedPreferences prefs = random.prefs;
        // Type 1 keeps its count under stoty_refresh_count1 and saves each new story in slot count
        // + 1. The first load leaves 2 and fills story_url_13, then 1 with slot 2, then 0 with
        // slot 1. The fourth load keeps 0 and shows one of the three saved stories.
        for (int slot = 3; slot >= 1; slot--) {
            waitForStory(random);
            assertEquals(slot - 1, prefs.getInt("stoty_refresh_count1", -1));
            assertEquals(random.story.getUrl(), prefs.getString("story_url_1" + slot, null));
            swipeToRefresh(random);
        }
        waitForStory(random);
        assertEquals(0, prefs.getInt("stoty_refresh_count1", -1));
        assertTrue(Arrays.asList(prefs.getString("story_url_11", ""), prefs.getString("story_url_12", ""),
                prefs.getString("story_url_13", "")).contains(random.story.getUrl()));
    }

    @Test
    public void aNewDayRestoresTheCount() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("user_setting", 0);
        // A count of 0 stamped a day back: the first load after start leaves 2, the same as on a
        // first run.
        prefs.edit().putInt("stoty_refresh_count2", 0).putLong("stoty_refresh_time2", System.currentTimeMillis() - 86400000L).apply();
        StoryFragment day = tab(start(), 0);
        waitForStory(day);
        assertEquals(2, prefs.getInt("stoty_refresh_count2", -1));
    }

    @Test
    public void siteDownOrAPageWithoutHeadingShowsNetworkErrorAndStopsSpinner() throws Exception {
        // The server is stopped, so the first load fails with a network error toast and no story.
        StandInSites down = new StandInSites(0, 1, "");
        down.stop();
        pointUrlsAt(down);
        final StoryFragment day = tab(start(), 0);
        waitFor(() -> !day.swipeRefresh.isRefreshing());
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        assertNull(day.story);
        // Pointed at a page the test name calls one without a heading; the refresh adds a second
        // toast and also stops the spinner.
        Urls.homeUrl = sites.url() + "/kj";
        swipeToRefresh(day);
        waitFor(() -> !day.swipeRefresh.isRefreshing());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void recreationShowsTheSameStoryWithoutLoading() throws Exception {
        StoryFragment day = tab(start(), 0);
        waitForStory(day);
        String title = day.story.getTitle();
        // The new tab shows the same title with no spinner, and the count still reads 2, so no new
        // fetch used up a slot.
        controller.recreate();
        StoryFragment again = tab(controller.get(), 0);
        assertTrue(again != day);
        assertEquals(title, again.titleView.getText().toString());
        assertFalse(again.swipeRefresh.isRefreshing());
        assertEquals(2, again.prefs.getInt("stoty_refresh_count2", -1));
    }
}
