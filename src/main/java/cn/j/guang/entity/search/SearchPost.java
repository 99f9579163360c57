/*
 * A post found by search, with its text, group name and check-in flag.
 */
package cn.j.guang.entity.search;

import cn.j.guang.entity.BaseEntity;

/**
 * 搜索到的帖子，id 为帖子 id
 */
public class SearchPost extends BaseEntity {
	private static final long serialVersionUID = -3617460926305001385L;
	public String title;
	public String content;
	public String groupName;
	public boolean isSignin;
	/** 统计用记录 */
	public String sessionData;
}
