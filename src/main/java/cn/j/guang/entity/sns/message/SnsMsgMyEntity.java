/*
 * One reply, vote or flower message for the viewer, filled from JSON. messageType chooses among
 * these, and the ids point at the group, the main post and the floor involved.
 */
package cn.j.guang.entity.sns.message;

import cn.j.guang.entity.BaseEntity;
import cn.j.guang.entity.sns.group.ItemGroupDetailEntity;

import java.util.ArrayList;

/**
 * 我的消息（回复、投票、打赏）
 * 【JSONObject】 {"id":1,"messageType":1,"userId":"1","nickName":"","headUrl":"url",
 * "msgGroupId":1,"msgGroupTitle":"","msgMainPostId":1,"msgPostId":1,"msgPostContent":"",
 * "replyPicUrls":[ItemGroupDetailEntity.NewPicUrlsEntity],"dealTimeInfo":"","isSignin":false,
 * "hasReply":false}
 * messageType: 0 回复；1 投票、2 送花（针对主帖），3 送花（针对回复）
 */
public class SnsMsgMyEntity extends BaseEntity {
	private static final long serialVersionUID = -2962045089087802263L;
	public int messageType;
	/**
	 * userId is a string here, while the group and post ids are longs.
	 */
	public String userId;
	public String nickName;
	public String headUrl;
	public long msgGroupId;
	public String msgGroupTitle;
	public long msgMainPostId;
	public long msgPostId;
	public String msgPostContent;
	public ArrayList<ItemGroupDetailEntity.NewPicUrlsEntity> replyPicUrls;
	public String dealTimeInfo;
	public boolean isSignin;
	/** 是否已回复 */
	public boolean hasReply;
}
