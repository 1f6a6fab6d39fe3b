package com.meta.android.mpg.mix.model;

/**
 * An entry of the assistant menu: type is a MenuType's type; the platform sends type, title and url.
 */
public class MenuItem {
    public String type;
    public String title;
    public String url;
    public int iconResId;
    public int selectedIconResId;
    public boolean selected;
}
