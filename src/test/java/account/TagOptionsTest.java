/*
 * Runs the launcher's first start under Robolectric and drives the interest-tag screen it leads
 * to. The test checks the bottom bar's remaining count and that it stays disabled below the
 * minimum of three. A submit must finish the screen, start MainActivity, set key_tag_set to 1 and
 * leave exactly three tags selected on the server.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.j.guang.R;
import cn.j.guang.library.util.PrefUtil;
import cn.j.guang.ui.activity.StartActivity;
import cn.j.guang.ui.activity.main.MainActivity;
import cn.j.guang.ui.activity.setting.TagOptionsActivity;
import testutil.MyPage;

/** D10: on the launcher's first run, choose at least the minimum of interest tags and submit; fewer are refused. */
public class TagOptionsTest extends AccountTestBase {

    /** The tag screen as the first run starts it, under the guide (whose last page only closes). */
    private static TagOptionsActivity firstRun() {
        // StartActivity starts the guide first; nextStarted consumes that intent, so
        // MyPage.started then yields the tag screen it starts next.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        nextStarted(start);
        return MyPage.started(start);
    }

    private static void tap(ListView list, int row, int button) {
        // Builds a fresh row view from the adapter and clicks one button in it, so the click runs
        // the adapter's listeners whether or not the row is on screen.
        list.getAdapter().getView(row, null, list).findViewById(button).performClick();
    }

    private static String bottomText(TagOptionsActivity screen) {
        return ((TextView) screen.findViewById(R.id.tag_optoins_bottom_txt)).getText().toString();
    }

    @Test
    public void submitsTheChosenTags() throws Exception {
        TagOptionsActivity screen = firstRun();
        ListView list = (ListView) screen.findViewById(R.id.tag_options_listview);
        // The tags arrive after the screen opens; more than one row means the groups have loaded.
        waitFor(() -> list.getAdapter().getCount() > 1);
        assertEquals("还需选择3个标签", bottomText(screen));
        assertFalse(screen.findViewById(R.id.tag_optoins_bottom_layout).isEnabled());

        // One tap in each of the first two rows leaves one to go, which puts the minimum at three,
        // as the starting count of 3 shows.
        tap(list, 0, R.id.tag_options_11_btn);
        tap(list, 1, R.id.tag_options_21_btn);
        assertEquals("还需选择1个标签", bottomText(screen));
        assertFalse(screen.findViewById(R.id.tag_optoins_bottom_layout).isEnabled());

        tap(list, 1, R.id.tag_options_12_btn);
        assertEquals("完成", bottomText(screen));
        click(screen, R.id.tag_optoins_bottom_layout);
        waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        // The first-run flag is stored as 1; the default 0 would mean nothing was saved.
        assertEquals(1, (int) PrefUtil.get("key_tag_set", 0));

        int selected = 0;
        // Sums the selected flags over every tag of every group the server returns for the app id
        // kept in Member-miei; exactly the three tapped tags must be marked.
        for (JsonElement group : call("/api/allUserTags", "jcnappid", PrefUtil.get("Member-miei", "")).getAsJsonArray("tags")) {
            for (JsonElement tag : (JsonArray) group) {
                selected += tag.getAsJsonObject().get("selected").getAsInt();
            }
        }
        assertEquals(3, selected);
    }
}
