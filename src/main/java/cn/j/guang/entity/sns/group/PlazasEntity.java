/*
 * One page of the plaza list as filled from JSON, holding the paging token for the next request,
 * the recommended groups and the plazas themselves.
 */
package cn.j.guang.entity.sns.group;

import cn.j.guang.entity.BaseEntity;

import java.util.List;

/**
 * 广场列表（一页，10 条）
 * 【JSONObject】 {"nextPageRecord":"record","recommend":[CircleDetailEntity],"plazas":[CircleDetailEntity]}
 */
public class PlazasEntity extends BaseEntity {
	private static final long serialVersionUID = 8101286520426990405L;
	/** 下一页请求时带上，空为第一页 */
	public String nextPageRecord;
	/** 推荐圈子，4 个以上才显示 */
	public List<CircleDetailEntity> recommend;
	public List<CircleDetailEntity> plazas;
}
