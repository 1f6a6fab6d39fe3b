/*
 * Binds coupon-type Coupon rows in the assistant list. isForViewType accepts items whose
 * isCouponType is true, and convert fills the layout from the item and its first award. The
 * private helpers build the deduction label, the spending threshold and the validity line, reading
 * only awardList's first entry. Clicks on the row body or the action button go to the
 * OnItemClickListener given to the constructor, carrying the bound Coupon from the view tag. The
 * compact and titleVisible flags are read on every convert, so they affect rows bound after they
 * change.
 */
package com.meta.android.mpg.mix.assistant;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.coupon.CouponItemDelegate;
import com.meta.android.mpg.mix.delegate.ItemViewDelegate;
import com.meta.android.mpg.mix.device.AppContext;
import com.meta.android.mpg.mix.device.DimenUtil;
import com.meta.android.mpg.mix.device.SpanTextBuilder;
import com.meta.android.mpg.mix.holder.ViewHolder;
import com.meta.android.mpg.mix.listener.ClickCallback;
import com.meta.android.mpg.mix.model.Award;
import com.meta.android.mpg.mix.model.Coupon;

import java.text.SimpleDateFormat;

public class AssistantCouponItem implements ItemViewDelegate<Coupon> {

    private AssistantAdapter.OnItemClickListener listener;
    /**
     * One instance serves every row. It reads the Coupon from the clicked view's tag, which
     * convert sets, and does nothing when no listener was given or the tag is not a Coupon.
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

    /**
     * When true, convert binds the receive action through CouponItemDelegate after binding the
     * action state. Otherwise it binds only the action state.
     */
    private boolean compact = false;
    private boolean titleVisible;

    public AssistantCouponItem(AssistantAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    // Fixed-amount coupons show "¥" and the amount, discount coupons show the rate followed by "折"
    private CharSequence getDeductionText(Coupon item) {
        CharSequence result;
        Award award = null;
        // Only the first award is read, and a null or empty list shows ¥0.
        if (item.awardList != null && !item.awardList.isEmpty()) {
            award = item.awardList.get(0);
        }
        if (award == null) {
            result = "¥0";
        } else if (award.couponType == 1) {
            result = new SpanTextBuilder.Builder()
                    .append("¥")
                    .append(formatAmount(award.couponDeductionAmount))
                    .setTextSize(DimenUtil.dp2px(AppContext.getContext(), 16))
                    .build();
        } else {
            // The rate is multiplied by 100 and truncated so whole values print without a decimal:
            // couponDiscount 8.5 gives 850, which is not a multiple of 100, so it prints "8.5",
            // while 9 gives 900 and prints "9".
            int discount = (int) (award.couponDiscount * 100f);
            String fmt = discount % 100 == 0 ? String.valueOf(discount / 100) : String.format("%.1f", (float) discount / 100);
            result = new SpanTextBuilder.Builder()
                    .append(fmt)
                    .setTextSize(DimenUtil.dp2px(AppContext.getContext(), 16))
                    .append("折")
                    .build();
        }
        return result;
    }

    /**
     * Divides by 100 and drops the decimal for whole results, otherwise keeping one decimal place:
     * 1500 gives "15" and 1550 gives "15.5".
     */
    private String formatAmount(int amountCent) {
        return amountCent % 100 == 0 ? String.valueOf(amountCent / 100) : String.format("%.1f", (float) amountCent / 100);
    }

    private String getLimitText(Context context, Coupon item) {
        int amount = 0;
        if (item.awardList != null && !item.awardList.isEmpty()) {
            amount = item.awardList.get(0).couponLimitAmount;
        }
        // A limit of zero or below, including the no-award case, reads "无门槛" (no threshold), while
        // 2000 reads "满20元可用".
        return amount <= 0 ? "无门槛" : ("满" + formatAmount(amount) + "元可用");
    }

    private String getValidityText(Coupon item) {
        String validityText;
        // Once the welfare is obtained, the line shows the first award's end time, where -1 means
        // permanently valid. Before that it shows the award's second brief description, or "" with
        // no award.
        if (item.hasGotWelfare()) {
            long efEndTime = 0;
            if (item.awardList != null && !item.awardList.isEmpty()) {
                efEndTime = item.awardList.get(0).effEndTime;
            }
            // SimpleDateFormat uses the device's default locale and time zone. With no award the
            // end time stays 0 and is still formatted as a date.
            String dateStr = efEndTime == -1 ? ("永久有效") : new SimpleDateFormat("yyyy.MM.dd HH:mm").format(efEndTime);
            validityText = ("有效期至 " + dateStr);
        } else {
            if (item.awardList != null && !item.awardList.isEmpty()) {
                validityText = item.awardList.get(0).brieflyDescTwo;
            } else {
                validityText = "";
            }
        }
        return validityText;
    }

    @Override
    public int getItemViewLayoutId() {
        return ResourceHelper.getLayout("mpg_game_assistant_item_coupon");
    }

    @Override
    public boolean isForViewType(Coupon item, int position) {
        return item.isCouponType();
    }

    @Override
    public void convert(ViewHolder helper, Coupon item, int position) {
        helper.setText(ResourceHelper.getViewId("tv_group_title"), item.groupText + " (" + item.totalCountGroup + ")");
        // The group header shows only when both the delegate-wide flag and the item's own
        // showTitle are true.
        helper.setVisible(ResourceHelper.getViewId("ll_parent_title"), titleVisible && item.showTitle);

        // Every coupon row gets a fixed image width of 65dp, and the info block is set visible on
        // each bind.
        CouponItemDelegate.setImageWidth(helper, DimenUtil.dp2px(AppContext.getContext(), 65));
        helper.findView(ResourceHelper.getViewId("ll_parent_coupon_info")).setVisibility(View.VISIBLE);

        TextView tvDeduction = (TextView) helper.findView(ResourceHelper.getViewId("tv_deduction"));
        tvDeduction.setText(getDeductionText(item));
        helper.setText(ResourceHelper.getViewId("tv_limit"), getLimitText(AppContext.getContext(), item));
        helper.setImageResource(ResourceHelper.getViewId("iv_img"), ResourceHelper.getDrawableId("mpg_bg_welfare_coupon"));
        helper.setText(ResourceHelper.getViewId("tv_title"), item.name);
        helper.setText(ResourceHelper.getViewId("tv_get_status"), getValidityText(item));
        helper.setText(ResourceHelper.getViewId("tv_info"), item.awardList != null && !item.awardList.isEmpty() ? item.awardList.get(0).brieflyDescOne : "");

        CouponItemDelegate.bindActionState(helper, item);

        if (compact) {
            CouponItemDelegate.bindReceiveAction(helper);
        } else {
            CouponItemDelegate.bindActionState(helper, item);
        }

        // The row body and the action button both get the item as their tag on every bind, so a
        // view rebound to another item reports that item to the shared clickListener.
        RelativeLayout rlayoutContent = (RelativeLayout) helper.findView(ResourceHelper.getViewId("rl_parent_content"));
        rlayoutContent.setTag(item);
        rlayoutContent.setOnClickListener(clickListener);
        TextView tvAction = (TextView) helper.findView(ResourceHelper.getViewId("tv_action"));
        tvAction.setTag(item);
        tvAction.setOnClickListener(clickListener);

    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    public void setTitleVisible(boolean titleVisible) {
        this.titleVisible = titleVisible;
    }
}
