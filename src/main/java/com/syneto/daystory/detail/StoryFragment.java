/*
 * Shows one story in a swipe-to-refresh page and reacts to star, share, font size and
 * bookmark-check events. Loading and bookmarking run on worker threads (DailyStoryLoader,
 * RandomStoryLoader, BookmarkToggler). These post a result code to StoryHandler, which updates the
 * views and preferences. Preferences suffixed by the fragment type hold the last refresh time, a
 * count of fresh loads left and up to three saved urls, so each type keeps its own quota. The root
 * view is inflated once and reused, and the story is carried across recreation in the saved-state
 * bundle.
 */
package com.syneto.daystory.detail;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syneto.daystory.R;
import com.syneto.daystory.b.StoryDbHelper;
import com.syneto.daystory.bean.EventType;
import com.syneto.daystory.bean.Story;
import com.syneto.daystory.utils.DateUtil;

import java.text.ParseException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StoryFragment extends BaseFragment{


    /**
     * Argument key written by newInstance and read back in onCreateView into fragmentType.
     */
    private static String typeArgKey="fragment_type";
    private  View rootView;

    private String logTag = StoryFragment.class.getSimpleName();
    private NestedScrollView scrollView;
    /**
     * Chooses the load source in the loaders and is appended to each preference key, so pages of
     * different types keep separate counts and saved urls.
     */
    int fragmentType;
    Activity activity;
    /**
     * Written by the loaders from worker threads and read by the handler, initData, sharing and
     * bookmarking. It stays null until the first successful load or a restore.
     */
    Story story;

    /**
     * Created with the fragment, so it uses the looper of the creating thread; worker threads post
     * their result codes here.
     */
    public  Handler handler = new StoryHandler(this);
    TextView contentView, titleView, authorView;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Taken when loadStory starts. The handler stores it as the last refresh time only after a
     * success.
     */
    long refreshTime;

    public StoryFragment() {


    }


    /**
     * The type travels in the arguments, so it is read again after the system recreates the
     * fragment.
     */
    public static StoryFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(typeArgKey, type);
        StoryFragment fragment = new StoryFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // A restored story lets initData fill the views without loading again.
        if(savedInstanceState != null){
            story = (Story) savedInstanceState.getSerializable("Bundle_Story");
        }
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);


    }

    /**
     * Writes straight into the views, so it needs bindViews to have run. A story held in memory or
     * restored is shown with its star state; otherwise a load starts.
     */
    @Override
    protected void initData() {

        Log.e(logTag, "initData: "+fragmentType );
        if(story != null){
            contentView.setText(htmlToSpanned(story.getContent()));
            titleView.setText(story.getTitle());
            authorView.setText(htmlToSpanned(story.getTimeAndAuthor()));
            updateStarIcon(isBookmarked(story));
        }else{
            loadStory();
        }
    }

    /**
     * 兼容显示html格式字符串
     * @param html html格式字符串
     * @return Spanned
     */
    public static Spanned htmlToSpanned(String html) {

        // API 24 and above use the overload with a mode flag; older versions only have the
        // single-argument form.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e(logTag, "onCreateView: "+logTag );
        // The view is inflated and bound once and then kept, so a recreated view shows the same
        // content. onDestroyView detaches it so that it can be attached again.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_story, container, false);
            if (getArguments() != null) {
                fragmentType = getArguments().getInt(typeArgKey);
            }
            bindViews(rootView);
        }
        return rootView;
    }

    private void bindViews(View rootView) {

        contentView = rootView.findViewById(R.id.tv_content);
        titleView = rootView.findViewById(R.id.tv_title);
        authorView = rootView.findViewById(R.id.tv_author);
        // The size setting is stored as a string and parsed as a float, with 18 when it is unset.
        contentView.setTextSize(Float.parseFloat(prefs.getString("setting_font_size", "18")));

        scrollView = rootView.findViewById(R.id.scrollView);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent);
        swipeRefresh.setOnRefreshListener(new RefreshListener(this));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.e(logTag, "onSaveInstanceState: "+logTag+fragmentType );
        // The story is stored only if present, and it must be Serializable to go into the bundle.
        if(story != null)
            outState.putSerializable("Bundle_Story", story);
    }

    @Override
    public void onDestroyView() {
        Log.e(logTag, "onDestroyView: "+logTag+fragmentType );
        // rootView is reused, and a view that still has a parent cannot be added to a new
        // container, so it is detached here.
        if (rootView != null) {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
        super.onDestroyView();
    }

    /**
     * 距上次刷新超过一天则重置刷新次数并加载新的一份；次数未用完时加载新的一份，
     * 否则随机加载之前保存的三篇中的一篇
     */
    final void loadStory(){

        // The spinner stays on until the handler receives 1 or -1.
        swipeRefresh.setRefreshing(true);
        refreshTime = System.currentTimeMillis();
        // With no saved time, the default is two days before now, so the first load counts as a
        // new day. Example: a time stored yesterday gives days 1, so the count resets to 3 and a
        // new story is fetched.
        long storyRefreshTime = prefs.getLong("stoty_refresh_time"+fragmentType, refreshTime-172800000L);
        long days = 0;
        // If daysBetween throws, days stays 0 and the remaining count decides.
        try {
            days = DateUtil.daysBetween(storyRefreshTime, refreshTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if(days>=1){
            prefs.edit().putInt("stoty_refresh_count"+fragmentType, 3).apply();
            //加载新的一份
            fetchStory();
            return;
        }

        // Example: after the reset, successes lower the count 3 to 2 to 1 to 0 and save urls in
        // slots 3, 2 and 1. Once it is 0, RandomStoryLoader picks one of those slots.
        int refreshCount = prefs.getInt("stoty_refresh_count" + fragmentType, 3);

        if(refreshCount >= 1){
            fetchStory();
        }else{
            new Thread(new RandomStoryLoader(this)).start();
        }
    }

    /**
     * Runs the query on the calling thread and is true when any Bookmark row has the story's url.
     * Callers here are initData, the handler and the event method.
     */
    boolean isBookmarked(Story story){
        StoryDbHelper storyDbHelper = new StoryDbHelper(activity, "Story.db", null, 1);
        SQLiteDatabase db = storyDbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from Bookmark where url = ?", new String[]{story.getUrl()});
        if(cursor.getCount() >=1){
            cursor.close();
            db.close();
            return true;
        }else {
            cursor.close();
            db.close();
            return false;
        }

    }




    /**
     * Fresh loads go through DailyStoryLoader, which picks its source by fragmentType.
     */
    private void fetchStory() {
        new Thread(new DailyStoryLoader(this)).start();
    }


    @Override
    public void onDestroy() {
        Log.e(logTag, "onDestroy: "+logTag+fragmentType );
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 收藏
     */
    private void toggleBookmark() {

        // With no story loaded, a star event is ignored.
        if (story != null) {
            new Thread(new BookmarkToggler(this)).start();
        }
    }


    /**
     * 分享
     */

    private void shareStory() {
        // The shared text is the title, a space, the url, three tabs and the share_extra string. A
        // missing target app is reported with a snackbar on the scroll view.
        if(story != null){
            try{
                Intent shareIntent = new Intent().setAction(Intent.ACTION_SEND).setType("text/plain");
                String shareContent = story.getTitle() + " ";
                shareContent += story.getUrl();
                shareContent += "\t\t\t";
                shareContent += activity.getString(R.string.share_extra);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
                activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share_to)));

            }catch(ActivityNotFoundException ane){
                Snackbar.make(scrollView, activity.getString(R.string.share_error), Snackbar.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * EventBus delivers these events on the main thread, so the views can be changed directly.
     * Star and share act only when ready is set, star_check only when it is not, and
     * star_check_from_bookmark only when it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEveMain(EventType eventType){

        String action = eventType.getAction();
        switch (action) {
            case "com.syneto.story.staraction":

                if (ready) {
                    toggleBookmark();
                }
                break;
            case "com.syneto.story.shareaction":

                if (ready) {
                    shareStory();
                }
                break;

            case "change_font_size":
                String fontSizeString = prefs.getString("setting_font_size", "120");
                // The same setting key as bindViews, read here as an integer string with 120 as
                // its default.
                contentView.setTextSize(Integer.parseInt(fontSizeString));
                break;

            case "star_check":
                Log.e(logTag, "onEveMain: "+ready+fragmentType );
                if(!ready){
                    if(story!=null)
                        updateStarIcon(isBookmarked(story));
                }
                break;

            case "star_check_from_bookmark":

                if(ready){
                    if(story!=null)
                        updateStarIcon(isBookmarked(story));
                }
                break;
        }
    }

    /**
     * 更新收藏按钮star图标
     * @param bookmarked 是否已收藏
     */
    void updateStarIcon(boolean bookmarked){
        // The star icon belongs to the parent HomePageFragment, so this fragment must be nested in
        // one for the cast to succeed.
        if(bookmarked){
            ((HomePageFragment)getParentFragment()).starIcon.setImageResource(R.drawable.start_yes);
        }else{
            ((HomePageFragment)getParentFragment()).starIcon.setImageResource(R.drawable.star_no);
        }
    }


}
