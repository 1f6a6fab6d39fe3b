/*
 * Caches child lookups by id in a SparseArray; every setter goes through findView and then casts
 * or changes the view it gets.
 */
package com.meta.android.mpg.mix.holder;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one row's view and the child views looked up in it, so a reused row finds them again at once.
 */
public class ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    public ViewHolder(View convertView) {
        this.convertView = convertView;
    }

    public View getConvertView() {
        return convertView;
    }

    public View findView(int viewId) {
        View view = views.get(viewId);
        // A miss queries the row and caches the result; since SparseArray.get returns null both
        // for absent and stored null, an id with no view is searched again on every call.
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    /**
     * The view with this id must be a TextView, otherwise the cast throws ClassCastException.
     */
    public void setText(int viewId, CharSequence text) {
        ((TextView) findView(viewId)).setText(text);
    }

    public void setTextColor(int viewId, int color) {
        ((TextView) findView(viewId)).setTextColor(color);
    }

    public void setVisible(int viewId, boolean visible) {
        // Hidden means GONE, so the view also gives up its space in the layout.
        findView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setImageResource(int viewId, int resId) {
        ((ImageView) findView(viewId)).setImageResource(resId);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        findView(viewId).setOnClickListener(listener);
    }
}
