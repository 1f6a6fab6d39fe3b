/*
 * Update flag sent by the server; only forceUpdate decides whether an update is required.
 */
package com.meta.android.mpg.mix.model;

public class UpdateInfo {
    public boolean forceUpdate;

    public boolean isUpdateRequired() {
        return forceUpdate;
    }
}
