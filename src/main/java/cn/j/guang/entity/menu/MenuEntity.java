/*
 * One page of dressing menu cells; freshRecord goes with the next request.
 */
package cn.j.guang.entity.menu;

import cn.j.guang.entity.BaseEntity;

import java.util.List;

/**
 * 试衣菜单（一页）
 * 【JSONObject】 {"freshRecord":"record","myMenuList":[MenuDetialEntity]}
 */
public class MenuEntity extends BaseEntity {
	private static final long serialVersionUID = -1408419622262508377L;
	/** 下一页请求时带上 */
	public String freshRecord;
	public List<MenuDetialEntity> myMenuList;
}
