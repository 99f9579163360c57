/*
 * Represents one favourite or follow entry shown inside the stream. Entries are decoded by Gson
 * from an itemList array, and each binds itself to a FavoriteItemView for display. The client-only
 * attentioned flag is changed by changeAttentionStatus, which HomeListSnsItemEntity calls for each
 * displayed favourite list.
 */
package cn.j.guang.entity.sns.stream;

import android.text.TextUtils;

import cn.j.guang.AppConfig;
import cn.j.guang.entity.BaseEntity;
import cn.j.guang.ui.postdetail.item.FavoriteItemView;
import cn.j.guang.ui.postdetail.item.ItemBindable;
import cn.j.guang.ui.postdetail.item.ItemView;
import cn.image.guang.utils.UrlUtils;
import cn.image.guang.utils.CollectionUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯流中的收藏/关注项
 */
public class StreamFavoriteItem extends BaseEntity implements ItemBindable{
	public final static int FAV_SUBTYPE_GROUP = 1;
	public final static int FAV_SUBTYPE_USER = 2;

	private static final long serialVersionUID = 1830862474309031309L;
	public String itemId;
	public String identityUrl;
	/**标题*/
	public String title;
	/** 内容 */
	public String content;
	/** 说明 */
	public String reason;
	/** 资源 */
	public String uriTitle;
	/**
	 * Integer rather than int, so Gson leaves it null when the key is absent, as with subTypeId.
	 */
	public Integer typeId;

	public String schemaUri;
	
	public Integer subTypeId;

    public HomeListSnsItemEntity.ImgDetial img = null;

	//-----------------以下为客户端使用字段-------------------
	/** 标识是否被推荐 */
	public boolean recommended = false;
	public boolean attentioned = false;//true为关注状态,false为非关注状态

	/**
	 * Creates a new FavoriteItemView on every call; the entity keeps no view.
	 */
	@Override
	public ItemView bindItemView() {
		return new FavoriteItemView();
	}
	
	/**
	 * Unlike the other URL builders in this package, sessionData is passed as the third argument
	 * of UrlUtils.buildUrl instead of being written into the query text.
	 */
	public static String buildGetRecomendGroupInStreamUrl(int count, int recommendType, String sessionData) {
		StringBuilder sbUrl = new StringBuilder(AppConfig.baseUrl)
				.append("/api/getRecomendGroupInStream?")
				.append("count=").append(count).append("&")
                .append("recommendType=").append(recommendType);
		return UrlUtils.buildUrl(sbUrl, "", sessionData);
	}
	
	/**
	 * 改变关注状态
	 * @param list
	 * @param attentionStatus 负数不进行状态更新
	 */
	public static void changeAttentionStatus(List<StreamFavoriteItem> list, int attentionStatus, String groupId){
		if(CollectionUtils.isEmpty(list) ||
				TextUtils.isEmpty(groupId) || 
				attentionStatus < 0){ 
			return;
		}
		
		// Matching compares itemId with groupId and stops at the first hit, so later duplicates
		// keep their old state. A status of 1 sets attentioned to true; any other non-negative
		// status, e.g. 0, sets it to false.
		for(StreamFavoriteItem item : list){
			if(groupId.equals(item.itemId)){
				item.attentioned = attentionStatus == 1;
				return;
			}
		}
	}
	
	/**
	 * 根据返回的itemlist获取StreamFavoriteItem的集合
	 * @param jsonObject
	 * @return
	 */
	public static ArrayList<StreamFavoriteItem> getArrayByJson(JsonObject jsonObject) {
		// Returns null, not an empty list, when the object is null or JSON null, lacks itemList,
		// or holds an empty array. Otherwise each array element is decoded in order.
		if (   null != jsonObject
			&& !jsonObject.isJsonNull()
			&& jsonObject.has("itemList")) {
			JsonArray jsonArray = jsonObject.getAsJsonArray("itemList");
			if ( null != jsonArray && jsonArray.size() > 0) {
				Gson gson = new Gson();
				ArrayList<StreamFavoriteItem> favitemList = new ArrayList<StreamFavoriteItem>();
				StreamFavoriteItem item = null;
				for (int i = 0; i < jsonArray.size(); i++) {
					item = gson.fromJson(jsonArray.get(i), StreamFavoriteItem.class);
					favitemList.add(item);
				}
				return favitemList;
			}
		}
		return null;
	}
	
}
