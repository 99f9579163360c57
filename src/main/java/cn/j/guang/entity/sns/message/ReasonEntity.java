/*
 * A report reason as filled from JSON, plus the builder for the request that reports a user with
 * one of these reasons.
 */
package cn.j.guang.entity.sns.message;

import android.text.TextUtils;

import cn.j.guang.AppConfig;
import cn.j.guang.entity.BaseEntity;
import cn.image.guang.utils.UrlUtils;

/**
 * 举报理由
 * 【JSONObject】 {"id":1,"content":"text"}
 */
public class ReasonEntity extends BaseEntity {
	private static final long serialVersionUID = -1216437683103513785L;
	public String content;

	/**
	 * 举报用户
	 */
	public static String buildPersonalAccuseUrl(String userId, String reasonId) {
		// A null or empty reasonId still sends the reasonId key, just with an empty value.
		StringBuilder url = new StringBuilder(AppConfig.baseUrl)
				.append("/api/accuseUser?")
				.append("userId=").append(userId)
				.append("&reasonId=").append(TextUtils.isEmpty(reasonId) ? "" : reasonId);
		return UrlUtils.buildUrl(url, "", "");
	}
}
