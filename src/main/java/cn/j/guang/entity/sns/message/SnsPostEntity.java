/*
 * Carries a post or reply being sent: the html body with local image paths, the plain text, the
 * pictures, request parameters, purchase links, vote options, voice and video. buildImgTags
 * produces the image tags placed in the body, isReplyMainPost reads parentId from params, and
 * buildRelyVoteTopicUrl forms the vote request.
 */
package cn.j.guang.entity.sns.message;

import cn.j.guang.AppConfig;
import cn.j.guang.entity.BaseEntity;
import cn.j.guang.entity.sns.postsend.PostLinkItemEntity;
import cn.j.guang.ui.activity.video.VideoEntity;
import cn.j.guang.ui.model.OpenTypeData;
import cn.image.guang.utils.UrlUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 要发出的帖子或回复
 */
public class SnsPostEntity extends BaseEntity {
	private static final long serialVersionUID = -5024858958575745815L;
	/** 正文 html：文字加图片标签（图片为本地路径，上传后替换为地址） */
	public String content;
	/** 纯文字 */
	public String contentWithoutPics;
	public ArrayList<String> imagePaths;
	/** 请求参数：groupId、rootId、parentId、isSignin、request_from、request_sessionData */
	public HashMap<String, String> params = new HashMap<String, String>();
	public ArrayList<PostLinkItemEntity> purchaseLinks;
	public ArrayList<String> voteOptions;
	/** 语音 */
	public OpenTypeData recordInfo;
	/** 语音上传后的地址 */
	public String recordUrl;
	public VideoEntity videoEntity;

	public SnsPostEntity(String content, String contentWithoutPics, ArrayList<String> imagePaths) {
		this.content = content;
		this.contentWithoutPics = contentWithoutPics;
		// A null list is replaced by an empty one, so imagePaths starts out non-null.
		this.imagePaths = imagePaths != null ? imagePaths : new ArrayList<String>();
	}

	/**
	 * A reply with no parent floor ("0" or none) answers the main post.
	 */
	public boolean isReplyMainPost() {
		String parentId = params.get("parentId");
		// Null, "" and "0" all mean a reply to the main post; any other value, such as "15", names
		// a parent and gives false.
		return parentId == null || parentId.length() == 0 || "0".equals(parentId);
	}

	/**
	 * One &lt;img src="path"/&gt; tag per picture, in order; "" for none.
	 */
	public static String buildImgTags(ArrayList<String> imagePaths) {
		// Example: ["a.jpg", "b.jpg"] gives <img src="a.jpg"/><img src="b.jpg"/>, and a null or
		// empty list gives "".
		StringBuilder tags = new StringBuilder();
		if (imagePaths != null) {
			for (String path : imagePaths) {
				tags.append("<img src=\"").append(path).append("\"/>");
			}
		}
		return tags.toString();
	}

	/**
	 * 投票。parentId 为 "0" 时投给主帖。
	 */
	public static String buildRelyVoteTopicUrl(long groupId, long rootId, String parentId, boolean isSignin, String from, String topicFrom, int optionId) {
		// isSignin is sent as 1 or 0, and parentId goes in verbatim as text, so "0" targets the
		// main post.
		StringBuilder url = new StringBuilder(AppConfig.baseUrl)
				.append("/api/replyVoteTopic?")
				.append("groupId=").append(groupId)
				.append("&rootId=").append(rootId)
				.append("&parentId=").append(parentId)
				.append("&isSignin=").append(isSignin ? 1 : 0)
				.append("&optionId=").append(optionId)
				.append("&from=").append(from)
				.append("&topicFrom=").append(topicFrom);
		return UrlUtils.buildUrl(url, "", "");
	}
}
