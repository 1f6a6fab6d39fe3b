/*
 * Runs BindPhoneDialog against a local PlatformServer that sends codes, records bound phones per
 * uid and reports a login status. Each test logs in through AccountSwitcher, opens the dialog
 * through the fragment manager, and drives it by typing into fields and clicking. The helpers poll
 * for a new toast, the result callback or a cleared phone field, because the dialog answers
 * asynchronously. The tests cover a first bind, a wrong code, a change that verifies the old phone
 * before binding a new one, closing the dialog, and when the switch-account link is visible.
 */
package com.meta.android.mpg.mix.bindphone;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.account.AccountInfo;
import com.meta.android.mpg.mix.event.EventCenter;
import com.meta.android.mpg.mix.login.LoginCallback;
import com.meta.android.mpg.mix.manager.MixManager;
import com.meta.android.mpg.mix.session.GameSessionManager;
import com.meta.android.mpg.mix.store.AccountStore;
import com.meta.android.mpg.mix.switcher.AccountSwitcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import platform.PlatformServer;

import static example.Example.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneDialogTest {
    private Application app;
    private PlatformServer server;
    private Activity activity;
    private BindPhoneDialog dialog;
    /**
     * The dialog's result: null until it reports, then true or false.
     */
    private Boolean result;
    /**
     * Set by the login callback to "uid phone" on success or to the failure message, so any
     * non-null value marks the login as finished.
     */
    private String loggedIn;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MixManager.getInstance().init(app, "game-1");
        server = PlatformServer.start(app);
        server.boundPhones.clear();
        // Each test starts at login status 2, the value under which the switch-account test
        // expects the link to show.
        server.loginStatus = 2;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        login(null);
    }

    private void login(final String phone) throws Exception {
        if (phone != null) {
            // A phone given here is bound on the server before the login, so the account logs in
            // already bound.
            server.boundPhones.put(server.uid, phone);
        }
        loggedIn = null;
        AccountSwitcher.getInstance().switchAccount(activity, 1, false, callback());
        waitFor(() -> loggedIn != null);
    }

    private LoginCallback callback() {
        return new LoginCallback() {
            public void onLoginSuccess(AccountInfo account) { loggedIn = account.uid + " " + account.phone; }
            public void onLoginFailed(int code, String message) { loggedIn = message; }
        };
    }

    private View open(boolean modify, String from) {
        result = null;
        BindPhoneDialog.show(activity.getFragmentManager(), modify, from, true, success -> result = success, callback());
        // Commits the show transaction now, so the dialog and its view exist when
        // findFragmentByTag looks them up.
        activity.getFragmentManager().executePendingTransactions();
        dialog = (BindPhoneDialog) activity.getFragmentManager().findFragmentByTag(BindPhoneDialog.TAG);
        return dialog.getView();
    }

    private EditText field(View root, String name) {
        return (EditText) ResourceHelper.findView(root, name);
    }

    /** Types the phone, asks for a code, types code (null: the texted one) and taps Next. */
    private void submit(View root, String phone, String code) throws Exception {
        field(root, "et_phone").setText(phone);
        int sent = ShadowToast.shownToastCount();
        ResourceHelper.findView(root, "tv_get_code").performClick();
        // A rise in the toast count marks the answer to the code request; the server's codes map
        // then holds the code sent to this phone.
        waitFor(() -> ShadowToast.shownToastCount() > sent);
        field(root, "et_code").setText(code != null ? code : server.codes.get(phone));
        int toasts = ShadowToast.shownToastCount();
        ResourceHelper.findView(root, "tv_next").performClick();
        // The click ends in one of three ways: an error toast, the result callback, or an emptied
        // phone field. The emptied field is how the change flow moves from verifying the old phone
        // to entering the new one.
        waitFor(() -> ShadowToast.shownToastCount() > toasts || result != null || field(root, "et_phone").length() == 0);
    }

    @Test
    public void bindSuccessTellsCallbackDispatchesAndKeepsPhone() throws Exception {
        List<Integer> events = new ArrayList<>();
        // Records every event dispatched with code 1004; a bind should dispatch exactly one.
        EventCenter.getInstance().register(1004, event -> events.add(event.getCode()));
        submit(open(false, "user_center"), "13800000001", null);
        assertEquals(Boolean.TRUE, result);
        assertEquals("[1004]", events.toString());
        assertEquals("13800000001", AccountStore.getInstance().getAccountInfo().phone);
        assertEquals("成功绑定手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(!dialog.isAdded());
    }

    @Test
    public void wrongCodeKeepsDialogWithoutSuccess() throws Exception {
        // "000000" is not the code that was sent, so the server rejects it.
        submit(open(false, "user_center"), "13800000001", "000000");
        assertNull(result);
        assertEquals("Wrong verification code", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());
        assertNull(AccountStore.getInstance().getAccountInfo().phone);
        assertNull(server.boundPhones.get(server.uid));
    }

    @Test
    public void changeVerifiesOldPhoneThenBindsNewOne() throws Exception {
        login("13800000001");
        View root = open(true, "user_center");
        // In modify mode the field starts filled with the currently bound phone.
        assertEquals("13800000001", field(root, "et_phone").getText().toString());
        submit(root, "13800000001", null);
        // Verifying the old phone gives no result yet, and the field is emptied for the new
        // number.
        assertNull(result);
        assertEquals("", field(root, "et_phone").getText().toString());
        submit(root, "13900000002", null);
        assertEquals(Boolean.TRUE, result);
        assertEquals("13900000002", AccountStore.getInstance().getAccountInfo().phone);
        assertEquals("13900000002", server.boundPhones.get(server.uid));
    }

    @Test
    public void closeGivesFalse() {
        ResourceHelper.findView(open(false, "user_center"), "iv_close").performClick();
        activity.getFragmentManager().executePendingTransactions();
        assertEquals(Boolean.FALSE, result);
        assertTrue(!dialog.isAdded());
    }

    @Test
    public void switchAccountShowsOnlyAfterLoginWithHostAndStatus2AndSignsIn() throws Exception {
        // Only after_login, with the host package installed and login status 2, shows the link.
        // Missing the host, opening from user_center, or status 1 each keep it hidden.
        assertEquals(View.GONE, ResourceHelper.findView(open(false, "after_login"), "tvSwitchAccount").getVisibility());
        PackageInfo host = new PackageInfo();
        host.packageName = ResourceHelper.getString("mpg_host_package");
        // Installs a package under the host's name, so the dialog finds the host app present.
        shadowOf(app.getPackageManager()).installPackage(host);
        assertEquals(View.GONE, ResourceHelper.findView(open(false, "user_center"), "tvSwitchAccount").getVisibility());
        server.loginStatus = 1;
        login(null);
        assertEquals(View.GONE, ResourceHelper.findView(open(false, "after_login"), "tvSwitchAccount").getVisibility());
        server.loginStatus = 2;
        login(null);
        View link = ResourceHelper.findView(open(false, "after_login"), "tvSwitchAccount");
        assertEquals(View.VISIBLE, link.getVisibility());

        // A different gameId makes the switch visible in the current session; it is reset at the
        // end for later tests.
        server.gameId = "2002";
        loggedIn = null;
        link.performClick();
        waitFor(() -> loggedIn != null);
        assertEquals("10001 null", loggedIn);
        assertEquals("2002", GameSessionManager.getInstance().getCurrentSession().gameId);
        assertEquals(2, GameSessionManager.getInstance().getCurrentSession().menuItems.size());
        // Signing in through the link reports no bind result.
        assertNull(result);
        server.gameId = "1001";
    }
}
