/*
 * Binds cd-key coupons into a list row: the group header, the icon, the name, the first award's
 * description and the remaining-count text, and the action button. The button is styled in one of
 * two ways. In coupon mode it is a fixed "claim" button. Otherwise it follows the coupon's
 * activity status and claim state. The two instance flags are read on every convert, so
 * setCouponMode and setTitleVisible only affect rows bound after the call. Clicks on the row or
 * the button hand the bound Coupon, stored as the view tag, to the listener. The static helpers
 * use only the holder and the coupon passed in.
 */
package com.meta.android.mpg.mix.coupon;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.listener.ClickCallback;
import com.meta.android.mpg.mix.assistant.AssistantAdapter;
import com.meta.android.mpg.mix.assistant.AssistantLinkItem;
import com.meta.android.mpg.mix.delegate.ItemViewDelegate;
import com.meta.android.mpg.mix.feature.FeatureConfig;
import com.meta.android.mpg.mix.holder.ViewHolder;
import com.meta.android.mpg.mix.model.ActivityStatus;
import com.meta.android.mpg.mix.model.Award;
import com.meta.android.mpg.mix.model.Coupon;
import com.meta.android.mpg.mix.device.AppContext;
import com.meta.android.mpg.mix.device.DimenUtil;
import com.meta.android.mpg.mix.device.ImageLoader;
import com.meta.android.mpg.mix.device.SpanTextBuilder;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * @ClassName CouponItemDelegate
 * @Description 兑换码/领劵
 */
public class CouponItemDelegate implements ItemViewDelegate<Coupon> {

    /**
     * When true, convert draws the generic claim button through bindReceiveAction instead of the
     * status-driven bindActionState; false by default.
     */
    private boolean couponMode = false;
    /**
     * Combined with each item's showTitle, so group headers stay hidden until
     * setTitleVisible(true) is called.
     */
    private boolean titleVisible;

    /**
     * May be null; clickListener then drops every click.
     */
    private AssistantAdapter.OnItemClickListener listener;

    public CouponItemDelegate(AssistantAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Fires only when the view's tag is a Coupon. convert re-sets the tag on every bind,
     * so a recycled view reports its current item.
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

    @Override
    public int getItemViewLayoutId() {
        // The layout id is looked up by resource name at runtime.
        return ResourceHelper.getLayout("mpg_game_assistant_item_coupon");
    }

    @Override
    public boolean isForViewType(Coupon item, int position) {
        // Only coupons whose isCdKeyType is true are bound by this delegate.
        return item.isCdKeyType();
    }

    @Override
    public void convert(ViewHolder holder, Coupon data, int position) {
        // The header text is built as the group name plus the count in brackets; for example
        // "Gifts" with totalCountGroup 3 gives "Gifts (3)".
        holder.setText(ResourceHelper.getViewId("tv_group_title"), data.groupText + " (" + data.totalCountGroup + ")");
        // The header shows only when both the delegate flag and the item's own showTitle are true.
        holder.setVisible(ResourceHelper.getViewId("ll_parent_title"), titleVisible && data.showTitle);
        // The image container is forced to 40dp on every bind; setImageWidth skips the relayout
        // when the width already matches.
        setImageWidth(holder, DimenUtil.dp2px(AppContext.getContext(), 40));
        View welfareInfo = holder.findView(ResourceHelper.getViewId("ll_parent_coupon_info"));
        // Hidden on every bind so a recycled row never shows the info block.
        welfareInfo.setVisibility(View.GONE);
        String url = AssistantLinkItem.getIconUrl(data);

        ImageView welfareImg = (ImageView) holder.findView(ResourceHelper.getViewId("iv_img"));
        ImageLoader.load(welfareImg, url, DimenUtil.dp2px(AppContext.getContext(), 10), "mpg_ic_default_welfare_cdkey", "mpg_ic_default_welfare_cdkey", null);
        holder.setText(ResourceHelper.getViewId("tv_title"), data.name);
        // Only the first award is shown; with a null or empty list both texts are cleared, so a
        // recycled row does not keep the previous item's text.
        if (data.awardList != null && !data.awardList.isEmpty()) {
            Award award = data.awardList.get(0);
            holder.setText(ResourceHelper.getViewId("tv_info"), award.brieflyDescOne == null ? "" : award.brieflyDescOne);
            holder.setText(ResourceHelper.getViewId("tv_get_status"), buildLimitText(award).toString());
        } else {
            holder.setText(ResourceHelper.getViewId("tv_info"), "");
            holder.setText(ResourceHelper.getViewId("tv_get_status"), "");
        }
        // Coupon mode ignores the coupon's status entirely.
        if (couponMode) {
            bindReceiveAction(holder);
        } else {
            bindActionState(holder, data);
        }

        RelativeLayout parentView = (RelativeLayout) holder.findView(ResourceHelper.getViewId("rl_parent_content"));
        // The coupon is stored as the tag on both the row and the button, so the shared
        // clickListener can recover the current item from whichever view was tapped.
        parentView.setTag(data);
        parentView.setOnClickListener(clickListener);
        TextView btnAction = (TextView) holder.findView(ResourceHelper.getViewId("tv_action"));
        btnAction.setTag(data);
        btnAction.setOnClickListener(clickListener);
    }

    public void setCouponMode(boolean couponMode) {
        this.couponMode = couponMode;
    }

    public void setTitleVisible(boolean titleVisible) {
        this.titleVisible = titleVisible;
    }

    /**
     * 构建 "剩余xx份" 文字
     *
     * @param award
     * @return
     */
    public static CharSequence buildLimitText(Award award) {
        // Unlimited awards short-circuit to a resource string with no counts.
        if (award.unLimited) {
            return ResourceHelper.getString("mpg_ck_key_not_limit");
        }
        // Reads "remaining X, claimed Y", with Y derived as total minus left; for example
        // leftLimit 7 and totalLimit 10 gives remaining 7 and claimed 3.
        SpanTextBuilder.Builder builder = new SpanTextBuilder.Builder()
                .append("剩余 ")
                .append(String.valueOf(award.leftLimit))
                .color(Color.parseColor("#FF7310"))
                .append(" 份 已领取 " + (award.totalLimit - award.leftLimit) + " 份");
        return builder.build();
    }

    private static String formatTime(long timestamp) {
        // A new formatter is created on each call and uses the default locale and time zone.
        // format(Object) accepts the Long as epoch milliseconds, giving month, day and hour, for
        // example "03月05日 14点".
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH点");
        return sdf.format(timestamp);
    }

    private static void applyLayout(TextView btnAction, int width, int height, int rightMargin) {
        ViewGroup.LayoutParams params = btnAction.getLayoutParams();
        // The cast assumes the button sits in a RelativeLayout; any other parent throws
        // ClassCastException.
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) params;
        relativeParams.height = height;
        relativeParams.width = width;
        relativeParams.rightMargin = rightMargin;
        // Re-setting the params is what requests a new layout; only mutating the object would not.
        btnAction.setLayoutParams(relativeParams);
    }

    public static void bindReceiveAction(ViewHolder holder) {
        TextView btnAction = (TextView) holder.findView(ResourceHelper.getViewId("tv_action"));

        applyLayout(btnAction, DimenUtil.dp2px(AppContext.getContext(), 55), DimenUtil.dp2px(AppContext.getContext(), 27),
                DimenUtil.dp2px(AppContext.getContext(), 8));

        // The text is always "领取"; the feature flag only switches between the orange and the grey
        // background and leaves the click handling unchanged.
        boolean couponEnabled = FeatureConfig.getInstance().isCouponEnabled();
        btnAction.setTextColor(Color.parseColor("#FFFFFF"));
        btnAction.setTextSize(12f);
        // Every style property is reset because a recycled view may carry the 10sp bold,
        // background-less style set by bindActionState.
        btnAction.getPaint().setFakeBoldText(false);
        btnAction.setText("领取");
        btnAction.setBackgroundResource(ResourceHelper.getDrawableId(couponEnabled ? "mpg_shape_ff7210_round" : "mpg_shape_cccccc_round"));
    }

    public static void setImageWidth(ViewHolder holder, int width) {
        RelativeLayout ivLayout = (RelativeLayout) holder.findView(ResourceHelper.getViewId("rl_parent_img"));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivLayout.getLayoutParams();

        // Writing params only on change avoids a layout pass on every bind.
        if (params.width != width) {
            params.width = width;
            ivLayout.setLayoutParams(params);
        }
    }

    public static void bindActionState(ViewHolder holder, final Coupon coupon) {
        // Stays 0 when there is no award, so a NOT_GET coupon without awards counts as sold out.
        int giftLeftCount = 0;
        if (coupon.awardList != null && !coupon.awardList.isEmpty()) {
            giftLeftCount = coupon.awardList.get(0).leftLimit;
        }
        TextView btnAction = (TextView) holder.findView(ResourceHelper.getViewId("tv_action"));
        // Not started: the start time goes on the first line and "开启福利" on the second. The button
        // wraps its content, has no background and uses 10sp bold text.
        if (coupon.activityStatus == ActivityStatus.NOT_START.getStatus()) {
            btnAction.setText(formatTime(coupon.startTime) + "\n开启福利");
            btnAction.setTextColor(Color.parseColor("#FF7210"));

            applyLayout(btnAction, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    DimenUtil.dp2px(AppContext.getContext(), 10));

            btnAction.setBackgroundResource(0);
            btnAction.setTextSize(10f);
            btnAction.getPaint().setFakeBoldText(true);
        } else {
            // The branches are checked in order: claimable first, then the ended states, then
            // already claimed.
            if (coupon.canGetWelfare()) {
                btnAction.setText("领取");
                btnAction.setTextColor(Color.parseColor("#FFFFFF"));
                applyLayout(btnAction, DimenUtil.dp2px(AppContext.getContext(), 55), DimenUtil.dp2px(AppContext.getContext(), 27),
                        DimenUtil.dp2px(AppContext.getContext(), 8));

                btnAction.setBackgroundResource(ResourceHelper.getDrawableId("mpg_shape_ff7210_round"));

                btnAction.setTextSize(12f);
                btnAction.getPaint().setFakeBoldText(false);
            } else if ((coupon.activityStatus == ActivityStatus.NOT_GET.getStatus() && giftLeftCount == 0) ||
                    coupon.hasUsed() || (!coupon.hasGotWelfare() && coupon.hasExpired())) {
                // Precedence within the ended states: sold out ("已领完") beats used ("已使用"), which
                // beats the default expired ("已过期"). For example, a NOT_GET coupon with leftLimit
                // 0 that also reports hasUsed shows "已领完".
                String status = "已过期";
                if (coupon.activityStatus == ActivityStatus.NOT_GET.getStatus() && giftLeftCount == 0) {
                    status = "已领完";
                } else if (coupon.hasUsed()) {
                    status = "已使用";
                }
                btnAction.setText(status);
                btnAction.setTextColor(Color.parseColor("#AAAAAA"));
                applyLayout(btnAction, DimenUtil.dp2px(AppContext.getContext(), 55), DimenUtil.dp2px(AppContext.getContext(), 27),
                        DimenUtil.dp2px(AppContext.getContext(), 8));

                btnAction.setBackgroundResource(ResourceHelper.getDrawableId("mpg_shape_color_dddddd_stroke_round"));

                btnAction.setTextSize(12f);
                btnAction.getPaint().setFakeBoldText(false);
            } else if (coupon.hasGotWelfare()) {
                // Claimed but not used or expired: shows "去使用" with an orange outline instead of a
                // filled background.
                btnAction.setText("去使用");
                btnAction.setTextColor(Color.parseColor("#FF7210"));
                applyLayout(btnAction, DimenUtil.dp2px(AppContext.getContext(), 55), DimenUtil.dp2px(AppContext.getContext(), 27),
                        DimenUtil.dp2px(AppContext.getContext(), 8));

                btnAction.setBackgroundResource(ResourceHelper.getDrawableId("mpg_shape_color_ff7210_stroke_round"));

                btnAction.setTextSize(12f);
                btnAction.getPaint().setFakeBoldText(false);
            }
        }
    }


}
