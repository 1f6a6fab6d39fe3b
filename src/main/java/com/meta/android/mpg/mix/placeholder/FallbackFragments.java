package com.meta.android.mpg.mix.placeholder;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meta.android.mpg.foundation.internal.ResourceHelper;

/**
 * Pages shown where nothing else is: a placeholder that says the page is not open yet.
 */
public class FallbackFragments {

    public static Fragment createPlaceholder() {
        return new PlaceholderFragment();
    }

    public static class PlaceholderFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(ResourceHelper.getLayout("mpg_fragment_placeholder"), container, false);
        }
    }
}
