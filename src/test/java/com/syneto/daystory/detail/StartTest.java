package com.syneto.daystory.detail;

import android.support.v4.app.Fragment;

import com.syneto.daystory.AppTest;
import com.syneto.daystory.activity.MainActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void startsWithBothStoryTabsAndBookmarks() throws Exception {
        MainActivity activity = start();
        HomePageFragment home = (HomePageFragment) activity.getSupportFragmentManager().findFragmentByTag("homePageFragment");
        List<Fragment> tabs = home.getChildFragmentManager().getFragments();
        assertEquals(2, ((StoryFragment) tabs.get(0)).fragmentType);
        assertEquals(1, ((StoryFragment) tabs.get(1)).fragmentType);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("bookmarkFragment"));
        assertNotNull(home.starIcon);
        assertNotNull(activity.mainLayout);
        final StoryFragment day = (StoryFragment) tabs.get(0);
        waitFor(() -> day.story != null && !day.swipeRefresh.isRefreshing());
        System.out.println("每日一文: " + day.titleView.getText() + " / " + day.authorView.getText());
        assertTrue(day.titleView.getText().length() > 0);
    }
}
