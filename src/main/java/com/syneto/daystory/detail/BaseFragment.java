/*
 * Defers a tab's first load until two conditions both hold: its view exists, which is signalled by
 * onActivityCreated, and the pager has marked it visible through setUserVisibleHint. Whichever of
 * the two comes last calls initData, and dataInitialized stops any later call.
 */
package com.syneto.daystory.detail;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 * A tab of the home page's pager. ready is true while the tab is the one on screen; initData runs
 * once, as soon as the view exists and the tab is on screen.
 */
public abstract class BaseFragment extends Fragment {

    protected SharedPreferences prefs;
    protected boolean ready;
    private boolean dataInitialized;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        prefs = context.getSharedPreferences("user_setting", Context.MODE_PRIVATE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initDataOnce();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the view exists. In that case it is only recorded here, and
        // onActivityCreated finishes the job.
        ready = isVisibleToUser;
        initDataOnce();
    }

    private void initDataOnce() {
        if (getView() != null && ready && !dataInitialized) {
            // The flag is set before initData runs, so a call that re-enters from inside initData
            // cannot load twice.
            dataInitialized = true;
            initData();
        }
    }

    protected abstract void initData();
}
