package cn.j.guang.entity.config;

import android.text.TextUtils;

import cn.j.guang.entity.BaseEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轮询服务下发的消息。showContent 为应用内通知弹窗的内容。
 * 【JSONObject】 {"showContent":{"title":"title","content":"content","schemaUri":"uri"}}
 */
public class PullEntity extends BaseEntity {
	private static final long serialVersionUID = 2093385125126514283L;

	public PullShowContent showContent;

	/**
	 * 应用内通知弹窗的内容
	 */
	public static class PullShowContent extends BaseEntity {
		private static final long serialVersionUID = -1822017417640015263L;
		public String title;
		public String content;
		/** 点击后打开的链接，可为空 */
		public String schemaUri;

		/**
		 * A notice needs a title or a content to be shown.
		 */
		public boolean isValid() {
			return !TextUtils.isEmpty(title) || !TextUtils.isEmpty(content);
		}

		/**
		 * The JSON text that Gson reads back into a PullShowContent (BaseActivity caches it).
		 */
		public String getInnerNotifyString() throws JSONException {
			JSONObject json = new JSONObject();
			json.put("id", id);
			json.put("title", title);
			json.put("content", content);
			json.put("schemaUri", schemaUri);
			return json.toString();
		}
	}
}
