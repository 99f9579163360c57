/*
 * The result of submitting an activity work, carrying the address of the resulting page.
 */
package cn.j.guang.entity.sns.message;

import cn.j.guang.entity.BaseEntity;

/**
 * 活动作品提交结果
 * 【JSONObject】 {"id":1,"url":"url"}
 */
public class HuodongResultEntity extends BaseEntity {
	private static final long serialVersionUID = 2944413780478213302L;
	/** 作品页面地址 */
	public String url;
}
