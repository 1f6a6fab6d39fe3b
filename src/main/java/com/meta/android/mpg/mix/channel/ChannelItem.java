package com.meta.android.mpg.mix.channel;

/**
 * One pay channel as the pay dialog shows it.
 */
public class ChannelItem {
    public int type;
    public boolean selected;
    public String name;
    public int iconRes;
    public int payIconRes;
}
