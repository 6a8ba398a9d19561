/*
 * Passes a pull-to-refresh gesture to loadStory, which decides whether a new or a saved story is
 * loaded.
 */
package com.syneto.daystory.detail;

import android.support.v4.widget.SwipeRefreshLayout;

class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final StoryFragment fragment;

    RefreshListener(StoryFragment storyFragment) {
        fragment = storyFragment;
    }

    @Override
    public void onRefresh() {
        fragment.loadStory();
    }
}
