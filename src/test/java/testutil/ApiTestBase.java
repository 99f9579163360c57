package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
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
        // Robolectric's native runtime sets up its JNI class references (java.nio buffers, file
        // descriptors) on first use. Done first by one of the app's background threads, that has
        // aborted the JVM here ("Class not found: java/nio/DoubleBuffer"), so the test's thread
        // does it: a native SQLite open, and under native graphics a bitmap copied to a buffer.
        SQLiteDatabase.create(null).close();
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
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

    /** Posts a form (name, value, name, value …) to the API replacement and reads its JSON answer. */
    protected static JsonObject call(String path, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < form.length; i += 2) {
            body.append(body.length() == 0 ? "" : "&").append(form[i]).append('=')
                    .append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            in.transferTo(bytes);
        }
        return JsonParser.parseString(bytes.toString("UTF-8")).getAsJsonObject();
    }

    /**
     * Runs the main looper until the condition holds, at most about ten seconds. Meanwhile it does
     * the system's part for services, which Robolectric only records: each one the app started runs.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                try {
                    Class<? extends Service> type = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
                    Robolectric.buildService(type, started).create().startCommand(0, 1);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            ShadowLooper.shadowMainLooper().idle();
            Thread.sleep(20);
        }
        ShadowLooper.shadowMainLooper().idle();
    }

    /** A finger pulls the pull-to-refresh view down from its top past its header and lets go. */
    protected static void pullDown(View refresh) {
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 50; y <= 450; y += 25) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 450, 0));
    }
}
