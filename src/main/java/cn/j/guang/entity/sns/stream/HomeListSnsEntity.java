/*
 * Holds one page of the home group stream response: its items, recommended and favourite group
 * lists, refresh record and dislike reasons. It also builds the URL that fetches the stream and
 * the one that reports a disliked item. Query values for the stream URL come partly from arguments
 * and partly from PrefUtil preferences, so those preferences must be stored before the URL is
 * built.
 */
package cn.j.guang.entity.sns.stream;

import cn.j.guang.AppConfig;
import cn.j.guang.entity.BaseEntity;
import cn.j.guang.library.util.PrefUtil;
import cn.image.guang.utils.UrlUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 首页群组信息流实体
 */
public class HomeListSnsEntity extends BaseEntity {
	private static final long serialVersionUID = -8900546512792266458L;
	/**刷新结果*/
	public int freshResult;
	/**群组消息流列表*/
	public List<HomeListSnsItemEntity> itemList;
	/**所有记录的状态以及id值,下次获取新数据时带上*/
	public String freshRecord;
	/**推荐群组*/
	public List<StreamFavoriteItem> recommenditemList;
	/**服务器响应状态码*/
	public int status_code;
	public boolean changeUserTags; //是否需要更换用户tags
	public String pic_url;
	public List<StreamFavoriteItem> favitemList;
	public int recommendPosition;
	public String changeUserTagsShowText;
	public String nearestItemTips;
	
	/**
	 * Unlike the public fields, dislikeReasons is reached only through the getter and setter
	 * below.
	 */
	private List<DislikeReason> dislikeReasons;
	public List<DislikeReason> getDislikeReasons() {
		return dislikeReasons;
	}

	public void setDislikeReasons(List<DislikeReason> dislikeReasons) {
		this.dislikeReasons = dislikeReasons;
	}

	/**
	 * 不喜欢理由实体类
	 *
	 */
	public static class DislikeReason implements Serializable, Cloneable {

		private static final long serialVersionUID = -8457093039545445186L;
		private int id;
		private String title;
		private boolean uichecked;

		/**
		 * Returns a field-by-field copy from Object.clone. Every field is a primitive or a String,
		 * so toggling uichecked on the copy leaves the original unchanged. Any exception yields
		 * null instead of propagating.
		 */
		public DislikeReason clone() {
			try {
				return (DislikeReason) super.clone();
			} catch (Exception e) {
				return null;
			}
		}

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public boolean isUichecked() {
			return uichecked;
		}

		public void setUichecked(boolean uichecked) {
			this.uichecked = uichecked;
		}
	}
	
	/**
	 * 不喜欢处理接口，理由id以逗号分隔
	 */
	public static String buildDisLikeStreamItemUrl(List<DislikeReason> reason, String itemId, int typeId, int subTypeId) {
		
		StringBuilder sbUrl = new StringBuilder(AppConfig.baseUrl)
		.append("/api/disLikeStreamItem")
		.append("?itemid=").append(itemId)
		.append("&typeid=").append(typeId)
		.append("&subtypeid=").append(subTypeId)
		.append("&reasonid=");
		
		// Reason ids are joined with commas and no trailing comma, e.g. ids 3 and 7 give
		// reasonid=3,7. A null or empty list leaves reasonid= with no value.
		if(reason != null){
			for(int i=0; i< reason.size(); i++){
				sbUrl.append(reason.get(i).getId());
				if((i+1) < reason.size()){
					sbUrl.append(",");
				} else {
					break;
				}
			}
		}
		
		return UrlUtils.buildUrl(sbUrl, "", "");
	}
	
	public static String buildGetStreamUrl(int count, int start, long thisTime, long lastTime, int refreshType, String freshRecord){
		
		String template = "%s/api/getStream?first=%d&start=%d&count=10&jcnappid=%s&jcnuserid=%s&longitude=%s&latitude=%s&thisTime=%d&lastTime=%d&freshRecord=%s&refreshType=%s";
		// Fills the template in order. count goes to first. The app id, user id, longitude and
		// latitude come from PrefUtil, with an empty string when unset. The home-freshRecord
		// preference fills freshRecord, and refreshType is printed through %s.
		template = String.format(
						template, 
						AppConfig.baseUrl, 
						count,  
						start, 
						PrefUtil.get("Member-miei", ""), 
						PrefUtil.get("Member-jcnuserid", ""), 
						PrefUtil.get("Location_Longitude",""), 
						PrefUtil.get("Location_Latitude",""), 
						thisTime, 
						lastTime, 
						PrefUtil.get("home-freshRecord", ""),
						refreshType
					);
			// The freshRecord argument is appended to the end of the formatted query before
			// UrlUtils.buildUrl is applied.
			return UrlUtils.buildUrl(template + freshRecord, "", "");
	}
	
}
