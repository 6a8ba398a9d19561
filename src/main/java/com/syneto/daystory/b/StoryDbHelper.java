/*
 * Creates the Bookmark table the first time the database is opened. Rows map to Story as title,
 * author to the time-and-author line, body to the HTML content, and url; nothing stops the same
 * url from being stored twice.
 */
package com.syneto.daystory.b;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Story.db: the table Bookmark holds the bookmarked stories.
 */
public class StoryDbHelper extends SQLiteOpenHelper {

    public StoryDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table Bookmark (id integer primary key autoincrement, title text, author text, url text, body text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
