/*
 * Runs one long Robolectric pass over the SDK as a game would, printing each outcome instead of
 * asserting it, so the output is read as a record of behaviour. run calls the steps in a fixed
 * order: AppContext first, start-up before the menu, and login before welfare and the second menu
 * pass. Most steps start a PlatformServer, drive views or public entry points, and wait on the
 * main looper with waitFor. texts, rowTexts and payView pull what a screen shows by resource name,
 * and waitFor is public and static so WelfareTest can reuse it.
 */
package example;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.meta.android.mpg.assistant.feature.record.ScreenRecordController;
import com.meta.android.mpg.assistant.feature.record.ScreenRecorderService;
import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.initialize.InitCallback;
import com.meta.android.mpg.mix.account.AccountInfo;
import com.meta.android.mpg.mix.analyticssender.MemoryEventCache;
import com.meta.android.mpg.mix.bindphone.BindPhoneDialog;
import com.meta.android.mpg.mix.callback.PayCallback;
import com.meta.android.mpg.mix.config.ServiceList;
import com.meta.android.mpg.mix.dependency.DependencyChecker;
import com.meta.android.mpg.mix.device.AgeCalculator;
import com.meta.android.mpg.mix.device.AppContext;
import com.meta.android.mpg.mix.device.DeviceIds;
import com.meta.android.mpg.mix.device.ImageLoader;
import com.meta.android.mpg.mix.device.LocationUtils;
import com.meta.android.mpg.mix.device.QuitViewCleaner;
import com.meta.android.mpg.mix.device.SpUtils;
import com.meta.android.mpg.mix.device.TimeUtils;
import com.meta.android.mpg.mix.download.RangeZipDownloader;
import com.meta.android.mpg.mix.env.EnvDetector;
import com.meta.android.mpg.mix.env.EnvResolver;
import com.meta.android.mpg.mix.env.MetaAppInfo;
import com.meta.android.mpg.mix.event.EventCenter;
import com.meta.android.mpg.mix.init.InitManager;
import com.meta.android.mpg.mix.init.Initializer;
import com.meta.android.mpg.mix.login.LoginCallback;
import com.meta.android.mpg.mix.manager.MixManager;
import com.meta.android.mpg.mix.menu.MenuDialogFragment;
import com.meta.android.mpg.mix.model.MenuItem;
import com.meta.android.mpg.mix.oaid.OaidHelper;
import com.meta.android.mpg.mix.payapi.ExternalPayApi;
import com.meta.android.mpg.mix.sdk.SdkConfig;
import com.meta.android.mpg.mix.session.GameSession;
import com.meta.android.mpg.mix.session.GameSessionManager;
import com.meta.android.mpg.mix.settings.RemoteSwitch;
import com.meta.android.mpg.mix.store.AccountStore;
import com.meta.android.mpg.mix.vip.VipFragment;
import com.meta.android.mpg.mix.switcher.AccountSwitcher;
import com.meta.android.mpg.mix.welfare.WelfareFragment;
import com.meta.android.mpg.mix.zip.ZipUtil;
import com.meta.android.mpg.payment.model.PayInfo;
import com.solrarel.DeadAheadTactics.billing.IBillingCallbackHandler;
import com.solrarel.DeadAheadTactics.billing.SolrarelIAP;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import device.ScreenCaptureGrant;
import host.CpEnvProvider;
import host.SdkInvokeProvider;
import platform.PlatformServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the game's part: calls each job's public start with its own input and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The steps read resources and preferences through AppContext, so it is set before any of
        // them.
        AppContext.init(app);
        deviceHelpers(app);
        startUpAndEvents(app);
        assistantMenu(app, false);
        // Login runs here so that welfare and the tapEach pass of assistantMenu, printed as "after
        // login", see a signed-in account.
        loginAndBindPhone(app);
        payment();
        welfare(app);
        assistantMenu(app, true);
        images(app);
        rangeZipDownload(app);
        billing();
        idsQuitViewsAndRecording(app);
    }

    // Device ids, leftover quit views, missing libraries, screen recording.
    private void idsQuitViewsAndRecording(Application app) throws Exception {
        // Gives OaidHelper a known value so the printed oaid can be told apart from the other ids.
        OaidHelper.deviceOaid = "oaid-of-this-device";
        System.out.println("ids: bssid " + DeviceIds.getWifiBssid(app) + ", os " + DeviceIds.getOsVersion()
                + ", android id " + DeviceIds.getAndroidId(app) + ", device id 2 " + DeviceIds.getDeviceId2(app));
        // The IMEI read runs without phone permission granted, so the printed value shows what
        // getImei returns in that case.
        System.out.println("ids: install " + DeviceIds.getInstallId(app) + ", oaid " + DeviceIds.getOaid(app)
                + ", imei without permission " + DeviceIds.getImei(app));

        String host = ResourceHelper.getString("mpg_host_package");
        // Registers the host's invoke provider under the host package authority, with a version
        // code that the quit-view line prints back through SdkConfig.
        Robolectric.setupContentProvider(SdkInvokeProvider.class, host + ".provider.SdkInvokeProvider").versionCode = 2471000;
        String dataDir = app.getApplicationInfo().dataDir;
        // Moves the data directory under the host's virtual folder so EnvDetector.init sees the
        // sandboxed layout; the old directory is restored and detection rerun right after the
        // quit-view check.
        app.getApplicationInfo().dataDir = "/data/user/0/" + host + "/virtual/" + app.getPackageName();
        EnvDetector.getInstance().init(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A window of two TextViews, one holding the quit text, added through the WindowManager so
        // removeQuitViews can reach it; the child counts before and after show what it removed.
        LinearLayout window = new LinearLayout(activity);
        TextView quit = new TextView(activity);
        quit.setText("退出游戏");
        window.addView(quit);
        window.addView(new TextView(activity));
        activity.getWindowManager().addView(window, new WindowManager.LayoutParams());
        int before = window.getChildCount();
        QuitViewCleaner.getInstance().removeQuitViews();
        System.out.println("quit view window (host version " + SdkConfig.getInstance().getVersionCode() + ", sandbox): "
                + before + " children before cleaning, " + window.getChildCount() + " after");
        app.getApplicationInfo().dataDir = dataDir;
        EnvDetector.getInstance().init(app);

        // Printed in quotes so an empty result is still visible.
        System.out.println("missing libraries: \"" + DependencyChecker.getMissingLibraries() + "\"");

        // startRecord is expected to ask for screen capture with startActivityForResult; the
        // shadow hands back that request so its code can be printed.
        ScreenRecordController.startRecord(activity);
        System.out.println("record: permission asked with request " + shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // Gives the controller a RESULT_OK result for request 1011 with the grant intent from
        // ScreenCaptureGrant. It then creates the recorder service from the intent the app started
        // and runs onStartCommand once.
        ScreenRecordController.onActivityResult(1011, Activity.RESULT_OK, ScreenCaptureGrant.grant());
        Robolectric.buildService(ScreenRecorderService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // ScreenRecorder's singleton and its recordFilePath are not public, so reflection reads
        // the path; getInstance is static, hence invoke(null).
        Class<?> recorder = Class.forName("com.meta.android.mpg.assistant.feature.record.ScreenRecorder");
        Method getInstance = recorder.getDeclaredMethod("getInstance");
        Field path = recorder.getDeclaredField("recordFilePath");
        getInstance.setAccessible(true);
        path.setAccessible(true);
        System.out.println("record: isRecording " + ScreenRecordController.isRecording() + ", file " + path.get(getInstance.invoke(null)));
        // isRecording and hasMediaProjection are printed after stopping to show which state
        // stopRecord clears.
        ScreenRecordController.stopRecord();
        System.out.println("record: after stop isRecording " + ScreenRecordController.isRecording()
                + ", projection kept " + ScreenRecordController.hasMediaProjection());
    }

    // The assistant menu: its entries, each entry's page, and event 1005 closing it.
    private void assistantMenu(Application app, boolean tapEach) throws Exception {
        PlatformServer server = PlatformServer.start(app);
        // The first pass sets the menu the server returns: an H5 entry with a relative URL and
        // three typed entries. The second pass leaves menuJson as it is and sets the VIP refresh
        // flag instead.
        if (!tapEach) {
            server.menuJson = "[{\"type\":\"H5\",\"title\":\"Events\",\"url\":\"/h5/events?source=game\"},"
                + "{\"type\":\"WELFARE\",\"title\":\"Welfare\"},{\"type\":\"LECOIN\",\"title\":\"Coins\"},{\"type\":\"NEWS\",\"title\":\"News\"}]";
        } else {
            // The wait below and the printed count of /vip/info requests show whether the flag
            // makes the menu ask for VIP info and clear it.
            SpUtils.put(app, "key_need_refresh_svip", true);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array, so the dismiss lambda can set a value that this method reads
        // afterwards.
        final boolean[] closed = new boolean[1];
        MenuDialogFragment.show(activity.getFragmentManager(), () -> closed[0] = true);
        activity.getFragmentManager().executePendingTransactions();
        // On the first pass the condition holds at once; SpUtils.get defaults to true, so an
        // absent flag also keeps the wait going.
        waitFor(() -> !tapEach || !SpUtils.get(app, "key_need_refresh_svip", true));
        MenuDialogFragment menu = (MenuDialogFragment) activity.getFragmentManager().findFragmentByTag(MenuDialogFragment.TAG);
        ListView list = (ListView) ResourceHelper.findView(menu.getView(), "list_view");
        StringBuilder entries = new StringBuilder();
        // Entries are read from the adapter rather than the row views, so every item is listed
        // even if it was never laid out; a null title prints just the type.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            MenuItem item = (MenuItem) list.getAdapter().getItem(i);
            entries.append(" ").append(item.type).append(item.title == null ? "" : "/" + item.title);
        }
        System.out.println("menu " + (tapEach ? "after login" : "before login") + ":" + entries
            + (tapEach ? " (key_need_refresh_svip set: VIP info asked " + server.received("/vip/info").size() + " time(s), flag now "
                + SpUtils.get(app, "key_need_refresh_svip", true) + ")" : ""));
        // Runs only on the second pass; each tap puts a page in fl_container, and a VipFragment is
        // unwrapped to its current tab page in fl_tab_content.
        for (int i = 0; tapEach && i < list.getAdapter().getCount(); i++) {
            list.performItemClick(list.getChildAt(i), i, i);
            menu.getChildFragmentManager().executePendingTransactions();
            Fragment page = menu.getChildFragmentManager().findFragmentById(ResourceHelper.getViewId("fl_container"));
            if (page instanceof VipFragment) {
                page.getChildFragmentManager().executePendingTransactions();
                page = page.getChildFragmentManager().findFragmentById(ResourceHelper.getViewId("fl_tab_content"));
            }
            // A page may have no view, web view or uid row; each part of the printed line appears
            // only when its view exists.
            View web = page.getView() == null ? null : ResourceHelper.findView(page.getView(), "web_view");
            View uid = page.getView() == null ? null : ResourceHelper.findView(page.getView(), "tv_uid");
            System.out.println("  tap " + ((MenuItem) list.getAdapter().getItem(i)).type + ": " + page.getClass().getSimpleName()
                + (web != null ? " loading " + shadowOf((WebView) web).getLastLoadedUrl() : "")
                + (uid != null ? " showing \"" + ((TextView) uid).getText() + "\", \""
                    + ((TextView) ResourceHelper.findView(page.getView(), "tv_phone")).getText() + "\"" : ""));
        }
        if (tapEach) {
            // Event 1005 is expected to dismiss the menu; closed is set by the callback given to
            // show, and the tag lookup shows whether the dialog fragment was removed too.
            EventCenter.getInstance().dispatch(1005);
            waitFor(() -> closed[0]);
            System.out.println("event 1005 posted: menu closed " + closed[0] + ", still shown "
                + (activity.getFragmentManager().findFragmentByTag(MenuDialogFragment.TAG) != null));
        }
    }

    // Payment: through ExternalPayApi, the pay dialog and the cancel dialog.
    private void payment() throws Exception {
        // Every attempt below uses the same PayInfo except for the name; answer holds the last
        // callback as text and is set back to null before each attempt so waitFor sees the new
        // one.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlatformServer server = PlatformServer.start(activity);
        ExternalPayApi api = ExternalPayApi.create();
        final String[] answer = new String[1];
        PayCallback callback = new PayCallback() {
            public void onPaySuccess() { answer[0] = "onPaySuccess"; }
            public void onError(int code, String msg) { answer[0] = "onError " + code + " " + msg; }
        };
        api.pay(activity, new PayInfo("gold_100", "", 999), callback);
        // Printed without waiting, so it shows only what the callback set before pay returned, or
        // null.
        System.out.println("pay with no product name: " + answer[0]);
        answer[0] = null;
        api.pay(activity, new PayInfo("gold_100", "100 gold", 999), callback);
        // payView returns null until the "PayDialog" fragment and its view exist, which is what
        // this wait polls.
        waitFor(() -> payView(activity, "PayDialog", "tv_pay_button") != null);
        System.out.println("pay dialog button: " + ((TextView) payView(activity, "PayDialog", "tv_pay_button")).getText());
        payView(activity, "PayDialog", "tv_pay_button").performClick();
        waitFor(() -> answer[0] != null);
        System.out.println("pay on the simulated channel: " + answer[0] + " (orders " + server.orderNos + ")");
        answer[0] = null;
        api.pay(activity, new PayInfo("gold_100", "100 gold", 999), callback);
        waitFor(() -> payView(activity, "PayDialog", "tv_pay_button") != null);
        ViewGroup channels = (ViewGroup) payView(activity, "PayDialog", "ll_pay_channels");
        // Child 3 of the channel row is taken as the coin channel, per the printed label; the
        // button text is read at the server's current coin balance.
        channels.getChildAt(3).performClick();
        System.out.println("coins chosen at balance " + server.coinBalance + ", the view shows: "
                + ((TextView) payView(activity, "PayDialog", "tv_pay_button")).getText());
        // Back to channel 0, then pay and wait for more than five /pay/state requests, so the
        // dialog is polling when it is closed.
        channels.getChildAt(0).performClick();
        payView(activity, "PayDialog", "tv_pay_button").performClick();
        waitFor(() -> server.received("/pay/state").size() > 5);
        // Closing the pay dialog is expected to open PayCancelDialog, whose cancel button ends the
        // payment and gives the callback its answer.
        payView(activity, "PayDialog", "tv_pay_close").performClick();
        waitFor(() -> payView(activity, "PayCancelDialog", "tv_cancel_button") != null);
        payView(activity, "PayCancelDialog", "tv_cancel_button").performClick();
        waitFor(() -> answer[0] != null);
        System.out.println("pay cancelled through PayCancelDialog: " + answer[0]);
        // Balance and best coupon are set on the server before the next dialog loads them; idling
        // first drains work left over from the cancelled payment.
        server.coinBalance = 5000;
        server.bestCoupon = 600;
        answer[0] = null;
        shadowOf(Looper.getMainLooper()).idle();
        api.pay(activity, new PayInfo("gold_100", "100 gold", 999), callback);
        waitFor(() -> payView(activity, "PayDialog", "ll_pay_channels") != null);
        ((ViewGroup) payView(activity, "PayDialog", "ll_pay_channels")).getChildAt(3).performClick();
        System.out.println("coins chosen at balance 5000 with a best coupon of 600 coins, the view shows: "
                + ((TextView) payView(activity, "PayDialog", "tv_pay_button")).getText());
        payView(activity, "PayDialog", "tv_pay_button").performClick();
        waitFor(() -> answer[0] != null);
        // Indexing by orderNos.size() − 1 takes one /pay/order request per order number, so it
        // picks the request made for this payment.
        System.out.println("coin pay: " + answer[0] + ", order created " + server.received("/pay/order").get(server.orderNos.size() - 1));
        // A zero balance and no best coupon bring the dialog back to its plain state for the
        // back-key case.
        server.coinBalance = 0;
        server.bestCoupon = null;
        answer[0] = null;
        shadowOf(Looper.getMainLooper()).idle();
        api.pay(activity, new PayInfo("gold_100", "100 gold", 999), callback);
        waitFor(() -> payView(activity, "PayDialog", "tv_pay_button") != null);
        Dialog dialog = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("PayDialog")).getDialog();
        // A full down and up pair is sent because a Dialog handles the back key when the key is
        // released.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitFor(() -> answer[0] != null);
        System.out.println("back key on the idle pay dialog: " + answer[0]);
    }

    /**
     * Finds a view by resource name inside a dialog fragment found by tag; it is null while the
     * fragment or its view is absent, so waitFor can poll it.
     */
    private static View payView(Activity activity, String tag, String id) {
        Fragment dialog = activity.getFragmentManager().findFragmentByTag(tag);
        return dialog == null || dialog.getView() == null ? null : ResourceHelper.findView(dialog.getView(), id);
    }

    private void billing() {
        // The activity is set before the singleton is taken, as in SolrarelIAPTest.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        SolrarelIAP iap = SolrarelIAP.getInstance();
        iap.init("", false, new IBillingCallbackHandler() {
            public void onPurchase(Purchase p) { System.out.println("billing onPurchase: " + p.getSku()); }
            public void onPurchaseFailed(BillingResult r, String sku) {
                System.out.println("billing onPurchaseFailed: " + sku + " code " + r.getResponseCode() + " " + r.getDebugMessage());
            }
            public void onSkuReceived(SkuDetails info) { System.out.println("billing onSkuReceived: " + info.getSku()); }
            public void onConsumeComplete(boolean success) { System.out.println("billing onConsumeComplete: " + success); }
        });
        // Each idle lets results posted by the billing client reach the handler before the next
        // call.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("billing requestPrices: " + iap.requestPrices(new String[]{"coins_100", "starter_pack"}));
        shadowOf(Looper.getMainLooper()).idle();
        iap.requestPurchase("coins_100");
        shadowOf(Looper.getMainLooper()).idle();
        // An unknown SKU fails at once, as SolrarelIAPTest shows, so no idle is needed before
        // destroy.
        iap.requestPurchase("no_such_item");
        iap.destroy();
        // Prints true when getInstance built a new object after destroy.
        System.out.println("billing new instance after destroy: " + (SolrarelIAP.getInstance() != iap));
    }

    private void startUpAndEvents(Application app) throws Exception {
        PlatformServer server = PlatformServer.start(app);
        String host = ResourceHelper.getString("mpg_host_package");
        // The env provider answers "pre", and the invoke provider gives the host version and API
        // mode; both are registered under the host package before InitManager.start, so the
        // printed environment, version and API mode can come from them.
        Robolectric.setupContentProvider(CpEnvProvider.class, host + ".provider.CpEnvProvider").envName = "pre";
        SdkInvokeProvider invoke = Robolectric.setupContentProvider(SdkInvokeProvider.class, host + ".provider.SdkInvokeProvider");
        invoke.versionCode = 2471000;
        invoke.versionName = "2.47.1";
        invoke.apiMode = "release";
        final String[] outcome = new String[1];
        Initializer sdk = InitManager.start(app, "example-game", new InitCallback() {
            @Override
            public void onInitializeSuccess() {
                outcome[0] = "onInitializeSuccess";
            }

            @Override
            public void onInitializeFail(int code, String message) {
                outcome[0] = "onInitializeFail " + code + " " + message;
            }
        });
        ServiceList services = MixManager.getInstance().getServiceList();
        // Waits for both the init callback and service 81, since the services line below reads 71
        // and 81.
        waitFor(() -> outcome[0] != null && services.getService(81) != null);
        System.out.println("init: " + outcome[0] + ", initialized " + sdk.isInitialized());
        System.out.println("environment: " + EnvResolver.getCurrentEnvString(app));
        System.out.println("host version: " + MetaAppInfo.getAppVersionCode() + " / " + MetaAppInfo.getAppVersionName()
            + ", api mode: " + MetaAppInfo.getApiMode(app));
        System.out.println("services: 71 -> " + services.getService(71).url + ", 81 -> " + services.getService(81).url);
        // Flushing the memory cache sends its events; the wait ends once the server has at least
        // one /sdk/log request, and every line received is printed.
        MemoryEventCache.getInstance().flushCache();
        waitFor(() -> !server.received("/sdk/log").isEmpty());
        for (String line : server.received("/sdk/log")) {
            System.out.println("log received: " + line);
        }
    }

    private void loginAndBindPhone(Application app) throws Exception {
        PlatformServer server = PlatformServer.start(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] answer = new String[1];
        // answer holds the account's uid and phone, or the failure code and message.
        AccountSwitcher.getInstance().switchAccount(activity, 1, false, new LoginCallback() {
            public void onLoginSuccess(AccountInfo account) { answer[0] = "uid " + account.uid + ", phone " + account.phone; }
            public void onLoginFailed(int code, String message) { answer[0] = "failed " + code + " " + message; }
        });
        waitFor(() -> answer[0] != null);
        // The session's menu items, game id and login status are printed next to RemoteSwitch's
        // login flag so both records of the login can be compared.
        GameSession session = GameSessionManager.getInstance().getCurrentSession();
        StringBuilder menu = new StringBuilder();
        for (MenuItem item : session.menuItems) {
            menu.append(" ").append(item.type).append("/").append(item.title).append("/").append(item.url);
        }
        System.out.println("login: " + answer[0] + "; session gameId " + session.gameId + ", loginStatus " + session.loginStatus
            + ", isLogin " + session.isLogin() + ", RemoteSwitch.isLoggedIn " + RemoteSwitch.getInstance().isLoggedIn() + ", menu:" + menu);
        // First the post-login bind flow with one number and no wrong code; then the modify flow
        // from the user centre with two numbers, the first tried once with 000000 before its
        // texted code.
        bindPhoneSteps(activity, server, false, "after_login", new String[]{"13800000001"}, new String[]{null});
        bindPhoneSteps(activity, server, true, "user_center", new String[]{"13800000001", "13900000002"}, new String[]{"000000", null});
    }

    // The welfare list of the signed-in player (after loginAndBindPhone), and taking a claimable one.
    private void welfare(Application app) throws Exception {
        // A 64x64 PNG is served so the event row's icon URL has something to load.
        PlatformServer server = PlatformServer.start(app);
        Bitmap icon = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.serveFile("/files/welfare-icon.png", png.toByteArray());
        // k1 ends a day from now and k2 starts in three days; endTime -1 marks items with no end.
        long day = 86400000L;
        long now = System.currentTimeMillis();
        // Five items: a fixed-amount coupon, a discount coupon, a claimable key with 3 of 10 left,
        // a not-started unlimited key, and an event with an icon.
        String[] items = {
            "{id:'c1',type:1,groupText:'Coupons',name:'Coupon 15 off',activityStatus:1,endTime:-1,awardList:[{couponType:1,"
                + "couponDeductionAmount:1500,couponLimitAmount:10000,brieflyDescOne:'For any item',brieflyDescTwo:'Take it now',leftLimit:5,totalLimit:5}]}",
            "{id:'c2',type:1,groupText:'Coupons',name:'Coupon 8.5',activityStatus:2,endTime:-1,awardList:[{couponType:2,"
                + "couponDiscount:8.5,effEndTime:-1,brieflyDescOne:'All items',leftLimit:4,totalLimit:5}]}",
            "{id:'k1',type:2,groupText:'Cd-keys',name:'Starter key',activityStatus:1,endTime:" + (now + day)
                + ",awardList:[{brieflyDescOne:'100 gold',leftLimit:3,totalLimit:10}]}",
            "{id:'k2',type:2,groupText:'Cd-keys',name:'Holiday key',activityStatus:0,startTime:" + (now + 3 * day)
                + ",endTime:-1,awardList:[{brieflyDescOne:'A skin',unLimited:true}]}",
            "{id:'l1',type:3,groupText:'Events',name:'Weekend event',activityStatus:1,actDesc:'Sat-Sun',icon:'"
                + server.url("/files/welfare-icon.png") + "'}"};
        // Clearing first makes the server return just these five, matching items.length in the
        // wait.
        server.welfare.clear();
        for (String item : items) {
            server.welfare.add(new com.google.gson.Gson().fromJson(item, com.google.gson.JsonObject.class));
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, WelfareFragment.newInstance()).commit();
        activity.getFragmentManager().executePendingTransactions();
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Waits for the adapter to hold all five and for more than two rows to be laid out, since
        // row 2 is clicked below.
        waitFor(() -> list.getCount() == items.length && list.getChildCount() > 2);
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built fresh by the adapter with no recycled view, so rows outside the
            // screen are printed too.
            System.out.println("welfare row " + i + ": " + rowTexts(list.getAdapter().getView(i, null, list)));
        }
        // Row 2 is k1, the claimable key; the wait ends once the server has a claim request and
        // the row's action text is no longer the claim text.
        ResourceHelper.findView(list.getChildAt(2), "tv_action").performClick();
        waitFor(() -> !server.received("/welfare/claim").isEmpty() && list.getChildAt(2) != null
            && !"领取".contentEquals(((TextView) ResourceHelper.findView(list.getChildAt(2), "tv_action")).getText()));
        System.out.println("welfare row 2 after taking it: " + rowTexts(list.getChildAt(2)));
    }

    /** The row's shown texts, in layout order, then the action button's in brackets. */
    private static String rowTexts(View row) {
        TextView action = (TextView) ResourceHelper.findView(row, "tv_action");
        // Newlines in the action text become spaces, so a two-line button still prints on one
        // line.
        return texts(row) + (action == null ? "" : " [" + String.valueOf(action.getText()).replace("\n", " ") + "]");
    }

    /**
     * Collects visible TextView texts depth-first, with " | " only between non-empty parts, so a
     * group of title "A", a hidden text and info "B" gives "A | B". A hidden group gives an empty
     * string even when its children have text, and tv_action is left out so rowTexts can add it in
     * brackets.
     */
    private static String texts(View view) {
        if (view instanceof ViewGroup) {
            StringBuilder texts = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = texts(((ViewGroup) view).getChildAt(i));
                texts.append(texts.length() > 0 && !child.isEmpty() ? " | " : "").append(child);
            }
            return view.getVisibility() == View.VISIBLE ? texts.toString() : "";
        }
        boolean shown = view instanceof TextView && view.getVisibility() == View.VISIBLE && view.getId() != ResourceHelper.getViewId("tv_action");
        return shown ? String.valueOf(((TextView) view).getText()) : "";
    }

    /** Opens BindPhoneDialog and goes through its steps: each phone (null: the one shown), get code, code (null: the texted one), Next. */
    private void bindPhoneSteps(Activity activity, PlatformServer server, boolean modify, String from, String[] phones, String[] wrongCodes) throws Exception {
        // A boxed Boolean so that null means no result yet; the lambda passed to show sets it to
        // the reported outcome.
        final Boolean[] result = new Boolean[1];
        // Showing and then running the pending transactions makes the dialog's view available by
        // TAG at once.
        BindPhoneDialog.show(activity.getFragmentManager(), modify, from, true, success -> result[0] = success, null);
        activity.getFragmentManager().executePendingTransactions();
        View root = ((BindPhoneDialog) activity.getFragmentManager().findFragmentByTag(BindPhoneDialog.TAG)).getView();
        System.out.println("bind dialog (modify " + modify + ", from " + from + "): switch account shown "
            + (ResourceHelper.findView(root, "tvSwitchAccount").getVisibility() == View.VISIBLE));
        // phones and wrongCodes are paired by index; each round prints the dialog's title,
        // description and phone field before typing.
        for (int i = 0; i < phones.length; i++) {
            EditText phone = (EditText) ResourceHelper.findView(root, "et_phone");
            EditText code = (EditText) ResourceHelper.findView(root, "et_code");
            System.out.println("  step: " + ((TextView) ResourceHelper.findView(root, "tv_title")).getText() + " / "
                + ((TextView) ResourceHelper.findView(root, "tv_desc")).getText() + ", phone field \"" + phone.getText() + "\"");
            phone.setText(phones[i]);
            // A new toast is taken as the sign that the code request was answered; the server
            // keeps the texted code per phone in codes.
            int sent = ShadowToast.shownToastCount();
            ResourceHelper.findView(root, "tv_get_code").performClick();
            waitFor(() -> ShadowToast.shownToastCount() > sent);
            System.out.println("  code texted to " + phones[i] + ": " + server.codes.get(phones[i]));
            if (wrongCodes[i] != null) {
                code.setText(wrongCodes[i]);
                int toasts = ShadowToast.shownToastCount();
                ResourceHelper.findView(root, "tv_next").performClick();
                waitFor(() -> ShadowToast.shownToastCount() > toasts);
                System.out.println("  wrong code " + wrongCodes[i] + ": " + ShadowToast.getTextOfLatestToast());
            }
            // The description before submitting is kept so the wait can tell when the dialog moves
            // to its next step; the wait also ends once the dialog reports a result.
            String desc = String.valueOf(((TextView) ResourceHelper.findView(root, "tv_desc")).getText());
            code.setText(server.codes.get(phones[i]));
            ResourceHelper.findView(root, "tv_next").performClick();
            waitFor(() -> result[0] != null || !desc.contentEquals(((TextView) ResourceHelper.findView(root, "tv_desc")).getText()));
        }
        // The result, the last toast and the phone in AccountStore together show whether the
        // binding reached the stored account.
        System.out.println("  result " + result[0] + ", toast " + ShadowToast.getTextOfLatestToast()
            + ", account phone " + AccountStore.getInstance().getAccountInfo().phone);
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of idling the main looper and then sleeping 20 ms, about 10 s of sleep
        // in all; the sleep gives background threads time to post work that the next idle runs. It
        // returns quietly when time runs out, so callers must check the condition themselves
        // afterwards.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void deviceHelpers(Application app) {
        // The birth date falls three days short of 20 years and is placed in an 18-character id:
        // six digits, the yyyyMMdd date, then "123X"; "12345" tries an id too short to hold a
        // date.
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -20);
        birth.add(Calendar.DAY_OF_MONTH, 3);
        String id = "110101" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(birth.getTime()) + "123X";
        System.out.println("age of " + id + ": " + AgeCalculator.calculateAge(id));
        System.out.println("age of \"12345\": " + AgeCalculator.calculateAge("12345"));

        long now = System.currentTimeMillis();
        // Minutes back from now, times 60000 for milliseconds: 1, 30, 300, 1500 (25 hours), 4320
        // (3 days), 90 days and 400 days.
        for (long minutes : new long[]{1, 30, 300, 1500, 4320, 90 * 1440, 400 * 1440}) {
            System.out.println(minutes + " minutes ago: " + TimeUtils.getRelativeTime(now - minutes * 60000));
        }
        System.out.println("diffSeconds(0, 1234): " + TimeUtils.diffSeconds(0, 1234));
        System.out.println("formatTime(now, yyyy/MM/dd): " + TimeUtils.formatTime(now, "yyyy/MM/dd"));
        // An empty pattern shows how formatTime handles it.
        System.out.println("formatTime(now, \"\"): " + TimeUtils.formatTime(now, ""));

        // The first read runs before the coarse location permission is granted; the second follows
        // the grant and fixes set on two providers.
        System.out.println("location without permission: " + Arrays.toString(LocationUtils.getLocation()));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS accurate to 5 m and network to 50 m, at different coordinates, so the printed result
        // shows which fix getLocation took.
        putFix(lm, LocationManager.GPS_PROVIDER, 31.23, 121.47, 5f);
        putFix(lm, LocationManager.NETWORK_PROVIDER, 39.90, 116.40, 50f);
        System.out.println("location with permission: " + Arrays.toString(LocationUtils.getLocation()));
    }

    private void images(Application app) throws Exception {
        PlatformServer server = PlatformServer.start(app);
        // A 300x200 blue PNG is loaded into a 120x120 view; the printed sizes and scale type show
        // what the loader made of it.
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.serveFile("/files/banner.png", png.toByteArray());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(120, 120));
        // The second path has no file on the server, so its load is expected to fail and leave one
        // of the two named drawables in the view.
        for (String path : new String[]{"/files/banner.png", "/files/missing.png"}) {
            final Bitmap[] loaded = new Bitmap[1];
            final boolean[] done = new boolean[1];
            // done is set on success or failure alike, so the wait below ends either way;
            // onLoadStart does nothing.
            ImageLoader.load(view, server.url(path), 16, "mpg_image_place_holder", "mpg_default_head",
                    new ImageLoader.ImageLoadCallback() {
                        @Override
                        public void onLoadSuccess(Bitmap bitmap) {
                            loaded[0] = bitmap;
                            done[0] = true;
                        }

                        @Override
                        public void onLoadFailed() {
                            done[0] = true;
                        }

                        @Override
                        public void onLoadStart() {
                        }
                    });
            // The same wait as waitFor, with 10 ms sleeps over at most 500 rounds.
            for (int i = 0; i < 500 && !done[0]; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            String shown = loaded[0] != null ? "bitmap " + loaded[0].getWidth() + "x" + loaded[0].getHeight() : "nothing";
            // The view's drawable is compared with each named drawable by constant state; a match
            // replaces the bitmap text with that name, and a later match wins.
            for (String name : new String[]{"mpg_image_place_holder", "mpg_default_head"}) {
                int id = app.getResources().getIdentifier(name, "drawable", app.getPackageName());
                if (view.getDrawable() != null
                        && view.getDrawable().getConstantState() == activity.getDrawable(id).getConstantState()) {
                    shown = name;
                }
            }
            System.out.println("image " + path + " (300x200 served, 120x120 view, " + view.getScaleType() + "): " + shown);
        }
    }

    private void rangeZipDownload(Application app) throws Exception {
        // Four entries of random bytes of 30000, 800, 12000 and 40000; the seed 1 makes every run
        // build the same zip.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            Random random = new Random(1);
            for (String name : new String[]{"assets/big.bin:30000", "config.json:800", "assets/mid.bin:12000", "readme.txt:40000"}) {
                byte[] data = new byte[Integer.parseInt(name.split(":")[1])];
                random.nextBytes(data);
                out.putNextEntry(new ZipEntry(name.split(":")[0]));
                out.write(data);
            }
        }
        // The encoded form: every byte XOR the key at its offset, then the key and the marker.
        byte[] key = "0123456789abcdef".getBytes();
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        for (int i = 0; i < zip.size(); i++) {
            // For example, the byte at offset 17 is XORed with key[17 % 16] = key[1], the
            // character '1'.
            encoded.write(zip.toByteArray()[i] ^ key[i % key.length]);
        }
        // The plain key and then ZipUtil's marker follow the encoded body.
        encoded.write(key);
        encoded.write(ZipUtil.ENCODED_MARKER);
        PlatformServer server = PlatformServer.start(app);
        // The same archive is served plain and encoded, so the same choice runs against both.
        server.serveFile("/files/game.zip", zip.toByteArray());
        server.serveFile("/files/game-encoded.zip", encoded.toByteArray());
        // Only config.json and readme.txt are chosen; the other two entries are not meant to reach
        // the rebuilt file.
        Set<String> chosen = new HashSet<>(Arrays.asList("config.json", "readme.txt"));
        for (String path : new String[]{"/files/game.zip", "/files/game-encoded.zip"}) {
            File dir = Files.createTempDirectory("zip").toFile();
            File rebuilt = new File(dir, "chosen.zip");
            System.out.println("download " + path + ", choosing " + chosen);
            // Each callback takes an entry name. The filter, the 1-or-0 answer and the target file
            // all key on the chosen set, with both chosen names going into the one chosen.zip.
            // join waits up to 30 s for the download to end.
            RangeZipDownloader.start(new URL(server.url(path)), new File(dir, "game.zip"), chosen::contains, names -> { },
                    name -> chosen.contains(name) ? 1 : 0,
                    (name, start, end) -> System.out.println("  chunk written: " + name + " [" + start + ", " + end + ")"),
                    name -> chosen.contains(name) ? rebuilt : null, file -> System.out.println("  rebuilt " + file.getName()),
                    () -> System.out.println("  finished"),
                    (stage, progress) -> System.out.println(String.format("  progress %s %.2f", stage, progress))).join(30000);
            // The rebuilt archive is opened to list which entries it ended up with.
            try (ZipFile zipFile = new ZipFile(rebuilt)) {
                System.out.println("  entries of " + rebuilt.getName() + ": " + Collections.list(zipFile.entries()));
            }
        }
    }

    public static void putFix(LocationManager lm, String provider, double lat, double lon, float accuracy) {
        // Enables the provider in the LocationManager shadow and stores the fix as its last known
        // location, with latitude, longitude and accuracy only.
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(accuracy);
        shadowOf(lm).setProviderEnabled(provider, true);
        shadowOf(lm).setLastKnownLocation(provider, l);
    }
}
