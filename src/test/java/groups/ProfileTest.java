package groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import cn.j.guang.R;
import cn.j.guang.ui.activity.CommonUserActivity;
import cn.j.guang.ui.activity.MyInfoCenterActivity;

public class ProfileTest extends GroupsTestBase {

    static MyInfoCenterActivity open(String userId) {
        Bundle tb = new Bundle();
        tb.putString("userId", userId);
        tb.putString("rsfrom", "test");
        return Robolectric.buildActivity(MyInfoCenterActivity.class, new Intent().putExtra("tb", tb)).setup().get();
    }

    /** C5: another user's page: header, posts, follow; the fans list then holds the follower. */
    @Test
    public void otherUsersPageAndFollow() throws Exception {
        String groupId = group("", "Profile group");
        String author = user("author");
        String me = user("visitor");
        post(author, groupId, "author post one");
        post(author, groupId, "author post two");
        login(me);
        MyInfoCenterActivity page = open(author);
        waitFor(() -> page.getPostAdapter().getCount() == 2);
        assertEquals(2, page.getPostAdapter().getCount());
        assertEquals("author" + author, ((TextView) page.findViewById(R.id.my_infocenter_txt_nickname)).getText().toString());

        page.onClickFollowButton(page.findViewById(R.id.my_infocenter_layout_follow));
        waitFor(() -> "取消关注".contentEquals(((TextView) page.findViewById(R.id.my_infocenter_layout_follow)
                .findViewById(R.id.news_follow_txtview)).getText()));
        assertTrue(request("/api/personalNews?jcnuserid=" + me + "&personId=" + author, null).getBoolean("alreadyAttention"));

        page.onClickFollowView(null);
        Intent following = next(page);
        assertEquals(CommonUserActivity.class.getName(), following.getComponent().getClassName());
        Bundle tb = following.getBundleExtra("tb");
        assertEquals(author, tb.getString("userId"));
        tb.putInt("tiinfot", 1);
        CommonUserActivity fans = Robolectric.buildActivity(CommonUserActivity.class, following).setup().get();
        ListView list = PlazasTest.listOf(fans.findViewById(R.id.circle_list_view_my));
        waitFor(() -> rows(list) == 1);
        assertEquals("visitor" + me, ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.item_user_nick)).getText().toString());
    }

    /** C5: on the own page a post can be hidden; others then no longer see it. */
    @Test
    public void ownPageHidesPost() throws Exception {
        String groupId = group("", "Own group");
        String me = user("owner");
        post(me, groupId, "keep this one");
        long hidden = post(me, groupId, "hide this one");
        login(me);
        MyInfoCenterActivity page = open(me);
        waitFor(() -> page.getPostAdapter().getCount() == 2);
        View row = page.getPostAdapter().getView(0, null, null);
        row.findViewById(R.id.item_post_hide).performClick();
        waitFor(() -> page.getPostAdapter().getItem(0).isHidden == 1);
        assertEquals(hidden, page.getPostAdapter().getItem(0).id);
        JSONObject seenByOthers = request("/api/personalNews?personId=" + me, null);
        assertEquals(1, seenByOthers.getJSONArray("posts").length());
    }

    /** A user who blacklisted the viewer shows the viewer no posts, only the notice. */
    @Test
    public void blacklistedViewerSeesNoPosts() throws Exception {
        String author = user("blocker");
        String me = user("blocked");
        post(author, group("", "Block group"), "private thoughts");
        follow(author, 4, me);
        login(me);
        MyInfoCenterActivity page = open(author);
        waitFor(() -> page.findViewById(R.id.my_infocenter_viewStub_emp).getVisibility() == View.VISIBLE);
        assertEquals(0, page.getPostAdapter().getCount());
        assertEquals("对方已设置你不能查看", ((TextView) page.findViewById(R.id.common_empty_text)).getText().toString());
    }
}
