/*
 * A base page of tabs. It inflates mpg_fragment_tab, then on view creation shows the tab named by
 * the "tab_type" argument, or tab 100 when there is none. selectTab swaps the subclass's page for
 * a tab into fl_tab_content.
 */
package com.meta.android.mpg.mix.tab;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.device.DebugLog;

/**
 * A page of tabs: shows the subclass's page for the selected tab (the first, 100, unless the arguments name
 * another under "tab_type") in fl_tab_content.
 */
public abstract class BaseTabFragment extends Fragment {
    /**
     * The tab used when the arguments are missing or hold no "tab_type".
     */
    public static final int FIRST_TAB = 100;

    protected abstract String getPageName();

    protected abstract int getContentType();

    public abstract Fragment createFragment(int currentTabType, Bundle arguments);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceHelper.getLayout("mpg_fragment_tab"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Null arguments and a missing key both lead to tab 100.
        selectTab(getArguments() == null ? FIRST_TAB : getArguments().getInt("tab_type", FIRST_TAB));
    }

    public void selectTab(int tabType) {
        DebugLog.log("%s (content %s): tab %s", getPageName(), getContentType(), tabType);
        // replace drops the page shown before, so only one tab page lives in fl_tab_content. The
        // subclass gets the same arguments for every tab.
        getChildFragmentManager().beginTransaction()
                .replace(ResourceHelper.getViewId("fl_tab_content"), createFragment(tabType, getArguments()))
                .commitAllowingStateLoss();
    }
}
