package com.meta.android.mpg.mix.model;

/**
 * A welfare activity's state for the player, as the platform sends it (Coupon.activityStatus). Any other
 * value means the activity has ended.
 */
public enum ActivityStatus {
    NOT_START(0), NOT_GET(1), HAS_GET(2);

    private final int status;

    ActivityStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
