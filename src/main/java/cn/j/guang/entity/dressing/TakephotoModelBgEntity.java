/*
 * Places one scene image on a model picture, giving the scene's pixel rectangle and the eye and
 * mouth points inside it.
 */
package cn.j.guang.entity.dressing;

import cn.j.guang.entity.BaseEntity;

/**
 * 试衣场景图。坐标为像素，相对模特图片。
 */
public class TakephotoModelBgEntity extends BaseEntity {
	private static final long serialVersionUID = -6926549203327785744L;
	public String bgImgUrl;
	/** 场景在模特图中的区域 */
	public int bgImgLeft;
	public int bgImgTop;
	public float bgImgWidth;
	public float bgImgHeight;
	/** 双眼与嘴的位置，相对场景区域 */
	public int eye1Left;
	public int eye1Top;
	public int eye2Left;
	public int eye2Top;
	public int mouthLeft;
	public int mouthTop;
}
