package editor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import cn.j.guang.R;
import cn.j.guang.db.dao.UserAccountDao;
import cn.j.guang.entity.sns.group.CircleDetailEntity;
import cn.j.guang.library.pulltorefresh.PullToRefreshListView;
import cn.j.guang.library.util.PrefUtil;
import cn.j.guang.ui.activity.CircleDetailActivity;
import cn.j.guang.ui.activity.CircleListActivity;
import cn.j.guang.ui.activity.PlazasActivity;
import cn.j.guang.ui.activity.PlazasGroupsActivity;
import cn.j.guang.ui.activity.post.PostEditActivity;
import cn.j.guang.ui.view.PostEditView;
import testutil.ApiTestBase;
import testutil.SnsTab;

/** A logged-in account, a group on the API replacement, and the way from the plazas to its editor. */
public abstract class EditorTestBase extends ApiTestBase {

    /** Registers name on the server and logs the app in as it (id, nickname). */
    protected String login(String name) throws Exception {
        JsonObject answer = call("/api/register", "userName", name + System.nanoTime(), "password", "pw", "jcnappid", "dev1");
        String uid = answer.getAsJsonObject("data").get("uid").getAsString();
        call("/api/modifyNickName", "jcnuserid", uid, "nickName", name);
        UserAccountDao.save(uid, name, "", "");
        PrefUtil.put("Member-jcnuserid", uid);
        return uid;
    }

    /** A group in a plaza of its own, made through the server's admin endpoints (settings: "kind", "3" …). */
    protected String addGroup(String title, String... settings) throws Exception {
        String plazaId = call("/api/admin/addPlaza", "title", title + "广场").get("id").getAsString();
        String[] form = new String[4 + settings.length];
        System.arraycopy(new String[] {"title", title, "plazaId", plazaId}, 0, form, 0, 4);
        System.arraycopy(settings, 0, form, 4, settings.length);
        return call("/api/admin/addGroup", form).get("id").getAsString();
    }

    /** The group's page as a user reaches it: its plaza's groups (openPlaza), the group. */
    public static CircleListActivity openGroup(String groupId) throws Exception {
        PlazasGroupsActivity groups = openPlaza(server.store.groups.get(groupId).get("plazaId"));
        ListView groupList = ((PullToRefreshListView) groups.findViewById(R.id.circle_list_view_my)).getRefreshableView();
        waitFor(() -> groupList.getCount() > groupList.getHeaderViewsCount() + groupList.getFooterViewsCount());
        groupList.performItemClick(null, groupList.getHeaderViewsCount(), 0);
        CircleListActivity page = Robolectric.buildActivity(CircleDetailActivity.class, next(groups)).setup().get();
        waitFor(() -> page.findViewById(R.id.activity_home_timeline_loading).getVisibility() == View.GONE);
        return page;
    }

    /** A plaza's groups as a user reaches them: the plazas (SnsTab, paged on until the plaza shows), the plaza. */
    public static PlazasGroupsActivity openPlaza(Object plazaId) throws Exception {
        PlazasActivity plazas = SnsTab.plazas();
        ListView list = ((PullToRefreshListView) plazas.findViewById(R.id.circle_list_view_my)).getRefreshableView();
        waitFor(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        for (int i = 0; i < 10 && rowOf(list, plazaId) < 0; i++) {
            int count = list.getCount();
            list.setSelection(count - 1);
            waitFor(() -> list.getCount() > count);
        }
        list.getAdapter().getView(rowOf(list, plazaId), null, list).performClick();
        return Robolectric.buildActivity(PlazasGroupsActivity.class, next(plazas)).setup().get();
    }

    private static int rowOf(ListView list, Object plazaId) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof CircleDetailEntity && plazaId.equals(((CircleDetailEntity) item).id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The activity the given one started last, taken off both of Robolectric's lists of started
     * activities (plain and for result), so that the next look at either sees only later starts.
     */
    protected static Intent next(Activity activity) {
        shadowOf(activity).getNextStartedActivityForResult();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the group page's post control and starts the activity it opens, which must be of the given class. */
    protected static <T extends Activity> ActivityController<T> tapPost(CircleListActivity page, Class<T> opened) {
        page.findViewById(R.id.group_post_button).performClick();
        Intent intent = next(page);
        assertEquals(opened.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(opened, intent).setup();
    }

    /** The editor's text field: the first field of the multi-content view when that shows. */
    protected static EditText input(PostEditActivity activity) {
        PostEditView multi = activity.findViewById(R.id.circle_post_multi_content);
        return multi.getVisibility() == View.VISIBLE ? (EditText) multi.getAdapter().getView(0, null, multi)
                : (EditText) activity.findViewById(R.id.post_content);
    }

    /** Hands the finished activity's result back to the one that started it with the given intent. */
    protected static void returnResult(Activity finished, Activity starter, Intent started) {
        shadowOf(starter).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ShadowToast.getTextOfLatestToast();
    }

    protected static ArrayList<String> list(String... items) {
        ArrayList<String> list = new ArrayList<>();
        java.util.Collections.addAll(list, items);
        return list;
    }
}
