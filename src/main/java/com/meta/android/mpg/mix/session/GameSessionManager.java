/*
 * Holds the current GameSession as a single shared instance that any thread may read or replace.
 */
package com.meta.android.mpg.mix.session;

/**
 * Holds the current session; before any sign-in it is a signed-out one.
 */
public class GameSessionManager {
    /**
     * Starts as a blank session whose loginStatus defaults to 0, so isLogin() is false until a
     * sign-in replaces it. volatile makes a replacement seen by other threads.
     */
    private volatile GameSession currentSession = new GameSession();

    private GameSessionManager() {
    }

    public static GameSessionManager getInstance() {
        return Holder.INSTANCE;
    }

    public GameSession getCurrentSession() {
        return currentSession;
    }

    public void setCurrentSession(GameSession session) {
        this.currentSession = session;
    }

    private static class Holder {
        private static final GameSessionManager INSTANCE = new GameSessionManager();
    }
}
