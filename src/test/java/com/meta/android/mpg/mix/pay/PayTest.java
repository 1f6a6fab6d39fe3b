/*
 * Runs the payment flow end to end against a local server that records orders and status polls and
 * reports a coin balance and a best coupon. setUp configures channels 16 and 32 with coin rate
 * 100, a zero balance and no coupon. Flow tests open the pay dialog through ExternalPayApi, click
 * its views and read the PayCallback result from answer. Other tests call PayChannelHelper and
 * PayPresenter directly to check amount, discount, filtering and balance rules.
 */
package com.meta.android.mpg.mix.pay;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.callback.PayCallback;
import com.meta.android.mpg.mix.entity.CoinConfig;
import com.meta.android.mpg.mix.manager.MixManager;
import com.meta.android.mpg.mix.model.InitResult;
import com.meta.android.mpg.mix.model.PayItem;
import com.meta.android.mpg.mix.payapi.ExternalPayApi;
import com.meta.android.mpg.mix.paychannel.CoinManager;
import com.meta.android.mpg.mix.paychannel.PayChannelHelper;
import com.meta.android.mpg.payment.model.PayInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import platform.PlatformServer;

import static example.Example.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private PlatformServer server;
    private Activity activity;
    private String answer;
    /**
     * Turns each outcome into one string, "success" or "code message", so tests compare a single
     * value.
     */
    private final PayCallback callback = new PayCallback() {
        public void onPaySuccess() { answer = "success"; }
        public void onError(int code, String msg) { answer = code + " " + msg; }
    };

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MixManager.getInstance().init(app, "game-1");
        server = PlatformServer.start(app);
        server.coinBalance = 0;
        server.bestCoupon = null;
        config(Arrays.asList(16, 32), 100);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void config(List<Integer> channels, int coinRate) {
        InitResult result = new InitResult();
        // A null channel list leaves configData null, which the discount test uses to price
        // without a coin rate.
        result.configData = channels == null ? null : new InitResult.ConfigData();
        if (channels != null) {
            result.configData.payChannels = channels;
            result.configData.coinRate = coinRate;
        }
        MixManager.getInstance().setInitResult(result);
    }

    private View view(String tag, String id) {
        Fragment dialog = activity.getFragmentManager().findFragmentByTag(tag);
        // Returns null until the dialog and its view exist, so it doubles as a waitFor condition.
        return dialog == null || dialog.getView() == null ? null : ResourceHelper.findView(dialog.getView(), id);
    }

    /**
     * Clears answer first so waiting on it sees only this payment's result; the price is 999.
     */
    private void openAndPay() throws Exception {
        answer = null;
        ExternalPayApi.create().pay(activity, new PayInfo("gold", "Gold", 999), callback);
        waitFor(() -> view("PayDialog", "tv_pay_button") != null);
        view("PayDialog", "tv_pay_button").performClick();
    }

    @Test
    public void payIsUnpaidUnlessMarkedPaid() throws Exception {
        openAndPay();
        waitFor(() -> answer != null);
        // The server never marked this order paid, so the callback reports code 8 with the unpaid
        // message.
        assertEquals("8 订单未支付", answer);
        int orders = server.orderNos.size();
        openAndPay();
        // orders is the count before this payment, so index orders is the order it just created;
        // marking that order paid turns the result into success.
        waitFor(() -> server.orderNos.size() > orders);
        server.markPaid(server.orderNos.get(orders));
        waitFor(() -> answer != null);
        assertEquals("success", answer);
    }

    @Test
    public void bestCouponSetsTheCoinPrice() throws Exception {
        server.coinBalance = 5000;
        server.bestCoupon = 600;
        ExternalPayApi.create().pay(activity, new PayInfo("gold", "Gold", 999), callback);
        waitFor(() -> view("PayDialog", "ll_pay_channels") != null);
        ((ViewGroup) view("PayDialog", "ll_pay_channels")).getChildAt(1).performClick();
        // Child 1 is the second channel row. With a 5000 balance and a 600 best coupon, the button
        // text is the coin-pay string formatted with 600.
        assertEquals(activity.getString(ResourceHelper.getStringId("mpg_le_coin_pay_num"), "600"),
                ((TextView) view("PayDialog", "tv_pay_button")).getText().toString());
        int orders = server.orderNos.size();
        view("PayDialog", "tv_pay_button").performClick();
        waitFor(() -> answer != null);
        // The trailing comma makes the match exact, so an amount such as 6000 would not pass.
        assertTrue(server.received("/pay/order").get(orders).contains("\"amount\":600,"));
    }

    @Test
    public void badParamsAreRefused() {
        // An empty id, an empty name or a zero price is each refused at once with code 8, before
        // the dialog opens.
        for (PayInfo bad : new PayInfo[]{new PayInfo("", "Gold", 1), new PayInfo("gold", "", 1),
                new PayInfo("gold", "Gold", 0)}) {
            answer = null;
            ExternalPayApi.create().pay(activity, bad, callback);
            assertEquals("8 pay fail", answer);
        }
        ShadowToast.reset();
        // With a null callback the parameter error shows as a toast and no dialog is opened.
        ExternalPayApi.create().pay(activity, new PayInfo("gold", "Gold", 1), null);
        assertEquals(ResourceHelper.getString("mpg_params_error"), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getFragmentManager().findFragmentByTag("PayDialog"));
    }

    private static PayItem item(int type, float cash, int rate) {
        PayItem item = new PayItem();
        item.type = type;
        item.cashAmount = cash;
        item.discountRate = rate;
        return item;
    }

    @Test
    public void discountRules() {
        // A cash item worth 150 on a price of 100 brings the amount to 0, not below.
        assertEquals(0, PayChannelHelper.getPayAmount(100, item(1, 150, 0)));
        // Rate 8 takes the price to 80 percent: 999 comes out at 800.
        assertEquals(800, PayChannelHelper.getPayAmount(999, item(2, 0, 8)));
        config(Arrays.asList(16), 150);
        // Coin rate 150 scales the discounted 800 by 1.5 to 1200; with no config data the amount
        // stays 800.
        assertEquals(1200, PayChannelHelper.getPayAmountWithCoupon(1000, null, item(2, 0, 8)));
        config(null, 0);
        assertEquals(800, PayChannelHelper.getPayAmountWithCoupon(1000, null, item(2, 0, 8)));
    }

    @Test
    public void filters() {
        // Unsupported 64 and null are dropped and the rest keep their input order.
        assertEquals(Arrays.asList(1, 32, 16), PayChannelHelper.filterSupported(Arrays.asList(1, 64, 32, null, 16)));
        List<PayItem> selectable = PayChannelHelper.filterSelectable(
                Arrays.asList(item(1, 1, 0), item(3, 0, 0), item(2, 0, 8)));
        // The type 3 item is left out, keeping the type 1 and type 2 items in order.
        assertEquals(2, selectable.size());
        assertEquals(2, selectable.get(1).type);
    }

    @Test
    public void coinsAreNotEnoughAtZeroBalance() {
        final List<String> told = new ArrayList<>();
        // Records the name of every PayView method the presenter calls.
        PayView view = (PayView) Proxy.newProxyInstance(PayView.class.getClassLoader(), new Class[]{PayView.class},
                (proxy, method, args) -> told.add(method.getName()));
        PayPresenter presenter = new PayPresenter(view);
        presenter.setPayParams(null, new PayInfo("gold", "Gold", 0));
        CoinManager.getInstance().coinConfig = new CoinConfig();
        // With an empty coin config, choosing channel 32 for a zero-price payment reports
        // insufficient balance and nothing else.
        presenter.selectPayType(32);
        assertEquals(Arrays.asList("onBalanceInsufficient"), told);
    }

    @Test
    public void cancelThroughCancelDialog() throws Exception {
        int polls = server.received("/pay/state").size();
        openAndPay();
        // Waits for a new status poll so the order is in progress before closing.
        waitFor(() -> server.received("/pay/state").size() > polls && view("PayDialog", "tv_pay_close") != null);
        view("PayDialog", "tv_pay_close").performClick();
        waitFor(() -> view("PayCancelDialog", "tv_keep_pay") != null);
        // Keep paying closes only the cancel dialog and reports no result.
        view("PayCancelDialog", "tv_keep_pay").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(view("PayCancelDialog", "tv_keep_pay"));
        assertNull(answer);
        Dialog dialog = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("PayDialog")).getDialog();
        // The back key, sent as a down and up pair, opens the cancel dialog just as the close
        // button did.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitFor(() -> view("PayCancelDialog", "tv_cancel_button") != null);
        // Confirming cancel reports code 8 with the cancelled message.
        view("PayCancelDialog", "tv_cancel_button").performClick();
        waitFor(() -> answer != null);
        assertEquals("8 支付取消", answer);
    }
}
