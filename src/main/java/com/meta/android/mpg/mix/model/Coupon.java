package com.meta.android.mpg.mix.model;

import java.util.List;

/**
 * One welfare activity of the player's list: a coupon, a cd-key or a link, with its state (ActivityStatus).
 */
public class Coupon {
    public static final int TYPE_COUPON = 1;
    public static final int TYPE_CD_KEY = 2;
    public static final int TYPE_LINK = 3;

    public String id;
    public int type;
    public String name;
    public String icon;
    /** The activity's time, as shown on a link row. */
    public String actDesc;
    public int activityStatus;
    /** When the activity opens and when taking ends (epoch milliseconds; endTime -1 for never). */
    public long startTime;
    public long endTime;
    public boolean used;
    public List<Award> awardList;
    /** The group the row belongs to, its size, and whether the row is the group's first (shows the title). */
    public String groupText;
    public int totalCountGroup;
    public boolean showTitle;

    public boolean isCouponType() {
        return type == TYPE_COUPON;
    }

    public boolean isCdKeyType() {
        return type == TYPE_CD_KEY;
    }

    public boolean isLinkType() {
        return type == TYPE_LINK;
    }

    public boolean hasGotWelfare() {
        return activityStatus == ActivityStatus.HAS_GET.getStatus();
    }

    public boolean hasUsed() {
        return used;
    }

    public boolean hasExpired() {
        return endTime != -1 && endTime < System.currentTimeMillis();
    }

    /** Open, not yet taken, not expired, and some left (or no limit). */
    public boolean canGetWelfare() {
        Award award = awardList == null || awardList.isEmpty() ? null : awardList.get(0);
        return activityStatus == ActivityStatus.NOT_GET.getStatus() && !hasExpired()
                && award != null && (award.unLimited || award.leftLimit > 0);
    }
}
