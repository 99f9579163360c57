package cn.j.guang.entity.sns.message;

import cn.j.guang.entity.BaseEntity;

/**
 * 试衣活动；提交成功后带着结果作为网页页面的入参
 * 【JSONObject】 {"id":1,"title":"","description":"text"}
 */
public class HuodongEntity extends BaseEntity {
	private static final long serialVersionUID = -7393357908838437137L;
	public String title;
	/** 文字中的 "\n" 为换行 */
	public String description;

	// -----------------以下为客户端使用字段-------------------
	/** 所属试衣场景 id */
	public long dre_id;
	/** 提交结果 */
	public HuodongResultEntity huodongResultEntity;
}
