/*
 * Binds link-type Coupon rows in the assistant list. isForViewType accepts items whose isLinkType
 * is true, and convert fills the group header, icon, name, activity description and a status
 * label. The label's text and color come from the static status helpers, keyed on the item's
 * activityStatus. Clicks on the row body reach the OnItemClickListener given to the constructor,
 * carrying the bound Coupon from the view tag.
 */
package com.meta.android.mpg.mix.assistant;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.delegate.ItemViewDelegate;
import com.meta.android.mpg.mix.device.AppContext;
import com.meta.android.mpg.mix.device.ImageLoader;
import com.meta.android.mpg.mix.holder.ViewHolder;
import com.meta.android.mpg.mix.listener.ClickCallback;
import com.meta.android.mpg.mix.model.ActivityStatus;
import com.meta.android.mpg.mix.model.Coupon;

public class AssistantLinkItem implements ItemViewDelegate<Coupon> {

    private AssistantAdapter.OnItemClickListener listener;
    /**
     * Does nothing when no listener was given or the view tag is not a Coupon. The tag is set in
     * convert.
     */
    private ClickCallback clickListener = new ClickCallback() {
        @Override
        public void onViewClick(View v) {
            if (listener != null) {
                Object tag = v.getTag();
                if (tag instanceof Coupon) {
                    listener.onItemClick(v, (Coupon) tag);
                }
            }
        }
    };
    private boolean titleVisible;

    public AssistantLinkItem(AssistantAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Prefers the coupon's own icon, then the first award's iconUrl, and returns "" rather than
     * null when neither is present.
     */
    public static String getIconUrl(Coupon coupon) {
        String iconUrl = "";
        if (!TextUtils.isEmpty(coupon.icon)) {
            iconUrl = coupon.icon;
        } else if (coupon.awardList != null && !coupon.awardList.isEmpty()) {
            String temp = coupon.awardList.get(0).iconUrl;
            if (temp != null) iconUrl = temp;
        }
        return iconUrl;
    }

    // -1 before the activity starts, otherwise the string resource of the status label
    public static int getStatusText(int status) {
        if (status == ActivityStatus.NOT_START.getStatus()) {
            return -1;
        } else {
            // HAS_GET and NOT_GET both count as under way, and every other status past NOT_START
            // reads as ended.
            return ResourceHelper.getStringId(status == ActivityStatus.HAS_GET.getStatus()
                    || status == ActivityStatus.NOT_GET.getStatus() ? "mpg_under_way" : "mpg_already_end");
        }
    }

    public static int getStatusColor(int status) {
        // Orange for the two under-way statuses and gray for all others, including NOT_START,
        // whose label text is empty.
        return Color.parseColor(status == ActivityStatus.HAS_GET.getStatus()
                || status == ActivityStatus.NOT_GET.getStatus() ? "#FF7310" : "#AAAAAA");
    }

    @Override
    public int getItemViewLayoutId() {
        return ResourceHelper.getLayout("mpg_game_assistant_item_link");
    }

    @Override
    public boolean isForViewType(Coupon item, int position) {
        return item.isLinkType();
    }

    @Override
    public void convert(ViewHolder helper, Coupon item, int position) {
        String iconUrl = getIconUrl(item);
        helper.setText(ResourceHelper.getViewId("tv_group_title"), item.groupText + " (" + item.totalCountGroup + ")");
        helper.setVisible(ResourceHelper.getViewId("ll_parent_title"), titleVisible && item.showTitle);
        ImageLoader.load((ImageView) helper.findView(ResourceHelper.getViewId("iv_img")), iconUrl, 8);
        String couponName = TextUtils.isEmpty(item.name) ? "" : item.name;
        String couponTime = TextUtils.isEmpty(item.actDesc) ? "" : item.actDesc;
        helper.setText(ResourceHelper.getViewId("tv_title"), couponName);
        helper.setText(ResourceHelper.getViewId("tv_time"), couponTime);
        int statusTextRes = getStatusText(item.activityStatus);
        // The -1 returned for NOT_START fails the > 0 check and leaves the label empty, and any
        // other non-positive id does the same.
        String statusText = statusTextRes > 0 ? AppContext.getContext().getString(statusTextRes) : "";
        helper.setText(ResourceHelper.getViewId("tv_status"), statusText);
        helper.setTextColor(ResourceHelper.getViewId("tv_status"), getStatusColor(item.activityStatus));

        View parentContent = helper.findView(ResourceHelper.getViewId("rl_parent_content"));
        // The tag goes on the view found by this id, and the listener is attached through the
        // holder by the same id, so the handler reads this row's item from the tag.
        parentContent.setTag(item);
        helper.setOnClickListener(ResourceHelper.getViewId("rl_parent_content"), clickListener);
    }

    public void setTitleVisible(boolean titleVisible) {
        this.titleVisible = titleVisible;
    }
}
