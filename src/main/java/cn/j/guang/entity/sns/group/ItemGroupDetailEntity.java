/*
 * Represents one floor of a post page, either the main post or a reply, filled by Gson from the
 * JSON in the class comment. It also serves as an AdItem slot: client-only fields mark hot
 * replies, the viewer's own replies, an attached native ad and its exposure flag. Static builders
 * form the request addresses for the post page, the check-in post page, flower status, sending
 * flowers and thumbs-up. The two page builders share buildDetailUrl and differ only in path and in
 * the extra mediaType parameter.
 */
package cn.j.guang.entity.sns.group;

import cn.j.guang.AppConfig;
import cn.j.guang.ad.AdItem;
import cn.j.guang.entity.BaseEntity;
import cn.j.guang.entity.BaseMediaEntity;
import cn.image.guang.utils.UrlUtils;

import com.cmcm.a.a.a_2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 帖子页的一楼（主帖或回复），id 为帖子 id
 * 【JSONObject】 {"id":1,"level":1,"curPageNo":1,"content":"html","contentWithoutPics":"",
 * "newPicUrls":[{"pic_url":"url","width":"0","height":"0"}],"dealTimeInfo":"","status":0,
 * "user":User,"parent":ItemGroupDetailEntity,"root":ItemGroupDetailEntity,"thumbsUpCount":0,"givenThumbsUp":false,
 * "isSignin":false,"signin":CommListEntity.Signin,"postIconUrls":["url"],"sessionData":"",
 * "addToFirst":false,"addToFirstList":[ItemGroupDetailEntity],"isVocal":false,"voices":[],"videos":[]}
 * status: -4、2 为已举报
 */
public class ItemGroupDetailEntity extends BaseMediaEntity implements AdItem {
	private static final long serialVersionUID = -6771049287618342582L;
	/** 楼层，1 为主帖 */
	public int level;
	/** 所在页 */
	public int curPageNo;
	public String content;
	public String contentWithoutPics;
	public List<NewPicUrlsEntity> newPicUrls;
	public String dealTimeInfo;
	public int status;
	public User user;
	/** 被回复的楼 */
	public ItemGroupDetailEntity parent;
	/** 主帖，只在主帖所在页的首行给出 */
	public ItemGroupDetailEntity root;
	public int thumbsUpCount;
	public boolean givenThumbsUp;
	public boolean isSignin;
	public CommListEntity.Signin signin;
	/** 精华等标识图标 */
	public List<String> postIconUrls;
	/** 统计用记录 */
	public String sessionData;
	/** 是否已被加到前排 */
	public boolean addToFirst;
	/** 加到前排的回复，主帖才有 */
	public List<ItemGroupDetailEntity> addToFirstList;

	// -----------------以下为客户端使用字段-------------------
	/** 是否为热门回复 */
	public boolean isHotReply;
	/** 是否已被自己回复 */
	public boolean isReply;

	/**
	 * Because the field is transient, the ad object is dropped when the floor is serialized, and
	 * isExistAd then reports false; isExposured is not transient and survives.
	 */
	private transient a_2 nativeAd;
	private boolean isExposured;

	public boolean isFirstLevel() {
		return level == 1;
	}

	public boolean isAddToFirst() {
		return addToFirst;
	}

	public List<ItemGroupDetailEntity> getAddToFirstList() {
		return addToFirstList;
	}

	public void setIsReply(boolean isReply) {
		this.isReply = isReply;
	}

	/**
	 * 图片地址与尺寸
	 */
	public static class NewPicUrlsEntity implements Serializable {
		private static final long serialVersionUID = 4004815402596150466L;
		public String pic_url;
		/**
		 * Width and height arrive as strings such as "0", so callers parse them before using them
		 * as numbers.
		 */
		public String width;
		public String height;
	}

	/**
	 * 用户，id 为用户 id
	 * 【JSONObject】 {"id":1,"nickName":"","headUrl":"url","description":"","level":1,
	 * "vestAccount":0,"admin":-1,"rewardFlowerCount":0,"userLabels":[{"title":"","picUrl":"url"}]}
	 */
	public static class User extends BaseEntity {
		private static final long serialVersionUID = -6000829405005669223L;
		public String nickName;
		public String headUrl;
		public String description;
		public int level;
		/** 1 为马甲账号 */
		public int vestAccount;
		/** 管理员身份，-1 为不是 */
		public int admin = -1;
		/** 收到的花 */
		public int rewardFlowerCount;
		public ArrayList<UserLabels> userLabels;

		public ArrayList<UserLabels> getUserLabels() {
			return userLabels;
		}
	}

	/**
	 * 用户标签
	 */
	public static class UserLabels implements Serializable {
		private static final long serialVersionUID = -3398437916040569536L;
		public String title;
		public String picUrl;
	}

	/**
	 * 帖子页。extraData 为页面参数串（"&id=..&groupId=.."），reverse 为 "true"/"false"。
	 */
	public static String buildNewPostV4Url(String extraData, int page, int pageSize, String reverse, int sortMode, int offset, String from, String sessionData, int mediaType) {
		// mediaType is appended after the shared parameters and extraData, so it comes last in the
		// query; sessionData goes to UrlUtils.buildUrl instead of into the query here.
		StringBuilder url = buildDetailUrl("/api/postDetail", extraData, page, pageSize, reverse, sortMode, offset, from)
				.append("&mediaType=").append(mediaType);
		return UrlUtils.buildUrl(url, "", sessionData);
	}

	/**
	 * 打卡帖页，参数同 buildNewPostV4Url
	 */
	public static String buildDakaUrl(String extraData, int page, int pageSize, String reverse, int sortMode, int offset, String from, String sessionData) {
		// Takes the same parameters as the post page, but uses the /api/signinDetail path and adds
		// no mediaType.
		return UrlUtils.buildUrl(buildDetailUrl("/api/signinDetail", extraData, page, pageSize, reverse, sortMode, offset, from), "", sessionData);
	}

	/**
	 * Builds the shared query in a fixed order: page, pageSize, reverse, sortMode, offset, then an
	 * optional from, then extraData. It returns the builder so callers can keep appending.
	 * Example: path /api/postDetail, page 2, pageSize 20, reverse "false", sortMode 0, offset 0,
	 * from null and extraData "&id=5" give baseUrl +
	 * /api/postDetail?page=2&pageSize=20&reverse=false&sortMode=0&offset=0&id=5.
	 */
	private static StringBuilder buildDetailUrl(String path, String extraData, int page, int pageSize, String reverse, int sortMode, int offset, String from) {
		StringBuilder url = new StringBuilder(AppConfig.baseUrl)
				.append(path).append("?")
				.append("page=").append(page)
				.append("&pageSize=").append(pageSize)
				.append("&reverse=").append(reverse)
				.append("&sortMode=").append(sortMode)
				.append("&offset=").append(offset);
		// A null or empty from adds no parameter at all, whereas the two flower builders below
		// always append from.
		if (from != null && from.length() > 0) {
			url.append("&from=").append(from);
		}
		// extraData is appended as it is, so it must begin with &; a null value adds nothing.
		if (extraData != null) {
			url.append(extraData);
		}
		return url;
	}

	public static String buildGetSendFlowerStatusUrl(long postId, long userId, String from) {
		StringBuilder url = new StringBuilder(AppConfig.baseUrl)
				.append("/api/sendFlowerStatus?")
				.append("postId=").append(postId)
				.append("&userId=").append(userId)
				.append("&from=").append(from);
		return UrlUtils.buildUrl(url, "", "");
	}

	/**
	 * The layout matches the status request, with count inserted between userId and from.
	 */
	public static String buildSendFlowerUrl(long postId, long userId, long count, String from) {
		StringBuilder url = new StringBuilder(AppConfig.baseUrl)
				.append("/api/sendFlower?")
				.append("postId=").append(postId)
				.append("&userId=").append(userId)
				.append("&count=").append(count)
				.append("&from=").append(from);
		return UrlUtils.buildUrl(url, "", "");
	}

	/**
	 * 点赞该楼
	 */
	public static String buildLikeReqUrl(ItemGroupDetailEntity item, String sessionData) {
		// The item must not be null, because its id is read directly; only that id goes into the
		// query.
		StringBuilder url = new StringBuilder(AppConfig.baseUrl)
				.append("/api/thumbsUp?")
				.append("postId=").append(item.id);
		return UrlUtils.buildUrl(url, "", sessionData);
	}

	@Override
	public a_2 getNativeAd() {
		return nativeAd;
	}

	@Override
	public boolean isExistAd() {
		return nativeAd != null;
	}

	@Override
	public boolean isExposured() {
		return isExposured;
	}

	/**
	 * Exposure only goes one way: once set, no method here clears it for the lifetime of this
	 * object.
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
