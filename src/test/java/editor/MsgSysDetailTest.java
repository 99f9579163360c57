package editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import cn.j.guang.R;
import cn.j.guang.entity.sns.message.SnsMsgSysEntity;
import cn.j.guang.ui.activity.MsgSysDetialActivity;

/** B9: a system notice's thread is shown, an empty reply is refused, and delete removes the notice. */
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

        activity.findViewById(R.id.msg_sys_detail_dell).performClick();
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        JsonObject thread = call("/api/instation", "jcnuserid", uid, "id", postId, "page_no", "1");
        assertEquals(1, thread.getAsJsonObject("data").getAsJsonArray("lists").size());
    }
}
