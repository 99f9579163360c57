package shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.j.guang.db.DbHelper;
import cn.j.guang.db.dao.CollectionMixDao;
import cn.j.guang.ui.activity.SchemeActivity;
import testutil.ApiTestBase;

/** Opens the shopping-guide screens from their deep links, as SchemeActivity routes them. */
abstract class ShopTestBase extends ApiTestBase {

    /** The local database outlives a test (DbHelper keeps it open): each test starts with no favourites. */
    @Before
    public void noFavourites() {
        DbHelper.getDb().delete("collection_mix", null, null);
    }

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

    static int favCount(String answer) {
        return Integer.parseInt(answer.replaceAll(".*\"favCount\":(\\d+).*", "$1"));
    }

    /** How many shoppers keep the product, read by a removal from one who keeps nothing. */
    static int favourites(String itemId) throws Exception {
        return favCount(get("/?method=fav_modify&typeId=1&action=del&uid=reader&itemId=" + itemId));
    }

    /** Runs the main looper until the app has recorded the answer to a favourite tap. */
    static void waitForKept(String itemId, boolean kept) throws InterruptedException {
        waitFor(() -> CollectionMixDao.getDao().queryCollection("1", itemId).isEmpty() != kept);
    }
}
