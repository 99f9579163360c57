package editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import cn.j.guang.R;
import cn.j.guang.entity.sns.group.CircleListEntity;
import cn.j.guang.entity.sns.postsend.PostLinkItemEntity;
import cn.j.guang.ui.activity.AddPostLinkActivity;
import cn.j.guang.ui.activity.post.PostEditActivity;
import cn.j.guang.ui.view.LinkItemView;

/** B7: up to 4 links, each checked against the server's whitelist, returned to the editor. */
public class AddPostLinkTest extends EditorTestBase {

    private AddPostLinkActivity open() throws Exception {
        ArrayList<String> whitelist = new ArrayList<>();
        for (JsonElement domain : call("/api/postLinkWhiteList").getAsJsonArray("data")) {
            whitelist.add(domain.getAsString());
        }
        Intent intent = new Intent().putStringArrayListExtra("exo_link_whitelist", whitelist);
        return Robolectric.buildActivity(AddPostLinkActivity.class, intent).setup().get();
    }

    private static LinkItemView link(Activity activity, int index) {
        return (LinkItemView) ((LinearLayout) activity.findViewById(R.id.LinearLayout)).getChildAt(index);
    }

    @Test
    public void whitelistedLinksAreReturned() throws Exception {
        AddPostLinkActivity activity = open();
        View addMore = activity.findViewById(R.id.postlink_addmore);
        for (int i = 0; i < 5; i++) {
            addMore.performClick();
        }
        assertEquals(4, ((LinearLayout) activity.findViewById(R.id.LinearLayout)).getChildCount());
        assertEquals(View.GONE, addMore.getVisibility());

        link(activity, 0).descEdit.setText("好看的裙子");
        link(activity, 0).urlEdit.setText("https://item.taobao.com/item.htm?id=1");
        activity.findViewById(R.id.common_title_right_layout_text).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<PostLinkItemEntity> links = (ArrayList<PostLinkItemEntity>) shadowOf(activity)
                .getResultIntent().getSerializableExtra("data");
        assertEquals("https://item.taobao.com/item.htm?id=1", links.get(0).url);
        assertEquals(1, links.get(0).checkStatus);
    }

    @Test
    public void editorFetchesTheWhitelistAndKeepsTheLinks() throws Exception {
        login("贴链接的人");
        String groupId = addGroup("好物");
        CircleListEntity.LinkBtnStatus enabled = new CircleListEntity.LinkBtnStatus();
        enabled.linkBtnStatus = "ENABLE";
        Intent intent = new Intent().putExtra("exs_group_id", groupId).putExtra("exi_group_type", 0)
                .putExtra("exo_link_btn_state", enabled);
        PostEditActivity editor = Robolectric.buildActivity(PostEditActivity.class, intent).setup().get();
        editor.findViewById(R.id.add_link_tab).performClick();
        waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(AddPostLinkActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(list("taobao.com", "tmall.com", "jd.com"), started.intent.getStringArrayListExtra("exo_link_whitelist"));

        ArrayList<PostLinkItemEntity> links = new ArrayList<>();
        PostLinkItemEntity link = new PostLinkItemEntity(new ArrayList<String>());
        link.desctrition = "好看的裙子";
        link.url = "https://item.taobao.com/item.htm?id=1";
        links.add(link);
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("data", links));
        assertEquals("1", ((TextView) editor.findViewById(R.id.link_num_iv)).getText().toString());
    }

    @Test
    public void linkOutsideTheWhitelistIsRefused() throws Exception {
        AddPostLinkActivity activity = open();
        link(activity, 0).descEdit.setText("别处的东西");
        link(activity, 0).urlEdit.setText("https://shop.example.com/1");
        activity.findViewById(R.id.common_title_right_layout_text).performClick();

        assertFalse(activity.isFinishing());
    }
}
