package shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.j.guang.ui.activity.SchemeActivity;
import testutil.ApiTestBase;

/** Opens the shopping-guide screens from their deep links, as SchemeActivity routes them. */
abstract class ShopTestBase extends ApiTestBase {

    /** The intent SchemeActivity starts for a deep link (its extras kept as the link gives them). */
    static Intent routed(String link, String mainUrl) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        if (mainUrl != null) {
            view.putExtra("scheme-activity-main-url", mainUrl);
        }
        SchemeActivity scheme = Robolectric.buildActivity(SchemeActivity.class, view).setup().get();
        return shadowOf(scheme).getNextStartedActivity();
    }

    /** Starts the screen a deep link leads to. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(String link, String mainUrl) throws Exception {
        Intent intent = routed(link, mainUrl);
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T open(String link) throws Exception {
        return open(link, null);
    }

    /** A GET to the API replacement, its answer as text. */
    static String get(String pathAndQuery) throws Exception {
        return new String(new URL(server.url() + pathAndQuery).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
