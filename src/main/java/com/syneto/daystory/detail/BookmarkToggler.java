/*
 * Adds or removes the current story's bookmark on a worker thread. It looks up the story's url in
 * the Bookmark table of Story.db. If exactly one row matches, it deletes it and sends -2 to the
 * fragment's handler. If no row matches, it inserts the title, author line, url and body and sends
 * 2. If several rows match, nothing is changed and 3 is sent, so the handler can show a failure.
 */
package com.syneto.daystory.detail;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syneto.daystory.b.StoryDbHelper;

class BookmarkToggler implements Runnable {
    final StoryFragment fragment;
    BookmarkToggler(StoryFragment storyFragment) {
        fragment = storyFragment;
    }

    @Override
    public void run() {
        // Same database name and version as isBookmarked in StoryFragment, so both read the same
        // Bookmark table.
        StoryDbHelper storyDbHelper = new StoryDbHelper(fragment.activity, "Story.db", null, 1);
        SQLiteDatabase db = storyDbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from Bookmark where url = ?", new String[]{fragment.story.getUrl()});
        // The count is read before any change, so the branch reflects the state at query time.
        if (cursor.getCount() == 1) {
            cursor.close();
            db.delete("Bookmark", "url = ?", new String[]{fragment.story.getUrl()});
           fragment.handler.sendEmptyMessage(-2);
        } else if (cursor.getCount() == 0) {
            cursor.close();
            ContentValues values = new ContentValues();
            values.put("title", fragment.story.getTitle());
            values.put("author", fragment.story.getTimeAndAuthor());
            values.put("url", fragment.story.getUrl());
            values.put("body", fragment.story.getContent());
            db.insert("Bookmark", null, values);
            values.clear();
            fragment.handler.sendEmptyMessage(2);
        } else {
            fragment.handler.sendEmptyMessage(3);
        }
        cursor.close();
        db.close();
    }
}
