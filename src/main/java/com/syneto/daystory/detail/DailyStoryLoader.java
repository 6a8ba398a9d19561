/*
 * Loads a new story on a worker thread and reports the result to the fragment's handler. A
 * non-null result is stored in the fragment before message 1 is sent, because the handler reads
 * the views' text from that field. A null result sends -1.
 */
package com.syneto.daystory.detail;

import com.syneto.daystory.bean.Story;
import com.syneto.daystory.utils.StoryFetcher;
import com.syneto.daystory.utils.StoryScraper;
import com.syneto.daystory.utils.Urls;

class DailyStoryLoader implements Runnable {

    final StoryFragment fragment;
    DailyStoryLoader(StoryFragment storyFragment) {
        fragment = storyFragment;
    }

    @Override
    public void run() {

        // Type 2 fetches Urls.homeUrl. Type 1 and any other type scrape a random story. A failed
        // load keeps the story already held.
        Story story;
        switch (fragment.fragmentType){
            case 1:
                story = StoryScraper.fetchRandomStory();
                break;
            case 2:
                story = StoryFetcher.fetchStory(Urls.homeUrl);
                break;
            default:
                story = StoryScraper.fetchRandomStory();
                break;
        }

        if(story ==null){
            fragment.handler.sendEmptyMessage(-1);
        }else{
            fragment.story = story;
            System.out.println(fragment.story.getContent());
            fragment.handler.sendEmptyMessage(1);
        }
    }
}
