/*
 * Groups offered as targets when sending a post, filled from JSON from four sources: keyword
 * matches, followed groups, recommended plaza groups, and a single default just-talk group.
 */
package cn.j.guang.entity.sns.group;

import cn.j.guang.entity.BaseEntity;

import java.util.List;

/**
 * 发帖可选的圈子
 * 【JSONObject】 {"matched":[CircleDetailEntity],"myFocusGroups":[CircleDetailEntity],
 * "plazaGroups":[CircleDetailEntity],"justTalkGroup":CircleDetailEntity}
 */
public class PostToGroupsEntity extends BaseEntity {
	private static final long serialVersionUID = -6025212669011367003L;
	/** 与关键词匹配的 */
	public List<CircleDetailEntity> matched;
	/** 已关注的 */
	public List<CircleDetailEntity> myFocusGroups;
	/** 推荐的 */
	public List<CircleDetailEntity> plazaGroups;
	/** 随便聊聊 */
	public CircleDetailEntity justTalkGroup;
}
