/*
 * One buyer review of a product, holding its text, the buyer name and a time in seconds.
 */
package cn.j.guang.entity.sns.message;

import cn.j.guang.entity.BaseEntity;

/**
 * 商品评价
 */
public class DetailCommentsEntity extends BaseEntity {
	private static final long serialVersionUID = -3120003000563417616L;
	public String content;
	/** 买家 */
	public String user;
	/** 时间，秒 */
	public int time;
}
