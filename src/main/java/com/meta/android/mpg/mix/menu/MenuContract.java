package com.meta.android.mpg.mix.menu;

public interface MenuContract {
    /** Loads the menu's entries again and hands them to the view. */
    void refresh();
}
