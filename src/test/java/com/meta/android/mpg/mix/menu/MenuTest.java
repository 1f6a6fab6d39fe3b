package com.meta.android.mpg.mix.menu;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.account.AccountInfo;
import com.meta.android.mpg.mix.bindphone.BindPhoneDialog;
import com.meta.android.mpg.mix.device.SpUtils;
import com.meta.android.mpg.mix.event.EventCenter;
import com.meta.android.mpg.mix.manager.MixManager;
import com.meta.android.mpg.mix.model.H5ConfigItem;
import com.meta.android.mpg.mix.model.MenuItem;
import com.meta.android.mpg.mix.placeholder.FallbackFragments;
import com.meta.android.mpg.mix.session.GameSession;
import com.meta.android.mpg.mix.session.GameSessionManager;
import com.meta.android.mpg.mix.store.AccountStore;
import com.meta.android.mpg.mix.usercenter.UserCenterFragment;
import com.meta.android.mpg.mix.vip.VipFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private Activity activity;
    private boolean closed;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        MixManager.getInstance().init(app, "game-1");
        SpUtils.put(app, "key_need_refresh_svip", false);
        MixManager.getInstance().addServices(Arrays.asList(service(71, "http://h/coin"), service(81, "http://h/vip")));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static H5ConfigItem service(int id, String url) {
        H5ConfigItem item = new H5ConfigItem();
        item.id = id;
        item.url = url;
        return item;
    }

    /**
     * Each entry is split at its first colon into type and URL, so "WELFARE:" gives an empty URL
     * and the H5 URL keeps its own query.
     */
    private static void session(int loginStatus) {
        GameSession session = new GameSession();
        session.loginStatus = loginStatus;
        session.gameId = "7";
        session.menuItems = new ArrayList<>();
        for (String entry : new String[]{"H5:http://h/a?source=game", "WELFARE:", "LECOIN:", "NEWS:http://h/n"}) {
            MenuItem item = new MenuItem();
            item.type = entry.substring(0, entry.indexOf(':'));
            item.url = entry.substring(entry.indexOf(':') + 1);
            session.menuItems.add(item);
        }
        GameSessionManager.getInstance().setCurrentSession(session);
    }

    /**
     * Pending transactions are run and the main looper idled so the dialog's view and any posted
     * work exist before the lookup.
     */
    private MenuDialogFragment openMenu() {
        MenuDialogFragment.show(activity.getFragmentManager(), () -> closed = true);
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return (MenuDialogFragment) activity.getFragmentManager().findFragmentByTag(MenuDialogFragment.TAG);
    }

    private static List<String> types(ListView list) {
        List<String> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            types.add(((MenuItem) list.getAdapter().getItem(i)).type);
        }
        return types;
    }

    /**
     * Child fragment commits are asynchronous, so they are executed first or the lookup by
     * container id could find nothing.
     */
    private static Fragment page(Fragment parent, String container) {
        parent.getChildFragmentManager().executePendingTransactions();
        return parent.getChildFragmentManager().findFragmentById(ResourceHelper.getViewId(container));
    }

    private static String loadedUrl(Fragment page) {
        return shadowOf((WebView) ResourceHelper.findView(page.getView(), "web_view")).getLastLoadedUrl();
    }

    @Test
    public void entriesBeforeAndAfterLoginAndTheirPages() {
        session(0);
        MenuDialogFragment menu = openMenu();
        ListView list = (ListView) ResourceHelper.findView(menu.getView(), "list_view");
        // Before login (status 0) only the user centre and the H5 entry are listed, without
        // WELFARE, LECOIN or NEWS, and the user centre page opens first.
        assertEquals(Arrays.asList("USER_CENTER", "H5"), types(list));
        assertTrue(page(menu, "fl_container") instanceof UserCenterFragment);
        menu.dismiss();

        session(2);
        menu = openMenu();
        list = (ListView) ResourceHelper.findView(menu.getView(), "list_view");
        // After login (status 2) an SVIP entry follows the user centre and WELFARE and LECOIN
        // appear, while NEWS is still absent.
        assertEquals(Arrays.asList("USER_CENTER", "SVIP", "H5", "WELFARE", "LECOIN"), types(list));
        list.performItemClick(null, 2, 2);
        // The entry's own source=game is kept, gameid=7 comes from the session and size=small is
        // appended.
        assertEquals("http://h/a?source=game&gameid=7&size=small", loadedUrl(page(menu, "fl_container")));
        // Clicking moves the selected flag from the first entry to the clicked one.
        assertTrue(((MenuItem) list.getAdapter().getItem(2)).selected);
        assertFalse(((MenuItem) list.getAdapter().getItem(0)).selected);
        list.performItemClick(null, 4, 4);
        // LECOIN has an empty URL and opens service 71, with gameid, source=sdk and size added.
        assertEquals("http://h/coin?gameid=7&source=sdk&size=small", loadedUrl(page(menu, "fl_container")));
        menu.dismiss();
    }

    @Test
    public void urlRules() {
        session(2);
        // Parameters go before the #top fragment and an existing source is left as it is.
        // appendSize starts a query with ? when there is none.
        assertEquals("http://h/p?x=1&gameid=7&source=sdk#top", MenuUrls.appendGameId("http://h/p?x=1#top"));
        assertEquals("http://h/p?source=a&gameid=7", MenuUrls.appendGameId("http://h/p?source=a"));
        assertEquals("http://h/p?size=small", MenuUrls.appendSize("http://h/p"));
        assertNull(MenuUrls.appendGameId(null));
    }

    @Test
    public void eventClosesMenu() {
        session(2);
        openMenu();
        // Event 1002 dismisses the menu and runs the close callback passed to show.
        EventCenter.getInstance().dispatch(1002);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(closed);
        assertNull(activity.getFragmentManager().findFragmentByTag(MenuDialogFragment.TAG));
    }

    @Test
    public void vipTab100IsTheVipPageOtherTabsPlaceholders() {
        VipFragment vip = VipFragment.newInstance();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, vip).commitNow();
        // The first tab loads service 81's URL with nothing appended; tab 101 shows a placeholder
        // instead.
        assertEquals("http://h/vip", loadedUrl(page(vip, "fl_tab_content")));
        vip.selectTab(101);
        assertTrue(page(vip, "fl_tab_content") instanceof FallbackFragments.PlaceholderFragment);
    }

    @Test
    public void userCenterOpensBindPhone() {
        session(2);
        AccountInfo account = new AccountInfo();
        account.uid = "u1";
        AccountStore.getInstance().setAccountInfo(account);
        UserCenterFragment center = UserCenterFragment.newInstance();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, center).commitNow();
        // Tapping bind phone opens BindPhoneDialog tagged as coming from "user_center", with
        // EXTRA_IS_MODIFY false.
        ResourceHelper.findView(center.getView(), "tv_bind_phone").performClick();
        activity.getFragmentManager().executePendingTransactions();
        Fragment dialog = activity.getFragmentManager().findFragmentByTag(BindPhoneDialog.TAG);
        assertEquals("user_center", dialog.getArguments().getString("EXTRA_FROM"));
        assertFalse(dialog.getArguments().getBoolean("EXTRA_IS_MODIFY"));
    }
}
