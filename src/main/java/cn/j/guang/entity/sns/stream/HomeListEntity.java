/*
 * Holds one page of the home album stream: its items, the refresh result, the column to show and
 * the freshRecord string to send with the next request.
 */
package cn.j.guang.entity.sns.stream;

import cn.j.guang.entity.BaseEntity;

import java.util.List;

/**
 * 首页专辑流实体
 */
public class HomeListEntity extends BaseEntity {
	/**刷新结果*/
	public int freshResult;
	/**专辑流列表*/
	public List<HomeListItemEntity> itemList;
	/**所有记录的状态以及id值,下次获取新数据时带上*/
	public String freshRecord;
	/**刷新时要展示的栏目*/
	public int showColumn;
	public String nearestItemTips;
	
}
