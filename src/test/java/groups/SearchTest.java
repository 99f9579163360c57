package groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.j.guang.R;
import cn.j.guang.entity.sns.group.CircleDetailEntity;
import cn.j.guang.ui.activity.GroupDetailActivity;
import cn.j.guang.ui.activity.SearchActivity;
import cn.j.guang.ui.activity.SearchGroupsActivity;

import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends GroupsTestBase {

    /** C4: one word finds posts, groups and users, each under its title; a post opens its page. */
    @Test
    public void searchFindsPostsGroupsAndUsers() throws Exception {
        String groupId = group("", "Zebra lovers");
        String uid = user("zebrafan");
        post(uid, groupId, "a zebra in the rain");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra(SearchActivity.KEY_WORD_EXTRA_KEY, "zebra")).setup().get();
        ListView list = search.findViewById(R.id.search_groups_listview);
        waitFor(() -> list.getAdapter().getCount() >= 6);
        assertEquals("帖子", list.getAdapter().getItem(0));
        assertTrue(list.getAdapter().getCount() >= 6);
        list.performItemClick(null, 1, 1);
        Intent opened = next(search);
        assertEquals(GroupDetailActivity.class.getName(), opened.getComponent().getClassName());
    }

    /** An empty search word is refused before any request. */
    @Test
    public void emptyWordIsRefused() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_groups_search_eidt)).setText("   ");
        search.onClickSearchButton(null);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) search.findViewById(R.id.search_groups_listview)).getAdapter().getCount());
    }

    /** Picking a group for the editor returns it as the result. */
    @Test
    public void pickGroupForResult() throws Exception {
        group("", "Quokka club");
        group("", "Quokka fans");
        Intent intent = new Intent().putExtra("exb_started_for_result", true)
                .putExtra(SearchActivity.KEY_WORD_EXTRA_KEY, "quokka");
        SearchGroupsActivity search = Robolectric.buildActivity(SearchGroupsActivity.class, intent).setup().get();
        ListView list = search.findViewById(R.id.search_groups_listview);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 2, 2);
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        CircleDetailEntity picked = (CircleDetailEntity) shadowOf(search).getResultIntent().getSerializableExtra("exo_group_entity");
        assertEquals("Quokka fans", picked.title);
    }

    /** The server refuses an empty word too. */
    @Test
    public void serverRefusesEmptyWord() throws Exception {
        assertNull(request("/api/search?keyword=%20", null).optJSONArray("results"));
    }
}
