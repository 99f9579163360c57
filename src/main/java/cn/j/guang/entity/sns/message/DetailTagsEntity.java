/*
 * One product tag, holding only the name to display.
 */
package cn.j.guang.entity.sns.message;

import cn.j.guang.entity.BaseEntity;

/**
 * 商品标签，id 为标签 id
 */
public class DetailTagsEntity extends BaseEntity {
	private static final long serialVersionUID = 5497016853340390263L;
	public String tagName;
}
