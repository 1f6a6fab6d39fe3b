/*
 * Checks device identifiers and quit-view cleanup. The install id and the first non-empty OAID are
 * saved in SpUtils and kept. One Android id value is rejected in favour of a generated UUID, and
 * the IMEI needs READ_PHONE_STATE. QuitViewCleaner removes different windows' views depending on
 * the host version and whether the game runs in the host sandbox.
 */
package com.meta.android.mpg.mix.device;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.env.EnvDetector;
import com.meta.android.mpg.mix.oaid.OaidHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import host.SdkInvokeProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
    }

    @Test
    public void installIdAndOaidAreKept() {
        String installId = DeviceIds.getInstallId(app);
        assertEquals(installId, DeviceIds.getInstallId(app));
        assertEquals(installId, SpUtils.get(app, "install_id", null));

        // A null OAID gives "" and saves nothing. The first real value is saved, and later changes
        // in OaidHelper are ignored.
        OaidHelper.deviceOaid = null;
        assertEquals("", DeviceIds.getOaid(app));
        OaidHelper.deviceOaid = "oaid-1";
        assertEquals("oaid-1", DeviceIds.getOaid(app));
        OaidHelper.deviceOaid = "oaid-2";
        assertEquals("oaid-1", DeviceIds.getOaid(app));
        assertEquals("oaid-1", SpUtils.get(app, "oaid", null));
    }

    @Test
    public void emulatorAndroidIdFallsBackAndImeiNeedsPermission() {
        // The code reads it through Settings.System, which a device sends on to Secure; Robolectric keeps it there.
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // That value counts as having no Android id, so getDeviceId2 generates a UUID instead; any
        // other value is used as it is.
        assertNull(DeviceIds.getAndroidId(app));
        String made = DeviceIds.getDeviceId2(app);
        assertEquals(made, UUID.fromString(made).toString());
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        assertEquals("a1b2c3d4", DeviceIds.getDeviceId2(app));

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("865166023940311");
        // The telephony manager has a device id, but without the permission getImei returns null.
        assertNull(DeviceIds.getImei(app));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("865166023940311", DeviceIds.getImei(app));
    }

    /**
     * Adds two windows: one with a nested TextView showing the quit-game text, and one whose
     * child's toString carries the floating_ball_start id. It returns both so the caller can count
     * what each one keeps.
     */
    private ViewGroup[] addWindows(Activity activity) {
        FrameLayout text = new FrameLayout(activity);
        FrameLayout inner = new FrameLayout(activity);
        TextView quit = new TextView(activity);
        quit.setText("退出游戏");
        inner.addView(quit);
        text.addView(inner);
        FrameLayout ball = new FrameLayout(activity);
        ball.addView(new FrameLayout(activity) {
            @Override
            public String toString() {
                return super.toString() + " app:id/floating_ball_start";
            }
        });
        activity.getWindowManager().addView(text, new WindowManager.LayoutParams());
        activity.getWindowManager().addView(ball, new WindowManager.LayoutParams());
        return new ViewGroup[]{text, ball};
    }

    private String cleanedAt(int hostVersion, boolean sandbox) {
        String host = ResourceHelper.getString("mpg_host_package");
        // Registers a provider under the host's authority and sets its versionCode, which is read
        // as the host version.
        Robolectric.setupContentProvider(SdkInvokeProvider.class, host + ".provider.SdkInvokeProvider").versionCode = hostVersion;
        // A data directory under the host's virtual folder makes EnvDetector.init see the game as
        // running in the host sandbox.
        app.getApplicationInfo().dataDir = sandbox ? "/data/user/0/" + host + "/virtual/game" : "/data/user/0/game";
        EnvDetector.getInstance().init(app);
        ViewGroup[] windows = addWindows(Robolectric.buildActivity(Activity.class).setup().get());
        QuitViewCleaner.getInstance().removeQuitViews();
        // The result reads "text ball": how many children each window kept.
        return windows[0].getChildCount() + " " + windows[1].getChildCount();
    }

    @Test
    public void quitViewRulesFollowHostVersionAndEnvironment() {
        // In the sandbox at host version 2999999, the text window's view is removed and the ball
        // stays ("0 1"). From 3000000 on, the ball goes instead ("1 0"). Outside the sandbox,
        // nothing is removed ("1 1").
        assertEquals("0 1", cleanedAt(2999999, true));
        assertEquals("1 0", cleanedAt(3000000, true));
        assertEquals("1 1", cleanedAt(2999999, false));
    }
}
