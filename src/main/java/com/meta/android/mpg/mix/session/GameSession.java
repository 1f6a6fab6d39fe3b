package com.meta.android.mpg.mix.session;

import com.meta.android.mpg.mix.model.MenuItem;

import java.util.List;

/**
 * The game's sign-in session as the platform answers it. loginStatus 0 is signed out; the platform marks
 * a signed-in account with another value (2 for one that may switch to another account).
 */
public class GameSession {
    public int loginStatus;
    public String gameId;
    /** The assistant menu's entries that the platform sends. */
    public List<MenuItem> menuItems;

    public boolean isLogin() {
        return loginStatus != 0;
    }
}
