/*
 * Product detail page data filled from JSON: identity and type, title, price and sales, images and
 * thumbnails, buyer reviews, tags, recommended products, shop and selector details, purchase links
 * and share texts. The nested lists use the small Detail* classes in this package.
 */
package cn.j.guang.entity.sns.message;

import cn.j.guang.entity.BaseEntity;

import java.util.List;

/**
 * 商品详情。itemId 为空表示已下架。
 * 【JSONObject】 {"itemId":"","numId":"","typeId":"","typeName":"","infoClass":"ListProductItem",
 * "title":"","price":"","volume":0,"imgUrl":"url","imgUrls":["url"],"thumbnails":[DetailThumbnailsEntity],
 * "comments":[DetailCommentsEntity],"tags":[DetailTagsEntity],"recommendItems":[DetailRecommendItemsEntity],
 * "shopId":1,"shopName":"","shopLevel":1,"shopLevelDetail":1,"xksId":"","xksName":"",
 * "buyUrl":"url","bidUrl":"url","openType":"","issue":"","sessionData":"","shareTitle":"",
 * "shareDescription":"","shareUrl":"url","weiboCopywriter":"","otherCopywriter":""}
 */
public class DetailEntity extends BaseEntity {
	private static final long serialVersionUID = 8318580926458016412L;
	public String itemId;
	/** 店铺应用中的商品编号 */
	public String numId;
	public String typeId;
	public String typeName;
	public String infoClass;
	public String title;
	/**
	 * The price stays text exactly as the server sends it, not a number, so any arithmetic needs
	 * parsing first.
	 */
	public String price;
	/** 销量 */
	public int volume;
	public String imgUrl;
	public List<String> imgUrls;
	public List<DetailThumbnailsEntity> thumbnails;
	public List<DetailCommentsEntity> comments;
	public List<DetailTagsEntity> tags;
	public List<DetailRecommendItemsEntity> recommendItems;
	/**
	 * shopId is numeric here, while itemId, numId and xksId are strings.
	 */
	public long shopId;
	public String shopName;
	public int shopLevel;
	public int shopLevelDetail;
	/** 选款师 */
	public String xksId;
	public String xksName;
	public String buyUrl;
	public String bidUrl;
	public String openType;
	/** 优惠到 */
	public String issue;
	public String sessionData;
	public String shareTitle;
	public String shareDescription;
	public String shareUrl;
	public String weiboCopywriter;
	public String otherCopywriter;
}
