/*
 * The API replacement's endpoints for posts (stubs/apiserver). Stands in for the app's post server.
 *
 * /api/addPost (written for the home feed while the post area had none): stores a post into
 * Store.posts as ui/post/PostSettings sends it. Row keys: id, userId, groupId, postType, content,
 * text, picUrl, voteOptions, links, recordUrl, recordDuration, videoUrl, videoThumbUrl, createTime
 * (ms), replies.
 */
package apiserver;

import java.util.ArrayList;
import java.util.Map;

final class PostApi {
    private PostApi() {
    }

    static void register(ApiServer server) {
        final Store store = server.store;
        server.register("/api/addPost", req -> addPost(store, req));
    }

    private static Object addPost(Store store, ApiServer.Request req) {
        String userId = req.get("jcnuserid", "");
        if (userId.isEmpty()) {
            return Json.error(10102, "请先登录");
        }
        String groupId = req.get("groupId", "");
        if (groupId.isEmpty()) {
            return Json.error(1, "请选择要发布到的圈子");
        }
        String text = req.get("text", "").trim();
        if (text.isEmpty() && req.get("picUrl", "").isEmpty() && req.get("recordUrl", "").isEmpty()
                && req.get("videoUrl", "").isEmpty()) {
            return Json.error(1, "请输入内容");
        }
        long id = store.nextId();
        Map<String, Object> post = Json.obj("id", id, "userId", userId, "groupId", groupId,
                "postType", req.getInt("postType", 0), "content", req.get("content", ""), "text", text);
        for (String key : new String[] {"picUrl", "voteOptions", "links", "recordUrl", "recordDuration",
                "videoUrl", "videoThumbUrl"}) {
            post.put(key, req.get(key, ""));
        }
        post.put("createTime", System.currentTimeMillis());
        post.put("replies", new ArrayList<Map<String, Object>>());
        store.posts.add(post);
        return Json.obj("errcode", 0, "errMessage", "发布成功", "postId", id);
    }
}
