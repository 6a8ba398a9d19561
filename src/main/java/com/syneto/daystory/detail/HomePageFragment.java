/*
 * Builds the home page: a two-tab pager of StoryFragments inside this fragment's child fragment
 * manager, plus the star and share buttons. The buttons do nothing themselves. They post an action
 * on the EventBus, and the tab on screen is the one that acts on it. When the page on screen
 * changes, a star_check event lets the incoming tab set the star for its own story.
 */
package com.syneto.daystory.detail;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syneto.daystory.R;
import com.syneto.daystory.bean.EventType;

import org.greenrobot.eventbus.EventBus;

/**
 * The home page: a pager with the day's story (type 2) and a random story (type 1), and the star
 * and share controls, whose events the tab on screen acts on.
 */
public class HomePageFragment extends Fragment implements View.OnClickListener {

    /**
     * Package-visible; the tests read its drawable to see whether the story on screen is
     * bookmarked.
     */
    ImageView starIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_page, container, false);
        starIcon = view.findViewById(R.id.star_icon);
        starIcon.setOnClickListener(this);
        view.findViewById(R.id.share).setOnClickListener(this);
        ViewPager pager = view.findViewById(R.id.view_pager);
        // The child fragment manager makes the tabs children of this fragment, and that is where
        // the tests look them up.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            private Object primaryItem;

            @Override
            public Fragment getItem(int position) {
                // Position 0 gets type 2 and position 1 gets type 1, matching the tab titles
                // below.
                return StoryFragment.newInstance(position == 0 ? 2 : 1);
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "每日一文" : "随机一文";
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                // setPrimaryItem repeats on every layout pass, so the last primary object is
                // compared and an event is posted only on a real change.
                if (object != primaryItem) {
                    primaryItem = object;
                    // Posted while the tab being left is still ready and the coming one is not:
                    // the coming one sets the star for its story.
                    EventBus.getDefault().post(new EventType("star_check"));
                }
                super.setPrimaryItem(container, position, object);
            }
        });
        ((TabLayout) view.findViewById(R.id.tab_layout)).setupWithViewPager(pager);
        return view;
    }

    @Override
    public void onClick(View v) {
        // One listener serves both views: a click on the star posts the star action, and anything
        // else posts the share action.
        EventBus.getDefault().post(new EventType(v == starIcon ? "com.syneto.story.staraction" : "com.syneto.story.shareaction"));
    }
}
