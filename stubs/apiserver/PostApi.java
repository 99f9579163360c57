/*
 * The API replacement's endpoints for posts (stubs/apiserver). Stands in for the app's post server.
 *
 * Posts are the rows of Store.posts that /api/addPost (PostEditApi) stores. The post page
 * (/api/postDetail, /api/signinDetail for sign-in posts) lists floor 1 (the post) and its replies
 * ten floors a page, ascending or descending (sortMode 1: each page newest first, page -1 = the
 * post and the last two pages), all floors or only the poster's (reverse=true), with hot replies
 * (the most liked) on page 1. A reply (/api/replyPost, signed with the vkey the app computes) is a
 * row of the post's "replies": id, userId, content, picUrl, parentId, createTime. Likes, reports,
 * flowers, votes, reads and front-row replies are this class's own tables; each vote and flower
 * sending is also listed on the post as "votes" / "flowers" for the vote and reward messages
 * (PostEditApi), and is a message (Store.messages) to the author of the floor it answers, as is
 * each reply, unless the sender is that author. A group's owner is its row's "ownerId"; the owner
 * may mark essence or stick, move posts into and out of groups it owns, and pin replies. The
 * detail carries the post's shareInfo and, as globalInfo.links [{title, link}], the links sent
 * with it. In ascending order, a page asked again answers only its rows after those the app holds
 * (offset: whole pages, then the first rows of that page).
 */
package apiserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

final class PostApi {
    static final int PAGE_SIZE = 10;
    static final int HOT_REPLIES = 3;
    static final int FLOWERS_PER_DAY = 10;
    static final String[] REASONS = {"广告", "色情", "人身攻击", "其他"};

    private final Store store;
    /** floor id -> users who liked it */
    private final Map<String, Set<String>> likes = new HashMap<>();
    /** floor id -> users who reported it */
    private final Map<String, Set<String>> reports = new HashMap<>();
    /** post id -> (user id -> flowers sent) */
    private final Map<String, Map<String, Integer>> flowers = new HashMap<>();
    /** user id + day -> flowers sent that day */
    private final Map<String, Integer> flowersToday = new HashMap<>();
    /** post id -> (user id -> option index) */
    private final Map<String, Map<String, Integer>> votes = new HashMap<>();
    private final Map<String, Integer> reads = new HashMap<>();
    /** reply ids in their post's front row */
    private final Set<String> front = new LinkedHashSet<>();
    /** post id -> "essence" / "stick" marks */
    private final Map<String, Set<String>> marks = new HashMap<>();

    private PostApi(Store store) {
        this.store = store;
    }

    static void register(ApiServer server) {
        PostApi api = new PostApi(server.store);
        server.register("/api/postDetail", req -> api.detail(req, false));
        server.register("/api/signinDetail", req -> api.detail(req, true));
        server.register("/api/replyPost", api::reply);
        server.register("/api/replyVoteTopic", api::vote);
        server.register("/api/thumbsUp", api::thumbsUp);
        server.register("/api/report", api::report);
        server.register("/api/sendFlowerStatus", api::flowerStatus);
        server.register("/api/sendFlower", api::sendFlower);
        server.register("/api/applyForEssenceOrStick", api::essenceOrStick);
        server.register("/api/tansferToMyGroup", req -> api.myGroup(req, true));
        server.register("/api/deleteFromMyGroup", req -> api.myGroup(req, false));
        server.register("/api/addToFirst", api::addToFirst);
    }

    // ---- helpers ----

    private static Map<String, Object> ok(String message) {
        return Json.obj("errcode", 0, "errMessage", message);
    }

    private Map<String, Object> caller(ApiServer.Request req) {
        return store.users.get(req.get("jcnuserid", ""));
    }

    private static String str(Object v) {
        return v == null ? "" : String.valueOf(v);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> replies(Map<String, Object> post) {
        return (List<Map<String, Object>>) post.get("replies");
    }

    /** The post, or the post that holds the reply, with the reply (null for the post itself). */
    private Object[] floor(String id) {
        for (Map<String, Object> post : store.posts) {
            if (str(post.get("id")).equals(id)) {
                return new Object[] {post, null};
            }
            for (Map<String, Object> reply : replies(post)) {
                if (str(reply.get("id")).equals(id)) {
                    return new Object[] {post, reply};
                }
            }
        }
        return null;
    }

    private boolean isOwner(String groupId, Map<String, Object> user) {
        Map<String, Object> group = store.groups.get(groupId);
        return user != null && group != null && str(user.get("id")).equals(str(group.get("ownerId")));
    }

    /** The non-blank entries of a comma-separated list, trimmed. */
    static List<String> split(String csv) {
        List<String> list = new ArrayList<>();
        for (String s : csv.split(",")) {
            if (!s.trim().isEmpty()) {
                list.add(s.trim());
            }
        }
        return list;
    }

    /** CRC32 of the UTF-8 text as a signed int, the way the app signs replies and votes. */
    static String vkey(String text) {
        CRC32 crc = new CRC32();
        crc.update(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return String.valueOf((int) crc.getValue());
    }

    private Map<String, Object> userJson(String userId) {
        Map<String, Object> user = store.users.get(userId);
        return Json.obj("id", Long.parseLong(userId), "nickName", user == null ? "" : str(user.get("nickName")),
                "headUrl", user == null ? "" : str(user.get("headUrl")), "description", "", "level", 1,
                "vestAccount", 0, "admin", -1, "userLabels", new ArrayList<>());
    }

    private Map<String, Object> row(Map<String, Object> post, Map<String, Object> reply, int level, String viewer) {
        Map<String, Object> src = reply == null ? post : reply;
        String id = str(src.get("id"));
        String text = reply == null ? str(post.get("text")) : str(reply.get("content"));
        List<Map<String, Object>> pics = new ArrayList<>();
        StringBuilder html = new StringBuilder(text);
        for (String url : split(str(src.get("picUrl")))) {
            pics.add(Json.obj("pic_url", url, "width", "0", "height", "0"));
            html.append("<img src=\"").append(url).append("\"/>");
        }
        Set<String> liked = likes.getOrDefault(id, Collections.emptySet());
        Map<String, Object> row = Json.obj("id", Long.parseLong(id), "level", level,
                "curPageNo", (level - 1) / PAGE_SIZE + 1, "content", reply == null ? str(post.get("content")) : html.toString(),
                "contentWithoutPics", text, "newPicUrls", pics,
                "dealTimeInfo", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date((Long) src.get("createTime"))),
                "status", reports.getOrDefault(id, Collections.emptySet()).contains(viewer) ? 2 : 0,
                "user", userJson(str(src.get("userId"))), "thumbsUpCount", liked.size(),
                "givenThumbsUp", liked.contains(viewer), "isSignin", false, "sessionData", "",
                "addToFirst", front.contains(id), "isVocal", false, "voices", new ArrayList<>(),
                "videos", new ArrayList<>());
        if (reply == null) {
            // The front row: floor 1 carries it, both as a row and as the root.
            List<Map<String, Object>> firstList = new ArrayList<>();
            for (int i = 0; i < replies(post).size(); i++) {
                if (front.contains(str(replies(post).get(i).get("id")))) {
                    firstList.add(row(post, replies(post).get(i), i + 2, viewer));
                }
            }
            row.put("addToFirstList", firstList);
            if (!str(post.get("recordUrl")).isEmpty()) {
                // recordDuration is the recording's length in milliseconds, as the editor sends it.
                long millis = (long) Double.parseDouble(str(post.get("recordDuration")).isEmpty() ? "0" : str(post.get("recordDuration")));
                row.put("isVocal", true);
                row.put("voices", List.of(Json.obj("content", post.get("recordUrl"), "lengthInMillis", millis)));
            }
            if (!str(post.get("videoUrl")).isEmpty()) {
                row.put("videos", List.of(Json.obj("url", post.get("videoUrl"), "thumbPic", post.get("videoThumbUrl"),
                        "width", 640, "height", 360)));
            }
        }
        return row;
    }

    private Map<String, Object> rootJson(Map<String, Object> post, String viewer, boolean isOwner) {
        String id = str(post.get("id"));
        Map<String, Object> root = row(post, null, 1, viewer);
        List<String> options = Json.GSON.fromJson(str(post.get("voteOptions")).isEmpty() ? "[]" : str(post.get("voteOptions")),
                new com.google.gson.reflect.TypeToken<List<String>>() { }.getType());
        Map<String, Integer> cast = votes.getOrDefault(id, Collections.emptyMap());
        List<Map<String, Object>> voteOptions = new ArrayList<>();
        for (int i = 0; i < options.size(); i++) {
            int count = Collections.frequency(cast.values(), i);
            voteOptions.add(Json.obj("id", i + 1, "title", options.get(i), "count", count,
                    "percent", cast.isEmpty() ? 0 : count * 100 / cast.size()));
        }
        // Counted as the app counts a sending (one more, whatever the number of flowers): the senders.
        int flowerCount = flowers.getOrDefault(id, Collections.emptyMap()).size();
        List<Map<String, Object>> all = replies(post);
        root.put("collectCount", countFollowers(id));
        root.put("readCount", reads.getOrDefault(id, 0));
        root.put("reply", all.size());
        root.put("rewardFlowerCount", flowerCount);
        root.put("isVote", options.isEmpty() ? 0 : 1);
        root.put("voted", cast.containsKey(viewer));
        root.put("selectedOption", cast.getOrDefault(viewer, -1));
        root.put("voteOptions", voteOptions);
        root.put("totalVote", cast.size());
        Set<String> mark = marks.getOrDefault(id, Collections.emptySet());
        root.put("postIconUrls", new ArrayList<>(mark));
        return root;
    }

    private int countFollowers(String postId) {
        int n = 0;
        for (Map<String, Object> user : store.users.values()) {
            if (FeedApi.follows(user, "followPosts").contains(postId)) {
                n++;
            }
        }
        return n;
    }

    // ---- the post page ----

    private Object detail(ApiServer.Request req, boolean signin) {
        Map<String, Object> post = store.post(req.get("id", ""));
        if (post == null) {
            return Json.obj("errcode", 0, "status_code", 200, "rootExists", 0);
        }
        String postId = str(post.get("id"));
        Map<String, Object> user = caller(req);
        String viewer = user == null ? "" : str(user.get("id"));
        String groupId = str(post.get("groupId"));
        boolean owner = isOwner(groupId, user);
        boolean ownerOnly = "true".equals(req.get("reverse"));
        boolean desc = req.getInt("sortMode", 0) == 1;
        int page = Math.max(1, req.getInt("page", 1));
        // Floors 2.. in order; floor numbers stay those of the whole thread.
        List<Map<String, Object>> all = replies(post);
        List<Integer> floors = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            if (!ownerOnly || str(all.get(i).get("userId")).equals(str(post.get("userId")))) {
                floors.add(i);
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        List<Map<String, Object>> pagesLen = new ArrayList<>();
        if (desc) {
            // The same pages of ten floors, each newest first. Page -1 is the post, then the last
            // page and the one before it; a page asked by number (the one a new reply went to) is
            // its replies alone, which replace that page's rows under the post.
            int last = floors.size() / PAGE_SIZE + 1;
            int asked = req.getInt("page", 1);
            List<Integer> pages = asked >= 1 ? List.of(asked) : last > 1 ? List.of(last, last - 1) : List.of(last);
            if (asked < 1) {
                rows.add(row(post, null, 1, viewer));
            }
            for (int p : pages) {
                int count = 0;
                for (int f = Math.min(p * PAGE_SIZE, floors.size() + 1); f >= Math.max((p - 1) * PAGE_SIZE + 1, 2); f--) {
                    rows.add(withParent(post, floors.get(f - 2), viewer));
                    count++;
                }
                pagesLen.add(Json.obj("pageNo", p, "count", count));
            }
        } else {
            // Floor 1 is the first row of page 1, so page p holds floors (p-1)*10+1 .. p*10. Only the
            // rows after those the app holds of the page are answered; the count is the page's.
            int held = Math.max(0, req.getInt("offset", 0)) % PAGE_SIZE;
            int end = Math.min(floors.size() + 1, page * PAGE_SIZE);
            for (int k = (page - 1) * PAGE_SIZE + held; k < end; k++) {
                rows.add(k == 0 ? row(post, null, 1, viewer) : withParent(post, floors.get(k - 1), viewer));
            }
            pagesLen.add(Json.obj("pageNo", page, "count", Math.max(0, end - (page - 1) * PAGE_SIZE)));
        }
        if (page == 1) {
            reads.merge(postId, 1, Integer::sum);
        }
        Map<String, Object> root = rootJson(post, viewer, owner);
        List<Map<String, Object>> hot = new ArrayList<>();
        if (page == 1) {
            List<Integer> liked = new ArrayList<>();
            for (int i = 0; i < all.size(); i++) {
                if (!likes.getOrDefault(str(all.get(i).get("id")), Collections.emptySet()).isEmpty()) {
                    liked.add(i);
                }
            }
            liked.sort((a, b) -> likes.get(str(all.get(b).get("id"))).size() - likes.get(str(all.get(a).get("id"))).size());
            for (int i : liked.subList(0, Math.min(HOT_REPLIES, liked.size()))) {
                hot.add(withParent(post, i, viewer));
            }
        }
        Map<String, Object> groupRow = store.groups.get(groupId);
        Map<String, Object> group = Json.obj("id", groupId.isEmpty() ? 0 : Long.parseLong(groupId),
                "title", groupRow == null ? "" : str(groupRow.get("title")),
                "picUrl", groupRow == null ? "" : str(groupRow.get("picUrl")), "anonymous", false);
        root.put("group", group);
        List<Map<String, Object>> reasons = new ArrayList<>();
        for (int i = 0; i < REASONS.length; i++) {
            reasons.add(Json.obj("id", i + 1, "content", REASONS[i]));
        }
        List<Map<String, Object>> myGroups = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : store.groups.entrySet()) {
            if (user != null && !e.getKey().equals(groupId) && viewer.equals(str(e.getValue().get("ownerId")))) {
                myGroups.add(Json.obj("id", Long.parseLong(e.getKey()), "title", str(e.getValue().get("title")),
                        "picUrl", str(e.getValue().get("picUrl")), "isSignin", false));
            }
        }
        List<Map<String, Object>> ownerMenu = new ArrayList<>();
        if (owner) {
            ownerMenu.add(Json.obj("code", "essence", "title", "精华", "status", "Enabled", "iconUrl", ""));
            ownerMenu.add(Json.obj("code", "stick", "title", "置顶", "status", "Enabled", "iconUrl", ""));
        }
        if (!myGroups.isEmpty()) {
            ownerMenu.add(Json.obj("code", "transferToMyGroup", "title", "转入我的圈子", "status", "Enabled", "iconUrl", ""));
        }
        @SuppressWarnings("unchecked")
        List<String> inMine = (List<String>) post.getOrDefault("myGroups", new ArrayList<String>());
        for (String g : inMine) {
            if (isOwner(g, user)) {
                ownerMenu.add(Json.obj("code", "deleteFromMyGroup", "title", "移出我的圈子", "status", "Enabled", "iconUrl", ""));
                break;
            }
        }
        Map<String, Object> answer = Json.obj("errcode", 0, "status_code", 200, "rootExists", 1, "group", group,
                "hotReplies", hot, "attention", user != null && FeedApi.follows(user, "followPosts").contains(postId) ? 1 : 0,
                "isGroupOwner", owner ? 1 : 0, "allowAddToFirst", owner, "reasonList", reasons,
                "myGroupList", myGroups, "groupList", List.of(Json.obj("id", group.get("id"), "title", group.get("title"),
                        "picUrl", group.get("picUrl"), "isSignin", signin)),
                "groupOwnerMenu", ownerMenu,
                // What a share of the post carries: the app's own link to the post page.
                "shareInfo", Json.obj("shareTitle", group.get("title"), "shareDesc", str(post.get("text")),
                        "shareImage", split(str(post.get("picUrl"))).isEmpty() ? "" : split(str(post.get("picUrl"))).get(0),
                        "shareUrl", "guang://detail_post?postId=" + postId));
        // The links sent with the post ({url, desctrition}) as the page draws them: {title, link}.
        List<Map<String, Object>> links = new ArrayList<>();
        for (com.google.gson.JsonElement l : PostEditApi.array(str(post.get("links")))) {
            links.add(Json.obj("title", l.getAsJsonObject().get("desctrition").getAsString(), "link",
                    l.getAsJsonObject().get("url").getAsString()));
        }
        answer.put("globalInfo", Json.obj("links", links));
        Map<String, Object> detail = Json.obj("root", root, "pagesLen", pagesLen,
                "rows", rows, "hasSendFlower", flowers.getOrDefault(postId, Collections.emptyMap()).containsKey(viewer));
        if (signin) {
            answer.put("detail", detail);
        } else {
            answer.putAll(detail);
        }
        return answer;
    }

    private Map<String, Object> withParent(Map<String, Object> post, int index, String viewer) {
        Map<String, Object> reply = replies(post).get(index);
        Map<String, Object> row = row(post, reply, index + 2, viewer);
        String parentId = str(reply.get("parentId"));
        Object[] parent = parentId.isEmpty() || "0".equals(parentId) ? null : floor(parentId);
        if (parent != null && parent[1] != null) {
            row.put("parent", row(post, (Map<String, Object>) parent[1], replies(post).indexOf(parent[1]) + 2, viewer));
        }
        return row;
    }

    // ---- replies and votes ----

    /** A row of Store.messages for the floor's author, unless the sender is that author. */
    private void message(Map<String, Object> floor, String userId, int type, Object postId, Map<String, Object> post) {
        if (!str(floor.get("userId")).equals(userId)) {
            store.messages.add(Json.obj("toUserId", str(floor.get("userId")), "messageType", type, "userId", userId,
                    "postId", postId, "mainPostId", post.get("id"), "createTime", System.currentTimeMillis()));
        }
    }

    @SuppressWarnings("unchecked")
    private Object reply(ApiServer.Request req) {
        Map<String, Object> user = caller(req);
        if (user == null) {
            return Json.error(10102, "请先登录");
        }
        Map<String, Object> post = store.post(req.get("rootId", ""));
        if (post == null) {
            return Json.error(404, "帖子不存在");
        }
        String content = req.get("content", "").trim();
        String picUrl = req.get("picUrl", "");
        if (content.isEmpty() && picUrl.isEmpty()) {
            return Json.error(1, "请输入内容");
        }
        String miei = req.get("jcnappid", "");
        String userId = req.get("jcnuserid", "");
        // Signed over the content as sent; a reply without parentId answers the post (parent "0").
        String expected = vkey(miei + (userId.isEmpty() ? miei : userId) + req.get("groupId", "") + req.get("rootId", "")
                + req.get("parentId", "0") + req.get("isSignin", "") + req.get("content", "") + picUrl);
        if (!expected.equals(req.get("vkey"))) {
            return Json.error(3, "校验失败");
        }
        String parentId = req.get("parentId", "0");
        Map<String, Object> repliedTo = post;
        if (!"0".equals(parentId) && !parentId.isEmpty()) {
            Object[] parent = floor(parentId);
            if (parent == null || parent[0] != post) {
                return Json.error(404, "回复的楼层不存在");
            }
            if (parent[1] != null) {
                repliedTo = (Map<String, Object>) parent[1];
            }
        }
        List<Map<String, Object>> all = replies(post);
        long id = store.nextId();
        all.add(Json.obj("id", id, "userId", userId, "content", content, "picUrl", picUrl,
                "parentId", parentId, "createTime", System.currentTimeMillis()));
        message(repliedTo, userId, 0, id, post);
        int mainFloors = 1;
        for (Map<String, Object> r : all) {
            if (str(r.get("userId")).equals(str(post.get("userId")))) {
                mainFloors++;
            }
        }
        // Floor n (the post is floor 1) sits on page (n - 1) / 10 + 1.
        return Json.obj("errcode", 0, "errMessage", "回复成功", "newPageAll", all.size() / PAGE_SIZE + 1,
                "newPageMain", (mainFloors - 1) / PAGE_SIZE + 1);
    }

    /** The post's "votes" or "flowers" entries (userId, createTime), which the vote-message list pages. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> voters(Map<String, Object> post, String key) {
        return (List<Map<String, Object>>) post.computeIfAbsent(key, k -> new ArrayList<Map<String, Object>>());
    }

    private Object vote(ApiServer.Request req) {
        Map<String, Object> user = caller(req);
        if (user == null) {
            return Json.error(10102, "请先登录");
        }
        Map<String, Object> post = store.post(req.get("rootId", ""));
        if (post == null) {
            return Json.error(404, "帖子不存在");
        }
        String miei = req.get("jcnappid", "");
        String userId = req.get("jcnuserid", "");
        String expected = vkey(miei + (userId.isEmpty() ? miei : userId) + req.get("groupId", "") + req.get("rootId", "")
                + req.get("parentId", "") + req.get("isSignin", ""));
        if (!expected.equals(req.get("vkey"))) {
            return Json.error(3, "校验失败");
        }
        List<String> options = Json.GSON.fromJson(str(post.get("voteOptions")).isEmpty() ? "[]" : str(post.get("voteOptions")),
                new com.google.gson.reflect.TypeToken<List<String>>() { }.getType());
        int index = req.getInt("optionId", 0) - 1;
        if (index < 0 || index >= options.size()) {
            return Json.error(1, "没有这个选项");
        }
        Map<String, Integer> cast = votes.computeIfAbsent(str(post.get("id")), k -> new HashMap<>());
        if (cast.containsKey(userId)) {
            return Json.error(2, "已经投过票了");
        }
        cast.put(userId, index);
        voters(post, "votes").add(Json.obj("userId", userId, "createTime", System.currentTimeMillis()));
        message(post, userId, 1, post.get("id"), post);
        return ok("投票成功");
    }

    // ---- actions ----

    private Object thumbsUp(ApiServer.Request req) {
        Map<String, Object> user = caller(req);
        if (user == null) {
            return Json.error(10102, "请先登录");
        }
        String id = req.get("postId", "");
        if (floor(id) == null) {
            return Json.error(404, "帖子不存在");
        }
        if (!likes.computeIfAbsent(id, k -> new LinkedHashSet<>()).add(str(user.get("id")))) {
            return Json.error(2, "已经赞过了");
        }
        return ok("");
    }

    private Object report(ApiServer.Request req) {
        Map<String, Object> user = caller(req);
        if (user == null) {
            return Json.error(10102, "请先登录");
        }
        String id = req.get("postId", "");
        if (floor(id) == null) {
            return Json.error(404, "帖子不存在");
        }
        int reason = req.getInt("reasonId", 0);
        if (reason < 1 || reason > REASONS.length) {
            return Json.error(1, "请选择举报理由");
        }
        if (!reports.computeIfAbsent(id, k -> new LinkedHashSet<>()).add(str(user.get("id")))) {
            return Json.error(2, "不能重复举报");
        }
        return ok("举报成功");
    }

    private String today(String userId) {
        return userId + "@" + new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    private Object flowerStatus(ApiServer.Request req) {
        Map<String, Object> user = caller(req);
        if (user == null) {
            return Json.error(10102, "请先登录");
        }
        String userId = str(user.get("id"));
        Map<String, Object> post = store.post(req.get("postId", ""));
        if (post == null) {
            return Json.error(404, "帖子不存在");
        }
        return Json.obj("errcode", 0, "errMessage", "", "data", Json.obj(
                "surplusFlowerCount", FLOWERS_PER_DAY - flowersToday.getOrDefault(today(userId), 0),
                "hasSendFlower", flowers.getOrDefault(str(post.get("id")), Collections.emptyMap()).containsKey(userId),
                "sendFlowerRule", "每天可送" + FLOWERS_PER_DAY + "朵花", "sendFlowerRuleUrl", "", "alert", ""));
    }

    private Object sendFlower(ApiServer.Request req) {
        Map<String, Object> user = caller(req);
        if (user == null) {
            return Json.error(10102, "请先登录");
        }
        String userId = str(user.get("id"));
        Map<String, Object> post = store.post(req.get("postId", ""));
        if (post == null) {
            return Json.error(404, "帖子不存在");
        }
        if (userId.equals(str(post.get("userId")))) {
            return Json.error(1, "不能给自己送花");
        }
        int count = req.getInt("count", 0);
        int left = FLOWERS_PER_DAY - flowersToday.getOrDefault(today(userId), 0);
        if (count < 1 || count > left) {
            return Json.error(2, "今天的花不够了");
        }
        flowersToday.merge(today(userId), count, Integer::sum);
        flowers.computeIfAbsent(str(post.get("id")), k -> new HashMap<>()).merge(userId, count, Integer::sum);
        voters(post, "flowers").add(Json.obj("userId", userId, "createTime", System.currentTimeMillis()));
        message(post, userId, 2, post.get("id"), post);
        return ok("送花成功");
    }

    private Object essenceOrStick(ApiServer.Request req) {
        Map<String, Object> post = store.post(req.get("postId", ""));
        if (post == null) {
            return Json.error(404, "帖子不存在");
        }
        if (!isOwner(str(post.get("groupId")), caller(req))) {
            return Json.error(403, "只有圈主可以操作");
        }
        int type = req.getInt("type", 0);
        if (type != 1 && type != 2) {
            return Json.error(1, "未知的类型");
        }
        marks.computeIfAbsent(str(post.get("id")), k -> new LinkedHashSet<>()).add(type == 1 ? "essence" : "stick");
        return ok(type == 1 ? "已设为精华" : "已置顶");
    }

    @SuppressWarnings("unchecked")
    private Object myGroup(ApiServer.Request req, boolean into) {
        Map<String, Object> post = store.post(req.get("postId", ""));
        if (post == null) {
            return Json.error(404, "帖子不存在");
        }
        String groupId = req.get("groupId", "");
        Map<String, Object> user = caller(req);
        List<String> mine = (List<String>) post.computeIfAbsent("myGroups", k -> new ArrayList<String>());
        if (!into) {
            // The post page sends its own group: the post leaves the caller's groups it was moved into.
            if (!mine.removeIf(g -> isOwner(g, user))) {
                return Json.error(2, "帖子不在你的圈子中");
            }
            return ok("已移出我的圈子");
        }
        if (!isOwner(groupId, user)) {
            return Json.error(403, "只有圈主可以操作");
        }
        if (groupId.equals(str(post.get("groupId"))) || mine.contains(groupId)) {
            return Json.error(2, "帖子已在该圈子中");
        }
        mine.add(groupId);
        return ok("已转入我的圈子");
    }

    private Object addToFirst(ApiServer.Request req) {
        Map<String, Object> post = store.post(req.get("rootId", ""));
        Object[] floor = floor(req.get("postId", ""));
        if (post == null || floor == null || floor[0] != post || floor[1] == null) {
            return Json.error(404, "回复不存在");
        }
        if (!isOwner(str(post.get("groupId")), caller(req))) {
            return Json.error(403, "只有圈主可以操作");
        }
        front.add(req.get("postId"));
        return Json.obj("errcode", 0, "errMessage", "已置顶");
    }
}
