/*
 * One dressing theme item, holding its image and size, lock flag and open type, plus the share
 * copy and tracking data used when it is opened or shared.
 */
package cn.j.guang.entity.dressing;

import cn.j.guang.entity.BaseEntity;

/**
 * 试衣主题列表项。id 为试衣场景 id。
 */
public class ShiyiListItemEntity extends BaseEntity {
	private static final long serialVersionUID = -2218233547993437577L;
	public String itemId;
	public String typeId;
	public String imgUrl;
	public int imgWidth;
	public int imgHeight;
	/** 1 为需分享解锁 */
	public int lock;
	/** "Schema"、"Webview"，其他值打开试衣 */
	public String openType;
	public String contentUrl;
	public String shareTitle;
	public String shareImgUrl;
	public String shareUrl;
	public String weiboCopywriter;
	public String otherCopywriter;
	public String sessionData;
	public boolean needLogClick;
}
