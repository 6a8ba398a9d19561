/*
 * Reads every Bookmark row once, in onCreate, into bookmarkList and shows the list in a plain
 * ListView. After that the database is not read again. The list changes only when other code edits
 * bookmarkList, and it is redrawn each time the fragment is unhidden.
 */
package com.syneto.daystory.detail;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syneto.daystory.b.StoryDbHelper;
import com.syneto.daystory.bean.Story;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the bookmarks: read from Story.db when it is created, then kept by StoryHandler's adds
 * and removes.
 */
public class BookmarkFragment extends Fragment {

    /**
     * Package-visible so other classes and the tests can edit it in place. The adapter wraps this
     * same list, so edits appear at the next notifyDataSetChanged.
     */
    final List<Story> bookmarkList = new ArrayList<>();
    private ArrayAdapter<Story> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The name and version must match what StoryDbHelper is opened with elsewhere, or the read
        // would see a different database.
        SQLiteDatabase db = new StoryDbHelper(getActivity(), "Story.db", null, 1).getReadableDatabase();
        Cursor cursor = db.rawQuery("select title, author, body, url from Bookmark", null);
        while (cursor.moveToNext()) {
            // The column order of the select matches the Story constructor: author becomes
            // timeAndAuthor and body becomes content.
            bookmarkList.add(new Story(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
        }
        cursor.close();
        db.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // text1 is passed as the field ArrayAdapter binds, which would show toString; getView then
        // overwrites it with the title and fills text2 with the author line rendered from HTML.
        adapter = new ArrayAdapter<Story>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, bookmarkList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getTitle());
                ((TextView) view.findViewById(android.R.id.text2)).setText(StoryFragment.htmlToSpanned(getItem(position).getTimeAndAuthor()));
                return view;
            }
        };
        ListView listView = new ListView(getActivity());
        listView.setAdapter(adapter);
        return listView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // Edits made while the list was hidden were never announced to the adapter, so it is
            // refreshed whenever it comes back on screen.
            adapter.notifyDataSetChanged();
        }
    }
}
