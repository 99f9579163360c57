/*
 * Data for the top of the groups page, filled from JSON: the viewer's follow counts, recently
 * visited groups and recommended stream items.
 */
package cn.j.guang.entity.sns.group;

import cn.j.guang.entity.BaseEntity;
import cn.j.guang.entity.sns.stream.StreamFavoriteItem;

import java.util.List;

/**
 * 圈子页头部
 * 【JSONObject】 {"attentionGroupCount":0,"attentionPeopleCount":0,
 * "visitedGroups":[CircleDetailEntity],"recommenditemList":[StreamFavoriteItem]}
 */
public class GroupsV5Entity extends BaseEntity {
	private static final long serialVersionUID = 3170766913806451010L;
	/** 关注的圈子数 */
	public int attentionGroupCount;
	/** 关注的人数 */
	public int attentionPeopleCount;
	/** 最近逛过的圈子 */
	public List<CircleDetailEntity> visitedGroups;
	/**
	 * The field name keeps the JSON key's lowercase i, recommenditemList, so Gson can match it.
	 */
	public List<StreamFavoriteItem> recommenditemList;
}
