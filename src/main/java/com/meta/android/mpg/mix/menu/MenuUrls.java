/*
 * Helpers that add the game id, source and size query parameters to menu page URLs through
 * UrlUtils.
 */
package com.meta.android.mpg.mix.menu;

import com.meta.android.mpg.mix.device.UrlUtils;
import com.meta.android.mpg.mix.session.GameSessionManager;

public class MenuUrls {

    public static String appendGameId(String url) {
        return appendSource(UrlUtils.appendParam(url, "gameid", GameSessionManager.getInstance().getCurrentSession().gameId));
    }

    /**
     * Null URLs and URLs already containing "source=" are returned unchanged; all others get
     * source=sdk.
     */
    public static String appendSource(String url) {
        if (url != null) {
            if (url.contains("source=")) {
                return url;
            } else {
                return UrlUtils.appendParam(url, "source", "sdk");
            }
        }

        return url;
    }

    public static String appendSize(String url) {
        return UrlUtils.appendParam(url, "size", "small");
    }
}
