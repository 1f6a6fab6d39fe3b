package com.meta.android.mpg.mix.welfare;

import android.app.Fragment;

/**
 * Placeholder until issue 7's welfare list lands (dropped at merge in favour of the real one).
 */
public class WelfareFragment extends Fragment {

    public static WelfareFragment newInstance() {
        return new WelfareFragment();
    }
}
