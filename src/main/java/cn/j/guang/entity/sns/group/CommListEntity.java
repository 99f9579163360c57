/*
 * A post as shown in lists, carrying its author, group, target user, flags, counters and media.
 * getMediaType picks one media kind from the inherited voice and video fields.
 * updateAlreadySendFlowersCount bumps the flower counter of one post in a list the caller holds.
 * Signin holds the check-in record of a check-in post.
 */
package cn.j.guang.entity.sns.group;

import cn.j.guang.entity.BaseMediaEntity;

import java.io.Serializable;
import java.util.List;

/**
 * 帖子列表项（个人主页、收藏、关注流、轮播），id 为帖子 id
 * 【JSONObject】 {"id":1,"title":"","content":"","picUrls":["url"],"userId":1,"nickName":"",
 * "userHeadUrl":"url","fromGroupId":1,"fromGrouName":"","groupHeadUrl":"url","forUserId":0,
 * "forUserName":"","classType":0,"messageType":0,"postType":0,"isHidden":0,"isStick":false,
 * "isSignin":false,"signin":Signin,"replyCount":0,"rewardFlowerCount":0,"dealTimeInfo":"",
 * "sessionData":"","isVocal":false,"voices":[],"videos":[]}
 */
public class CommListEntity extends BaseMediaEntity {
	private static final long serialVersionUID = 5540751052908599561L;
	/** 媒体类型 */
	public static final int MEDIA_TYPE_TEXT = 0;
	public static final int MEDIA_TYPE_VOICE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	public String title;
	public String content;
	public List<String> picUrls;
	public long userId;
	public String nickName;
	public String userHeadUrl;
	public long fromGroupId;
	public String fromGrouName;
	public String groupHeadUrl;
	public long forUserId;
	public String forUserName;
	public int classType;
	public int messageType;
	/** 所在圈子的类型 */
	public int postType;
	/** 1 为已隐藏 */
	public int isHidden;
	/** 是否置顶 */
	public boolean isStick;
	public boolean isSignin;
	/** 打卡记录，签到帖才有 */
	public Signin signin;
	public int replyCount;
	/** 收到的花 */
	public int rewardFlowerCount;
	public String dealTimeInfo;
	/** 统计用记录 */
	public String sessionData;

	public int getPostType() {
		return postType;
	}

	/**
	 * Voice wins over video, as on the post page.
	 */
	public int getMediaType() {
		// Example: isVocal true with two videos still gives MEDIA_TYPE_VOICE; isVocal false with
		// an empty videos list gives MEDIA_TYPE_TEXT.
		if (isVocal) {
			return MEDIA_TYPE_VOICE;
		}
		return isVideo() ? MEDIA_TYPE_VIDEO : MEDIA_TYPE_TEXT;
	}

	/**
	 * Adds one flower to the post with the given id, if the list holds it.
	 */
	public static void updateAlreadySendFlowersCount(List<CommListEntity> list, long postId) {
		if (list == null) {
			return;
		}
		// Stops at the first post with that id, so with duplicate ids only the first gets the
		// flower. Null entries are skipped, and an absent id changes nothing.
		for (CommListEntity entity : list) {
			if (entity != null && entity.id == postId) {
				entity.rewardFlowerCount++;
				return;
			}
		}
	}

	/**
	 * 打卡记录：最近四期的次数，每期 times 次
	 */
	public static class Signin implements Serializable {
		private static final long serialVersionUID = -3000946004424012187L;
		public int recent1;
		public int recent2;
		public int recent3;
		public int recent4;
		public int times;
		public int total;
	}
}
