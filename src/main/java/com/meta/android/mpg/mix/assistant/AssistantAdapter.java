/*
 * A list adapter whose rows are bound by delegates. The delegates are tried in the order they were
 * added, and the index of the first one that accepts an item is that row's view type. The layout
 * of that delegate is inflated, and a ViewHolder is kept in the view's tag for reuse. Since
 * getViewTypeCount is the number of delegates, all delegates should be added before the adapter is
 * set on a list.
 */
package com.meta.android.mpg.mix.assistant;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.meta.android.mpg.mix.delegate.ItemViewDelegate;
import com.meta.android.mpg.mix.holder.ViewHolder;
import com.meta.android.mpg.mix.model.Coupon;

import java.util.ArrayList;
import java.util.List;

/**
 * The assistant's multi-type list adapter: each row is bound by the first delegate that takes its item.
 */
public class AssistantAdapter extends BaseAdapter {

    /**
     * The order of addition sets the priority: an earlier delegate wins over a later one for the
     * same item.
     */
    private final List<ItemViewDelegate<Coupon>> delegates = new ArrayList<>();
    private final List<Coupon> items = new ArrayList<>();

    public void addDelegate(ItemViewDelegate<Coupon> delegate) {
        delegates.add(delegate);
    }

    public void setItems(List<Coupon> list) {
        items.clear();
        // The items are copied into this adapter's own list, so later changes to the caller's list
        // do not show here.
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void replaceItem(Coupon old, Coupon item) {
        // indexOf uses equals, so only the first equal item is replaced; if old is absent, nothing
        // changes and no refresh happens.
        int index = items.indexOf(old);
        if (index >= 0) {
            items.set(index, item);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Coupon getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return delegates.size();
    }

    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(items.get(position), position)) {
                // The index in delegates doubles as the view type, which keeps each type within 0
                // to getViewTypeCount()-1.
                return i;
            }
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewDelegate<Coupon> delegate = delegates.get(getItemViewType(position));
        ViewHolder holder;
        // A list recycles views only within the same view type, so a reused view's tag holds a
        // holder built from this delegate's layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(delegate.getItemViewLayoutId(), parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        delegate.convert(holder, items.get(position), position);
        return holder.getConvertView();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Coupon item);
    }
}
