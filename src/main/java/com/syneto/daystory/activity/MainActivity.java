/*
 * Hosts the home page and the bookmark list as two fragments stacked in main_layout, and switches
 * between them by showing one and hiding the other, so both keep their state. The options menu
 * drives bookmarks, font size, night mode, image cache clearing, update checks and the
 * auto-download switch. Settings go to the user_setting preferences, which the story tabs also
 * read. Changes the tabs must react to, such as a new font size or a return from bookmarks, are
 * posted as EventType actions on the default EventBus rather than made by direct calls.
 */
package com.syneto.daystory.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.syneto.daystory.R;
import com.syneto.daystory.bean.EventType;
import com.syneto.daystory.detail.BookmarkFragment;
import com.syneto.daystory.detail.HomePageFragment;
import com.syneto.daystory.update.AppUpdater;
import com.syneto.daystory.utils.ImageCacheManager;
import com.syneto.daystory.utils.NightModeHelper;
import com.syneto.daystory.utils.Urls;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;

/**
 * The home page with the two story tabs, and the bookmarks shown in its place from the menu.
 */
public class MainActivity extends AppCompatActivity {

    public View mainLayout;
    private NightModeHelper nightModeHelper;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created ahead of super.onCreate and setContentView, so whatever it does to the theme
        // takes effect before the layout is inflated.
        nightModeHelper = new NightModeHelper(this, R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainLayout = findViewById(R.id.main_layout);
        // The same file that BaseFragment opens, so a font size stored here is what the tabs read.
        prefs = getSharedPreferences("user_setting", MODE_PRIVATE);
        // Runs only on a fresh start. On recreation, for example after a night mode toggle, the
        // fragment manager restores both tagged fragments with their hidden state, so adding them
        // again would stack duplicates. The silent update check is skipped on recreation too.
        if (savedInstanceState == null) {
            BookmarkFragment bookmarkFragment = new BookmarkFragment();
            // The tags are what showBookmarks, onBackPressed and the tests look the fragments up
            // by. Bookmarks start hidden, so the home page is what shows first.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_layout, new HomePageFragment(), "homePageFragment")
                    .add(R.id.main_layout, bookmarkFragment, "bookmarkFragment")
                    .hide(bookmarkFragment)
                    .commit();
            // false here against true from the check_update item: this is the silent check made on
            // start.
            AppUpdater.checkUpdate(this, Urls.updateUrl, false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // The checkbox mirrors the stored switch, which defaults to off.
        menu.findItem(R.id.wifi_update_auto).setChecked(prefs.getBoolean("wifi_update_auto", false));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.bookmarks:
                showBookmarks(true);
                return true;
            case R.id.font_size:
                chooseFontSize();
                return true;
            case R.id.night_mode:
                nightModeHelper.toggleNightMode();
                return true;
            case R.id.clear_cache:
                // The size is read before clearing, because afterwards it would describe the
                // emptied cache. One 2048-byte file is reported as 2.00KB.
                String size = ImageCacheManager.getInstance().getCacheSize(this);
                ImageCacheManager.getInstance().clearCache(this);
                Toast.makeText(this, "已清除图片缓存 " + size, Toast.LENGTH_SHORT).show();
                return true;
            case R.id.check_update:
                AppUpdater.checkUpdate(this, Urls.updateUrl, true);
                return true;
            case R.id.wifi_update_auto:
                // Flips the state and then stores the new value. onCreateOptionsMenu restores it
                // the next time the menu is built.
                item.setChecked(!item.isChecked());
                prefs.edit().putBoolean("wifi_update_auto", item.isChecked()).apply();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A hidden bookmark list means the home page is on screen, so back behaves normally.
        // Otherwise back only returns home and asks the tab on screen to recheck its star, because
        // bookmarks may have changed while the list was shown.
        if (getSupportFragmentManager().findFragmentByTag("bookmarkFragment").isHidden()) {
            super.onBackPressed();
        } else {
            showBookmarks(false);
            EventBus.getDefault().post(new EventType("star_check_from_bookmark"));
        }
    }

    /**
     * show true puts bookmarkFragment on screen and hides homePageFragment; false reverses this.
     * Hiding keeps the story tabs alive with their loaded stories.
     */
    private void showBookmarks(boolean show) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        String shown = show ? "bookmarkFragment" : "homePageFragment";
        String hidden = show ? "homePageFragment" : "bookmarkFragment";
        fragmentManager.beginTransaction()
                .show(fragmentManager.findFragmentByTag(shown))
                .hide(fragmentManager.findFragmentByTag(hidden))
                .commit();
    }

    private void chooseFontSize() {
        final String[] sizes = getResources().getStringArray(R.array.font_sizes);
        // The default is "18". A stored value missing from the array gives -1, which leaves no
        // item checked.
        int checked = Arrays.asList(sizes).indexOf(prefs.getString("setting_font_size", "18"));
        new AlertDialog.Builder(this).setTitle("字体大小").setSingleChoiceItems(sizes, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stores the chosen string itself, then tells loaded tabs to restyle at once. For
                // example, item 4, "24", gives a text size of 24.
                prefs.edit().putString("setting_font_size", sizes[which]).apply();
                EventBus.getDefault().post(new EventType("change_font_size"));
                dialog.dismiss();
            }
        }).show();
    }
}
