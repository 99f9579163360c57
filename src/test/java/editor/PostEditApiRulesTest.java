package editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;

/** The server's rules for new posts: links (whitelist, at most 4), vote options, a known group. */
public class PostEditApiRulesTest extends EditorTestBase {

    private static String links(int count, String url) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < count; i++) {
            json.append(i == 0 ? "" : ",").append("{\"desctrition\":\"链接\",\"url\":\"").append(url).append("\"}");
        }
        return json.append("]").toString();
    }

    private JsonObject post(String uid, String groupId, String... more) throws Exception {
        String[] form = new String[6 + more.length];
        String[] base = {"jcnuserid", uid, "groupId", groupId, "text", "一段足够长的内容"};
        System.arraycopy(base, 0, form, 0, 6);
        System.arraycopy(more, 0, form, 6, more.length);
        return call("/api/addPost", form);
    }

    @Test
    public void linksMustBeWhitelistedAndAtMostFour() throws Exception {
        String uid = login("链接");
        String groupId = addGroup("好物");
        assertEquals(0, post(uid, groupId, "links", links(4, "https://detail.tmall.com/item.htm?id=2")).get("errcode").getAsInt());
        assertTrue(post(uid, groupId, "links", links(5, "https://detail.tmall.com/item.htm?id=2")).get("errcode").getAsInt() != 0);
        assertTrue(post(uid, groupId, "links", links(1, "https://faketaobao.com/x")).get("errcode").getAsInt() != 0);
        assertTrue(post(uid, groupId, "links", links(1, "javascript://taobao.com/")).get("errcode").getAsInt() != 0);
    }

    @Test
    public void voteNeedsTwoOptionsAndPostNeedsKnownGroupAndAccount() throws Exception {
        String uid = login("投票");
        String groupId = addGroup("投票圈");
        assertTrue(post(uid, groupId, "postType", "2", "voteOptions", "[\"只有一个\"]").get("errcode").getAsInt() != 0);
        assertTrue(post(uid, "no-such-group").get("errcode").getAsInt() != 0);
        assertTrue(post("not-an-account", groupId).get("errcode").getAsInt() != 0);
        int before = server.store.posts.size();
        assertEquals(0, post(uid, groupId, "postType", "2", "voteOptions", "[\"红\",\"蓝\"]").get("errcode").getAsInt());
        assertEquals(before + 1, server.store.posts.size());
    }
}
