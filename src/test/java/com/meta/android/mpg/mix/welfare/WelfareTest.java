/*
 * Checks the welfare list screen and its three row delegates under Robolectric by feeding lenient
 * JSON either into the server's welfare list or straight into one delegate, then reading the texts
 * each row shows. The list test goes through WelfareFragment and waits on the main looper with
 * Example.waitFor. The other tests inflate one delegate layout and bind one Coupon through bind,
 * so no fragment or server takes part. assertRow and text find views by resource name through
 * ResourceHelper, so every row layout must keep those ids.
 */
package com.meta.android.mpg.mix.welfare;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.account.AccountInfo;
import com.meta.android.mpg.mix.assistant.AssistantCouponItem;
import com.meta.android.mpg.mix.assistant.AssistantLinkItem;
import com.meta.android.mpg.mix.coupon.CouponItemDelegate;
import com.meta.android.mpg.mix.delegate.ItemViewDelegate;
import com.meta.android.mpg.mix.device.AppContext;
import com.meta.android.mpg.mix.holder.ViewHolder;
import com.meta.android.mpg.mix.model.Coupon;
import com.meta.android.mpg.mix.store.AccountStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import example.Example;
import platform.PlatformServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WelfareTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    private static final long DAY = 86400000L;
    /**
     * Set once per test instance, a day before and a day after construction, so an endTime or
     * startTime built from them stays clearly on one side of the current time while a delegate
     * binds.
     */
    private final long past = System.currentTimeMillis() - DAY;
    private final long future = System.currentTimeMillis() + DAY;

    @Before
    public void setUp() {
        // AppContext must hold the application before bind inflates any layout through
        // AppContext.getContext.
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void listShowsEachKindAndTakesAClaimableOne() throws Exception {
        PlatformServer server = PlatformServer.start(RuntimeEnvironment.getApplication());
        AccountInfo account = new AccountInfo();
        // The server's uid goes into the stored account, so the welfare request and the later
        // claim are made for that account.
        account.uid = server.uid;
        AccountStore.getInstance().setAccountInfo(account);
        // Clearing first leaves only the three items below, one each of types 1, 2 and 3, which
        // the wait for exactly 3 rows relies on.
        server.welfare.clear();
        for (String item : new String[]{
            "{id:'c',type:1,groupText:'C',name:'Coupon',activityStatus:1,endTime:-1,awardList:[{couponType:1,couponDeductionAmount:1500,"
                + "couponLimitAmount:10000,brieflyDescOne:'one',brieflyDescTwo:'two',leftLimit:1}]}",
            "{id:'k',type:2,groupText:'K',name:'Key',activityStatus:1,endTime:-1,awardList:[{brieflyDescOne:'gold',leftLimit:3,totalLimit:10}]}",
            "{id:'l',type:3,groupText:'L',name:'Event',activityStatus:2,actDesc:'Sat'}"}) {
            server.welfare.add(new Gson().fromJson(item, JsonObject.class));
        }
        // visible() attaches the window so the ListView lays out and creates child rows;
        // getChildCount counts only rows that were laid out.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, WelfareFragment.newInstance()).commit();
        activity.getFragmentManager().executePendingTransactions();
        // The fragment's root view is the first child of the content frame and is taken to be the
        // ListView.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // waitFor returns without failing when its time runs out, so a list that never fills shows
        // up as a failing assert below rather than here.
        Example.waitFor(() -> list.getChildCount() == 3);
        assertRow(list.getChildAt(0), "C (1)", "Coupon", "one", "two", "¥15", "满100元可用", "领取");
        // With leftLimit 3 and totalLimit 10, the row is expected to show 3 left and 10 − 3 = 7
        // taken.
        assertRow(list.getChildAt(1), "K (1)", "Key", "gold", "剩余 3 份 已领取 7 份", null, null, "领取");
        assertEquals("Event|Sat|进行中", text(list.getChildAt(2), "tv_title") + "|" + text(list.getChildAt(2), "tv_time")
                + "|" + text(list.getChildAt(2), "tv_status"));

        // Clicks the claimable key row's action; the expected change is one more taken, 2 left and
        // 8 taken, and the button switching to the use text.
        list.getChildAt(1).findViewById(ResourceHelper.getViewId("tv_action")).performClick();
        Example.waitFor(() -> "去使用".equals(text(list.getChildAt(1), "tv_action")));
        assertRow(list.getChildAt(1), "K (1)", "Key", "gold", "剩余 2 份 已领取 8 份", null, null, "去使用");
    }

    @Test
    public void couponTextsForAmountsRatesLimitsAndValidity() {
        // The delegates are built with a null argument; bind only needs the layout id and convert.
        AssistantCouponItem delegate = new AssistantCouponItem(null);
        // 1550 is expected as ¥15.5 and a limit of 5000 as 满50元可用, so amounts are read in
        // hundredths, as 1500 gave ¥15 in the list test.
        assertRow(bind(delegate, "type:1,activityStatus:1,awardList:[{couponType:1,couponDeductionAmount:1550,couponLimitAmount:5000,"
                + "brieflyDescTwo:'before'}]"), null, null, null, "before", "¥15.5", "满50元可用", null);
        // A discount of 8.0 is expected without its fraction, effEndTime -1 gives the
        // never-expiring text on the status line, and no couponLimitAmount gives 无门槛.
        assertRow(bind(delegate, "type:1,activityStatus:2,awardList:[{couponType:2,couponDiscount:8.0,effEndTime:-1}]"),
                null, null, null, "有效期至 永久有效", "8折", "无门槛", null);
        assertEquals("8.5折", text(bind(delegate, "type:1,awardList:[{couponType:2,couponDiscount:8.5}]"), "tv_deduction"));
    }

    @Test
    public void cdKeyLimitTextsAndButtonStates() {
        CouponItemDelegate delegate = new CouponItemDelegate(null);
        String award = ",awardList:[{leftLimit:";
        // not started, claimable (some left or no limit), then sold out before used before expired, then taken
        assertEquals("不限量", text(bind(delegate, "type:2,awardList:[{unLimited:true}]"), "tv_get_status"));
        assertEquals("领取", text(bind(delegate, "type:2,activityStatus:1,endTime:-1" + award + "1}]"), "tv_action"));
        assertEquals("领取", text(bind(delegate, "type:2,activityStatus:1,endTime:-1,awardList:[{unLimited:true}]"), "tv_action"));
        // The not-started button has two lines; only the part after the newline is compared.
        assertEquals("开启福利", text(bind(delegate, "type:2,activityStatus:0,startTime:" + future), "tv_action").split("\n")[1]);
        // leftLimit 0 with activityStatus 1 is expected to show sold out even though used is true
        // and endTime is past.
        assertEquals("已领完", text(bind(delegate, "type:2,activityStatus:1,used:true,endTime:" + past + award + "0}]"), "tv_action"));
        assertEquals("已使用", text(bind(delegate, "type:2,activityStatus:2,used:true,endTime:" + past + award + "0}]"), "tv_action"));
        // Both this line and the next have 5 left and a past endTime; status 1 gives expired and
        // status 2 gives the use text, so the status decides between them.
        assertEquals("已过期", text(bind(delegate, "type:2,activityStatus:1,endTime:" + past + award + "5}]"), "tv_action"));
        assertEquals("去使用", text(bind(delegate, "type:2,activityStatus:2,endTime:" + past + award + "5}]"), "tv_action"));
    }

    @Test
    public void linkStatusTextAndColour() {
        AssistantLinkItem delegate = new AssistantLinkItem(null);
        // Indexed by activityStatus 0 to 3; each entry is the status text, a bar, then the text
        // colour as six hex digits.
        String[] expected = {"|#AAAAAA", "进行中|#FF7310", "进行中|#FF7310", "已结束|#AAAAAA"};
        for (int status = 0; status < expected.length; status++) {
            TextView view = (TextView) bind(delegate, "type:3,activityStatus:" + status).findViewById(ResourceHelper.getViewId("tv_status"));
            // Masking with 0xFFFFFF drops the alpha byte, so an opaque orange such as 0xFFFF7310
            // prints as #FF7310.
            assertEquals(expected[status], view.getText() + String.format("|#%06X", view.getCurrentTextColor() & 0xFFFFFF));
        }
    }

    /**
     * Inflates the delegate's layout without a parent and binds one Coupon at position 0.
     * "{name:'n'," is put in front, so every coupon has a name and the argument must be bare
     * fields with no outer braces. Gson's lenient reading accepts the unquoted keys and single
     * quotes used throughout.
     */
    private static View bind(ItemViewDelegate<Coupon> delegate, String json) {
        View row = LayoutInflater.from(AppContext.getContext()).inflate(delegate.getItemViewLayoutId(), null);
        delegate.convert(new ViewHolder(row), new Gson().fromJson("{name:'n'," + json + "}", Coupon.class), 0);
        return row;
    }

    /**
     * Reads a TextView by resource name; the id must exist in the row, or getText is called on
     * null.
     */
    private static String text(View row, String id) {
        return String.valueOf(((TextView) row.findViewById(ResourceHelper.getViewId(id))).getText());
    }

    /** Null skips a view. */
    private static void assertRow(View row, String group, String title, String info, String status, String deduction,
                                  String limit, String action) {
        // ids and expected are paired by index, so their order must follow the parameter order;
        // the id is passed as the assertion message to name the view that differed.
        String[] ids = {"tv_group_title", "tv_title", "tv_info", "tv_get_status", "tv_deduction", "tv_limit", "tv_action"};
        String[] expected = {group, title, info, status, deduction, limit, action};
        for (int i = 0; i < ids.length; i++) {
            if (expected[i] != null) {
                assertEquals(ids[i], expected[i], text(row, ids[i]));
            }
        }
    }
}
