package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.robolectric.Robolectric;

import cn.j.guang.R;
import cn.j.guang.ui.activity.GroupsActivity;
import cn.j.guang.ui.activity.PlazasActivity;
import cn.j.guang.ui.activity.main.MainActivity;

/** The groups page as the 私房 tab opens it, and the plazas that its 发现圈子 opens. */
public final class SnsTab {

    private SnsTab() {
    }

    /** Taps 私房 on a new main screen, builds the page it starts and waits for its recommended groups. */
    public static GroupsActivity open() throws InterruptedException {
        GroupsActivity page = tab();
        TextView firstRecommended = page.findViewById(R.id.recommend_group_name);
        ApiTestBase.waitFor(() -> firstRecommended.getText().length() > 0);
        return page;
    }

    private static GroupsActivity tab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rdo_tab_sns).performClick();
        return started(main);
    }

    /** The plazas, from the groups page's 发现圈子. */
    public static PlazasActivity plazas() {
        GroupsActivity page = tab();
        page.findViewById(R.id.groups_header_found_group).performClick();
        return started(page);
    }

    /**
     * MyPage.started, with the start also taken off Robolectric's list of starts for a result (where
     * an activity's startActivity puts it too), so that a later look there sees only later starts.
     */
    private static <T extends Activity> T started(Activity from) {
        shadowOf(from).getNextStartedActivityForResult();
        return MyPage.started(from);
    }
}
