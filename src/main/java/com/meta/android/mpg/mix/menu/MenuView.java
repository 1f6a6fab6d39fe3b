package com.meta.android.mpg.mix.menu;

import com.meta.android.mpg.mix.model.MenuItem;

import java.util.List;

public interface MenuView {
    /** The entries to list, with the one at selectedIndex selected and its page to show. */
    void onMenuItemsLoaded(List<MenuItem> menuItems, int selectedIndex);
}
