/*
 * The API replacement's in-memory data: what the app created through its own calls.
 * The tables that several areas share live here; an area's own tables live in its Api class.
 * Rows are plain maps, so each endpoint answers them in the shape its entity parses.
 */
package apiserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class Store {
    private final AtomicLong ids = new AtomicLong(1000);

    /** Registered accounts by user id. */
    public final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    /** Groups by id. */
    public final Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
    /** Posts, oldest first; a post's replies are in its "replies" list. */
    public final List<Map<String, Object>> posts = new ArrayList<>();
    /**
     * Messages to users about their floors, oldest first: toUserId, messageType (0 a reply, 1 a vote,
     * 2 flowers), userId (the sender), postId (the reply, or the post voted on or given flowers),
     * mainPostId, createTime (ms). System notices are PostEditApi's.
     */
    public final List<Map<String, Object>> messages = new ArrayList<>();
    /** The groups each viewer (FeedApi.viewer) opened, latest first. */
    public final Map<String, List<String>> visitedGroups = new LinkedHashMap<>();
    /** Feedback received, oldest first: uid (the device), content, contact. */
    public final List<Map<String, Object>> feedback = new ArrayList<>();

    public long nextId() {
        return ids.incrementAndGet();
    }

    public Map<String, Object> userByName(String name) {
        for (Map<String, Object> user : users.values()) {
            if (name != null && name.equals(user.get("userName"))) {
                return user;
            }
        }
        return null;
    }

    public Map<String, Object> post(String id) {
        for (Map<String, Object> post : posts) {
            if (String.valueOf(post.get("id")).equals(id)) {
                return post;
            }
        }
        return null;
    }
}
