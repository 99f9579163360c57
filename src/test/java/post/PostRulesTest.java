package post;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** Rules the post page rests on: a reply must be signed, logged in and not empty; flowers not to oneself. */
public class PostRulesTest extends PostTestBase {

    @Test
    public void badRepliesAndFlowersAreRefused() throws Exception {
        String owner = account("owner");
        String other = account("other");
        String g = group();
        String postId = post(owner, g, "rules post");
        List<Map<String, Object>> replies = (List<Map<String, Object>>) server.store.post(postId).get("replies");

        String base = "/api/replyPost?jcnappid=dev1&rootId=" + postId + "&groupId=" + g + "&parentId=0&isSignin=0";
        assertEquals("校验失败", call(base + "&jcnuserid=" + other + "&vkey=1", "content", "forged", "picUrl", "")
                .get("errMessage").getAsString());
        assertEquals("请先登录", call(base + "&jcnuserid=&vkey=1", "content", "anon", "picUrl", "")
                .get("errMessage").getAsString());
        assertEquals("请输入内容", reply(other, g, postId, "").get("errMessage").getAsString());
        assertEquals(0, replies.size());

        assertEquals("不能给自己送花", call("/api/sendFlower?jcnuserid=" + owner + "&postId=" + postId + "&count=1")
                .get("errMessage").getAsString());
        assertEquals("今天的花不够了", call("/api/sendFlower?jcnuserid=" + other + "&postId=" + postId + "&count=11")
                .get("errMessage").getAsString());
        assertEquals("只有圈主可以操作", call("/api/applyForEssenceOrStick?jcnuserid=" + other + "&postId=" + postId + "&type=1")
                .get("errMessage").getAsString());
    }
}
