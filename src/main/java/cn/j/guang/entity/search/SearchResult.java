/*
 * One group of search results. type, compared against the TYPE_ constants, selects which of posts,
 * groups or users holds the entries. title heads the group.
 */
package cn.j.guang.entity.search;

import cn.j.guang.entity.BaseEntity;
import cn.j.guang.entity.sns.group.CircleDetailEntity;
import cn.j.guang.entity.sns.group.ItemGroupDetailEntity;

import java.util.List;

/**
 * 搜索结果的一组：帖子、圈子或用户，按 type 取对应列表
 * 【JSONObject】 {"type":"post"|"group"|"user","title":"","posts":[SearchPost],
 * "groups":[CircleDetailEntity],"users":[ItemGroupDetailEntity.User]}
 */
public class SearchResult extends BaseEntity {
	private static final long serialVersionUID = -2985302812402587917L;
	public static final String TYPE_POST = "post";
	public static final String TYPE_GROUP = "group";
	public static final String TYPE_USER = "user";

	public String type;
	/** 分组标题 */
	public String title;
	public List<SearchPost> posts;
	public List<CircleDetailEntity> groups;
	public List<ItemGroupDetailEntity.User> users;
}
