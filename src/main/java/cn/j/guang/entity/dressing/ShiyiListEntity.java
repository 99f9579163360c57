/*
 * One page of dressing theme items; freshRecord is sent back to fetch the following page.
 */
package cn.j.guang.entity.dressing;

import cn.j.guang.entity.BaseEntity;

import java.util.List;

/**
 * 试衣主题列表（一页）
 * 【JSONObject】 {"freshRecord":"record","unlockPrompt":"text","itemList":[ShiyiListItemEntity]}
 */
public class ShiyiListEntity extends BaseEntity {
	private static final long serialVersionUID = 4301402926016436385L;
	/** 下一页请求时带上 */
	public String freshRecord;
	/** 解锁弹窗的提示文字 */
	public String unlockPrompt;
	public List<ShiyiListItemEntity> itemList;
}
