package testutil;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import cn.j.guang.AppConfig;
import cn.j.guang.DailyNew;

/** Starts the API replacement once per JVM and points the app's hosts at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTestBase {

    protected static ApiServer server;

    @Before
    public void pointAppAtServer() throws Exception {
        synchronized (ApiTestBase.class) {
            if (server == null) {
                server = new ApiServer().start(0);
            }
        }
        System.setProperty("guang.api.host", server.url());
        System.setProperty("guang.method.host", server.url());
        AppConfig.baseUrl = server.url();
        AppConfig.API_HOST = server.url();
        // The "discover" tab's address, copied from AppConfig.baseUrl when the app class loaded.
        DailyNew.B = server.url();
    }

    /** Runs the main looper until the condition holds, at most about ten seconds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.shadowMainLooper().idle();
            Thread.sleep(20);
        }
        ShadowLooper.shadowMainLooper().idle();
    }
}
