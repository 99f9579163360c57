/*
 * A circle as listed, with its ids kept as strings, its text, icon image, post kind, check-in flag
 * and tracking record.
 */
package cn.j.guang.entity.sns.group;

import cn.j.guang.entity.sns.stream.HomeListSnsItemEntity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 圈子（列表项）。id 是字符串，所以不继承 BaseEntity（Gson 不允许两个同名字段）。
 * 【JSONObject】 {"id":"1","group_id":"1","tagId":"","dataId":"","title":"","description":"",
 * "groupIcon":{"url":"url","width":0,"height":0},"kind":0,"isSignin":false,"sessionData":"",
 * "defaultOptions":["option"]}
 */
public class CircleDetailEntity implements Serializable {
	private static final long serialVersionUID = -1311578785592722709L;
	public String id;
	public String group_id;
	public String tagId;
	public String dataId;
	public String title;
	public String description;
	public HomeListSnsItemEntity.ImgDetial groupIcon;
	/** 圈子类型（发帖类型） */
	public int kind;
	/** 是否为签到圈子 */
	public boolean isSignin;
	/** 统计用记录 */
	public String sessionData;
	/** 发投票帖时的默认选项 */
	public ArrayList<String> defaultOptions;

	/**
	 * Returns the stored list itself, not a copy, and null when the JSON had no defaultOptions.
	 */
	public ArrayList<String> getDefaultStringOptions() {
		return defaultOptions;
	}
}
