/*
 * Describes a share. The outer entity is the client-side share request, holding copy text,
 * tracking ids, platform and page of origin. The nested ShareInfo holds only the four fields the
 * server sends. convertToShareEntity builds a fresh entity from a ShareInfo and adds the platform,
 * type and item id. The copy texts, infoClass, typeId, menuId, issue and actionFrom therefore stay
 * null.
 */
package cn.j.guang.entity.config;

import cn.j.guang.entity.ActionFrom;
import cn.j.guang.entity.BaseEntity;

/**
 * 分享内容
 */
public class ShareInfoEntity extends BaseEntity {
	private static final long serialVersionUID = -3323316919751521113L;
	public String shareTitle;
	public String shareDesc;
	public String shareImage;
	public String shareUrl;
	/** 微博分享文案 */
	public String weiboCopywriter;
	/** 其他平台分享文案 */
	public String otherCopywriter;
	public String infoClass;
	public String typeId;
	public String typeName;
	public String itemId;
	public String menuId;
	public String issue;
	/** 分享平台 */
	public int platform;
	/**
	 * Page where the share started; convertToShareEntity leaves it null.
	 */
	public ActionFrom actionFrom;

	/**
	 * 服务端下发的分享信息
	 * 【JSONObject】 {"shareTitle":"","shareDesc":"","shareImage":"url","shareUrl":"url"}
	 */
	public static class ShareInfo extends BaseEntity {
		private static final long serialVersionUID = -6100453727104221578L;
		public String shareTitle;
		public String shareDesc;
		public String shareImage;
		public String shareUrl;

		/**
		 * type names what is shared ("post", "my") and itemId its id.
		 */
		public ShareInfoEntity convertToShareEntity(int platform, String type, String itemId) {
			ShareInfoEntity entity = new ShareInfoEntity();
			entity.platform = platform;
			entity.typeName = type;
			entity.itemId = itemId;
			entity.shareTitle = shareTitle;
			entity.shareDesc = shareDesc;
			entity.shareImage = shareImage;
			entity.shareUrl = shareUrl;
			return entity;
		}
	}
}
