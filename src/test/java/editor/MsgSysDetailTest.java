package editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.j.guang.R;
import cn.j.guang.entity.sns.message.SnsMsgSysEntity;
import cn.j.guang.entity.sns.postsend.LvjingImageEntity;
import cn.j.guang.ui.activity.MsgSysDetialActivity;

/**
 * B9: a system notice's thread is shown, an empty reply is refused, a reply with a picture joins
 * the thread, and delete removes the notice.
 */
public class MsgSysDetailTest extends EditorTestBase {

    @Test
    public void noticeThreadShownThenDeleted() throws Exception {
        String uid = login("收通知的人");
        String groupId = addGroup("穿搭");
        String postId = call("/api/addPost", "jcnuserid", uid, "groupId", groupId, "text", "我的帖子内容")
                .getAsJsonObject("data").get("id").getAsString();
        JsonObject notice = null;
        for (String text : new String[] {"你的帖子被设为精华", "你的帖子被置顶"}) {
            notice = call("/api/sendSysMsg", "toUserId", uid, "typeClass", "11", "typeName", "系统通知",
                    "content", text, "mainPostId", postId, "groupId", groupId).getAsJsonObject("data");
        }
        SnsMsgSysEntity bean = new Gson().fromJson(notice, SnsMsgSysEntity.class);
        MsgSysDetialActivity activity = Robolectric.buildActivity(MsgSysDetialActivity.class,
                new Intent().putExtra("bean", bean)).setup().get();
        ListView list = activity.findViewById(R.id.circle_list_view_sys);
        waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2);
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());

        activity.findViewById(R.id.send_button_activity_group_detail).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("请输入内容", lastToast());

        // A reply with a picture: the picture is uploaded, then the signed reply joins the thread.
        File pic = new File(activity.getCacheDir(), "reply.jpg");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            out.write(new byte[] {1, 2, 3, 4});
        }
        activity.findViewById(R.id.add_picture_button_activity_group_detail).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<LvjingImageEntity> images = new ArrayList<>();
        images.add(new LvjingImageEntity(pic.getAbsolutePath(), null));
        shadowOf(activity).receiveResult(pick, 200, new Intent().putExtra("lvjingimgentitylist", images)
                .putStringArrayListExtra("loadimagepath", list(pic.getAbsolutePath()))
                .putStringArrayListExtra("selectItemsPreview", list(pic.getAbsolutePath())));
        ((EditText) activity.findViewById(R.id.input_editText_activity_group_detail)).setText("收到了");
        activity.findViewById(R.id.send_button_activity_group_detail).performClick();
        List<Map<String, Object>> replies = (List<Map<String, Object>>) server.store.post(postId).get("replies");
        waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 3);
        assertEquals(1, replies.size());
        assertEquals("收到了", replies.get(0).get("content"));
        assertTrue(String.valueOf(replies.get(0).get("picUrl")).contains("/api/file?id="));

        activity.findViewById(R.id.msg_sys_detail_dell).performClick();
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        JsonObject thread = call("/api/instation", "jcnuserid", uid, "id", postId, "page_no", "1");
        // One notice and the reply are left.
        assertEquals(2, thread.getAsJsonObject("data").getAsJsonArray("lists").size());
    }
}
