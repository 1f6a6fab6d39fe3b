/*
 * Builds a ListView whose AssistantAdapter renders Coupon rows through three delegates that all
 * share one click listener. It then posts the player's uid and gameId to the welfare list URL to
 * fill the list. A click on a row whose canGetWelfare is true posts that row's id to the claim
 * URL, and the Coupon that comes back replaces the tapped one in the adapter. A failure in either
 * request shows the server's message as a toast.
 */
package com.meta.android.mpg.mix.welfare;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.meta.android.mpg.mix.assistant.AssistantAdapter;
import com.meta.android.mpg.mix.assistant.AssistantCouponItem;
import com.meta.android.mpg.mix.assistant.AssistantLinkItem;
import com.meta.android.mpg.mix.config.ConfigProvider;
import com.meta.android.mpg.mix.coupon.CouponItemDelegate;
import com.meta.android.mpg.mix.device.AppContext;
import com.meta.android.mpg.mix.loader.ConfigLoader;
import com.meta.android.mpg.mix.model.Coupon;
import com.meta.android.mpg.mix.model.ResultCallback;
import com.meta.android.mpg.mix.session.GameSessionManager;
import com.meta.android.mpg.mix.store.AccountStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The assistant menu's welfare page: the signed-in player's coupons, cd-keys and links. A tap on a
 * claimable row takes it, and the row then shows the state the platform answers.
 */
public class WelfareFragment extends Fragment {

    /**
     * Created in onCreateView before load runs, and written by both request callbacks.
     */
    private AssistantAdapter adapter;

    public static WelfareFragment newInstance() {
        return new WelfareFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AssistantAdapter.OnItemClickListener listener = new AssistantAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Coupon item) {
                // Taps on rows that canGetWelfare rejects do nothing, so no claim is posted for
                // them.
                if (item.canGetWelfare()) {
                    claim(item);
                }
            }
        };
        AssistantCouponItem couponItem = new AssistantCouponItem(listener);
        CouponItemDelegate cdKeyItem = new CouponItemDelegate(listener);
        AssistantLinkItem linkItem = new AssistantLinkItem(listener);
        couponItem.setTitleVisible(true);
        cdKeyItem.setTitleVisible(true);
        linkItem.setTitleVisible(true);
        adapter = new AssistantAdapter();
        adapter.addDelegate(couponItem);
        adapter.addDelegate(cdKeyItem);
        adapter.addDelegate(linkItem);
        ListView listView = new ListView(inflater.getContext());
        listView.setAdapter(adapter);
        // The list has no rows until the list request's onSuccess passes them to setItems.
        load();
        return listView;
    }

    /**
     * Builds a fresh map on each call, so claim can add "id" without touching any other request.
     * The uid and gameId come from the current account and session at the moment of the call.
     */
    private static Map<String, String> params() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", AccountStore.getInstance().getAccountInfo().uid);
        params.put("gameId", GameSessionManager.getInstance().getCurrentSession().gameId);
        return params;
    }

    private void load() {
        ConfigLoader.post(ConfigProvider.getInstance().getWelfareListUrl(), params(), new TypeToken<List<Coupon>>() {
        }.getType(), new ResultCallback<List<Coupon>>() {
            @Override
            public void onSuccess(List<Coupon> result) {
                adapter.setItems(result);
            }

            @Override
            public void onFailure(int code, String message) {
                // A failed load only shows a toast; the list keeps whatever it already held.
                Toast.makeText(AppContext.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void claim(final Coupon item) {
        Map<String, String> params = params();
        // The claimed row's id goes alongside the shared uid and gameId fields.
        params.put("id", item.id);
        ConfigLoader.post(ConfigProvider.getInstance().getWelfareClaimUrl(), params, Coupon.class, new ResultCallback<Coupon>() {
            @Override
            public void onSuccess(Coupon result) {
                // Passes both the tapped Coupon and the server's copy of it, so the adapter swaps
                // the answer in for that row.
                adapter.replaceItem(item, result);
            }

            @Override
            public void onFailure(int code, String message) {
                Toast.makeText(AppContext.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
