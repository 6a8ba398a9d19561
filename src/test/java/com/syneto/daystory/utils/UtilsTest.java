/*
 * Checks StoryScraper and StoryFetcher against the pages of the StandInSites server that AppTest
 * provides as sites. It also checks ImageCacheManager's size text against files written into the
 * app's cache directory.
 */
package com.syneto.daystory.utils;

import android.app.Application;

import com.syneto.daystory.bean.Story;
import com.syneto.daystory.detail.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UtilsTest extends AppTest {

    @Test
    public void scraperTurnsAuthorLinksIntoSpansDropsAdsAndGivesNullWithoutAnArticle() {
        Story story = StoryScraper.parseStory(sites.url() + "/a/0.shtml");
        assertEquals("灯下", story.getTitle());
        assertEquals("作者：<span>林夕</span>", story.getTimeAndAuthor());
        assertTrue(story.getContent().contains("<p>冬夜里"));
        assertFalse(story.getContent().contains("广告"));
        assertFalse(story.getContent().contains("<img"));
        assertNull(StoryScraper.parseStory(sites.url() + "/a/99.shtml"));
    }

    @Test
    public void fetcherSplitsBriefFromBodyAndGivesNullWithoutArticleText() {
        Story story = StoryFetcher.fetchStory(sites.url() + "/home");
        assertTrue(story.getTimeAndAuthor().startsWith("作者："));
        assertTrue(story.getContent().startsWith("<p>"));
        // /home puts the author line inside the first article_text div, so the fetcher must move
        // it out of the content.
        assertFalse(story.getContent().contains("作者："));
        // An article page has no article_text div, so the fetcher must give null.
        assertNull(StoryFetcher.fetchStory(sites.url() + "/a/0.shtml"));
    }

    @Test
    public void cacheSizeIsGivenInBytesOrMegabytes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File cache = new File(app.getCacheDir(), "image_manager_disk_cache");
        cache.mkdirs();
        // setLength gives the file an exact size without writing data; try-with-resources closes
        // it.
        try (RandomAccessFile image = new RandomAccessFile(new File(cache, "image.0"), "rw")) {
            image.setLength(100);
            assertEquals("100.0Byte", ImageCacheManager.getInstance().getCacheSize(app));
            image.setLength(3 * 1024 * 1024);
            // 3 × 1024 × 1024 bytes must read 3.00MB, so the units are 1024-based, with two
            // decimals for megabytes and one for bytes.
            assertEquals("3.00MB", ImageCacheManager.getInstance().getCacheSize(app));
        }
    }
}
