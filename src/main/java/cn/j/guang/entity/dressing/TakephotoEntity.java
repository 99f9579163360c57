/*
 * A dressing scene parsed from server JSON: a starting image, models that each carry their own
 * list of background scenes, and an optional activity. The last three fields are filled in by the
 * client rather than read from the server.
 */
package cn.j.guang.entity.dressing;

import cn.j.guang.entity.ActionFrom;
import cn.j.guang.entity.BaseEntity;
import cn.j.guang.entity.sns.message.HuodongEntity;

import java.io.Serializable;
import java.util.List;

/**
 * 试衣场景
 * 【JSONObject】 {"id":1,"itemId":"","menuId":"","typeId":0,"srcImgUrl":"url",
 * "dressingActivity":HuodongEntity,"modelList":[{"modelImgUrl":"url","bgList":[TakephotoModelBgEntity]}]}
 */
public class TakephotoEntity extends BaseEntity {
	private static final long serialVersionUID = -4624564283052542706L;
	public String itemId;
	public String menuId;
	/** -1 表示可查看商品详情 */
	public int typeId;
	/** 起始画面 */
	public String srcImgUrl;
	public List<Model> modelList;
	/** 活动，可为空 */
	public HuodongEntity dressingActivity;

	// -----------------以下为客户端使用字段-------------------
	public String mShareType;
	public String mPhotoType;
	/**
	 * Page on which the dressing was started.
	 */
	public ActionFrom actionFrom;

	/**
	 * 模特，bgList 为其各个场景
	 */
	public static class Model implements Serializable {
		/**
		 * Each model keeps its own scene list, so scenes are reached through the model rather than
		 * the scene entity.
		 */
		private static final long serialVersionUID = 8270566307766225049L;
		public String modelImgUrl;
		public List<TakephotoModelBgEntity> bgList;
	}
}
