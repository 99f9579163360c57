/*
 * One page of vote and reward message details. buildGetDetailReplyMsgUrl forms the request for a
 * post and message type, and fromJson maps the response's data object onto this class with Gson.
 */
package cn.j.guang.entity.sns.message;

import cn.j.guang.AppConfig;
import cn.j.guang.entity.BaseEntity;
import cn.image.guang.utils.UrlUtils;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 投票、打赏消息详情（一页），即响应里 "data" 的内容
 * 【JSONObject】 {"errcode":0,"data":{"pageRecord":0,"rewardDatilMessageList":[SnsMsgMyEntity]}}
 */
public class MsgVoteDetailEntity extends BaseEntity {
	private static final long serialVersionUID = 3383963264468802911L;
	/** 下一页请求时带上 */
	public long pageRecord;
	public ArrayList<SnsMsgMyEntity> rewardDatilMessageList;

	/**
	 * Pass the inner data object's text here, not the whole response, because the field names
	 * match the keys inside data.
	 */
	public static MsgVoteDetailEntity fromJson(String json) {
		return new Gson().fromJson(json, MsgVoteDetailEntity.class);
	}

	/**
	 * rewardType 为消息的 messageType，targetId 为对应的帖子。
	 */
	public static String buildGetDetailReplyMsgUrl(int rewardType, long targetId, String pageRecord, int pageSize) {
		// pageRecord is taken as a String here although the parsed field is a long, so the caller
		// converts the stored value back before requesting the next page.
		StringBuilder url = new StringBuilder(AppConfig.baseUrl)
				.append("/api/rewardDetailMessages?")
				.append("rewardType=").append(rewardType)
				.append("&targetId=").append(targetId)
				.append("&pageRecord=").append(pageRecord)
				.append("&pageSize=").append(pageSize);
		return UrlUtils.buildUrl(url, "", "");
	}
}
