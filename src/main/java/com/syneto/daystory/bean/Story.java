/*
 * Holds a story's title, time-and-author line, HTML content and URL, all fixed at construction.
 */
package com.syneto.daystory.bean;

import java.io.Serializable;

/**
 * One story as shown and bookmarked. Stories are equal when their URLs are, as bookmarks are keyed
 * by URL.
 */
public class Story implements Serializable {

    private final String title;
    private final String timeAndAuthor;
    private final String content;
    private final String url;

    public Story(String title, String timeAndAuthor, String content, String url) {
        this.title = title;
        this.timeAndAuthor = timeAndAuthor;
        this.content = content;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getTimeAndAuthor() {
        return timeAndAuthor;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object o) {
        // Only url takes part in equality and hashing, so copies read back from the database match
        // the story on screen. A null url makes equals and hashCode throw.
        return o instanceof Story && url.equals(((Story) o).url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }
}
