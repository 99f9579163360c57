/*
 * Carries one item of the home album stream as plain public fields, mostly product, image, share
 * and jump data. It implements AdItem by keeping an a_2 reference and a one-way exposure flag;
 * setNativeAd fills the reference, and setExposured marks the item once it has been shown.
 */
package cn.j.guang.entity.sns.stream;

import cn.j.guang.ad.AdItem;
import cn.j.guang.entity.BaseEntity;

import com.cmcm.a.a.a_2;

/**
 * 首页专辑流列表item
 *
 */
public class HomeListItemEntity extends BaseEntity implements AdItem {
	private static final long serialVersionUID = 6642921636531634408L;
	public static final String INFO_ACTIVITY = "ListActivityItem";
	public static final String INFO_NEW = "ListMixItem";
	public static final String INFO_OLD = "ListProductItem";
	/**换脸跳转类型*/
	public static final String OTYPE_FACE = "Change";
	/**WEB跳转*/
	public static final String OTYPE_WEB = "Webview";
	/**进入图集*/
	public static final String OTYPE_ALBUM = "Album";
	/**淘宝内页*/
	public static final String OTYPE_TAOBAO = "Taobao";
	/**应用内跳转*/
	public static final String OTYPE_APP = "App";
	/**视频换脸*/
	public static final String OTYPE_VIDEO_CHANGE = "VideoChange";
	/**Scheme跳转*/
	public static final String OTYPE_SCHEMA = "Schema"; 

	public String weiboCopywriter;
	public String description;
	public String itemId;
	public String discount;
	public String sessionData;
	public String infoClass;
	/**优惠到  */
	public String issue;
	public String price;
	public float originalPrice;
	/**展示类型*/
	public String typeId;
	/**展示类型名称*/
	public String typeName;
	/**商品图片链接*/
	public String imgUrl;
	/**商品跳转url*/
	public String url;
	/**时间戳*/
	public long timeStamp;
	public int highLight;
	/**是否显示title*/
	public int showTitle;
	public int offline;
	/**是否能够被分享*/
	public int canShare;
	/**推荐文案*/
	public String otherCopywriter;
	/**详情图片链接*/
	public String detailMainImg;
	/**详情id*/
	public String detailId;
	/**专辑id*/
	public long dressingId;
	/**图片宽度*/
	public int picWidth;
	/**图片高度*/
	public int picHeight;
	/**是否需要显示分享按钮*/
	public int showShareBtn;
	
	public String contentUrl;
	public String openType;
	public String shareTitle;
	public String shareDescription;
	public String shareUrl;
	/**标题*/
	public String title;
	/**标识是否已经曝光*/
	private boolean isExposured;
	
	private a_2 nativeAd;
	
	public HomeListItemEntity() {
		super();
	}
	
	/**
	 * Builds an item with only the type name, content URL and share flag set. All other fields
	 * keep Java defaults: null, 0 or false.
	 */
	public HomeListItemEntity(String typename,String url,int canshare){
		typeName=typename;
		contentUrl=url;
		canShare=canshare;
	}

	@Override
	public a_2 getNativeAd() {
		return nativeAd;
	}

	/**
	 * True exactly when setNativeAd last stored a non-null value, so a newly built item reports
	 * false.
	 */
	@Override
	public boolean isExistAd() {
		return nativeAd != null ? true : false;
	}

	@Override
	public boolean isExposured() {
		return isExposured;
	}

	/**
	 * Sets the flag that isExposured reports. No method here clears it, so once set it stays true
	 * for the life of the object.
	 */
	@Override
	public void setExposured() {
		isExposured = true;
	}

	@Override
	public void setNativeAd(a_2 nativeAd) {
		this.nativeAd = nativeAd;
	}
	
}
