/*
 * A collected product identified by type and item id.
 */
package cn.j.guang.entity.menu;

import cn.j.guang.entity.BaseEntity;

/**
 * 收藏的商品
 */
public class CollectionMixEntity extends BaseEntity {
	private static final long serialVersionUID = -5233150690932758045L;
	public String typeId;
	public String itemId;
	/** 收藏时间，毫秒 */
	public long date;
}
