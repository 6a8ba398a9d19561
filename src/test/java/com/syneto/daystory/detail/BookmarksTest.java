/*
 * Checks the bookmark star, the bookmark list and sharing against the real database file and the
 * real menu handlers. Rows are inserted or deleted directly through StoryDbHelper, bypassing the
 * app, so that it is clear which views follow the database. Only rows that exist before start
 * reach bookmarkList, since BookmarkFragment reads them in onCreate.
 */
package com.syneto.daystory.detail;

import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;

import com.syneto.daystory.R;
import com.syneto.daystory.activity.MainActivity;
import com.syneto.daystory.b.StoryDbHelper;
import com.syneto.daystory.bean.Story;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookmarksTest extends AppTest {

    /**
     * Opens the same name and version the app uses, so writes here are visible to the app, and the
     * app's writes to the tests.
     */
    private static SQLiteDatabase db() {
        return new StoryDbHelper(RuntimeEnvironment.getApplication(), "Story.db", null, 1).getWritableDatabase();
    }

    private static void insertBookmark(String url) {
        ContentValues values = new ContentValues();
        values.put("title", "灯下");
        values.put("author", "作者：林夕");
        values.put("url", url);
        values.put("body", "<p>正文</p>");
        db().insert("Bookmark", null, values);
    }

    private static int rows() {
        return (int) DatabaseUtils.queryNumEntries(db(), "Bookmark");
    }

    private static boolean starShows(StoryFragment tab, int drawable) {
        Drawable shown = ((HomePageFragment) tab.getParentFragment()).starIcon.getDrawable();
        // Drawables inflated from the same resource share a ConstantState, so this tells which
        // resource the star shows.
        return shown.getConstantState() == tab.getResources().getDrawable(drawable).getConstantState();
    }

    private static BookmarkFragment bookmarks(MainActivity activity) {
        return (BookmarkFragment) activity.getSupportFragmentManager().findFragmentByTag("bookmarkFragment");
    }

    @Test
    public void starAddsThenRemovesTheStoryOnScreen() throws Exception {
        final MainActivity activity = start();
        StoryFragment day = tab(activity, 0);
        waitForStory(day);
        final ImageView star = ((HomePageFragment) day.getParentFragment()).starIcon;
        star.performClick();
        // The message is searched for in the activity's own view tree.
        waitFor(() -> shows(activity.getWindow().getDecorView(), "添加收藏成功"));
        assertTrue(starShows(day, R.drawable.start_yes));
        assertEquals(1, rows());
        // Passes by URL equality, since Story compares only urls.
        assertEquals(day.story, bookmarks(activity).bookmarkList.get(0));
        star.performClick();
        waitFor(() -> shows(activity.getWindow().getDecorView(), "取消收藏成功"));
        assertTrue(starShows(day, R.drawable.star_no));
        assertEquals(0, rows());
        assertTrue(bookmarks(activity).bookmarkList.isEmpty());
    }

    @Test
    public void twoRowsOfOneStoryFailAndChangeNothing() throws Exception {
        // Two rows share the day story's URL, which is homeUrl. The star therefore starts as
        // bookmarked; clicking it reports failure and leaves both rows and both list entries.
        insertBookmark(sites.url() + "/home");
        insertBookmark(sites.url() + "/home");
        final MainActivity activity = start();
        StoryFragment day = tab(activity, 0);
        waitForStory(day);
        assertTrue(starShows(day, R.drawable.start_yes));
        ((HomePageFragment) day.getParentFragment()).starIcon.performClick();
        waitFor(() -> shows(activity.getWindow().getDecorView(), "添加收藏失败"));
        assertEquals(2, rows());
        assertEquals(2, bookmarks(activity).bookmarkList.size());
    }

    @Test
    public void bookmarksScreenListsSavedStoriesAndBackReturnsHome() {
        // This URL belongs to no loaded tab, so the row reaches the screen only through the list's
        // onCreate read.
        insertBookmark("http://127.0.0.1/a/0.shtml");
        MainActivity activity = start();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.bookmarks));
        idle();
        BookmarkFragment bookmarks = bookmarks(activity);
        assertTrue(bookmarks.isVisible());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("homePageFragment").isHidden());
        ListView list = (ListView) bookmarks.getView();
        // A ListView creates its item views only when laid out.
        list.layout(0, 0, 480, 800);
        assertTrue(shows(list, "灯下"));
        assertTrue(shows(list, "作者：林夕"));
        activity.onBackPressed();
        idle();
        assertTrue(bookmarks.isHidden());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("homePageFragment").isVisible());
    }

    /**
     * The row is inserted after start, so only the star reads it and bookmarkList does not. The
     * star follows each page change, and after the row is deleted while bookmarks are open, back
     * makes the tab recheck and the star clears.
     */
    @Test
    public void starFollowsTheStoryOnScreen() throws Exception {
        MainActivity activity = start();
        StoryFragment day = tab(activity, 0);
        waitForStory(day);
        insertBookmark(day.story.getUrl());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        waitForStory(tab(activity, 1));
        assertTrue(starShows(day, R.drawable.star_no));
        pager.setCurrentItem(0);
        idle();
        assertTrue(starShows(day, R.drawable.start_yes));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.bookmarks));
        idle();
        db().delete("Bookmark", null, null);
        activity.onBackPressed();
        idle();
        assertTrue(starShows(day, R.drawable.star_no));
    }

    @Test
    public void shareOffersTitleAndUrlOrSaysWhenNothingTakesIt() throws Exception {
        final MainActivity activity = start();
        StoryFragment day = tab(activity, 0);
        waitForStory(day);
        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("分享到", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(day.story.getTitle() + " " + day.story.getUrl() + "\t\t\t（分享自 DayStory）", share.getStringExtra(Intent.EXTRA_TEXT));
        // With this set, Robolectric fails any startActivity that nothing resolves. The second
        // share then shows the no-app message and starts nothing.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.share).performClick();
        waitFor(() -> shows(activity.getWindow().getDecorView(), "没有可以分享的应用"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
