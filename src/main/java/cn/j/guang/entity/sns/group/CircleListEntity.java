/*
 * One page of a circle's posts, together with the circle itself and the state of the buy-link
 * button on the posting page. The nested types carry that button state and a block of hot posts.
 * The block gives the reply position after which it is inserted. Each hot post holds text without
 * images plus its image urls.
 */
package cn.j.guang.entity.sns.group;

import cn.j.guang.entity.BaseEntity;

import java.io.Serializable;
import java.util.List;

/**
 * 圈子帖子列表（一页）
 * 【JSONObject】 {"group":GroupDetailEntity.Group,"itemList":[CommListEntity],
 * "linkBtnStatus":{"linkBtnStatus":"ENABLE"|"DISABLE"|"INVISIBLE","text":""}}
 */
public class CircleListEntity extends BaseEntity {
	private static final long serialVersionUID = 8983002390357813062L;
	public GroupDetailEntity.Group group;
	public List<CommListEntity> itemList;
	/** 发帖页“购买链接”按钮的状态 */
	public LinkBtnStatus linkBtnStatus;

	/**
	 * 发帖页“购买链接”按钮的状态
	 */
	public static class LinkBtnStatus implements Serializable {
		private static final long serialVersionUID = 2826924848838749418L;
		/** ViewState 的名字：ENABLE、DISABLE、INVISIBLE */
		public String linkBtnStatus;
		/** 不可用时的提示 */
		public String text;
	}

	/**
	 * 帖子页中插入的一组热门帖
	 * 【JSONObject】 {"postion":2,"group":GroupDetailEntity.Group,"list":[HotPostsEntity]}
	 */
	public static class HotPosts implements Serializable {
		private static final long serialVersionUID = -2386542004577541542L;
		/** 插入在第几条回复之后 */
		public int postion;
		/**
		 * The circle the hot posts come from.
		 */
		public GroupDetailEntity.Group group;
		public List<HotPostsEntity> list;
	}

	/**
	 * 热门帖，id 为帖子 id
	 * 【JSONObject】 {"id":1,"contentWithoutPics":"","picUrls":["url"]}
	 */
	public static class HotPostsEntity extends BaseEntity {
		private static final long serialVersionUID = -4226458009958542406L;
		public String contentWithoutPics;
		/**
		 * Image urls of the hot post, kept apart from its image-free text.
		 */
		public List<String> picUrls;
	}
}
