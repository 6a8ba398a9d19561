/*
 * Reloads one of up to three story urls saved by earlier successful loads. loadStory starts it
 * once the day's count of fresh loads is used up. A random slot from 1 to 3 picks the preference
 * key, and the url is parsed or fetched according to the fragment type. The result reaches the
 * handler as 1 or -1, the same codes DailyStoryLoader sends.
 */
package com.syneto.daystory.detail;

import com.syneto.daystory.bean.Story;
import com.syneto.daystory.utils.StoryFetcher;
import com.syneto.daystory.utils.StoryScraper;

import java.util.Random;

class RandomStoryLoader implements Runnable {

    final StoryFragment fragment;

    RandomStoryLoader(StoryFragment storyFragment) {
        fragment = storyFragment;
    }

    @Override
    public void run() {

        Random random = new Random();
        int slot = random.nextInt(3) + 1;
        // Example: type 2 and slot 3 read key story_url_23. A slot that was never saved yields an
        // empty string, which sets story to null and sends -1.
        String savedUrl = fragment.prefs.getString("story_url_" + fragment.fragmentType + slot, "");
        // Types other than 1 and 2 leave story unchanged. A failed load keeps the story already held.
        Story story = fragment.story;
        switch (fragment.fragmentType){
            case 1:
                if(savedUrl.equals("")){
                    story = null;
                }else{
                  story = StoryScraper.parseStory(savedUrl);
                }
                break;
            case 2:
                if(savedUrl.equals("")){
                    story = null;
                }else{
                    story = StoryFetcher.fetchStory(savedUrl);
                }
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
