/*
 * Builds one page of the viewer's messages from the response's data object, with two entry types
 * mixed in one list. fromJson reads the paging token, then parses each array element with Gson
 * into SnsMsgSysEntity or SnsMsgMyEntity. buildMyMessagesUrl forms the next request from that
 * token.
 */
package cn.j.guang.entity.sns.message;

import cn.j.guang.AppConfig;
import cn.j.guang.entity.BaseEntity;
import cn.image.guang.utils.UrlUtils;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 我的消息（一页），即响应里 "data" 的内容，新的在前：回复、投票、送花（SnsMsgMyEntity）与系统通知
 * （SnsMsgSysEntity，带 typeClass）
 * 【JSONObject】 {"errcode":0,"data":{"pageRecord":0,"lists":[SnsMsgMyEntity | SnsMsgSysEntity]}}
 */
public class SnsMsgListEntity extends BaseEntity {
	private static final long serialVersionUID = -6181795541932640577L;
	/** 下一页请求时带上 */
	public long pageRecord;
	/**
	 * The list starts empty, so a response without a lists array still yields an empty page.
	 */
	public ArrayList<BaseEntity> lists = new ArrayList<BaseEntity>();

	public static SnsMsgListEntity fromJson(JSONObject data) {
		Gson gson = new Gson();
		SnsMsgListEntity page = new SnsMsgListEntity();
		// optLong gives 0 when pageRecord is missing.
		page.pageRecord = data.optLong("pageRecord");
		JSONArray items = data.optJSONArray("lists");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			// Only the presence of a typeClass key chooses SnsMsgSysEntity, even when its value is
			// 0; an element without that key becomes SnsMsgMyEntity.
			page.lists.add(gson.fromJson(item.toString(),
					item.has("typeClass") ? SnsMsgSysEntity.class : SnsMsgMyEntity.class));
		}
		return page;
	}

	public static String buildMyMessagesUrl(long pageRecord, int pageSize) {
		StringBuilder url = new StringBuilder(AppConfig.baseUrl)
				.append("/api/myMessages?")
				.append("pageRecord=").append(pageRecord)
				.append("&pageSize=").append(pageSize);
		return UrlUtils.buildUrl(url, "", "");
	}
}
