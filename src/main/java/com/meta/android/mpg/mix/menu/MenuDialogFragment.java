/*
 * Left-anchored dialog that shows a list of menu entries on one side and the page of the selected
 * entry in a child container. MenuPresenter builds the entries and hands them back through
 * onMenuItemsLoaded, which fills the adapter and opens the selected entry; clicks go through
 * selectMenuItem to the same showMenuItem path. Events 1005 and 1002, registered in onCreate and
 * removed in onDestroy, close the dialog. initListView must create the adapter before any menu
 * load arrives, because onMenuItemsLoaded and selectMenuItem use it without a null check.
 */
package com.meta.android.mpg.mix.menu;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.mvp.MvpDialogFragment;
import com.meta.android.mpg.mix.adapter.MenuAdapter;
import com.meta.android.mpg.mix.bean.SvipInfo;
import com.meta.android.mpg.mix.device.DimenUtil;
import com.meta.android.mpg.mix.device.SpUtils;
import com.meta.android.mpg.mix.dialog.BaseDialogFragment;
import com.meta.android.mpg.mix.event.Event;
import com.meta.android.mpg.mix.event.EventCenter;
import com.meta.android.mpg.mix.event.EventListener;
import com.meta.android.mpg.mix.manager.MixManager;
import com.meta.android.mpg.mix.model.MenuItem;
import com.meta.android.mpg.mix.model.ResultCallback;
import com.meta.android.mpg.mix.report.MenuReporter;
import com.meta.android.mpg.mix.session.GameSessionManager;
import com.meta.android.mpg.mix.svip.SvipManager;
import com.meta.android.mpg.mix.tracker.DialogTracker;
import com.meta.android.mpg.mix.usercenter.UserCenterFragment;
import com.meta.android.mpg.mix.vip.VipFragment;
import com.meta.android.mpg.mix.welfare.WelfareFragment;
import com.meta.android.mpg.web.WebPages;

import java.util.List;
import java.util.Objects;

public class MenuDialogFragment extends MvpDialogFragment<MenuPresenter> implements MenuView, EventListener {

    public static final String TAG = MenuDialogFragment.class.getSimpleName();

    private MenuAdapter adapter;
    private int screenWidth;
    private int screenHeight;

    /**
     * User center, VIP and welfare types get native fragments; every other type opens a web page
     * whose URL gains gameid, source and size parameters.
     */
    private Fragment createMenuFragment(MenuItem item) {
        if (Objects.equals(item.type, MenuType.USER_CENTER.getType())) {
            return UserCenterFragment.newInstance();
        } else if (Objects.equals(item.type, MenuType.S_VIP.getType())) {
            return VipFragment.newInstance();
        } else if (Objects.equals(item.type, MenuType.WELFARE.getType())) {
            return WelfareFragment.newInstance();
        } else {
            String url = item.url;
            if (Objects.equals(item.type, MenuType.LECOIN.getType())) {
                // The LECOIN page ignores the item's own URL and uses the URL of service 71 from
                // the service list.
                url = MixManager.getInstance().getServiceList().getService(71).url;
            }

            url = MenuUrls.appendGameId(url);
            url = MenuUrls.appendSize(url);
            return WebPages.createWebPageForType(url, item.title, item.type);
        }
    }

    public static void show(FragmentManager fragmentManager, BaseDialogFragment.Callback callback) {
        BaseDialogFragment fragment = new MenuDialogFragment();
        fragment.setCallback(callback);
        fragment.show(fragmentManager, TAG);
    }

    @Override
    protected MenuPresenter createPresenter() {
        return new MenuPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return ResourceHelper.getLayout("mpg_account_game_menu_dialog");
    }

    @Override
    protected String getDialogTag() {
        return TAG;
    }

    @Override
    protected int getDialogGravity() {
        return Gravity.CENTER_VERTICAL | Gravity.LEFT;
    }

    @Override
    protected int getThemeStyle() {
        return ResourceHelper.getStyleRes(getActivity(), "MpgSDKDialogFragmentStyleNotDim");
    }

    @Override
    protected int getAnimationStyle() {
        return ResourceHelper.getStyleRes(getActivity(), "MpgTranslateLeftAnimationStyle");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenWidth = DimenUtil.getScreenWidth(getActivity());
        screenHeight = DimenUtil.getScreenHeight(getActivity());
        EventCenter.getInstance().register(1005, this);
        EventCenter.getInstance().register(1002, this);
        MenuReporter.reportMenuShow();
    }

    @Override
    public void onDestroy() {
        EventCenter.getInstance().unregister(1005, this);
        EventCenter.getInstance().unregister(1002, this);
        super.onDestroy();
    }

    @Override
    protected int getDialogWidth() {
        // Landscape: width is the screen height minus 20dp on each side; at density 3 on a
        // 2340x1080 screen that is 1080 - 120 = 960px.
        if (screenWidth > screenHeight) {
            return screenHeight - DimenUtil.dp2px(getActivity(), 20) * 2;
        } else {
            return DimenUtil.dp2px(getActivity(), 318);
        }
    }

    @Override
    protected int getDialogHeight() {
        // Landscape uses a fixed 339dp height; portrait uses the screen width minus 20dp, e.g.
        // 1080 - 60 = 1020px at density 3.
        if (screenWidth > screenHeight) {
            return DimenUtil.dp2px(getActivity(), 339);
        } else {
            return screenWidth - DimenUtil.dp2px(getActivity(), 20);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        DialogTracker.getInstance().onMenuDismissed();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initListView() {
        ListView listView = getView().findViewById(ResourceHelper.getViewId("list_view"));
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new MenuAdapter(getActivity());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectMenuItem((MenuItem) adapter.getItem(position), position);
            }
        });

        listView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        // The menu is shown at once from current data; when the SVIP refresh flag is set for a
        // logged-in user it is rebuilt again after a non-null SvipInfo arrives, and failures are
        // ignored.
        presenter.refresh();

        if (shouldRefreshSvip()) {
            SvipManager.getInstance().queryInfo(new ResultCallback<SvipInfo>() {
                @Override
                public void onSuccess(SvipInfo svipInfo) {
                    if (svipInfo != null) {
                        presenter.refresh();
                    }
                }

                @Override
                public void onFailure(int code, String error) {

                }
            });
        }
    }

    public void refreshMenu() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void selectMenuItem(MenuItem item, int position) {
        // Tapping the entry that is already selected does nothing, so its page is not recreated.
        if (item == null || item.selected) {
            return;
        }

        List<MenuItem> menuItems = adapter.getItems();
        // Exactly one entry, the tapped position, stays marked selected so the adapter can draw it
        // highlighted.
        for (int i = 0; i < menuItems.size(); i++) {
            menuItems.get(i).selected = (i == position);
        }

        MenuReporter.reportItemClick(item.title);
        adapter.notifyDataSetChanged();
        showMenuItem(item);
    }

    @Override
    public void onEvent(@NonNull Event event) {
        int code = event.getCode();
        // Both registered event codes close the menu.
        if (code == 1005 || code == 1002) {
            dismiss();
        }
    }

    private boolean shouldRefreshSvip() {
        return GameSessionManager.getInstance().getCurrentSession().isLogin()
                && SpUtils.get(getActivity(), "key_need_refresh_svip", false);
    }

    @Override
    public void onMenuItemsLoaded(List<MenuItem> menuItems, int selectedIndex) {
        // Items are stored even when the fragment is detached; only the page switch needs a live
        // activity. selectedIndex must be a valid position, and MenuPresenter always passes 0.
        adapter.setItems(menuItems);
        if (getActivity() != null && isAdded()) {
            showMenuItem(menuItems.get(selectedIndex));
        }
    }

    private void showMenuItem(MenuItem menuItem) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (Objects.equals(menuItem.type, MenuType.LECOIN.getType())) {
            MenuReporter.reportLecoinClick();
        }

        // commitAllowingStateLoss lets the page swap proceed after the state has been saved
        // instead of throwing.
        getChildFragmentManager().beginTransaction()
                .replace(ResourceHelper.getViewId("fl_container"), createMenuFragment(menuItem))
                .commitAllowingStateLoss();
    }
}
