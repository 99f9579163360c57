/*
 * The API replacement's endpoints for the account and settings screens (stubs/apiserver):
 * register, login, password, nickname, feedback, privacy/notification/plugin settings,
 * the blacklist, logout, the site page (discover and the user agreement) and the "My" page's menu
 * with its pages. Stands in for the app's account API.
 *
 * Accounts live in Store.users (by id) as maps with these keys: id (long), userName, password,
 * nickName, headUrl, sex, appId (the device that registered), nickLeft (nickname changes left
 * once a nickname is set), online, newsStatus, attentionStatus, push (map of push_* flags),
 * funcs (map of function-toggle flags), plugins (map code -> map of option flags),
 * removedPlugins (set of codes); the users this one blocked are FeedApi's "blacklist" (ids in
 * blocking order, set through /api/attentionOn and /api/attentionCancel with type 4).
 * The caller is the account whose id the request carries as jcnuserid.
 */
package apiserver;

import static apiserver.Json.ok;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class AccountApi {
    /** How often a set nickname may be changed. */
    static final int NICK_CHANGES = 3;
    static final int BLACK_PAGE_SIZE = 20;
    static final String[] PUSH_KEYS = {"push_reply", "push_notdisturb", "push_hassong", "push_hasvibration"};
    /** The function toggles of the notification settings: key, title, default. */
    static final Object[][] FUNCS = {
            {"func_stream_recommend", "首页推荐内容", 1},
            {"func_group_notice", "圈子公告提醒", 1},
            {"func_show_location", "发帖显示位置", 0}};
    /** The options every plugin offers: key, title, default. */
    static final Object[][] PLUGIN_OPTIONS = {
            {"plugin_notify", "接收插件提醒", 1},
            {"plugin_red_dot", "显示新内容红点", 1}};
    /**
     * The "My" menu, this server's own setting: list, code, title, needLogin. commonList and
     * pluginList are the page's entries; entry and aboutUs are the extra rows of the settings list.
     */
    static final Object[][] MY_MENU = {
            {"commonList", "tasks", "每日任务", true},
            {"pluginList", "diary", "日记", true},
            {"pluginList", "period", "经期助手", false},
            {"entry", "help", "使用帮助", false},
            {"aboutUs", "about", "关于我们", false}};

    private final Store store;

    private AccountApi(Store store) {
        this.store = store;
    }

    static void register(ApiServer server) {
        AccountApi api = new AccountApi(server.store);
        server.register("/api/register", api::register);
        server.register("/api/login", api::login);
        server.register("/api/logout", api::logout);
        server.register("/api/changePassword", api::changePassword);
        server.register("/api/modifyNickName", api::modifyNickName);
        server.register("/api/nickModifyCount", api::nickModifyCount);
        server.register("/api/connectAccount", api::connectAccount);
        server.register("/api/personalStatus", api::personalStatus);
        server.register("/api/savePersonalStatus", api::savePersonalStatus);
        server.register("/api/notiSetting", api::notiSetting);
        server.register("/api/saveNotiSetting", api::saveNotiSetting);
        server.register("/api/pluginConfig", api::pluginConfig);
        server.register("/api/savePluginConfig", api::savePluginConfig);
        server.register("/api/removePlugin", api::removePlugin);
        server.register("/api/blackUsers", api::blackUsers);
        server.register("/api/myMenu", req -> api.myMenu(req, server.url()));
        server.register("/my/page.html", AccountApi::myPage);
        server.registerMethod("comment", api::comment);
        server.register("/index.html", api::sitePage);
    }

    /**
     * The site's page: the discover tab opens index.html#/discover, the profile editor
     * index.html#/agreement/_login. The route is a fragment, which no request carries, so the page
     * holds both sections and its script shows the one the route names (and its title).
     */
    private String sitePage(ApiServer.Request req) {
        StringBuilder groups = new StringBuilder();
        for (Map<String, Object> group : store.groups.values()) {
            groups.append("<li>").append(String.valueOf(group.get("title")).replace("&", "&amp;")
                    .replace("<", "&lt;")).append("</li>");
        }
        return "<html><head><title>发现</title><script>function show(){"
                + "var route=document.getElementById(location.hash.split('/')[1])?location.hash.split('/')[1]:'discover';"
                + "var parts=document.getElementsByTagName('section');"
                + "for(var i=0;i<parts.length;i++){parts[i].style.display=parts[i].id==route?'':'none';}"
                + "document.title=document.getElementById(route).getAttribute('data-title');}"
                + "window.onhashchange=show;</script></head><body>"
                + "<section id=\"discover\" data-title=\"发现\"><h1>发现</h1><ul>" + groups + "</ul></section>"
                + "<section id=\"agreement\" data-title=\"用户协议\"><h1>用户协议</h1><p>请遵守社区规范，文明发言。</p></section>"
                + "<script>show();</script></body></html>";
    }

    /** The account the request comes from (its jcnuserid), or null. */
    static Map<String, Object> caller(Store store, ApiServer.Request req) {
        String uid = req.get("jcnuserid");
        return uid == null ? null : store.users.get(uid);
    }

    static Map<String, Object> notLoggedIn() {
        return Json.error(401, "请先登录");
    }

    private Map<String, Object> register(ApiServer.Request req) {
        String name = req.get("userName", "").trim();
        String password = req.get("password", "");
        if (name.isEmpty() || password.isEmpty()) {
            return Json.error(1, "用户名和密码不能为空");
        }
        if (store.userByName(name) != null) {
            return Json.error(2, "用户名已被注册");
        }
        long id = store.nextId();
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", id);
        user.put("userName", name);
        user.put("password", password);
        user.put("nickName", "");
        user.put("headUrl", "");
        user.put("sex", "unknown");
        user.put("appId", req.get("jcnappid", ""));
        user.put("nickLeft", NICK_CHANGES);
        user.put("online", true);
        user.put("newsStatus", 1);
        user.put("attentionStatus", 1);
        Map<String, Integer> push = new LinkedHashMap<>();
        for (String key : PUSH_KEYS) {
            push.put(key, "push_notdisturb".equals(key) ? 0 : 1);
        }
        user.put("push", push);
        user.put("funcs", new LinkedHashMap<String, Integer>());
        user.put("plugins", new LinkedHashMap<String, Map<String, Integer>>());
        user.put("removedPlugins", new LinkedHashSet<String>());
        store.users.put(String.valueOf(id), user);
        return ok(Json.obj("uid", String.valueOf(id), "headUrl", user.get("headUrl")));
    }

    private Map<String, Object> login(ApiServer.Request req) {
        Map<String, Object> user = store.userByName(req.get("userName", "").trim());
        if (user == null) {
            return Json.error(1, "用户不存在");
        }
        if (!user.get("password").equals(req.get("password", ""))) {
            return Json.error(2, "密码错误");
        }
        user.put("online", true);
        String nick = (String) user.get("nickName");
        // code 0: the account has no nickname yet, so the app goes on to the profile editor.
        return ok(Json.obj("uid", String.valueOf(user.get("id")), "nickName", nick, "headUrl", user.get("headUrl"),
                "code", nick.isEmpty() ? 0 : 1, "sex", user.get("sex"),
                "meiXinConnectedUsers", connectable(user)));
    }

    /** The other accounts registered from the caller's device that have a nickname. */
    private List<Map<String, Object>> connectable(Map<String, Object> user) {
        List<Map<String, Object>> list = new ArrayList<>();
        String appId = (String) user.get("appId");
        for (Map<String, Object> other : store.users.values()) {
            if (other != user && !appId.isEmpty() && appId.equals(other.get("appId"))
                    && !((String) other.get("nickName")).isEmpty()) {
                list.add(Json.obj("id", String.valueOf(other.get("id")), "nickName", other.get("nickName"),
                        "headUrl", other.get("headUrl")));
            }
        }
        return list;
    }

    private Map<String, Object> logout(ApiServer.Request req) {
        Map<String, Object> user = caller(store, req);
        if (user == null || !Boolean.TRUE.equals(user.get("online"))) {
            return notLoggedIn();
        }
        user.put("online", false);
        return ok(null);
    }

    private Map<String, Object> changePassword(ApiServer.Request req) {
        Map<String, Object> user = caller(store, req);
        if (user == null) {
            return notLoggedIn();
        }
        String newPassword = req.get("newPassword", "");
        if (newPassword.isEmpty()) {
            return Json.error(1, "新密码不能为空");
        }
        if (!user.get("password").equals(req.get("oldPassword", ""))) {
            return Json.error(2, "原密码错误");
        }
        user.put("password", newPassword);
        return ok(null);
    }

    private Map<String, Object> modifyNickName(ApiServer.Request req) {
        Map<String, Object> user = caller(store, req);
        if (user == null) {
            return notLoggedIn();
        }
        String nick = req.get("nickName", "").trim();
        if (nick.isEmpty()) {
            return Json.error(1, "昵称不能为空");
        }
        for (Map<String, Object> other : store.users.values()) {
            if (other != user && nick.equals(other.get("nickName"))) {
                return Json.error(3, "昵称已被使用");
            }
        }
        int left = (Integer) user.get("nickLeft");
        // The first nickname is free; later changes use up the allowance.
        if (!((String) user.get("nickName")).isEmpty()) {
            if (left <= 0) {
                return Json.error(4, "昵称修改次数已用完");
            }
            left--;
            user.put("nickLeft", left);
        }
        user.put("nickName", nick);
        return ok(Json.obj("nickName", nick, "lastCount", left));
    }

    private Map<String, Object> nickModifyCount(ApiServer.Request req) {
        Map<String, Object> user = caller(store, req);
        if (user == null) {
            return notLoggedIn();
        }
        return ok(Json.obj("lastCount", user.get("nickLeft")));
    }

    private Map<String, Object> connectAccount(ApiServer.Request req) {
        Map<String, Object> user = caller(store, req);
        if (user == null) {
            return notLoggedIn();
        }
        String accountId = req.get("accountId", "");
        for (Map<String, Object> account : connectable(user)) {
            if (accountId.equals(account.get("id"))) {
                Map<String, Object> other = store.users.get(accountId);
                // The linked account hands its name over, so the name stays unique.
                user.put("nickName", other.get("nickName"));
                user.put("headUrl", other.get("headUrl"));
                other.put("nickName", "");
                return ok(Json.obj("nickName", user.get("nickName"), "headUrl", user.get("headUrl")));
            }
        }
        return Json.error(404, "不能关联这个账号");
    }

    private Map<String, Object> comment(ApiServer.Request req) {
        String content = req.get("content", "").trim();
        if (content.isEmpty()) {
            return Json.error(1, "请输入您的建议");
        }
        store.feedback.add(Json.obj("uid", req.get("uid", ""), "content", content, "contact", req.get("contact", "")));
        return ok(null);
    }

    private Map<String, Object> personalStatus(ApiServer.Request req) {
        Map<String, Object> user = caller(store, req);
        if (user == null) {
            return notLoggedIn();
        }
        return ok(Json.obj("personalNewsStatus", user.get("newsStatus"),
                "personalAttentionStatus", user.get("attentionStatus")));
    }

    /** Saves p_news_status or p_attention_status (0 or 1); a refusal carries data.alert. */
    private Map<String, Object> savePersonalStatus(ApiServer.Request req) {
        Map<String, Object> user = caller(store, req);
        if (user == null) {
            return refusal(401, "请先登录");
        }
        String news = req.get("p_news_status");
        String attention = req.get("p_attention_status");
        String value = news != null ? news : attention;
        if (!"0".equals(value) && !"1".equals(value)) {
            return refusal(1, "设置无效");
        }
        user.put(news != null ? "newsStatus" : "attentionStatus", Integer.parseInt(value));
        return ok(Json.obj("alert", ""));
    }

    private static Map<String, Object> refusal(int code, String alert) {
        Map<String, Object> answer = Json.error(code, alert);
        answer.put("data", Json.obj("alert", alert));
        return answer;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> notiSetting(ApiServer.Request req) {
        Map<String, Object> user = caller(store, req);
        if (user == null) {
            return notLoggedIn();
        }
        Map<String, Object> data = new LinkedHashMap<>((Map<String, Integer>) user.get("push"));
        data.put("configs", options(FUNCS, (Map<String, Integer>) user.get("funcs")));
        return ok(data);
    }

    private static List<Map<String, Object>> options(Object[][] defaults, Map<String, Integer> saved) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object[] option : defaults) {
            Integer status = saved == null ? null : saved.get(option[0]);
            list.add(Json.obj("key", option[0], "title", option[1], "status", status == null ? option[2] : status));
        }
        return list;
    }

    private static boolean isOption(Object[][] defaults, String key) {
        for (Object[] option : defaults) {
            if (option[0].equals(key)) {
                return true;
            }
        }
        return false;
    }

    /** Saves one push flag or function toggle: key, value (0 or 1). */
    @SuppressWarnings("unchecked")
    private Map<String, Object> saveNotiSetting(ApiServer.Request req) {
        Map<String, Object> user = caller(store, req);
        if (user == null) {
            return notLoggedIn();
        }
        String key = req.get("key", "");
        int value = req.getInt("value", -1);
        if (value != 0 && value != 1) {
            return Json.error(1, "设置无效");
        }
        Map<String, Integer> push = (Map<String, Integer>) user.get("push");
        if (push.containsKey(key)) {
            push.put(key, value);
        } else if (isOption(FUNCS, key)) {
            ((Map<String, Integer>) user.get("funcs")).put(key, value);
        } else {
            return Json.error(2, "没有这个设置");
        }
        return ok(Json.obj("key", key, "value", value));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> pluginConfig(ApiServer.Request req) {
        Map<String, Object> user = caller(store, req);
        String code = req.get("code", "");
        if (code.isEmpty()) {
            return Json.error(1, "没有这个插件");
        }
        Map<String, Integer> saved = user == null ? null
                : ((Map<String, Map<String, Integer>>) user.get("plugins")).get(code);
        return ok(Json.obj("configs", options(PLUGIN_OPTIONS, saved)));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> savePluginConfig(ApiServer.Request req) {
        Map<String, Object> user = caller(store, req);
        if (user == null) {
            return notLoggedIn();
        }
        String code = req.get("code", "");
        String key = req.get("key", "");
        int value = req.getInt("value", -1);
        if (code.isEmpty() || !isOption(PLUGIN_OPTIONS, key) || (value != 0 && value != 1)) {
            return Json.error(1, "设置无效");
        }
        Map<String, Map<String, Integer>> plugins = (Map<String, Map<String, Integer>>) user.get("plugins");
        plugins.computeIfAbsent(code, c -> new LinkedHashMap<>()).put(key, value);
        return ok(Json.obj("key", key, "value", value));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> removePlugin(ApiServer.Request req) {
        Map<String, Object> user = caller(store, req);
        if (user == null) {
            return notLoggedIn();
        }
        String code = req.get("code", "");
        if (code.isEmpty()) {
            return Json.error(1, "没有这个插件");
        }
        ((Set<String>) user.get("removedPlugins")).add(code);
        return ok(null);
    }

    /**
     * The caller's blacklist, newest first, BLACK_PAGE_SIZE a page. nextPageRecord is the blocking
     * position (oldest 0) of the last row sent: the page holds the rows blocked before it, so
     * unblocking a row already shown moves no later row.
     */
    private Map<String, Object> blackUsers(ApiServer.Request req) {
        Map<String, Object> user = caller(store, req);
        if (user == null) {
            return notLoggedIn();
        }
        List<String> ids = FeedApi.follows(user, "blacklist");
        String after = req.get("nextPageRecord", "");
        int i = after.isEmpty() ? ids.size() : Math.min(Integer.parseInt(after), ids.size());
        List<Map<String, Object>> list = new ArrayList<>();
        while (i > 0 && list.size() < BLACK_PAGE_SIZE) {
            Map<String, Object> black = store.users.get(ids.get(--i));
            list.add(Json.obj("id", black.get("id"), "nickName", black.get("nickName"), "headUrl", black.get("headUrl")));
        }
        String next = list.isEmpty() ? after : String.valueOf(i);
        return ok(Json.obj("nextPageRecord", next, "list", list));
    }

    /**
     * The caller's "My" menu: {commonList, pluginList, entry, aboutUs}, each entry {code, title,
     * url, needLogin}; plugins carry addedToMine, and those the caller removed are left out.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> myMenu(ApiServer.Request req, String host) {
        Map<String, Object> user = caller(store, req);
        Set<String> removed = user == null ? Set.of() : (Set<String>) user.get("removedPlugins");
        Map<String, Object> menu = Json.obj("commonList", new ArrayList<>(), "pluginList", new ArrayList<>());
        for (Object[] item : MY_MENU) {
            if (removed.contains(item[1])) {
                continue;
            }
            Map<String, Object> entry = Json.obj("code", item[1], "title", item[2],
                    "url", host + "/my/page.html?code=" + item[1], "needLogin", item[3]);
            if ("pluginList".equals(item[0])) {
                entry.put("addedToMine", true);
            }
            if (menu.get(item[0]) instanceof List) {
                ((List<Object>) menu.get(item[0])).add(entry);
            } else {
                menu.put((String) item[0], entry);
            }
        }
        return ok(menu);
    }

    /** The page of a "My" menu entry, titled with the entry's title. */
    private static String myPage(ApiServer.Request req) {
        for (Object[] item : MY_MENU) {
            if (item[1].equals(req.get("code"))) {
                return "<html><head><title>" + item[2] + "</title></head><body><h1>" + item[2] + "</h1></body></html>";
            }
        }
        return "<html><body>没有这个页面</body></html>";
    }
}
