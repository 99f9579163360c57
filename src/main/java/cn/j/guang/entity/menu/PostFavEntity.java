/*
 * One page of favorite posts; status_code and pic_url arrive alongside the list.
 */
package cn.j.guang.entity.menu;

import cn.j.guang.entity.BaseEntity;
import cn.j.guang.entity.sns.group.CommListEntity;

import java.util.List;

/**
 * 收藏的帖子（一页，10 条）
 * 【JSONObject】 {"status_code":200,"pic_url":"url","list":[CommListEntity]}，status_code 404 时显示 pic_url 空页
 */
public class PostFavEntity extends BaseEntity {
	private static final long serialVersionUID = -4140227722108427406L;
	public int status_code;
	public String pic_url;
	public List<CommListEntity> list;
}
