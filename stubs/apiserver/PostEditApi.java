/*
 * The API replacement's endpoints for writing posts and for the system-notice and vote/reward
 * message screens (stubs/apiserver). Stands in for the app's posting and message server.
 *
 * /api/addPost stores a post into Store.posts as ui/post/PostSettings sends it (the feed and the
 * post page read it from there). Row keys: id, userId, groupId, postType, content, text, picUrl,
 * voteOptions (JSON array), links (JSON array), recordUrl, recordDuration, videoUrl,
 * videoThumbUrl, createTime (ms), replies. Answer {errcode, errMessage, data: {id, groupId}}.
 * /api/uploadPic takes the multipart fields type (1 post picture, 2 avatar, 3 reply picture,
 * 4 voice, 5 video) and pic, keeps the bytes and answers {errcode, data: {url}}; /api/file?id=
 * serves them.
 * /api/postToGroups answers the groups of Store.groups (row keys read: title/name, description,
 * icon, kind, defaultOptions) as matched (title in the text), followed (the user's
 * "followGroups"), the rest, and the group titled 随便聊聊.
 * /api/postLinkWhiteList answers this server's link domains; addPost refuses other links.
 * System notices are this class's table, sent by /api/sendSysMsg (the operators' tool: toUserId,
 * typeClass, typeName, content, mainPostId, groupId, groupName); /api/instation pages a notice
 * thread (the user's notices on a post, then that post's replies), /api/deleteSysMsg removes one.
 * /api/rewardDetailMessages pages who voted on a post (rewardType 1: the post's "votes"), sent
 * flowers to it (2: its "flowers") or to a reply (3: the reply's "flowers"); each entry a map with
 * userId and createTime (ms).
 * /api/myMessages pages the caller's messages, newest first, by pageRecord: its system notices and
 * the messages of Store.messages to it, a reply each (hasReply once the caller answered that reply)
 * and one row a post for its votes and one for its flowers, from the latest sender.
 */
package apiserver;

import static apiserver.Json.ok;

import static apiserver.Json.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class PostEditApi {
    static final int MAX_LINKS = 4;
    static final String[] LINK_WHITE_LIST = {"taobao.com", "tmall.com", "jd.com"};
    static final String JUST_TALK = "随便聊聊";
    private static final int[] UPLOAD_TYPES = {1, 2, 3, 4, 5};

    private final ApiServer server;
    private final Store store;
    /** Uploaded files by id: type and bytes. */
    private final Map<String, Object[]> files = new HashMap<>();
    /** System notices, oldest first. */
    final List<Map<String, Object>> notices = new ArrayList<>();

    private PostEditApi(ApiServer server) {
        this.server = server;
        this.store = server.store;
    }

    static void register(ApiServer server) {
        PostEditApi api = new PostEditApi(server);
        server.register("/api/addPost", api::addPost);
        server.register("/api/uploadPic", api::uploadPic);
        server.register("/api/file", api::file);
        server.register("/api/postToGroups", api::postToGroups);
        server.register("/api/postLinkWhiteList", req -> ok(List.of(LINK_WHITE_LIST)));
        server.register("/api/sendSysMsg", api::sendSysMsg);
        server.register("/api/instation", api::instation);
        server.register("/api/deleteSysMsg", api::deleteSysMsg);
        server.register("/api/rewardDetailMessages", api::rewardDetailMessages);
        server.register("/api/myMessages", api::myMessages);
    }

    private static long number(Object v) {
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        try {
            return Long.parseLong(String.valueOf(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Map<String, Object> caller(ApiServer.Request req) {
        return store.users.get(req.get("jcnuserid", ""));
    }

    // ---- posting ----

    private Object addPost(ApiServer.Request req) {
        Map<String, Object> user = caller(req);
        if (user == null) {
            return Json.error(10102, "请先登录");
        }
        String groupId = req.get("groupId", "");
        if (!store.groups.containsKey(groupId)) {
            return Json.error(1, "请选择要发布到的圈子");
        }
        String text = req.get("text", "").trim();
        if (text.isEmpty() && req.get("picUrl", "").isEmpty() && req.get("recordUrl", "").isEmpty()
                && req.get("videoUrl", "").isEmpty()) {
            return Json.error(1, "请输入内容");
        }
        int postType = req.getInt("postType", 0);
        JsonArray options = array(req.get("voteOptions", ""));
        if ((postType == 2 || options.size() > 0) && options.size() < 2) {
            return Json.error(1, "投票选项至少需要2个");
        }
        String linkError = checkLinks(array(req.get("links", "")));
        if (linkError != null) {
            return Json.error(1, linkError);
        }
        long id = store.nextId();
        Map<String, Object> post = Json.obj("id", id, "userId", String.valueOf(user.get("id")), "groupId", groupId,
                "postType", postType, "content", req.get("content", ""), "text", text);
        for (String key : new String[] {"picUrl", "voteOptions", "links", "recordUrl", "recordDuration",
                "videoUrl", "videoThumbUrl"}) {
            post.put(key, req.get(key, ""));
        }
        post.put("createTime", System.currentTimeMillis());
        post.put("replies", new ArrayList<Map<String, Object>>());
        store.posts.add(post);
        Map<String, Object> answer = ok(Json.obj("id", id, "groupId", groupId));
        answer.put("errMessage", "发布成功");
        return answer;
    }

    static JsonArray array(String json) {
        if (json == null || json.isEmpty()) {
            return new JsonArray();
        }
        JsonElement e = JsonParser.parseString(json);
        return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** null when the links pass: at most MAX_LINKS, each with a description and a whitelisted host. */
    static String checkLinks(JsonArray links) {
        if (links.size() > MAX_LINKS) {
            return "最多添加" + MAX_LINKS + "个链接";
        }
        for (JsonElement e : links) {
            if (!e.isJsonObject()) {
                return "链接格式错误";
            }
            JsonElement url = e.getAsJsonObject().get("url");
            JsonElement desc = e.getAsJsonObject().get("desctrition");
            if (url == null || url.isJsonNull() || desc == null || desc.isJsonNull() || desc.getAsString().trim().isEmpty()
                    || !isWhiteListed(url.getAsString())) {
                return "链接不在允许的范围内";
            }
        }
        return null;
    }

    static boolean isWhiteListed(String url) {
        String host;
        try {
            URI uri = new URI(url.trim());
            if (!"http".equalsIgnoreCase(uri.getScheme()) && !"https".equalsIgnoreCase(uri.getScheme())) {
                return false;
            }
            host = uri.getHost();
        } catch (Exception e) {
            return false;
        }
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        for (String domain : LINK_WHITE_LIST) {
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }

    private Object postToGroups(ApiServer.Request req) {
        Map<String, Object> user = caller(req);
        if (user == null) {
            return Json.error(10102, "请先登录");
        }
        String content = req.get("postContent", "");
        List<String> followed = FeedApi.follows(user, "followGroups");
        List<Map<String, Object>> matched = new ArrayList<>();
        List<Map<String, Object>> mine = new ArrayList<>();
        List<Map<String, Object>> others = new ArrayList<>();
        Map<String, Object> justTalk = null;
        for (Map.Entry<String, Map<String, Object>> e : store.groups.entrySet()) {
            Map<String, Object> group = circle(e.getKey(), e.getValue());
            String title = String.valueOf(group.get("title"));
            if (JUST_TALK.equals(title)) {
                justTalk = group;
            } else if (!title.isEmpty() && content.contains(title)) {
                matched.add(group);
            } else if (followed.contains(e.getKey())) {
                mine.add(group);
            } else {
                others.add(group);
            }
        }
        return ok(Json.obj("matched", matched, "myFocusGroups", mine, "plazaGroups", others, "justTalkGroup", justTalk));
    }

    /** A group in the shape CircleDetailEntity parses. */
    private static Map<String, Object> circle(String id, Map<String, Object> row) {
        Object options = row.get("defaultOptions");
        return Json.obj("id", id, "group_id", id, "title", text(row, "title", "name", "groupName"),
                "description", text(row, "description"),
                "groupIcon", Json.obj("url", text(row, "icon", "groupIcon", "headUrl"), "width", 0, "height", 0),
                "kind", (int) number(row.get("kind")), "isSignin", false,
                "defaultOptions", options instanceof List ? options : null);
    }

    // ---- uploads ----

    private Object uploadPic(ApiServer.Request req) {
        Map<String, byte[]> parts = multipart(req);
        int type;
        try {
            type = Integer.parseInt(new String(parts.getOrDefault("type", new byte[0]), StandardCharsets.UTF_8).trim());
        } catch (NumberFormatException e) {
            type = -1;
        }
        boolean known = false;
        for (int t : UPLOAD_TYPES) {
            known |= t == type;
        }
        byte[] pic = parts.get("pic");
        if (!known || pic == null) {
            return Json.error(1, "上传失败");
        }
        String id = String.valueOf(store.nextId());
        files.put(id, new Object[] {type, pic});
        return ok(Json.obj("url", server.url() + "/api/file?id=" + id));
    }

    private Object file(ApiServer.Request req) {
        Object[] file = files.get(req.get("id", ""));
        return file == null ? Json.error(404, "no such file") : file[1];
    }

    /** The parts of a multipart/form-data body by field name. */
    static Map<String, byte[]> multipart(ApiServer.Request req) {
        Map<String, byte[]> parts = new HashMap<>();
        int b = req.contentType.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        String boundaryValue = req.contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] boundary = ("--" + boundaryValue).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = req.body;
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int start = pos + boundary.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, boundary, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int n = headers.indexOf("name=\"");
            if (n >= 0) {
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                int contentStart = headerEnd + 4;
                int contentEnd = next - 2; // the CRLF before the boundary
                parts.put(name, java.util.Arrays.copyOfRange(body, contentStart, Math.max(contentStart, contentEnd)));
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- system notices ----

    private Object sendSysMsg(ApiServer.Request req) {
        String toUser = req.get("toUserId", "");
        if (!store.users.containsKey(toUser)) {
            return Json.error(1, "用户不存在");
        }
        long mainPostId = number(req.get("mainPostId"));
        Map<String, Object> notice = Json.obj("id", store.nextId(), "typeClass", req.getInt("typeClass", 0),
                "typeName", req.get("typeName", "系统通知"), "messageSignImgUrl", "",
                "content", req.get("content", ""), "dealTimeInfo", time(System.currentTimeMillis()),
                "groupName", req.get("groupName", ""), "group_id", number(req.get("groupId")),
                "user_id", number(toUser), "main_post_id", mainPostId, "replay_post_id", mainPostId,
                "hasRefMainPost", store.post(String.valueOf(mainPostId)) != null,
                "ref_main_post_id", String.valueOf(mainPostId));
        notice.put("createTime", System.currentTimeMillis());
        notices.add(notice);
        return ok(notice);
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /** The caller's notices on post id, then the post's replies, paged; data null when empty. */
    private Object instation(ApiServer.Request req) {
        Map<String, Object> user = caller(req);
        if (user == null) {
            return Json.error(10102, "请先登录");
        }
        String userId = String.valueOf(user.get("id"));
        long postId = number(req.get("id"));
        List<Map<String, Object>> thread = new ArrayList<>();
        for (Map<String, Object> notice : notices) {
            if (number(notice.get("main_post_id")) == postId && userId.equals(String.valueOf(notice.get("user_id")))) {
                thread.add(notice);
            }
        }
        Map<String, Object> post = store.post(String.valueOf(postId));
        if (post != null && post.get("replies") instanceof List) {
            for (Object o : (List<?>) post.get("replies")) {
                if (o instanceof Map) {
                    thread.add(replyMessage(post, (Map<?, ?>) o));
                }
            }
        }
        int size = Math.max(1, req.getInt("page_size", 10));
        int from = (Math.max(1, req.getInt("page_no", 1)) - 1) * size;
        if (from >= thread.size()) {
            return thread.isEmpty() ? Json.obj("errcode", 0, "data", null) : ok(Json.obj("lists", List.of()));
        }
        return ok(Json.obj("lists", thread.subList(from, Math.min(thread.size(), from + size))));
    }

    private Map<String, Object> replyMessage(Map<String, Object> post, Map<?, ?> reply) {
        @SuppressWarnings("unchecked")
        Map<String, Object> row = (Map<String, Object>) reply;
        Map<String, Object> author = store.users.get(text(row, "userId"));
        return Json.obj("id", number(row.get("id")), "typeClass", 11, "typeName", text(author, "nickName", "userName"),
                "messageSignImgUrl", text(author, "headUrl"), "content", text(row, "content", "text"),
                "dealTimeInfo", time(number(row.get("createTime"))), "groupName", "",
                "group_id", number(post.get("groupId")), "user_id", number(row.get("userId")),
                "main_post_id", number(post.get("id")), "replay_post_id", number(row.get("id")),
                "hasRefMainPost", true, "ref_main_post_id", String.valueOf(post.get("id")));
    }

    private Object deleteSysMsg(ApiServer.Request req) {
        Map<String, Object> user = caller(req);
        if (user == null) {
            return Json.error(10102, "请先登录");
        }
        String userId = String.valueOf(user.get("id"));
        if (!userId.equals(req.get("msgUserId", ""))) {
            return Json.error(1, "只能删除自己的消息");
        }
        for (Map<String, Object> notice : notices) {
            if (userId.equals(String.valueOf(notice.get("user_id")))
                    && number(notice.get("replay_post_id")) == number(req.get("postId"))
                    && number(notice.get("main_post_id")) == number(req.get("mainPostId"))
                    && String.valueOf(notice.get("typeClass")).equals(req.get("type", ""))) {
                notices.remove(notice);
                return Json.obj("errcode", 0, "errMessage", "删除成功");
            }
        }
        return Json.error(1, "消息不存在");
    }

    // ---- vote and reward messages ----

    private Object myMessages(ApiServer.Request req) {
        Map<String, Object> user = caller(req);
        if (user == null) {
            return Json.error(10102, "请先登录");
        }
        String userId = String.valueOf(user.get("id"));
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> notice : notices) {
            if (userId.equals(String.valueOf(notice.get("user_id")))) {
                all.add(notice);
            }
        }
        Map<String, Map<String, Object>> latest = new HashMap<>();
        for (Map<String, Object> message : store.messages) {
            if (userId.equals(message.get("toUserId"))) {
                Map<String, Object> row = myMessage(message, userId);
                int type = (int) number(message.get("messageType"));
                Map<String, Object> before = type == 0 ? null : latest.put(type + ":" + message.get("postId"), row);
                all.remove(before);
                all.add(row);
            }
        }
        all.sort((a, b) -> Long.compare(number(b.get("createTime")), number(a.get("createTime"))));
        int from = (int) Math.min(all.size(), Math.max(0, number(req.get("pageRecord"))));
        int size = Math.max(1, req.getInt("pageSize", 10));
        List<Map<String, Object>> page = new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
        return ok(Json.obj("pageRecord", from + page.size(), "lists", page));
    }

    /** A row of Store.messages in the shape SnsMsgMyEntity parses. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> myMessage(Map<String, Object> message, String userId) {
        int type = (int) number(message.get("messageType"));
        Map<String, Object> post = store.post(String.valueOf(message.get("mainPostId")));
        String content = type == 1 ? "投了一票" : "送了花";
        boolean replied = false;
        List<Map<String, Object>> pics = new ArrayList<>();
        for (Map<?, ?> reply : post.get("replies") instanceof List ? (List<Map<?, ?>>) post.get("replies") : List.<Map<?, ?>>of()) {
            if (type == 0 && String.valueOf(reply.get("id")).equals(String.valueOf(message.get("postId")))) {
                content = String.valueOf(reply.get("content"));
                Object picUrl = reply.get("picUrl");
                for (String url : PostApi.split(picUrl == null ? "" : picUrl.toString())) {
                    pics.add(Json.obj("pic_url", url, "width", "0", "height", "0"));
                }
            }
            replied |= type == 0 && userId.equals(reply.get("userId"))
                    && String.valueOf(message.get("postId")).equals(reply.get("parentId"));
        }
        Map<String, Object> sender = store.users.get(String.valueOf(message.get("userId")));
        return Json.obj("id", number(message.get("postId")), "messageType", type, "userId", message.get("userId"),
                "nickName", text(sender, "nickName", "userName"), "headUrl", text(sender, "headUrl"),
                "msgGroupId", number(post.get("groupId")),
                "msgGroupTitle", text(store.groups.get(String.valueOf(post.get("groupId"))), "title"),
                "msgMainPostId", number(post.get("id")), "msgPostId", number(message.get("postId")),
                "msgPostContent", content, "replyPicUrls", pics, "dealTimeInfo", time(number(message.get("createTime"))),
                "isSignin", false, "hasReply", replied, "createTime", message.get("createTime"));
    }

    private Object rewardDetailMessages(ApiServer.Request req) {
        int type = req.getInt("rewardType", 0);
        String targetId = req.get("targetId", "");
        Map<String, Object> target = store.post(targetId);
        Map<String, Object> mainPost = target;
        if (type == 3) {
            target = null;
            for (Map<String, Object> post : store.posts) {
                for (Object o : post.get("replies") instanceof List ? (List<?>) post.get("replies") : List.of()) {
                    if (o instanceof Map && targetId.equals(String.valueOf(((Map<?, ?>) o).get("id")))) {
                        @SuppressWarnings("unchecked")
                        Map<String, Object> reply = (Map<String, Object>) o;
                        target = reply;
                        mainPost = post;
                    }
                }
            }
        }
        if (target == null || type < 1 || type > 3) {
            return Json.error(1, "帖子不存在");
        }
        Object list = target.get(type == 1 ? "votes" : "flowers");
        List<?> entries = list instanceof List ? (List<?>) list : List.of();
        int from = (int) Math.max(0, number(req.get("pageRecord")));
        int size = Math.max(1, req.getInt("pageSize", 10));
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = from; i < entries.size() && i < from + size; i++) {
            Map<?, ?> entry = (Map<?, ?>) entries.get(i);
            Map<String, Object> voter = store.users.get(String.valueOf(entry.get("userId")));
            page.add(Json.obj("id", i + 1, "messageType", type, "userId", String.valueOf(entry.get("userId")),
                    "nickName", text(voter, "nickName", "userName"), "headUrl", text(voter, "headUrl"),
                    "msgGroupId", number(mainPost.get("groupId")), "msgGroupTitle", "",
                    "msgMainPostId", number(mainPost.get("id")), "msgPostId", number(target.get("id")),
                    "msgPostContent", type == 1 ? "投了一票" : "送了花", "dealTimeInfo", time(number(entry.get("createTime"))),
                    "isSignin", false, "hasReply", false));
        }
        return ok(Json.obj("pageRecord", from + page.size(), "rewardDatilMessageList", page));
    }
}
