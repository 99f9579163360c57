/*
 * Walks the editor's link tab. For a group made with linkBtn ENABLE, the tab opens the link screen
 * and passes it the server's whitelist. Rows are added up to four, and a link outside the
 * whitelist keeps the screen open until it is replaced. The two accepted links then go to the
 * server with the post and show on its detail page. For a group made with linkBtn DISABLE, the tab
 * still shows but a tap only brings up a toast.
 */
package editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;


import cn.j.guang.R;
import cn.j.guang.ui.activity.AddPostLinkActivity;
import cn.j.guang.ui.activity.GroupDetailActivity;
import cn.j.guang.ui.activity.post.PostEditActivity;
import cn.j.guang.ui.view.LinkItemView;
import post.PostTestBase;

/**
 * B7: the link tab shows as the group's link-button state says; up to 4 links, each checked against
 * the server's whitelist, go back to the editor and out with the post, and show on the post's page.
 */
public class AddPostLinkTest extends EditorTestBase {

    /**
     * The index counts the LinkItemView children of the screen's link container in the order they
     * were added.
     */
    private static LinkItemView link(Activity activity, int index) {
        return (LinkItemView) ((LinearLayout) activity.findViewById(R.id.LinearLayout)).getChildAt(index);
    }

    @Test
    public void whitelistedLinksGoOutWithThePost() throws Exception {
        login("贴链接的人");
        PostEditActivity editor = tapPost(openGroup(addGroup("好物", "linkBtn", "ENABLE")), PostEditActivity.class).get();
        editor.findViewById(R.id.add_link_tab).performClick();
        // The tab may start the link screen after a delay, so the test waits for the
        // started-for-result intent before taking it with next.
        waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        Intent started = next(editor);
        assertEquals(list("taobao.com", "tmall.com", "jd.com"), started.getStringArrayListExtra("exo_link_whitelist"));

        AddPostLinkActivity links = Robolectric.buildActivity(AddPostLinkActivity.class, started).setup().get();
        View addMore = links.findViewById(R.id.postlink_addmore);
        // Three taps on top of the first row give four rows, and after the last one the add button
        // is gone.
        for (int i = 0; i < 3; i++) {
            assertTrue(addMore.isShown());
            addMore.performClick();
        }
        assertEquals(4, ((LinearLayout) links.findViewById(R.id.LinearLayout)).getChildCount());
        assertEquals(View.GONE, addMore.getVisibility());
        link(links, 0).descEdit.setText("好看的裙子");
        link(links, 0).urlEdit.setText("https://item.taobao.com/item.htm?id=1");
        link(links, 1).descEdit.setText("别处的东西");
        link(links, 1).urlEdit.setText("https://shop.example.com/1");
        links.findViewById(R.id.common_title_right_layout_text).performClick();
        // The second row's address is outside the whitelist, so confirming must leave the screen
        // open.
        assertFalse(links.isFinishing());
        // The refused link is cleared with its delete buttons and typed again.
        link(links, 1).descDeleteButton.performClick();
        link(links, 1).urlDeleteButton.performClick();
        assertTrue(link(links, 1).descEdit.isShown() && link(links, 1).urlEdit.isShown());
        link(links, 1).descEdit.setText("别处的东西");
        link(links, 1).urlEdit.setText("https://item.jd.com/2.html");
        links.findViewById(R.id.common_title_right_layout_text).performClick();
        assertTrue(links.isFinishing());
        // The result is handed back by hand, and the editor's link counter then shows the two kept
        // links.
        returnResult(links, editor, started);
        assertEquals("2", ((TextView) editor.findViewById(R.id.link_num_iv)).getText().toString());

        int before = server.store.posts.size();
        input(editor).setText("推荐两件好物给大家");
        editor.findViewById(R.id.common_title_right_layout_text).performClick();
        waitFor(() -> server.store.posts.size() > before);
        // New posts are appended, so the index taken before sending picks out this post.
        String sent = String.valueOf(server.store.posts.get(before).get("links"));
        assertTrue(sent, sent.contains("item.taobao.com") && sent.contains("item.jd.com") && !sent.contains("example.com"));

        // the post's page, from its detail_post link, shows the links by their titles
        GroupDetailActivity page = PostTestBase.open(String.valueOf(server.store.posts.get(before).get("id"))).get();
        waitFor(() -> !page.items.isEmpty());
        // The post is the first item of the detail list, and its link layout holds one child per
        // link, titled with the description typed for it.
        ViewGroup linkRows = PostTestBase.row(page, page.items.get(0)).findViewById(R.id.groupsdetail_listitem_linkLayout);
        assertEquals(2, linkRows.getChildCount());
        assertEquals("好看的裙子", ((TextView) linkRows.getChildAt(0).findViewById(R.id.link_layout_item_txt)).getText().toString());
        assertEquals("别处的东西", ((TextView) linkRows.getChildAt(1).findViewById(R.id.link_layout_item_txt)).getText().toString());
    }

    @Test
    public void disabledLinkTabSaysWhy() throws Exception {
        login("贴链接的人");
        PostEditActivity editor = tapPost(openGroup(addGroup("禁链", "linkBtn", "DISABLE")), PostEditActivity.class).get();
        View tab = editor.findViewById(R.id.add_link_tab);
        assertEquals(View.VISIBLE, tab.getVisibility());
        tab.performClick();
        assertEquals("本圈暂不能添加购买链接", lastToast());
    }
}
