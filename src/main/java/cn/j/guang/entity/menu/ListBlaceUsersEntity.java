/*
 * One page of blacklisted users; nextPageRecord continues the list on the next request.
 */
package cn.j.guang.entity.menu;

import cn.j.guang.entity.BaseEntity;

import java.util.List;

/**
 * 黑名单（一页，20 条）
 * 【JSONObject】 {"nextPageRecord":"record","list":[{"id":1,"nickName":"","headUrl":"url"}]}
 */
public class ListBlaceUsersEntity extends BaseEntity {
	private static final long serialVersionUID = 1720063322213811436L;
	/** 下一页请求时带上 */
	public String nextPageRecord;
	public List<BlackUserEntity> list;
}
