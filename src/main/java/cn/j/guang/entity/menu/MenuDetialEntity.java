/*
 * A menu cell that also serves as a settings row and as the argument for web and face pages.
 * Through AdItem it can also stand in for an ad slot. Server fields come first, then client fields
 * for settings-row display (row type, toggle state, cache size), then the native ad with its
 * exposure flag. The three constructors give an empty entity for Gson, a settings row from a title
 * and row type, or an ad cell holding only the ad. getMenuById finds rows by title.
 */
package cn.j.guang.entity.menu;

import cn.j.guang.ad.AdItem;
import cn.j.guang.entity.ActionFrom;
import cn.j.guang.entity.BaseEntity;
import cn.j.guang.entity.sns.message.HuodongEntity;

import com.cmcm.a.a.a_2;

import java.io.Serializable;
import java.util.List;

/**
 * 菜单项：试衣菜单的格子、设置页的行，也作为网页/换脸页的入参。
 * 【JSONObject】 {"id":1,"menuId":"","itemId":"","typeId":"","title":"","imgUrl":"url","url":"scheme",
 * "preUrl":"","lead":"","albumUrl":"","imageCount":0,"dressingActivity":HuodongEntity,
 * "miscConf":{"promptTitle":"","successTitle":"","picUrl1":"url","picUrl2":"url"}}
 */
public class MenuDetialEntity extends BaseEntity implements AdItem {
	private static final long serialVersionUID = 3556071788924564418L;
	/** 设置页行类型：普通 */
	public static final int ITEM_TYPE_NORMAL = 0;
	/** 设置页行类型：开关 */
	public static final int ITEM_TYPE_TOGGLE = 1;
	/** 设置页行类型：缓存 */
	public static final int ITEM_TYPE_CACHE = 2;

	public String menuId;
	public String itemId;
	public String typeId;
	public String title;
	/** 格子图片 */
	public String imgUrl;
	/** 点击打开的链接 */
	public String url;
	public String preUrl;
	public String lead;
	public String albumUrl;
	public int imageCount;
	/** 活动，可为空 */
	public HuodongEntity dressingActivity;
	public MiscConf miscConf;

	// -----------------以下为客户端使用字段-------------------
	/** 设置页行类型，见 ITEM_TYPE_* */
	public int itemType;
	/** 是否为分组的最后一行 */
	public boolean isGroupLast;
	/** 开关状态，1 为开 */
	public int isToggonOn;
	/** 缓存大小的显示文字 */
	public String cacheSize;
	/** 缓存大小是否已算出 */
	public boolean cacheCaled;
	public String mShareType;
	public String mPhotoType;
	public ActionFrom actionFrom;

	/**
	 * Transient, so Java serialization and Gson skip it; after a round trip isExistAd is false
	 * until setNativeAd is called again.
	 */
	private transient a_2 nativeAd;
	/**
	 * Set to true by setExposured and never reset in this class; unlike nativeAd it is not
	 * transient.
	 */
	private boolean isExposured;

	public MenuDetialEntity() {
	}

	/**
	 * Builds a settings row with only a title and an ITEM_TYPE_* value; every other field keeps
	 * its default.
	 */
	public MenuDetialEntity(String title, int itemType) {
		this.title = title;
		this.itemType = itemType;
	}

	/**
	 * 广告格子
	 */
	public MenuDetialEntity(a_2 nativeAd) {
		this.nativeAd = nativeAd;
	}

	/**
	 * Finds the row whose title equals the given text (the settings rows carry no other id);
	 * null when none matches.
	 */
	public static MenuDetialEntity getMenuById(List<MenuDetialEntity> list, String id) {
		if (list == null || id == null) {
			return null;
		}
		// Returns the first match, so with duplicate titles later rows are never found; null
		// entries are skipped.
		for (MenuDetialEntity entity : list) {
			if (entity != null && id.equals(entity.title)) {
				return entity;
			}
		}
		return null;
	}

	/**
	 * 换脸页的提示文字与示例图
	 */
	public static class MiscConf implements Serializable {
		private static final long serialVersionUID = 6683424512497563434L;
		public String promptTitle;
		public String successTitle;
		public String picUrl1;
		public String picUrl2;
	}

	@Override
	public a_2 getNativeAd() {
		return nativeAd;
	}

	@Override
	public boolean isExistAd() {
		return nativeAd != null;
	}

	@Override
	public boolean isExposured() {
		return isExposured;
	}

	@Override
	public void setExposured() {
		isExposured = true;
	}

	@Override
	public void setNativeAd(a_2 nativeAd) {
		this.nativeAd = nativeAd;
	}
}
