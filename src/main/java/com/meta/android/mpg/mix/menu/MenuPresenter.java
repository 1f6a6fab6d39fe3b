/*
 * Builds the list of menu entries and delivers it to MenuView, with the first entry selected.
 * loadMenuItems starts with a user center entry, adds an SVIP entry when SvipSwitch is on, appends
 * the current session's entries, drops the ones filterMenuItems rejects and marks only index 0 as
 * selected. refresh is the only entry point and rebuilds the whole list each time.
 */
package com.meta.android.mpg.mix.menu;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.mvp.BasePresenter;
import com.meta.android.mpg.mix.model.MenuItem;
import com.meta.android.mpg.mix.session.GameSessionManager;
import com.meta.android.mpg.mix.settings.RemoteSwitch;
import com.meta.android.mpg.mix.vip.SvipSwitch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MenuPresenter extends BasePresenter<MenuView> implements MenuContract {

    public MenuPresenter(MenuView view) {
        super(view);
    }

    public void refresh() {
        loadMenuItems();
    }

    private void filterMenuItems(List<MenuItem> menuItems) {
        for (Iterator<MenuItem> iterator = menuItems.iterator(); iterator.hasNext(); ) {
            MenuItem item = iterator.next();

            MenuType menuType = MenuType.getMenuType(item.type);
            // An entry is kept only when its type is known and either the user is logged in or
            // that type does not need a token; unknown types are always removed.
            if (menuType != null && (RemoteSwitch.getInstance().isLoggedIn() || !menuType.isNeedSupportToken())) {
                continue;
            }

            iterator.remove();
        }
    }

    private MenuItem createSvipItem() {
        MenuItem item = new MenuItem();
        item.type = MenuType.S_VIP.getType();
        item.title = ResourceHelper.getString("mpg_svip_special_area");
        item.iconResId = ResourceHelper.getDrawableId("mpg_icon_menu_vip");
        item.selectedIconResId = ResourceHelper.getDrawableId("mpg_icon_menu_vip_selected");
        return item;
    }

    /**
     * Only the type is set; title and icons stay at their defaults.
     */
    private MenuItem createUserCenterItem() {
        MenuItem item = new MenuItem();
        item.type = MenuType.USER_CENTER.getType();
        return item;
    }

    private void loadMenuItems() {
        List<MenuItem> items = GameSessionManager.getInstance().getCurrentSession().menuItems;

        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(createUserCenterItem());

        if (SvipSwitch.isEnabled()) {
            menuItems.add(createSvipItem());
        }

        if (items != null) {
            menuItems.addAll(items);
        }

        filterMenuItems(menuItems);

        // The session's own MenuItem objects are in this list, so their selected flags are
        // overwritten here.
        for (int i = 0; i < menuItems.size(); i++) {
            menuItems.get(i).selected = (i == 0);
        }

        if (view != null) {
            view.onMenuItemsLoaded(menuItems, 0);
        }
    }
}
