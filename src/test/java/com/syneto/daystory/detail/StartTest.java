/*
 * Checks a fresh start: tab 0 is type 2 and tab 1 is type 1, bookmarks are hidden, and the star
 * and main layout are bound.
 */
package com.syneto.daystory.detail;

import com.syneto.daystory.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void startsWithBothStoryTabsAndBookmarks() {
        MainActivity activity = start();
        assertEquals(2, tab(activity, 0).fragmentType);
        assertEquals(1, tab(activity, 1).fragmentType);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("bookmarkFragment").isHidden());
        assertNotNull(((HomePageFragment) tab(activity, 0).getParentFragment()).starIcon);
        assertNotNull(activity.mainLayout);
    }
}
