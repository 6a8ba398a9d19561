/*
 * Turns the codes posted by the loaders and BookmarkToggler into UI and preference changes. Code 1
 * shows the new story and updates the refresh bookkeeping. Codes 2 and -2 update the in-memory
 * list of BookmarkFragment and the star icon after an insert or delete. Code 3 reports a failed
 * bookmark, and -1 reports a load error. It reads the fragment's package-private fields directly,
 * so story, the views and refreshTime must be set before a message arrives.
 */
package com.syneto.daystory.detail;

import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.widget.Toast;

import com.syneto.daystory.R;
import com.syneto.daystory.activity.MainActivity;

class StoryHandler extends Handler {
    final StoryFragment fragment;

    StoryHandler(StoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:  //获取story 成功
                fragment.contentView.setText(StoryFragment.htmlToSpanned(fragment.story.getContent()));
                fragment.titleView.setText(fragment.story.getTitle());
                fragment.authorView.setText(StoryFragment.htmlToSpanned(fragment.story.getTimeAndAuthor()));
                // Storing the time only on success means a failed load does not start the new
                // day's count.
                fragment.prefs.edit().putLong("stoty_refresh_time"+fragment.fragmentType, fragment.refreshTime).apply();
                // Example: count 3 becomes 2 and the url is saved under story_url_ plus the type
                // plus 3. At count 0 nothing is saved, which is the case for a story loaded by
                // RandomStoryLoader.
                int refreshedCount = fragment.prefs.getInt("stoty_refresh_count" + fragment.fragmentType, 3);
                if(refreshedCount>=1){
                    fragment.prefs.edit().putInt("stoty_refresh_count"+fragment.fragmentType, refreshedCount-1).apply();
                    fragment.prefs.edit().putString("story_url_"+fragment.fragmentType+refreshedCount, fragment.story.getUrl()).apply();
                }
                fragment.updateStarIcon(fragment.isBookmarked(fragment.story));
                fragment.swipeRefresh.setRefreshing(false);
                break;
            case 2:  //加入收藏成功
                // Found by the tag bookmarkFragment, so the bookmark list matches the row just
                // inserted without reloading it.
                BookmarkFragment fragment1 = (BookmarkFragment) fragment.getActivity().getSupportFragmentManager().findFragmentByTag("bookmarkFragment");
                fragment1.bookmarkList.add(fragment.story);
                ((HomePageFragment)fragment.getParentFragment()).starIcon.setImageResource(R.drawable.start_yes);
                Snackbar.make(((HomePageFragment)fragment.getParentFragment()).starIcon, "添加收藏成功", Snackbar.LENGTH_SHORT).show();
                break;

            case -2:  //移除收藏
                BookmarkFragment fragment2 = (BookmarkFragment) fragment.getActivity().getSupportFragmentManager().findFragmentByTag("bookmarkFragment");
                // List.remove(Object) relies on Story's equals to find the entry to drop.
                fragment2.bookmarkList.remove(fragment.story);
                ((HomePageFragment)fragment.getParentFragment()).starIcon.setImageResource(R.drawable.star_no);
                Snackbar.make( ((MainActivity)fragment.activity).mainLayout, "取消收藏成功", Snackbar.LENGTH_SHORT).show();
                break;
            // Sent when more than one Bookmark row matched the url; the database was left
            // unchanged.
            case 3:
                Snackbar.make(((MainActivity)fragment.activity).mainLayout, "添加收藏失败", Snackbar.LENGTH_SHORT).show();
                break;
            case -1:   //网络错误
                // The story field keeps the last loaded story, so star and share act on it; with
                // none loaded yet they do nothing until a load succeeds.
                fragment.swipeRefresh.setRefreshing(false);
                Toast.makeText(fragment.activity, "网络错误", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
