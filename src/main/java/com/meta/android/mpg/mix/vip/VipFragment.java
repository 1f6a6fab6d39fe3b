/*
 * Tab page for the VIP section, reported under the page name "VipMain" with content type 1. Tab
 * type 100 opens a web page at the URL of service 81 with a fixed title; every other tab type gets
 * a placeholder fragment.
 */
package com.meta.android.mpg.mix.vip;

import android.app.Fragment;
import android.os.Bundle;

import com.meta.android.mpg.mix.manager.MixManager;
import com.meta.android.mpg.mix.placeholder.FallbackFragments;
import com.meta.android.mpg.mix.tab.BaseTabFragment;
import com.meta.android.mpg.web.WebPages;

public class VipFragment extends BaseTabFragment {

    public static VipFragment newInstance() {
        return new VipFragment();
    }

    @Override
    protected String getPageName() {
        return "VipMain";
    }

    @Override
    protected int getContentType() {
        return 1;
    }

    @Override
    public Fragment createFragment(int currentTabType, Bundle arguments) {
        switch (currentTabType) {
            case 100:
                String url = MixManager.getInstance().getServiceList().getService(81).url;
                return WebPages.createWebPage(url, "", "金钻特权");
        }

        return FallbackFragments.createPlaceholder();
    }
}
