/*
 * One system notice filled from JSON; SnsMsgListEntity uses the presence of its typeClass key to
 * tell it apart from a personal message.
 */
package cn.j.guang.entity.sns.message;

import cn.j.guang.entity.BaseEntity;

/**
 * 系统通知
 * 【JSONObject】 {"id":1,"typeClass":0,"typeName":"","messageSignImgUrl":"url","content":"",
 * "dealTimeInfo":"","groupName":"","group_id":1,"user_id":1,"main_post_id":1,"replay_post_id":1,
 * "hasRefMainPost":false,"ref_main_post_id":"1"}
 * typeClass 11 为可回复的通知
 */
public class SnsMsgSysEntity extends BaseEntity {
	private static final long serialVersionUID = 1566108484426467577L;
	public int typeClass;
	public String typeName;
	public String messageSignImgUrl;
	public String content;
	public String dealTimeInfo;
	public String groupName;
	public long group_id;
	public long user_id;
	public long main_post_id;
	public long replay_post_id;
	/** 是否可查看所引的帖子 */
	public boolean hasRefMainPost;
	/**
	 * This id is kept as a string, unlike main_post_id and the other ids, which are longs.
	 */
	public String ref_main_post_id;
}
