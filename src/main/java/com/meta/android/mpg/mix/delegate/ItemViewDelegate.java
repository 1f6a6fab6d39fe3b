package com.meta.android.mpg.mix.delegate;

import com.meta.android.mpg.mix.holder.ViewHolder;

/**
 * One kind of row in a multi-type list: its layout, which items it shows, and how it binds one.
 */
public interface ItemViewDelegate<T> {

    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T item, int position);
}
