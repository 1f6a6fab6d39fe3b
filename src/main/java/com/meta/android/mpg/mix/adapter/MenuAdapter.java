/*
 * Turns a list of MenuItem into rows of the mpg_item_menu layout. Each row gets an icon chosen per
 * item, a title, and a selected state that mirrors the item's. setItems keeps the caller's list
 * itself and refreshes the rows.
 */
package com.meta.android.mpg.mix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.menu.MenuType;
import com.meta.android.mpg.mix.model.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu's rows: icon (the selected icon when selected) and title. The user centre's row shows the player's head.
 */
public class MenuAdapter extends BaseAdapter {
    private final Context context;
    private List<MenuItem> items = new ArrayList<>();

    public MenuAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<MenuItem> items) {
        // The reference is stored, not copied, so later changes to that list show only after
        // another notifyDataSetChanged. A null list would make getCount throw.
        this.items = items;
        notifyDataSetChanged();
    }

    public List<MenuItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Rows are recycled. Every field below is set on each call, so a reused row keeps nothing
        // from its previous item.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(ResourceHelper.getLayout("mpg_item_menu"), parent, false);
        }
        MenuItem item = items.get(position);
        // A selected item with a selectedIconResId of 0 falls back to iconResId, so an item with
        // no selected icon keeps its normal one.
        int icon = item.selected && item.selectedIconResId != 0 ? item.selectedIconResId : item.iconResId;
        // The user-centre row always shows the default head drawable, whatever its selection or
        // its own icons.
        if (MenuType.USER_CENTER.getType().equals(item.type)) {
            icon = ResourceHelper.getDrawableId("mpg_default_head");
        }
        ImageView iconView = (ImageView) ResourceHelper.findView(view, "iv_icon");
        iconView.setImageResource(icon);
        // An icon id of 0, meaning none was set or the name was not found, hides the image and
        // frees its space.
        iconView.setVisibility(icon == 0 ? View.GONE : View.VISIBLE);
        ((TextView) ResourceHelper.findView(view, "tv_title")).setText(item.title);
        // Mirrors the item's selection onto the row so that state-dependent drawables in it follow
        // the item.
        view.setSelected(item.selected);
        return view;
    }
}
