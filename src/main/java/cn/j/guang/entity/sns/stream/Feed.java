/*
 * Parses the attention-stream JSON response (shape in the class comment) into a refresh result, a
 * freshRecord string, a more-posts message and status, and a list of CommListEntity posts. It also
 * builds the request URL for that stream. The constructor must be given the whole response object.
 * The getters and setters just expose the parsed fields.
 */
package cn.j.guang.entity.sns.stream;

import cn.j.guang.AppConfig;
import cn.j.guang.entity.BaseEntity;
import cn.j.guang.entity.sns.group.CommListEntity;
import cn.image.guang.utils.UrlUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【JSONObject】 {"freshResult":"int",
 * "freshRecord":"freshRecord",
 * "hasMorePost":{"message":"message"，"status":0},
 * "itemList":[{"post":{},
 *              "classType":int,
 *              "title":"title",
 *              "userHeadUrl":"url",
 *              "userNickName":"nickName",
 *              "fromGroupId":fromGroupId,
 * 				"fromGroupName":"fromGroupName",
 *              "forUserId":forUserId,
 *              "forUserName":"forUserName",
 *              "isHidden":isHidden,
 *              "userId":userId,
 *              "messageType":messageType,
 *              "groupHeadUrl":"url"
 *             }
 *     ]
 * }
 */

public class Feed extends BaseEntity{
	/**
	 * 返回状态
	 * 0表示您新鲜事频道已更新完毕
	 * 1表示请等待一段时间后再更新
	 */
	public static final int STATUS_GET_FINISH = 0;
	public static final int STATUS_GET_UNFINISH = 1;
	/**
	 * 2表示未登录
	 */
	public static final int STATUS_NO_LOGIN = 2;
	/**
	 * 3表示你没有关注
	 */
	public static final int STATUS_NO_FOLLOW = 3;
	/**
	 * 4表示新鲜事频道没有生成
	 */
	public static final int STATUS_NO_GENERATE = 4;
	/**
	 * 5表示没有新鲜事可获取
	 */
	public static final int STATUS_NO_FEED = 5;
	
	private static final long serialVersionUID = -7730250191201446720L;
	
	private int freshResult;//新鲜事刷新结果描述
	private String freshRecord;//记录值
	private List<CommListEntity> itemList;
	private String message;//提示信息
	private int status;

	/**
	 * freshResult and freshRecord are read with getInt and getString, so a response lacking either
	 * key makes the constructor throw JSONException. Every other key is optional.
	 */
	public Feed(JSONObject jsonObject) throws JSONException {
		Gson gson = new Gson();
		freshResult = jsonObject.getInt("freshResult");
		freshRecord = jsonObject.getString("freshRecord");
		// When hasMorePost is absent or JSON null, message stays null and status stays 0, which
		// equals STATUS_GET_FINISH.
		if (jsonObject.has("hasMorePost") && !jsonObject.isNull("hasMorePost")) {
			JSONObject hasMore = jsonObject.getJSONObject("hasMorePost");
			if (hasMore.has("message")) {
				message = hasMore.getString("message");
			}
			if (hasMore.has("status")) {
				status = hasMore.getInt("status");
			}
		}
		// itemList is left null, not empty, when the key is missing or null. An empty array yields
		// an empty list.
		if (jsonObject.has("itemList") && !jsonObject.isNull("itemList")) {
			JSONArray jsonArray = jsonObject.getJSONArray("itemList");
			itemList = new ArrayList<CommListEntity>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				// Entries without a non-null post object are dropped, so itemList can be shorter
				// than the JSON array; for example, three entries with one lacking post give two
				// items.
				if (item.has("post") && !item.isNull("post")) {
					// The post object is decoded by Gson first, and then the item-level keys below
					// overwrite matching fields, so a value given beside post wins over one inside
					// it.
					CommListEntity comm = gson.fromJson(item.getJSONObject("post").toString(), CommListEntity.class);
					if (item.has("classType")) {
						comm.classType = item.getInt("classType");
					}
					if (item.has("title")) {
						comm.title = item.getString("title");
					}
					if (item.has("userHeadUrl")) {
						comm.userHeadUrl = item.getString("userHeadUrl");
					}
					if (item.has("userNickName")) {
						// The JSON key userNickName is stored in the nickName field.
						comm.nickName = item.getString("userNickName");
					}
					if (item.has("fromGroupId")) {
						comm.fromGroupId = item.getLong("fromGroupId");
					}
					if (item.has("fromGroupName")) {
						// The JSON key fromGroupName is stored in fromGrouName.
						comm.fromGrouName = item.getString("fromGroupName");
					}
					if (item.has("forUserId")) {
						comm.forUserId = item.getLong("forUserId");
					}
					if (item.has("forUserName")) {
						comm.forUserName = item.getString("forUserName");
					}
					if (item.has("isHidden")) {
						comm.isHidden = item.getInt("isHidden");
					}
					if (item.has("userId")) {
						comm.userId = item.getLong("userId");
					}
					if (item.has("messageType")) {
						comm.messageType = item.getInt("messageType");
					}
					if (item.has("groupHeadUrl")) {
						comm.groupHeadUrl = item.getString("groupHeadUrl");
					}
					itemList.add(comm);
				}
			}
		}
	}
	
	/**
	 * Appends the six parameters in a fixed order exactly as passed, e.g. count=20, refreshType=1,
	 * start=0 gives ?count=20&refreshType=1&freshRecord=...&start=0&lastTime=...&thisTime=...; a
	 * null freshRecord appears as the text null, since StringBuilder writes null that way. The
	 * finished query is handed to UrlUtils.buildUrl and its result returned.
	 */
	public static String buildGetAttentionStreamUrl(int count, String freshRecord, long lastTime, int refreshType, int start, long thisTime) {
		StringBuilder sbUrl = new StringBuilder(AppConfig.baseUrl)
				.append("/api/getAttentionStream?")
				.append("count=").append(count).append("&")
				.append("refreshType=").append(refreshType).append("&")
				.append("freshRecord=").append(freshRecord).append("&")
				.append("start=").append(start).append("&")
				.append("lastTime=").append(lastTime).append("&")
				.append("thisTime=").append(thisTime);
		return UrlUtils.buildUrl(sbUrl, "", "");
	}

	public String getFreshRecord() {
		return freshRecord;
	}

	public int getFreshResult() {
		return freshResult;
	}

	public List<CommListEntity> getItemList() {
		return itemList;
	}

	public String getMessage() {
		return message;
	}

	public int getStatus() {
		return status;
	}

	public void setFreshRecord(String freshRecord) {
		this.freshRecord = freshRecord;
	}

	public void setFreshResult(int freshResult) {
		this.freshResult = freshResult;
	}

	public void setItemList(List<CommListEntity> itemList) {
		this.itemList = itemList;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
}
