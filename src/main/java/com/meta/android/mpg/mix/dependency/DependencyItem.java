package com.meta.android.mpg.mix.dependency;

/**
 * The libraries whose classes the SDK loads: one class of each and the library's name.
 */
public enum DependencyItem {
    GSON("com.google.gson.Gson", "gson"),
    GLIDE("com.bumptech.glide.Glide", "glide"),
    SUPPORT_COMPAT("android.support.v4.content.ContextCompat", "support-compat");

    private final String clazz;
    private final String libraryName;

    DependencyItem(String clazz, String libraryName) {
        this.clazz = clazz;
        this.libraryName = libraryName;
    }

    public String getClazz() {
        return clazz;
    }

    public String getLibraryName() {
        return libraryName;
    }
}
