package com.meta.android.mpg.mix.model;

/**
 * One H5 service: its id and page url.
 */
public class H5ConfigItem {
    public int id;
    public String url;
}
