/*
 * One product detail image, holding its address plus width and height as integers.
 */
package cn.j.guang.entity.sns.message;

import cn.j.guang.entity.BaseEntity;

/**
 * 商品详情图
 */
public class DetailThumbnailsEntity extends BaseEntity {
	private static final long serialVersionUID = -3547536264839232651L;
	public String imgUrl;
	public int width;
	public int height;
}
