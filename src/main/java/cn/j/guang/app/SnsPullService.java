package cn.j.guang.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import cn.j.guang.AppConfig;
import cn.j.guang.DailyNew;
import cn.j.guang.entity.config.PullEntity;
import cn.j.guang.library.util.PrefUtil;

/**
 * Asks the server for what it has to push to this user ({"showContent": {...}}, a PullEntity) and
 * passes an in-app notice on as the app-local broadcast "action_pull_service_hers" with the extra
 * "pull_show_content" (a PullEntity.PullShowContent). Each start makes one request, then the
 * service stops.
 */
public class SnsPullService extends Service {

    public static final String ACTION_PULL = "action_pull_service_hers";
    public static final String EXTRA_SHOW_CONTENT = "pull_show_content";

    /** Pulls now: at the app's start (DailyNew) and when a screen that shows new messages comes back. */
    public static void pullNow() {
        Context context = DailyNew.appContext;
        context.startService(new Intent(context, SnsPullService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        DailyNew.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                PullEntity answer = pull();
                if (answer != null && answer.showContent != null) {
                    Intent result = new Intent(ACTION_PULL);
                    result.putExtra(EXTRA_SHOW_CONTENT, answer.showContent);
                    LocalBroadcastManager.getInstance(SnsPullService.this).sendBroadcast(result);
                }
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    /** The server's answer, or null when the request failed. */
    private PullEntity pull() {
        HttpURLConnection connection = null;
        try {
            String url = AppConfig.baseUrl + "/api/pull?jcnappid="
                    + URLEncoder.encode((String) PrefUtil.get("Member-miei", ""), "UTF-8")
                    + "&jcnuserid=" + URLEncoder.encode((String) PrefUtil.get("Member-jcnuserid", ""), "UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new Gson().fromJson(out.toString("UTF-8"), PullEntity.class);
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
