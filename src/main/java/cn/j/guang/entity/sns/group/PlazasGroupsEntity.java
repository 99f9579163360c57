/*
 * One page of groups inside a plaza, filled from JSON; result carries the success code, and
 * nextPageRecord is the token for the following page.
 */
package cn.j.guang.entity.sns.group;

import cn.j.guang.entity.BaseEntity;

import java.util.List;

/**
 * 一个广场的圈子（一页）
 * 【JSONObject】 {"result":0,"nextPageRecord":"record","groups":[CircleDetailEntity]}，result 0 为成功
 */
public class PlazasGroupsEntity extends BaseEntity {
	private static final long serialVersionUID = -3003986069987564906L;
	public int result;
	/** 下一页请求时带上 */
	public String nextPageRecord;
	public List<CircleDetailEntity> groups;
}
