/*
 * Applies a day or night UI mode to an activity's resources and keeps that choice across
 * activities and launches. The constructor reads the saved mode, defaulting to the current night
 * bits, and applies it before setting the optional theme. Because nightMode is static, only the
 * first helper in a process adopts the stored value; later helpers reuse the mode already in
 * memory. Switching writes the new mode into the resources and preferences, then recreates the
 * activity so it is rebuilt with that mode.
 */
package com.syneto.daystory.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.lang.ref.WeakReference;

public class NightModeHelper {

    /**
     * Weak, so the helper does not keep a destroyed activity alive.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Shared by all instances. UNDEFINED means no helper has applied a mode yet in this process.
     */
    private static int nightMode = Configuration.UI_MODE_NIGHT_UNDEFINED;

    private SharedPreferences prefs;
    public NightModeHelper(Activity activity, int baseTheme) {
        int defaultState= activity.getResources().getConfiguration().uiMode&
                Configuration.UI_MODE_NIGHT_MASK;
        prefs = activity.getSharedPreferences("user_setting", Context.MODE_PRIVATE);
        int storeState=prefs.getInt("nightModeState",defaultState);
        applyTheme(activity, baseTheme, storeState);
    }

    private void applyTheme(Activity activity, int baseTheme, int newMode) {
        activityRef = new WeakReference<>(activity);

        if (nightMode == Configuration.UI_MODE_NIGHT_UNDEFINED) {
            nightMode = newMode;
        }

        setNightMode(nightMode);

        // A value of -1 leaves the activity's theme unchanged.
        if (baseTheme != -1) {
            activity.setTheme(baseTheme);
        }
    }

    private void setNightMode(int nightMode) {
        Activity activity = activityRef.get();
        if (activity == null) {
            throw new IllegalStateException("Activity went away?");
        }
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        // Clears only the night bits and ORs in the new value, so the other uiMode bits survive.
        // For example, NORMAL|NIGHT_NO becomes NORMAL|NIGHT_YES.
        config.uiMode = config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK;
        config.uiMode = config.uiMode | nightMode;
        activity.getResources().updateConfiguration(config, null);

        NightModeHelper.nightMode = nightMode;
        if(prefs!=null){
            prefs.edit().putInt("nightModeState", NightModeHelper.nightMode).apply();
        }
    }

    public void toggleNightMode() {
        // Any mode other than NIGHT_YES, including UNDEFINED, counts as day, so the toggle moves
        // to night.
        if (nightMode == Configuration.UI_MODE_NIGHT_YES) {
            switchToDay();
        } else {
            switchToNight();
        }
    }

    public void switchToDay() {
        setNightMode(Configuration.UI_MODE_NIGHT_NO);
        System.gc();
        System.runFinalization();
        System.gc();
        // Recreating the activity rebuilds its views against the changed configuration.
        activityRef.get().recreate();
    }

    public void switchToNight() {
        setNightMode(Configuration.UI_MODE_NIGHT_YES);
        System.gc();
        System.runFinalization();
        System.gc();
        activityRef.get().recreate();
    }

}
