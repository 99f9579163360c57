/*
 * The API replacement's endpoints for groups, search and profiles (stubs/apiserver): the plazas
 * and their groups, a group's posts and contribution ranking with its rules page, search, a
 * user's profile page with its actions (unfollow, hide/show and stick own posts, report), the
 * fans/following/groups lists, favourite posts and the avatar change. Stands in for the app's
 * group and profile server.
 *
 * Plazas are this class's own table (id, title, description); groups live in Store.groups as
 * maps id, title, description, plazaId, headUrl, ownerId (the group owner's account id), kind (3 a
 * voice group) and linkBtn (the editor's purchase-link button: ENABLE, DISABLE or INVISIBLE). Both
 * are set up through /api/admin/addPlaza and /api/admin/addGroup (server side only; the app has
 * no screen that creates them). Follows, favourites and the blacklist are FeedApi's lists on the
 * user row ("followGroups", "followUsers", "followPosts", "blacklist"); posts are PostApi's rows,
 * on which this class keeps "isHidden" and "isStick". The caller is the account whose id the
 * request carries as jcnuserid.
 */
package apiserver;

import static apiserver.Json.text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class GroupApi {
    private static final String[] FOLLOW_KEYS = {null, "followGroups", "followUsers", "followPosts", "blacklist"};
    private static final String[] ACCUSE_REASONS = {"广告", "色情", "人身攻击", "其他"};

    private final Store store;
    private final ApiServer server;
    private final List<Map<String, Object>> plazas = new ArrayList<>();
    /** Reports received: reporter, userId, reasonId. */
    private final List<Map<String, Object>> reports = new ArrayList<>();

    private GroupApi(ApiServer server) {
        this.store = server.store;
        this.server = server;
    }

    static void register(ApiServer server) {
        GroupApi api = new GroupApi(server);
        server.register("/api/admin/addPlaza", api::addPlaza);
        server.register("/api/admin/addGroup", api::addGroup);
        server.register("/api/plazas", api::plazas);
        server.register("/api/plazasGroups", api::plazasGroups);
        server.register("/api/groupPosts", api::groupPosts);
        server.register("/api/groupContributorRank", api::rank);
        server.register("/rank_rules.html", req -> "<html><body><h1>贡献值规则</h1><p>发帖 +10，回复 +2</p></body></html>");
        server.register("/api/search", api::search);
        server.register("/api/personalNews", api::personalNews);
        server.register("/api/attentionCancel", api::attentionCancel);
        server.register("/api/personalNewsHide", req -> api.setOwnPost(req, "isHidden", 1));
        server.register("/api/personalNewsShow", req -> api.setOwnPost(req, "isHidden", 0));
        server.register("/api/personalStickAdd", req -> api.setOwnPost(req, "isStick", true));
        server.register("/api/personalStickRemove", req -> api.setOwnPost(req, "isStick", false));
        server.register("/api/accuseUser", api::accuseUser);
        server.register("/api/userList", api::userList);
        server.register("/api/userGroups", api::userGroups);
        server.register("/api/favPosts", api::favPosts);
        server.register("/api/updateHeadUrl", api::updateHeadUrl);
    }

    // ---- shapes the app parses ----

    /** CircleDetailEntity */
    static Map<String, Object> group(Map<String, Object> g) {
        String icon = text(g, "headUrl");
        String id = String.valueOf(g.get("id"));
        return Json.obj("id", id, "group_id", id, "title", text(g, "title"), "description", text(g, "description"),
                "groupIcon", icon.isEmpty() ? null : Json.obj("url", icon, "width", 0, "height", 0),
                "kind", g.getOrDefault("kind", 0), "isSignin", false, "sessionData", "group_" + id);
    }

    /** ItemGroupDetailEntity.User */
    private Map<String, Object> user(Map<String, Object> u) {
        // Flowers received: on each of the user's posts, its senders (PostApi's "flowers" entries), as the post page counts.
        Set<String> senders = new HashSet<>();
        for (Map<String, Object> p : store.posts) {
            if (String.valueOf(u.get("id")).equals(String.valueOf(p.get("userId"))) && p.get("flowers") instanceof List) {
                for (Object f : (List<?>) p.get("flowers")) {
                    senders.add(p.get("id") + "/" + ((Map<?, ?>) f).get("userId"));
                }
            }
        }
        return Json.obj("id", u.get("id"), "nickName", text(u, "nickName", "userName"), "headUrl", text(u, "headUrl"),
                "description", text(u, "description"), "level", 1, "rewardFlowerCount", senders.size());
    }

    /** CommListEntity */
    private Map<String, Object> post(Map<String, Object> p) {
        Map<String, Object> author = store.users.get(String.valueOf(p.get("userId")));
        Map<String, Object> g = store.groups.get(String.valueOf(p.get("groupId")));
        String content = text(p, "text", "content");
        String title = text(p, "title");
        return Json.obj("id", p.get("id"), "title", title.isEmpty() ? first(content, 20) : title, "content", content,
                "userId", p.get("userId"), "nickName", text(author, "nickName", "userName"),
                "userHeadUrl", text(author, "headUrl"), "fromGroupId", p.get("groupId"), "fromGrouName", text(g, "title"),
                "replyCount", replies(p).size(), "postType", p.get("postType"),
                "isHidden", p.get("isHidden") == null ? 0 : p.get("isHidden"), "isStick", Boolean.TRUE.equals(p.get("isStick")),
                "sessionData", "post_" + p.get("id"));
    }

    private static String first(String s, int n) {
        return s.length() > n ? s.substring(0, n) : s;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> replies(Map<String, Object> post) {
        Object list = post.get("replies");
        return list instanceof List ? (List<Map<String, Object>>) list : Collections.<Map<String, Object>>emptyList();
    }

    private static <T> List<T> page(List<T> all, int start, int size) {
        return new ArrayList<>(all.subList(Math.min(start, all.size()), Math.min(start + size, all.size())));
    }

    private static int start(ApiServer.Request req, int pageSize) {
        return (Math.max(1, req.getInt("page", 1)) - 1) * pageSize;
    }

    private Map<String, Object> caller(ApiServer.Request req) {
        return store.users.get(req.get("jcnuserid", ""));
    }

    private boolean inGroup(Map<String, Object> post, String groupId) {
        return groupId.equals(String.valueOf(post.get("groupId")));
    }

    // ---- plazas and groups ----

    private Object addPlaza(ApiServer.Request req) {
        if (req.get("title", "").isEmpty()) {
            return Json.error(1, "缺少名称");
        }
        Map<String, Object> plaza = Json.obj("id", String.valueOf(store.nextId()), "title", req.get("title"),
                "description", req.get("description", ""));
        plazas.add(plaza);
        return Json.obj("errcode", 0, "id", plaza.get("id"));
    }

    private Object addGroup(ApiServer.Request req) {
        if (req.get("title", "").isEmpty()) {
            return Json.error(1, "缺少名称");
        }
        String id = String.valueOf(store.nextId());
        store.groups.put(id, Json.obj("id", id, "title", req.get("title"), "description", req.get("description", ""),
                "plazaId", req.get("plazaId", ""), "headUrl", req.get("headUrl", ""),
                "ownerId", req.get("ownerId", ""), "kind", req.getInt("kind", 0), "linkBtn", req.get("linkBtn", "INVISIBLE")));
        return Json.obj("errcode", 0, "id", id);
    }

    /** The cursor (pageRecord) is the index of the next row; "" when no row follows. */
    private static Map<String, Object> cursorPage(List<Map<String, Object>> rows, ApiServer.Request req, String key) {
        int size = Math.max(1, req.getInt("pageSize", 10));
        int from = Math.max(0, req.getInt("pageRecord", 0));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : page(rows, from, size)) {
            out.add(group(row));
        }
        return Json.obj(key, out, "nextPageRecord", from + size < rows.size() ? String.valueOf(from + size) : "");
    }

    private Object plazas(ApiServer.Request req) {
        Map<String, Object> answer = cursorPage(plazas, req, "plazas");
        // The groups with the most posts are recommended.
        List<Map<String, Object>> groups = new ArrayList<>(store.groups.values());
        groups.sort((a, b) -> groupPosts(String.valueOf(b.get("id"))).size() - groupPosts(String.valueOf(a.get("id"))).size());
        List<Map<String, Object>> recommend = new ArrayList<>();
        for (Map<String, Object> g : page(groups, 0, 4)) {
            recommend.add(group(g));
        }
        answer.put("recommend", recommend);
        return answer;
    }

    private Object plazasGroups(ApiServer.Request req) {
        String plazaId = req.get("groupId", "");
        List<Map<String, Object>> groups = new ArrayList<>();
        for (Map<String, Object> g : store.groups.values()) {
            if (plazaId.equals(g.get("plazaId"))) {
                groups.add(g);
            }
        }
        Map<String, Object> answer = cursorPage(groups, req, "groups");
        answer.put("result", 0);
        return answer;
    }

    private List<Map<String, Object>> groupPosts(String groupId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = store.posts.size() - 1; i >= 0; i--) {
            Object movedInto = store.posts.get(i).get("myGroups");
            if ((inGroup(store.posts.get(i), groupId) || movedInto instanceof List && ((List<?>) movedInto).contains(groupId))
                    && !Integer.valueOf(1).equals(store.posts.get(i).get("isHidden"))) {
                list.add(store.posts.get(i));
            }
        }
        return list;
    }

    /**
     * CircleListEntity: the group, a page of its posts, newest first, and its link button's state.
     * The group counts as opened by the viewer (Store.visitedGroups).
     */
    private Object groupPosts(ApiServer.Request req) {
        Map<String, Object> g = store.groups.get(req.get("groupId", ""));
        if (g == null) {
            return Json.error(1, "圈子不存在");
        }
        List<String> visited = store.visitedGroups.computeIfAbsent(FeedApi.viewer(req), k -> new ArrayList<>());
        visited.remove(req.get("groupId"));
        visited.add(0, req.get("groupId"));
        int size = Math.max(1, req.getInt("pageSize", 10));
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> p : page(groupPosts(String.valueOf(g.get("id"))), start(req, size), size)) {
            items.add(post(p));
        }
        return Json.obj("errcode", 0, "group", Json.obj("id", g.get("id"), "title", g.get("title"), "picUrl",
                g.get("headUrl"), "anonymous", false, "kind", g.getOrDefault("kind", 0)), "itemList", items,
                "linkBtnStatus", Json.obj("linkBtnStatus",
                text(g, "linkBtn").isEmpty() ? "INVISIBLE" : text(g, "linkBtn"), "text", "本圈暂不能添加购买链接"));
    }

    /** A post counts 10 and a reply 2 towards its author's score in the post's group. */
    private Object rank(ApiServer.Request req) {
        String groupId = req.get("groupId", "");
        if (!store.groups.containsKey(groupId)) {
            return Json.error(1, "圈子不存在");
        }
        Map<String, Integer> scores = new java.util.LinkedHashMap<>();
        for (Map<String, Object> p : store.posts) {
            if (inGroup(p, groupId)) {
                scores.merge(String.valueOf(p.get("userId")), 10, Integer::sum);
                for (Map<String, Object> r : replies(p)) {
                    scores.merge(String.valueOf(r.get("userId")), 2, Integer::sum);
                }
            }
        }
        List<String> ids = new ArrayList<>(scores.keySet());
        ids.removeIf(id -> !store.users.containsKey(id));
        ids.sort((a, b) -> scores.get(b) - scores.get(a));
        Map<String, Object> me = caller(req);
        List<String> following = me == null ? Collections.<String>emptyList() : FeedApi.follows(me, "followUsers");
        int size = Math.max(1, req.getInt("pageSize", 10));
        List<Map<String, Object>> list = new ArrayList<>();
        int from = start(req, size);
        for (String id : page(ids, from, size)) {
            list.add(contributor(id, scores.get(id), ids.indexOf(id) + 1, following.contains(id)));
        }
        Map<String, Object> answer = Json.obj("errcode", 0, "tipsUrl", server.url() + "/rank_rules.html",
                "contributorList", list);
        if (me != null) {
            String myId = String.valueOf(me.get("id"));
            Map<String, Object> self = contributor(myId, scores.getOrDefault(myId, 0), ids.indexOf(myId) + 1, false);
            self.put("tips", ids.contains(myId) ? "继续加油" : "发帖或回复即可上榜");
            answer.put("selfContribution", self);
        }
        return answer;
    }

    private Map<String, Object> contributor(String userId, int score, int position, boolean attention) {
        Map<String, Object> u = store.users.get(userId);
        return Json.obj("userId", Long.parseLong(userId), "nickName", text(u, "nickName", "userName"),
                "headUrl", text(u, "headUrl"), "score", score, "position", position, "attention", attention);
    }

    // ---- search ----

    /** type 0: every kind, at most 3 of each; 1 groups, 2 users, 3 posts, at most 30. */
    private Object search(ApiServer.Request req) {
        String word = req.get("keyword", "").trim().toLowerCase();
        if (word.isEmpty()) {
            return Json.error(1, "请输入搜索内容");
        }
        int type = req.getInt("type", 0);
        int max = type == 0 ? 3 : 30;
        List<Map<String, Object>> results = new ArrayList<>();
        if (type == 0 || type == 3) {
            List<Map<String, Object>> posts = new ArrayList<>();
            for (int i = store.posts.size() - 1; i >= 0 && posts.size() < max; i--) {
                Map<String, Object> p = store.posts.get(i);
                if (!Integer.valueOf(1).equals(p.get("isHidden"))
                        && (text(p, "title") + " " + text(p, "text", "content")).toLowerCase().contains(word)) {
                    Map<String, Object> row = post(p);
                    posts.add(Json.obj("id", p.get("id"), "title", row.get("title"), "content", row.get("content"),
                            "groupName", row.get("fromGrouName"), "isSignin", false, "sessionData", row.get("sessionData")));
                }
            }
            addSection(results, "post", "帖子", "posts", posts);
        }
        if (type == 0 || type == 1) {
            List<Map<String, Object>> groups = new ArrayList<>();
            for (Map<String, Object> g : store.groups.values()) {
                if (groups.size() < max && (text(g, "title") + " " + text(g, "description")).toLowerCase().contains(word)) {
                    groups.add(group(g));
                }
            }
            addSection(results, "group", "圈子", "groups", groups);
        }
        if (type == 0 || type == 2) {
            List<Map<String, Object>> users = new ArrayList<>();
            for (Map<String, Object> u : store.users.values()) {
                if (users.size() < max && text(u, "nickName").toLowerCase().contains(word)) {
                    users.add(user(u));
                }
            }
            addSection(results, "user", "用户", "users", users);
        }
        return Json.obj("errcode", 0, "results", results);
    }

    private static void addSection(List<Map<String, Object>> results, String type, String title, String key,
            List<Map<String, Object>> rows) {
        if (!rows.isEmpty()) {
            results.add(Json.obj("type", type, "title", title, key, rows));
        }
    }

    // ---- profile ----

    /**
     * UserCenterInfo: the person (personId, else the caller), a page of 10 of their posts: tab
     * "main" their own posts, stuck one first; "all" also the posts they replied to. Hidden posts
     * show to their author only. Status 1 more pages follow, 2 none, 3 no such user, 4 the person
     * has blacklisted the caller or shows their posts to nobody (privacy).
     */
    private Object personalNews(ApiServer.Request req) {
        String personId = req.get("personId", req.get("jcnuserid", ""));
        Map<String, Object> person = store.users.get(personId);
        if (person == null) {
            return Json.obj("status", 3, "message", "用户不存在", "posts", new ArrayList<>());
        }
        Map<String, Object> me = caller(req);
        String myId = me == null ? "" : String.valueOf(me.get("id"));
        boolean own = myId.equals(personId);
        Map<String, Object> answer = Json.obj("user", user(person),
                "alreadyAttention", me != null && FeedApi.follows(me, "followUsers").contains(personId),
                "black", me != null && FeedApi.follows(me, "blacklist").contains(personId),
                "fansCount", fans(personId).size(),
                "groupCount", FeedApi.follows(person, "followGroups").size(),
                "attentionPeopleCount", FeedApi.follows(person, "followUsers").size(),
                "shareInfo", Json.obj("shareTitle", text(person, "nickName"), "shareDesc", "", "shareUrl",
                        "http://127.0.0.1/user/" + personId),
                "accuseReasons", reasons());
        if (!own && FeedApi.follows(person, "blacklist").contains(myId)) {
            answer.put("status", 4);
            answer.put("message", "对方已设置你不能查看");
            return answer;
        }
        // The person's privacy setting "允许查看我的动态" (AccountApi's newsStatus) turned off.
        if (!own && Integer.valueOf(0).equals(person.get("newsStatus"))) {
            answer.put("status", 4);
            answer.put("message", "对方未公开动态");
            return answer;
        }
        boolean all = "all".equals(req.get("tab"));
        List<Map<String, Object>> posts = new ArrayList<>();
        for (int i = store.posts.size() - 1; i >= 0; i--) {
            Map<String, Object> p = store.posts.get(i);
            boolean mine = personId.equals(String.valueOf(p.get("userId")));
            boolean replied = false;
            for (Map<String, Object> r : replies(p)) {
                replied |= personId.equals(String.valueOf(r.get("userId")));
            }
            if ((mine || all && replied) && (own || !Integer.valueOf(1).equals(p.get("isHidden")))) {
                posts.add(p);
            }
        }
        posts.sort((a, b) -> Boolean.compare(Boolean.TRUE.equals(b.get("isStick")), Boolean.TRUE.equals(a.get("isStick"))));
        int from = start(req, 10);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> p : page(posts, from, 10)) {
            rows.add(post(p));
        }
        answer.put("status", from + 10 < posts.size() ? 1 : 2);
        // No message for the owner: the page words its own empty view.
        if (!own) {
            answer.put("message", "TA还没有发过帖子");
        }
        answer.put("pageRecord", from + rows.size());
        answer.put("posts", rows);
        return answer;
    }

    private static List<Map<String, Object>> reasons() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < ACCUSE_REASONS.length; i++) {
            list.add(Json.obj("id", i + 1, "content", ACCUSE_REASONS[i]));
        }
        return list;
    }

    private List<String> fans(String userId) {
        List<String> fans = new ArrayList<>();
        for (Map<String, Object> u : store.users.values()) {
            if (FeedApi.follows(u, "followUsers").contains(userId)) {
                fans.add(String.valueOf(u.get("id")));
            }
        }
        return fans;
    }

    /** Undoes /api/attentionOn (FeedApi): unfollow a group (1), user (2) or post (3), unblock (4). */
    private Object attentionCancel(ApiServer.Request req) {
        Map<String, Object> me = caller(req);
        if (me == null) {
            return Json.error(10102, "请先登录");
        }
        int type = req.getInt("type", 0);
        if (type < 1 || type > 4) {
            return Json.error(1, "未知的类型");
        }
        if (!FeedApi.follows(me, FOLLOW_KEYS[type]).remove(req.get("objectId", ""))) {
            return Json.error(1, type == 4 ? "不在黑名单中" : "还没有关注");
        }
        return Json.obj("errcode", 0, "errMessage", type == 4 ? "已移出黑名单" : "已取消关注");
    }

    /** Hide/show or (un)stick one of the caller's own posts; sticking one unsticks the others. */
    private Object setOwnPost(ApiServer.Request req, String key, Object value) {
        Map<String, Object> me = caller(req);
        if (me == null) {
            return Json.error(10102, "请先登录");
        }
        Map<String, Object> p = store.post(req.get("postId", ""));
        if (p == null || !String.valueOf(me.get("id")).equals(String.valueOf(p.get("userId")))) {
            return Json.error(1, "只能操作自己的帖子");
        }
        if (Boolean.TRUE.equals(value)) {
            for (Map<String, Object> other : store.posts) {
                if (p.get("userId").equals(other.get("userId"))) {
                    other.put("isStick", false);
                }
            }
        }
        p.put(key, value);
        if ("isHidden".equals(key)) {
            p.put("isStick", false);
        }
        return Json.obj("errcode", 0, "errMessage", "");
    }

    private Object accuseUser(ApiServer.Request req) {
        Map<String, Object> me = caller(req);
        if (me == null) {
            return Json.error(10102, "请先登录");
        }
        int reason = req.getInt("reasonId", 0);
        if (!store.users.containsKey(req.get("userId", "")) || reason < 1 || reason > ACCUSE_REASONS.length) {
            return Json.error(1, "请选择举报理由");
        }
        reports.add(Json.obj("reporter", me.get("id"), "userId", req.get("userId"), "reasonId", reason));
        return Json.obj("errcode", 0, "errMessage", "举报成功");
    }

    /** type 0: whom the user follows; 1: the user's fans. */
    private Object userList(ApiServer.Request req) {
        String userId = req.get("userId", "");
        Map<String, Object> u = store.users.get(userId);
        if (u == null) {
            return Json.error(1, "用户不存在");
        }
        List<Map<String, Object>> users = new ArrayList<>();
        for (String id : req.getInt("type", 0) == 1 ? fans(userId) : FeedApi.follows(u, "followUsers")) {
            if (store.users.containsKey(id)) {
                users.add(user(store.users.get(id)));
            }
        }
        return Json.obj("errcode", 0, "users", users);
    }

    private Object userGroups(ApiServer.Request req) {
        Map<String, Object> u = store.users.get(req.get("userId", ""));
        if (u == null) {
            return Json.error(1, "用户不存在");
        }
        // "允许查看我关注的圈子" (attentionStatus) turned off: only the user sees them.
        if (Integer.valueOf(0).equals(u.get("attentionStatus")) && !req.get("userId").equals(req.get("jcnuserid"))) {
            return Json.error(1, "对方未公开关注的圈子");
        }
        List<Map<String, Object>> groups = new ArrayList<>();
        for (String id : FeedApi.follows(u, "followGroups")) {
            if (store.groups.containsKey(id)) {
                groups.add(group(store.groups.get(id)));
            }
        }
        return Json.obj("errcode", 0, "groups", groups);
    }

    /** PostFavEntity: the caller's favourite posts, latest first; 404 when nobody is logged in. */
    private Object favPosts(ApiServer.Request req) {
        Map<String, Object> me = caller(req);
        if (me == null) {
            return Json.obj("status_code", 404, "pic_url", "", "list", new ArrayList<>());
        }
        List<String> ids = new ArrayList<>(FeedApi.follows(me, "followPosts"));
        Collections.reverse(ids);
        int size = Math.max(1, req.getInt("pageSize", 10));
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : page(ids, start(req, size), size)) {
            Map<String, Object> p = store.post(id);
            if (p != null) {
                list.add(post(p));
            }
        }
        return Json.obj("status_code", 200, "list", list);
    }

    private Object updateHeadUrl(ApiServer.Request req) {
        Map<String, Object> me = caller(req);
        if (me == null) {
            return Json.error(10102, "请先登录");
        }
        if (req.get("headUrl", "").isEmpty()) {
            return Json.error(1, "缺少头像地址");
        }
        me.put("headUrl", req.get("headUrl"));
        return Json.obj("errcode", 0, "errMessage", "");
    }
}
