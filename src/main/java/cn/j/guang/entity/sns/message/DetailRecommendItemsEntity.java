/*
 * One recommended product, holding its id, image address and price text, filled from JSON.
 */
package cn.j.guang.entity.sns.message;

import cn.j.guang.entity.BaseEntity;

/**
 * 推荐商品
 */
public class DetailRecommendItemsEntity extends BaseEntity {
	private static final long serialVersionUID = -6467301963937006497L;
	public String itemId;
	public String imgUrl;
	public String price;
}
