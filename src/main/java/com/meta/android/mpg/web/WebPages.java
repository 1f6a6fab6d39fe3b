/*
 * Builds fragments that carry url, type and title in their arguments. WebPageFragment reads these
 * back to set its title text and to load the url in a WebView with JavaScript enabled.
 */
package com.meta.android.mpg.web;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceHelper;

/**
 * Web pages inside the SDK's dialogs: a title (when there is one) over a WebView that loads the URL.
 */
public class WebPages {

    /**
     * The values go in an arguments Bundle rather than in fields, so the framework can hand them
     * back to a fragment it recreates.
     */
    public static Fragment createWebPage(String url, String type, String title) {
        WebPageFragment fragment = new WebPageFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("type", type);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the same page as createWebPage; only the order of the title and type parameters
     * differs.
     */
    public static Fragment createWebPageForType(String url, String title, String type) {
        return createWebPage(url, type, title);
    }

    public static class WebPageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(ResourceHelper.getLayout("mpg_fragment_web_page"), container, false);
            String title = getArguments().getString("title");
            TextView titleView = (TextView) ResourceHelper.findView(view, "tv_title");
            titleView.setText(title);
            // A null or empty title hides the title bar entirely.
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            WebView webView = (WebView) ResourceHelper.findView(view, "web_view");
            webView.getSettings().setJavaScriptEnabled(true);
            // Setting a plain WebViewClient makes links load inside this WebView rather than being
            // handed to another app.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(getArguments().getString("url"));
            return view;
        }
    }
}
