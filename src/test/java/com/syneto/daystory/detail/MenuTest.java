/*
 * Drives each options menu item through the activity's own handlers and checks what each leaves
 * behind: stored preferences, text size, theme after night-mode recreation, the cache directory
 * and the checkbox state. select builds the menu the way the activity does, so checkbox states
 * come from the preferences.
 */
package com.syneto.daystory.detail;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.Menu;

import com.syneto.daystory.R;
import com.syneto.daystory.activity.MainActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends AppTest {

    /** Opens the options menu as the activity builds it and picks the item id. */
    private static Menu select(MainActivity activity, int id) {
        // Building the menu through onCreateOptionsMenu loads the stored checkbox state, just as
        // opening the menu would.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(id));
        idle();
        return menu;
    }

    @Test
    public void fontSizeChangesTheTextAtOnceAndAtTheNextStart() throws Exception {
        MainActivity activity = start();
        StoryFragment day = tab(activity, 0);
        waitForStory(day);
        select(activity, R.id.font_size);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Pins index 4 to "24" before clicking it, so the rest of the test knows which size was
        // chosen.
        assertEquals("24", shadowOf(dialog).getItems()[4].toString());
        shadowOf(dialog).clickOnItem(4);
        assertEquals("24", day.prefs.getString("setting_font_size", null));
        assertEquals(24f, day.contentView.getTextSize(), 0.01f);
        // The first activity is ended by hand so the next start reads the stored size; start
        // replaces controller, so @After ends the second one.
        controller.pause().stop().destroy();
        assertEquals(24f, tab(start(), 0).contentView.getTextSize(), 0.01f);
    }

    @Test
    public void nightModeTogglesBothWaysAndKeepsTheStory() throws Exception {
        MainActivity activity = start();
        StoryFragment day = tab(activity, 0);
        waitForStory(day);
        SharedPreferences prefs = day.prefs;
        select(activity, R.id.night_mode);
        // The controller now holds a new instance, since the toggle recreated the activity.
        MainActivity night = controller.get();
        assertTrue(night != activity);
        assertEquals(Configuration.UI_MODE_NIGHT_YES, prefs.getInt("nightModeState", 0));
        assertEquals(Configuration.UI_MODE_NIGHT_YES, night.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        TypedValue isLight = new TypedValue();
        night.getTheme().resolveAttribute(R.attr.isLightTheme, isLight, true);
        assertEquals(0, isLight.data);
        // The recreated tab shows the same title, so the story survives the theme change.
        assertEquals(day.story.getTitle(), tab(night, 0).titleView.getText().toString());
        select(night, R.id.night_mode);
        assertEquals(Configuration.UI_MODE_NIGHT_NO, prefs.getInt("nightModeState", 0));
        assertEquals(Configuration.UI_MODE_NIGHT_NO, controller.get().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }

    @Test
    public void imageCacheSizeIsShownAndTheCacheCleared() throws Exception {
        MainActivity activity = start();
        final File cache = new File(activity.getCacheDir(), "image_manager_disk_cache");
        cache.mkdirs();
        try (RandomAccessFile image = new RandomAccessFile(new File(cache, "image.0"), "rw")) {
            // 2048 bytes are expected to show as 2.00KB, that is 2048 / 1024 with two decimals.
            image.setLength(2048);
        }
        select(activity, R.id.clear_cache);
        assertEquals("已清除图片缓存 2.00KB", ShadowToast.getTextOfLatestToast());
        // Polled rather than asserted at once, because the deletion may finish after the handler
        // returns.
        waitFor(() -> !new File(cache, "image.0").exists());
    }

    @Test
    public void autoDownloadItemSetsThePreference() {
        MainActivity activity = start();
        SharedPreferences prefs = activity.getSharedPreferences("user_setting", 0);
        // Each select rebuilds the menu from the preferences, so the second call starts from the
        // stored true and turns it off.
        Menu menu = select(activity, R.id.wifi_update_auto);
        assertTrue(menu.findItem(R.id.wifi_update_auto).isChecked());
        assertTrue(prefs.getBoolean("wifi_update_auto", false));
        menu = select(activity, R.id.wifi_update_auto);
        assertFalse(menu.findItem(R.id.wifi_update_auto).isChecked());
        assertFalse(prefs.getBoolean("wifi_update_auto", true));
    }
}
