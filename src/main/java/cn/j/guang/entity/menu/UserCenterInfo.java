/*
 * Parses the personal page response by hand from a JSONObject and builds the request URLs that
 * page needs. The constructor reads scalar fields with defaults and uses Gson only for the nested
 * user, share info, report reasons and posts, converting one element at a time. The post list can
 * be replaced or emptied after loading. Every static builder starts from AppConfig.baseUrl, adds
 * query parameters and passes the result to UrlUtils.buildUrl with two empty strings.
 */
package cn.j.guang.entity.menu;

import android.text.TextUtils;

import cn.j.guang.AppConfig;
import cn.j.guang.entity.BaseEntity;
import cn.j.guang.entity.config.ShareInfoEntity;
import cn.j.guang.entity.sns.group.CommListEntity;
import cn.j.guang.entity.sns.group.ItemGroupDetailEntity;
import cn.j.guang.entity.sns.message.ReasonEntity;
import cn.image.guang.utils.UrlUtils;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人主页
 * 【JSONObject】 {"status":1,"message":"","pageRecord":0,
 * "user":ItemGroupDetailEntity.User,"alreadyAttention":false,"black":false,
 * "fansCount":0,"groupCount":0,"attentionPeopleCount":0,
 * "shareInfo":ShareInfoEntity.ShareInfo,"accuseReasons":[ReasonEntity],"posts":[CommListEntity]}
 * status: 1 还有下一页，2 没有更多，3、5 清空并显示 message，4 无权查看
 */
public class UserCenterInfo extends BaseEntity {
	private static final long serialVersionUID = -2386853436305209651L;
	public int status;
	public String message;
	/** 下一页请求时带上 */
	public long pageRecord;
	public boolean alreadyAttention;
	public boolean black;
	public int fansCount;
	public int groupCount;
	public int attentionPeopleCount;
	private ItemGroupDetailEntity.User user;
	private ShareInfoEntity.ShareInfo shareInfo;
	private ArrayList<ReasonEntity> accuseReasons;
	private ArrayList<CommListEntity> personalNewsPostsList;

	/**
	 * Only status is required; every other key may be missing.
	 */
	public UserCenterInfo(JSONObject json) throws JSONException {
		Gson gson = new Gson();
		// getInt throws JSONException when status is missing or not numeric, which fails the whole
		// parse.
		status = json.getInt("status");
		message = json.optString("message", null);
		// From here, missing numbers and flags default to 0 or false.
		pageRecord = json.optLong("pageRecord");
		alreadyAttention = json.optBoolean("alreadyAttention");
		black = json.optBoolean("black");
		fansCount = json.optInt("fansCount");
		groupCount = json.optInt("groupCount");
		attentionPeopleCount = json.optInt("attentionPeopleCount");
		// Both has and isNull are checked because getJSONObject throws on a JSON null; when the
		// key is absent or null, user stays null and isUserNull is true.
		if (json.has("user") && !json.isNull("user")) {
			user = gson.fromJson(json.getJSONObject("user").toString(), ItemGroupDetailEntity.User.class);
		}
		if (json.has("shareInfo") && !json.isNull("shareInfo")) {
			shareInfo = gson.fromJson(json.getJSONObject("shareInfo").toString(), ShareInfoEntity.ShareInfo.class);
		}
		// Created even when the key is missing, so the getter returns an empty list, not null,
		// right after parsing.
		accuseReasons = new ArrayList<ReasonEntity>();
		if (json.has("accuseReasons") && !json.isNull("accuseReasons")) {
			JSONArray array = json.getJSONArray("accuseReasons");
			for (int i = 0; i < array.length(); i++) {
				// Throws if an element is not an object, which aborts the whole constructor.
				accuseReasons.add(gson.fromJson(array.getJSONObject(i).toString(), ReasonEntity.class));
			}
		}
		personalNewsPostsList = new ArrayList<CommListEntity>();
		if (json.has("posts") && !json.isNull("posts")) {
			JSONArray array = json.getJSONArray("posts");
			for (int i = 0; i < array.length(); i++) {
				personalNewsPostsList.add(gson.fromJson(array.getJSONObject(i).toString(), CommListEntity.class));
			}
		}
	}

	public ItemGroupDetailEntity.User getUser() {
		return user;
	}

	public boolean isUserNull() {
		return user == null;
	}

	public ShareInfoEntity.ShareInfo getShareInfo() {
		return shareInfo;
	}

	public boolean isShareNull() {
		return shareInfo == null;
	}

	public ArrayList<ReasonEntity> getAccuseReasons() {
		return accuseReasons;
	}

	public ArrayList<CommListEntity> getPersonalNewsPostsList() {
		return personalNewsPostsList;
	}

	/**
	 * Stores the given list as is, with no copy, so later changes to it show through
	 * getPersonalNewsPostsList.
	 */
	public void setPersonalNewsPostsList(ArrayList<CommListEntity> list) {
		this.personalNewsPostsList = list;
	}

	public static void clearPersonalNews(ArrayList<CommListEntity> list) {
		if (list != null) {
			list.clear();
		}
	}

	/**
	 * 个人主页的帖子。extra 为页面参数串（"&personId=..&type=.."），mainTab 为主帖 tab，否则为全部。
	 */
	public static String buildGetPersonalNewsUrl(String extra, int page, long pageRecord, boolean wifi, String from, int type, boolean mainTab) {
		// Example: page 2, pageRecord 40, wifi true, type 1, mainTab false, empty from and extra
		// "&personId=7" give
		// /api/personalNews?page=2&pageRecord=40&pageSize=10&wifi=1&attentionType=1&tab=all&personId=7
		// before buildUrl.
		StringBuilder url = new StringBuilder(AppConfig.baseUrl)
				.append("/api/personalNews?")
				.append("page=").append(page)
				.append("&pageRecord=").append(pageRecord)
				.append("&pageSize=10")
				.append("&wifi=").append(wifi ? 1 : 0)
				.append("&attentionType=").append(type)
				.append("&tab=").append(mainTab ? "main" : "all");
		// from and extra are skipped when null or empty; extra is appended as is, so it must start
		// with '&'.
		if (!TextUtils.isEmpty(from)) {
			url.append("&from=").append(from);
		}
		if (!TextUtils.isEmpty(extra)) {
			url.append(extra);
		}
		return UrlUtils.buildUrl(url, "", "");
	}

	public static String buildPersonalNewsHidePost(long postId) {
		return buildPostActionUrl("/api/personalNewsHide", postId);
	}

	public static String buildPersonalNewsShowPost(long postId) {
		return buildPostActionUrl("/api/personalNewsShow", postId);
	}

	public static String buildPersonalStickPostAddUrl(long postId) {
		return buildPostActionUrl("/api/personalStickAdd", postId);
	}

	public static String buildPersonalStickPostRemoveUrl(long postId) {
		return buildPostActionUrl("/api/personalStickRemove", postId);
	}

	/**
	 * The four post actions share this form, with postId as the only query parameter; for example,
	 * postId 9 gives /api/personalStickAdd?postId=9.
	 */
	private static String buildPostActionUrl(String path, long postId) {
		StringBuilder url = new StringBuilder(AppConfig.baseUrl)
				.append(path).append("?")
				.append("postId=").append(postId);
		return UrlUtils.buildUrl(url, "", "");
	}

	/**
	 * Same as the four-argument form, without a from parameter.
	 */
	public static String buildActionUrl(String objectId, int type, boolean state) {
		return buildActionUrl(objectId, type, state, null);
	}

	/**
	 * Follow or unfollow (type 1 group, 2 user, 3 post), or blacklist (type 4), through
	 * /api/attentionOn and /api/attentionCancel. For types 1 to 3 state is the current follow flag,
	 * so true cancels it; for type 4 state is the new blacklist flag, so true blacklists.
	 */
	public static String buildActionUrl(String objectId, int type, boolean state, String from) {
		// Example: type 2 with state true (already following) gives on false and so
		// /api/attentionCancel, while type 4 with state true gives /api/attentionOn.
		boolean on = type == 4 ? state : !state;
		StringBuilder url = new StringBuilder(AppConfig.baseUrl)
				.append(on ? "/api/attentionOn" : "/api/attentionCancel").append("?")
				.append("objectId=").append(objectId)
				.append("&type=").append(type);
		if (!TextUtils.isEmpty(from)) {
			url.append("&from=").append(from);
		}
		return UrlUtils.buildUrl(url, "", "");
	}
}
