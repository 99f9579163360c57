package cn.j.guang.manager;

import android.content.Context;
import android.util.Log;

import cn.j.guang.entity.ActionFrom;
import cn.j.guang.entity.sns.stream.HomeListSnsItemEntity;
import cn.j.guang.net.HttpRequest;
import cn.j.guang.ui.event.ActionEvent;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * The app's own usage statistics. The statistics service is not part of this build, so each
 * event is written to the log under the tag "EventStats" instead of being sent.
 */
public class EventStats {

    private static final String TAG = "EventStats";

    /** A step of a feature, e.g. ("dressing", menu, type, item, "save_12_34_null_null_1", from). */
    public static void onEvent(String category, String menuId, String typeId, String itemId, String label, ActionFrom from) {
        Log.i(TAG, category + " menu=" + menuId + " type=" + typeId + " item=" + itemId + " label=" + label + " from=" + from);
    }

    /** A user action on an item. */
    public static void onEvent(ActionEvent event) {
        Log.i(TAG, event.toString());
    }

    /** A click on an item opened from a list. */
    public static void onItemClick(String typeId, String itemId, ActionFrom from) {
        Log.i(TAG, "itemclick type=" + typeId + " item=" + itemId + " from=" + from);
    }

    /** A click that goes on to a shop item. */
    public static void recordItemClick(Context context, String bidUrl, String itemId, ActionFrom from) {
        Log.i(TAG, "shopclick item=" + itemId + " url=" + bidUrl + " from=" + from);
    }

    /**
     * A click on an item whose list asked for its clicks to be logged with its session data: the
     * app's server is told (/api/logClick); its answer is not needed.
     */
    public static void onClickLog(Context context, String sessionData) {
        Log.i(TAG, "click session=" + sessionData);
        HttpRequest.request(HomeListSnsItemEntity.buildLogClickUrl(sessionData), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, null, context);
    }

    /** How long a page was shown (times in seconds) and which part of it was seen. */
    public static void recordPageStay(Context context, String actionSource, long requestStartTime, long actionTime,
            long visibleStart, long visibleEnd, String sessionData, String pageType) {
        Log.i(TAG, "stay page=" + pageType + " source=" + actionSource + " start=" + requestStartTime + " end=" + actionTime
                + " visible=" + visibleStart + "-" + visibleEnd + " session=" + sessionData);
    }

    /** A click on a link inside a post (type 1 a link in the text, 2 a purchase link). */
    public static void reportLinkClick(Context context, int type, String url, String postId, String groupId) {
        Log.i(TAG, "link type=" + type + " url=" + url + " post=" + postId + " group=" + groupId);
    }
}
