/*
 * Holds one page of a group's contributor ranking. buildGetGroupCtribtrRankUrl forms the request
 * address, and fromJson maps the response body onto this class with Gson, with field names
 * matching the JSON keys.
 */
package cn.j.guang.entity.sns.group;

import cn.j.guang.AppConfig;
import cn.j.guang.entity.BaseEntity;
import cn.image.guang.utils.UrlUtils;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 圈子贡献榜（一页）
 * 【JSONObject】 {"errcode":0,"tipsUrl":"url","selfContribution":GroupContributor,
 * "contributorList":[GroupContributor]}
 */
public class GroupCtribtrRankEntity extends BaseEntity {
	private static final long serialVersionUID = 4838036474916087522L;
	/** 规则页面 */
	public String tipsUrl;
	/** 自己的贡献，未登录时为空 */
	public GroupContributor selfContribution;
	public ArrayList<GroupContributor> contributorList;

	public static GroupCtribtrRankEntity fromJson(String json) {
		return new Gson().fromJson(json, GroupCtribtrRankEntity.class);
	}

	/**
	 * page is a String appended verbatim, so the caller supplies its exact text; the finished
	 * query goes to UrlUtils.buildUrl with empty extra arguments.
	 */
	public static String buildGetGroupCtribtrRankUrl(long groupId, String page, int pageSize) {
		StringBuilder url = new StringBuilder(AppConfig.baseUrl)
				.append("/api/groupContributorRank?")
				.append("groupId=").append(groupId)
				.append("&page=").append(page)
				.append("&pageSize=").append(pageSize);
		return UrlUtils.buildUrl(url, "", "");
	}
}
