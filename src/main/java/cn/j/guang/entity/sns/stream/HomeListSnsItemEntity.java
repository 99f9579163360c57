/*
 * Describes one item of the home group stream: a post or topic with owner, group, images, a
 * display template and type ids, plus an optional favourite list for a follow/favourite column. It
 * implements AdItem the same way as HomeListItemEntity, with an a_2 reference and a one-way
 * exposure flag. The static changeAttentionStatus walks a list of items and pushes a follow-state
 * change into each displayed favourite list through StreamFavoriteItem.
 */
package cn.j.guang.entity.sns.stream;

import android.text.TextUtils;

import cn.j.guang.AppConfig;
import cn.j.guang.ad.AdItem;
import cn.j.guang.entity.BaseMediaEntity;
import cn.image.guang.utils.UrlUtils;
import cn.image.guang.utils.CollectionUtils;

import com.cmcm.a.a.a_2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *
 *@desc:
 *<br>1、OneImg 一张图
 *<br>2、OnlyOneImg 就一张图
 *<br>3、ThreeImgs 三张图
 *<br>4、NineImgs 九张图
 *<br>5、NoImgTopic  不带图片
 *<br>6、NoImgPost  没有图片 
 *
 */
public class HomeListSnsItemEntity extends BaseMediaEntity implements AdItem {
	private static final long serialVersionUID = 1317898998110959679L;

	public static final String TEMPLATE_IMG1 = "OneImg";
	public static final String TEMPLATE_IMG3 = "ThreeImgs";
	public static final String TEMPLATE_IMG9 = "NineImgs";
	
	/** 仅有一张图片 */
	public static final String TEMPLATE_ONLYIMG = "OnlyOneImg";

	/** 无图片 */
	public static final String TEMPLATE_NOIMG_USER = "NoImgPost";
	
	/** 无图片直接打开话题页 */
	public static final String TEMPLATE_NOIMG_TEXT = "NoImgTopic";

	public static final int ATTENTIONED_TYPE_NORMAL = 0;//正常关注类型
	public static final int ATTENTIONED_TYPE_GROUP = 1;//群组关注类型
	public static final int ATTENTIONED_TYPE_USER = 2;//用户关注类型
	
	public static final int BOTTOM_STYLE_CPC = 1;//标识为广告
	
	public String itemId;

	/** 标题 */
	public String title;
	/** 内容 */
	public String content;
	public String owner;
	public long groupId;
	public String groupName;
	public String groupPic;
	public String ownerId;
	public List<ImgDetial> imgs;
	
	/** 
	 * 是否已包含 关注+收藏 的功能
	 */
	public boolean hasBottom;
	public int typeId;
	public String typeName;
	/**
	 * 所属的分类（话题）
	 */
	public int subTypeId;

	/**
	 * 是否为投票
	 */
	public int isVote;

	public String refPostId;

	/** 统计用记录 */
    public String sessionData;
	public String uriTitle;
	public String schemaUri;
	public String infoClass;
	public int bottomStyle;

	public String ownerHeadUrl;
	/**是否可以被关闭*/
	public boolean canbeClosed;
	/**
	 * 标记为是否为签到群组
	 */
	public boolean signinGroup;
	/**
	 * 标记：是否需要上传贴子点击
	 */
	public boolean needLogClick;
	
	/**资讯流显示时间*/
	public long showAt;
	
	/** 展示模板 */
	public String showTemplate;

	/** 关注类型 */
	public int attentionedType = ATTENTIONED_TYPE_NORMAL;

	public int displayItemStyle = 0; //0:favitemList为缓存区,用于衍生出收藏栏目,1:favitemList显示

	/**PS：如果displayItemStyle大于0的时候favitemList才有效*/
	private List<StreamFavoriteItem> favitemList;

    /** 群组类型的资讯流的互动图片url */
    private List<String> postIconUrls;
	
	private a_2 nativeAd;
	/**已曝光广告*/
	private boolean isExposured;
	
	public List<StreamFavoriteItem> getFavitemList() {
		return favitemList;
	}
	
	/**
	 * Setting the list also switches displayItemStyle to 1, which makes the list visible to
	 * changeAttentionStatus. Passing null still switches it.
	 */
	public void setFavitemList(List<StreamFavoriteItem> favitemList) {
		this.favitemList = favitemList;
		this.displayItemStyle = 1;
	}
	
	public static String buildLogClickUrl(String sessionData) {
		StringBuilder url = new StringBuilder(AppConfig.baseUrl)
			.append("/api/logClick?")
			.append("sessionData=")
			.append(sessionData);
		return UrlUtils.buildUrl(url, "", "");
	}
	
	/**
	 * Does nothing for an empty list, an empty groupId or a negative status. Otherwise each item
	 * with displayItemStyle above 0 hands its favourite list to
	 * StreamFavoriteItem.changeAttentionStatus, which updates the first favourite whose itemId
	 * equals groupId. Items left at displayItemStyle 0 are skipped.
	 */
	public static void changeAttentionStatus(ArrayList<HomeListSnsItemEntity> itemList, int attentionStatus, String groupId){
		if(CollectionUtils.isEmpty(itemList) ||
				TextUtils.isEmpty(groupId) || 
				attentionStatus < 0){ 
			return;
		}
		
		for(HomeListSnsItemEntity item: itemList){
			if(item.displayItemStyle > 0)
				StreamFavoriteItem.changeAttentionStatus(item.getFavitemList(), attentionStatus,groupId);
		}
	}

	public List<String> getPostIconUrls() {
		return postIconUrls;
	}

	public void setPostIconUrls(List<String> postIconUrls) {
		this.postIconUrls = postIconUrls;
	}

	/**
	 * Size and address of one image, used both for imgs here and for StreamFavoriteItem.img.
	 */
	public static class ImgDetial implements Serializable {
		public int width;
		public int height;
		public String url;
	}

	/**
	 * True only when bottomStyle is 1 (BOTTOM_STYLE_CPC). A value of 0 or any other value gives
	 * false.
	 */
	public boolean isCPC() {
		return this.bottomStyle == BOTTOM_STYLE_CPC;
	}

	@Override
	public a_2 getNativeAd() {
		return nativeAd;
	}

	/**
	 * True exactly when setNativeAd last stored a non-null value.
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
	 * Turns the int field into a boolean: only 1 counts as a vote, so 0 or 2 both give false.
	 */
	public boolean isVote() {
		return this.isVote == 1;
	}

	/**
	 * Nothing in this class resets the flag, so once set it stays true.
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
