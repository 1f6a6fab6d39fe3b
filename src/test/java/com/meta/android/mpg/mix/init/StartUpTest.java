/*
 * Drives SDK start-up against a local server whose configMode picks the reply: success,
 * maintenance, a required update or an error. Each test starts initialisation and waits until the
 * callback has set outcome or an activity has started. It then checks the callback text, the
 * initialized flag, the services held by MixManager and any screen that was started.
 */
package com.meta.android.mpg.mix.init;

import android.app.Application;
import android.content.Intent;

import com.meta.android.mpg.initialize.InitCallback;
import com.meta.android.mpg.initialize.internal.feature.maintenance.SystemMaintenanceActivity;
import com.meta.android.mpg.initialize.internal.feature.update.UpdateDialogActivity;
import com.meta.android.mpg.mix.device.AppContext;
import com.meta.android.mpg.mix.manager.MixManager;
import com.meta.android.mpg.mix.model.H5ConfigItem;
import com.meta.android.mpg.mix.model.InitResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;

import platform.PlatformServer;

import static example.Example.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    private Application app;
    private PlatformServer server;
    private String outcome;

    /**
     * The objects from getInstance outlive a single test, so the initialized flag and the service
     * list are reset before each one.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        server = PlatformServer.start(app);
        InitManager.getInstance().initialized.set(false);
        MixManager.getInstance().getServiceList().clear();
        outcome = null;
    }

    private Initializer start(String configMode) throws Exception {
        server.configMode = configMode;
        Initializer sdk = InitManager.start(app, "game-1", new InitCallback() {
            @Override
            public void onInitializeSuccess() {
                outcome = "success";
            }

            @Override
            public void onInitializeFail(int code, String message) {
                outcome = code + " " + message;
            }
        });
        // Stops on the first of the two conditions, because maintenance and update start a screen
        // without calling back at once.
        waitFor(() -> outcome != null || shadowOf(app).peekNextStartedActivity() != null);
        return sdk;
    }

    @Test
    public void successKeepsResultAndFillsServices() throws Exception {
        Initializer sdk = start("success");
        // Services may land after the callback, so the test waits for id 81 before reading id 71's
        // URL, which points back at this server.
        waitFor(() -> MixManager.getInstance().getServiceList().getService(81) != null);
        assertEquals("success", outcome);
        assertTrue(sdk.isInitialized());
        assertEquals(server.url("/h5/menu"), MixManager.getInstance().getServiceList().getService(71).url);

        // Nulling the private initResult field shows that getInitResult can rebuild the result on
        // its own, still with success set and coin rate 100.
        Field held = MixManager.class.getDeclaredField("initResult");
        held.setAccessible(true);
        held.set(MixManager.getInstance(), null);
        InitResult restored = MixManager.getInstance().getInitResult();
        assertTrue(restored.success);
        assertEquals(100, restored.configData.coinRate);
    }

    @Test
    public void maintenanceOpensMaintenanceScreenOnly() throws Exception {
        Initializer sdk = start("maintenance");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SystemMaintenanceActivity.class.getName(), started.getComponent().getClassName());
        assertNull(outcome);
        assertFalse(sdk.isInitialized());
    }

    @Test
    public void requiredUpdateGoesOnWhenDialogCloses() throws Exception {
        Initializer sdk = start("update");
        // A required update opens the dialog and already marks the SDK initialized, but the
        // callback is held back.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(UpdateDialogActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(sdk.isInitialized());
        assertNull(outcome);

        // Closing the dialog releases the success callback, after which the services load.
        Robolectric.buildActivity(UpdateDialogActivity.class, started).setup().get().onCloseClick(null);
        assertEquals("success", outcome);
        waitFor(() -> MixManager.getInstance().getServiceList().getService(81) != null);
    }

    @Test
    public void requestFailureClearsServices() throws Exception {
        // A service added beforehand must be gone once the server answers with error 500.
        MixManager.getInstance().init(app, "game-1");
        H5ConfigItem item = new H5ConfigItem();
        item.id = 71;
        MixManager.getInstance().addServices(Collections.singletonList(item));
        Initializer sdk = start("error");
        assertEquals("500 config unavailable", outcome);
        assertFalse(sdk.isInitialized());
        assertNull(MixManager.getInstance().getServiceList().getService(71));
    }
}
