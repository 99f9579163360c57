/*
 * A shop shown as the banner atop a list; its two level numbers together pick the level icon.
 */
package cn.j.guang.entity.product;

import cn.j.guang.entity.BaseEntity;

/**
 * 店铺（列表页顶部横幅）
 * 【JSONObject】 {"id":1,"shopName":"","logoUrl":"url","shopLevel":1,"shopLevelDetail":1}
 */
public class ShopEntity extends BaseEntity {
	private static final long serialVersionUID = 1486301745622342066L;
	public String shopName;
	public String logoUrl;
	/** 店铺等级图标为 s_{shopLevel}_{shopLevelDetail}.png */
	public int shopLevel;
	public int shopLevelDetail;
}
