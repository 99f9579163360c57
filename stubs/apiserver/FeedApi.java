/*
 * The API replacement's endpoints for the home feed (StreamFragment), following groups and users,
 * and the interest tags (stubs/apiserver). Stands in for the app's feed server.
 *
 * The feed lists the posts in Store.posts, newest first, paged as the app asks. Follows are kept
 * on the user row (Store.users) as lists of ids: "followGroups", "followUsers", "followPosts",
 * "blacklist". The viewer is the request's jcnuserid, or its jcnappid when nobody is logged in.
 * The tag catalogue and the dislike reasons are this server's own settings.
 * /api/allUserTags answers {errcode, title, selectLimit, tags: [[{id, name, selected}, ...], ...]}
 * (tag groups, selected 1 for the viewer's recorded choice); /api/recordSelectedTags takes
 * tagIds=1,2,3 (at least selectLimit known ids) and answers {errcode, errMessage}.
 * /api/pull (SnsPullService) answers {showContent: {title, content, schemaUri}} with the oldest
 * in-app notice the viewer has not had yet, as queued by /api/admin/addNotice (title, content,
 * schemaUri, to: a viewer or empty for all), else {errcode: 0}. /api/toolBox answers the bottom
 * bar's tool box, {itemList: [{code, title, url, needLogin}]}, this server's own setting.
 * /api/groupsHeader answers the groups page's header (GroupsV5Entity).
 */
package apiserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class FeedApi {
    static final int SELECT_LIMIT = 3;
    private static final int RECOMMEND_POSITION = 3;
    private static final String[][] TAGS = {
            {"穿搭", "美妆", "发型", "美甲"},
            {"美食", "旅行", "宠物", "情感"},
    };
    private static final String[] DISLIKE_REASONS = {"内容质量差", "看过了", "不喜欢这个圈子", "不喜欢这个作者"};
    private static final String[] FOLLOW_KEYS = {null, "followGroups", "followUsers", "followPosts", "blacklist"};
    /** The tool box: code, title, page. */
    private static final String[][] TOOLS = {{"daynight", "日夜", "/tools/daynight.html"}};

    /** Per viewer: disliked post ids, chosen tag ids, tag bar closed, recommend turn. */
    private final Map<String, Map<String, Long>> disliked = new HashMap<>();
    private final Map<String, List<Long>> chosenTags = new HashMap<>();
    private final Set<String> tagBarClosed = new LinkedHashSet<>();
    private final Map<String, Integer> recommendTurn = new HashMap<>();
    /** Queued in-app notices, oldest first, each with the viewers that have had it ("seen"). */
    private final List<Map<String, Object>> notices = new ArrayList<>();
    private final Store store;
    private final ApiServer server;

    private FeedApi(ApiServer server) {
        this.store = server.store;
        this.server = server;
    }

    static void register(ApiServer server) {
        FeedApi api = new FeedApi(server);
        server.register("/api/getStream", api::getStream);
        server.register("/api/attentionOn", api::attentionOn);
        server.register("/api/getRecomendGroupInStream", api::recommend);
        server.register("/api/groupsHeader", api::groupsHeader);
        server.register("/api/closeUserTags", api::closeUserTags);
        server.register("/api/allUserTags", api::allUserTags);
        server.register("/api/recordSelectedTags", api::recordSelectedTags);
        server.register("/api/disLikeStreamItem", api::disLike);
        server.register("/api/logClick", api::logClick);
        server.register("/api/admin/addNotice", api::addNotice);
        server.register("/api/pull", api::pull);
        server.register("/api/toolBox", api::toolBox);
        server.register("/tools/daynight.html", req -> "<html><head><title>日夜</title></head><body><h1>日夜</h1></body></html>");
    }

    static String viewer(ApiServer.Request req) {
        String user = req.get("jcnuserid", "");
        return user.isEmpty() ? "app:" + req.get("jcnappid", "") : user;
    }

    private static String text(Map<String, Object> row, String... keys) {
        if (row == null) {
            return null;
        }
        for (String key : keys) {
            Object v = row.get(key);
            if (v != null && !String.valueOf(v).isEmpty()) {
                return String.valueOf(v);
            }
        }
        return null;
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

    @SuppressWarnings("unchecked")
    static List<String> follows(Map<String, Object> user, String key) {
        Object list = user.get(key);
        if (!(list instanceof List)) {
            list = new ArrayList<String>();
            user.put(key, list);
        }
        return (List<String>) list;
    }

    private static Map<String, Object> image(String url) {
        return Json.obj("url", url, "width", 0, "height", 0);
    }

    // ---- the feed ----

    private Object getStream(ApiServer.Request req) {
        String viewer = viewer(req);
        int start = Math.max(0, req.getInt("start", 0));
        int count = Math.max(1, req.getInt("count", 10));
        long lastTime = number(req.get("lastTime"));
        // A later page keeps the first page's window (thisTime, in seconds): posts sent since don't shift it.
        long thisTime = start > 0 ? number(req.get("thisTime")) : 0;
        Map<String, Long> hidden = disliked.getOrDefault(viewer, Map.of());

        List<Map<String, Object>> visible = new ArrayList<>();
        for (int i = store.posts.size() - 1; i >= 0; i--) {
            Map<String, Object> post = store.posts.get(i);
            Long dislikedAt = hidden.get(String.valueOf(post.get("id")));
            // A later page still counts a post disliked since its window began (it was on an earlier page), so no other post shifts out of reach.
            if ((dislikedAt == null || (thisTime > 0 && dislikedAt / 1000 >= thisTime))
                    && (thisTime <= 0 || number(post.get("createTime")) / 1000 <= thisTime)) {
                visible.add(post);
            }
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = start; i < visible.size() && i < start + count; i++) {
            if (!hidden.containsKey(String.valueOf(visible.get(i).get("id")))) {
                items.add(streamItem(visible.get(i)));
            }
        }

        Map<String, Object> answer = Json.obj("status_code", 200, "itemList", items);
        List<Map<String, Object>> reasons = new ArrayList<>();
        for (int i = 0; i < DISLIKE_REASONS.length; i++) {
            reasons.add(Json.obj("id", i + 1, "title", DISLIKE_REASONS[i]));
        }
        answer.put("dislikeReasons", reasons);
        if (start == 0) {
            int fresh = 0;
            for (Map<String, Object> post : visible) {
                if (number(post.get("createTime")) / 1000 > lastTime) {
                    fresh++;
                }
            }
            answer.put("freshResult", fresh);
            answer.put("nearestItemTips", fresh == 0 ? "暂无新话题" : null);
            Map<String, Object> user = store.users.get(req.get("jcnuserid", ""));
            answer.put("favitemList", followedItems(user));
            // Groups and a user the viewer doesn't follow yet; the row shows each by its kind.
            List<Map<String, Object>> recommended = recommendItems(user, 1, 2, 0);
            recommended.addAll(recommendItems(user, 2, 3 - recommended.size(), 0));
            answer.put("recommenditemList", recommended);
            answer.put("recommendPosition", recommended.isEmpty() ? -1 : RECOMMEND_POSITION);
        }
        // The viewer's own setting, the same on every page.
        answer.put("changeUserTags", !chosenTags.containsKey(viewer) && !tagBarClosed.contains(viewer));
        return answer;
    }

    private Map<String, Object> streamItem(Map<String, Object> post) {
        String id = String.valueOf(post.get("id"));
        Map<String, Object> user = store.users.get(String.valueOf(post.get("userId")));
        Map<String, Object> group = store.groups.get(String.valueOf(post.get("groupId")));
        String text = text(post, "text", "content");
        String title = text(post, "title");
        if (title == null && text != null) {
            title = text.length() > 20 ? text.substring(0, 20) : text;
        }
        List<Map<String, Object>> imgs = new ArrayList<>();
        String pics = text(post, "picUrl");
        if (pics != null) {
            for (String url : pics.split(",")) {
                if (!url.trim().isEmpty()) {
                    imgs.add(image(url.trim()));
                }
            }
        }
        String template = imgs.isEmpty() ? "NoImgPost" : imgs.size() == 1 ? "OneImg" : imgs.size() <= 3 ? "ThreeImgs" : "NineImgs";
        String votes = text(post, "voteOptions");
        return Json.obj(
                "itemId", id,
                "title", title,
                "content", text,
                "owner", text(user, "nickName", "nick", "userName"),
                "ownerId", post.get("userId") == null ? null : String.valueOf(post.get("userId")),
                "ownerHeadUrl", text(user, "headUrl", "headPic", "userHeadUrl"),
                "groupId", number(post.get("groupId")),
                "groupName", text(group, "name", "groupName", "title"),
                "groupPic", text(group, "headUrl", "pic", "groupPic", "imgUrl"),
                "imgs", imgs,
                "typeId", 1,
                "subTypeId", (int) number(post.get("postType")),
                "isVote", votes != null && !"[]".equals(votes) ? 1 : 0,
                "sessionData", "stream_" + id,
                "needLogClick", true,
                "uriTitle", title,
                "schemaUri", "guang://detail_post?postId=" + id,
                "canbeClosed", true,
                "showAt", number(post.get("createTime")) / 1000,
                "showTemplate", template);
    }

    // ---- follows ----

    private Map<String, Object> groupItem(String id, Map<String, Object> group, boolean followed) {
        int posts = 0;
        for (Map<String, Object> post : store.posts) {
            if (id.equals(String.valueOf(post.get("groupId")))) {
                posts++;
            }
        }
        String pic = text(group, "headUrl", "pic", "groupPic", "imgUrl");
        return Json.obj("itemId", id, "title", text(group, "name", "groupName", "title"),
                "reason", posts + "个帖子", "img", pic == null ? null : image(pic),
                "typeId", 1, "subTypeId", 1, "schemaUri", "guang://list_post?groupId=" + id,
                "attentioned", followed);
    }

    private Map<String, Object> userItem(String id, Map<String, Object> user, boolean followed) {
        String pic = text(user, "headUrl", "headPic", "userHeadUrl");
        return Json.obj("itemId", id, "title", text(user, "nickName", "nick", "userName"),
                "reason", text(user, "signature", "intro"), "img", pic == null ? null : image(pic),
                "typeId", 1, "subTypeId", 2, "schemaUri", "guang://user_activity?userId=" + id,
                "attentioned", followed);
    }

    private List<Map<String, Object>> followedItems(Map<String, Object> user) {
        List<Map<String, Object>> items = new ArrayList<>();
        if (user == null) {
            return items;
        }
        for (String id : follows(user, "followGroups")) {
            if (store.groups.containsKey(id)) {
                items.add(groupItem(id, store.groups.get(id), true));
            }
        }
        for (String id : follows(user, "followUsers")) {
            if (store.users.containsKey(id)) {
                items.add(userItem(id, store.users.get(id), true));
            }
        }
        return items;
    }

    /** Groups (type 1) or other users (type 2) the viewer doesn't follow, count of them from turn on. */
    private List<Map<String, Object>> recommendItems(Map<String, Object> user, int type, int count, int turn) {
        List<Map<String, Object>> candidates = new ArrayList<>();
        if (type == 2) {
            for (Map.Entry<String, Map<String, Object>> e : store.users.entrySet()) {
                if (e.getValue() != user && (user == null || !follows(user, "followUsers").contains(e.getKey()))) {
                    candidates.add(userItem(e.getKey(), e.getValue(), false));
                }
            }
        } else {
            for (Map.Entry<String, Map<String, Object>> e : store.groups.entrySet()) {
                if (user == null || !follows(user, "followGroups").contains(e.getKey())) {
                    candidates.add(groupItem(e.getKey(), e.getValue(), false));
                }
            }
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = 0; i < count && i < candidates.size(); i++) {
            items.add(candidates.get((turn * count + i) % candidates.size()));
        }
        return items;
    }

    /** "换一换": each call shows the next set of the kind asked for. */
    private Object recommend(ApiServer.Request req) {
        String viewer = viewer(req);
        int type = req.getInt("recommendType", 1);
        String key = viewer + "#" + type;
        int turn = recommendTurn.getOrDefault(key, 0) + 1;
        recommendTurn.put(key, turn);
        Map<String, Object> user = store.users.get(req.get("jcnuserid", ""));
        return Json.obj("errcode", 0, "itemList", recommendItems(user, type, req.getInt("count", 3), turn));
    }

    /**
     * GroupsV5Entity, the groups page's header: how many groups and users the viewer follows, the
     * eight groups they opened last (GroupApi), latest first, and the recommended groups of the
     * current "换一换" turn.
     */
    private Object groupsHeader(ApiServer.Request req) {
        Map<String, Object> user = store.users.get(req.get("jcnuserid", ""));
        List<Map<String, Object>> visited = new ArrayList<>();
        for (String id : store.visitedGroups.getOrDefault(viewer(req), List.of())) {
            if (visited.size() < 8 && store.groups.containsKey(id)) {
                visited.add(GroupApi.group(store.groups.get(id)));
            }
        }
        return Json.obj("errcode", 0,
                "attentionGroupCount", user == null ? 0 : follows(user, "followGroups").size(),
                "attentionPeopleCount", user == null ? 0 : follows(user, "followUsers").size(),
                "visitedGroups", visited,
                "recommenditemList", recommendItems(user, 1, 3, recommendTurn.getOrDefault(viewer(req) + "#1", 0)));
    }

    /** Follow a group (type 1), user (2) or post (3), or blacklist a user (4). */
    private Object attentionOn(ApiServer.Request req) {
        Map<String, Object> user = store.users.get(req.get("jcnuserid", ""));
        if (user == null) {
            return Json.error(10102, "请先登录");
        }
        int type = req.getInt("type", 0);
        String objectId = req.get("objectId", "");
        if (type < 1 || type > 4) {
            return Json.error(1, "未知的类型");
        }
        boolean exists = type == 1 ? store.groups.containsKey(objectId)
                : type == 3 ? store.post(objectId) != null : store.users.containsKey(objectId);
        if (!exists) {
            return Json.error(1, "对象不存在");
        }
        if ((type == 2 || type == 4) && objectId.equals(req.get("jcnuserid"))) {
            return Json.error(1, "不能关注自己");
        }
        List<String> list = follows(user, FOLLOW_KEYS[type]);
        if (!list.contains(objectId)) {
            list.add(objectId);
        }
        return Json.obj("errcode", 0, "errMessage", type == 4 ? "已加入黑名单" : "关注成功");
    }

    // ---- interest tags ----

    private Object allUserTags(ApiServer.Request req) {
        List<Long> chosen = chosenTags.getOrDefault(viewer(req), List.of());
        List<List<Map<String, Object>>> groups = new ArrayList<>();
        long id = 1;
        for (String[] names : TAGS) {
            List<Map<String, Object>> tags = new ArrayList<>();
            for (String name : names) {
                tags.add(Json.obj("id", id, "name", name, "selected", chosen.contains(id) ? 1 : 0));
                id++;
            }
            groups.add(tags);
        }
        return Json.obj("errcode", 0, "title", "选择你感兴趣的标签", "selectLimit", SELECT_LIMIT, "tags", groups);
    }

    private Object recordSelectedTags(ApiServer.Request req) {
        int tagCount = 0;
        for (String[] names : TAGS) {
            tagCount += names.length;
        }
        List<Long> ids = new ArrayList<>();
        for (String part : req.get("tagIds", "").split(",")) {
            if (part.trim().isEmpty()) {
                continue;
            }
            long id = number(part.trim());
            if (id < 1 || id > tagCount) {
                return Json.error(1, "标签不存在");
            }
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        if (ids.size() < SELECT_LIMIT) {
            return Json.error(1, "请至少选择" + SELECT_LIMIT + "个标签");
        }
        chosenTags.put(viewer(req), ids);
        return Json.obj("errcode", 0, "errMessage", "保存成功");
    }

    private Object closeUserTags(ApiServer.Request req) {
        tagBarClosed.add(viewer(req));
        return Json.obj("errcode", 0, "errMessage", "");
    }

    // ---- dislike and click log ----

    private Object disLike(ApiServer.Request req) {
        String itemId = req.get("itemid", "");
        if (store.post(itemId) == null) {
            return Json.error(1, "内容不存在");
        }
        for (String part : req.get("reasonid", "").split(",")) {
            if (!part.isEmpty() && (number(part) < 1 || number(part) > DISLIKE_REASONS.length)) {
                return Json.error(1, "未知的理由");
            }
        }
        disliked.computeIfAbsent(viewer(req), k -> new HashMap<>()).putIfAbsent(itemId, System.currentTimeMillis());
        return Json.obj("errcode", 0, "errMessage", "");
    }

    private Object logClick(ApiServer.Request req) {
        String session = req.get("sessionData", "");
        if (!session.startsWith("stream_")) {
            return Json.error(1, "sessionData 无效");
        }
        Map<String, Object> post = store.post(session.substring("stream_".length()));
        if (post == null) {
            return Json.error(1, "内容不存在");
        }
        post.put("clickCount", number(post.get("clickCount")) + 1);
        return Json.obj("errcode", 0);
    }

    // ---- in-app notices and the tool box ----

    private Object addNotice(ApiServer.Request req) {
        String title = req.get("title", "");
        String content = req.get("content", "");
        if (title.isEmpty() && content.isEmpty()) {
            return Json.error(1, "通知没有内容");
        }
        notices.add(Json.obj("to", req.get("to", ""), "title", title, "content", content,
                "schemaUri", req.get("schemaUri"), "seen", new LinkedHashSet<String>()));
        return Json.obj("errcode", 0);
    }

    @SuppressWarnings("unchecked")
    private Object pull(ApiServer.Request req) {
        String viewer = viewer(req);
        for (Map<String, Object> notice : notices) {
            String to = (String) notice.get("to");
            Set<String> seen = (Set<String>) notice.get("seen");
            if ((to.isEmpty() || to.equals(viewer)) && seen.add(viewer)) {
                return Json.obj("errcode", 0, "showContent", Json.obj("title", notice.get("title"),
                        "content", notice.get("content"), "schemaUri", notice.get("schemaUri")));
            }
        }
        return Json.obj("errcode", 0);
    }

    private Object toolBox(ApiServer.Request req) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (String[] tool : TOOLS) {
            items.add(Json.obj("code", tool[0], "title", tool[1], "url", server.url() + tool[2], "needLogin", false));
        }
        return Json.obj("errcode", 0, "itemList", items);
    }
}
