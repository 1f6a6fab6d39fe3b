/*
 * Forwards each click to the subclass's onViewClick with the same view.
 */
package com.meta.android.mpg.mix.listener;

import android.view.View;

public abstract class ClickCallback implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    public abstract void onViewClick(View v);
}
