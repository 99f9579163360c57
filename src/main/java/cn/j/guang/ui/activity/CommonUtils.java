package cn.j.guang.ui.activity;

import android.content.Context;
import android.text.TextUtils;

import cn.j.guang.AppConfig;
import cn.j.guang.entity.menu.ToolBox;
import cn.j.guang.library.util.PrefUtil;
import cn.j.guang.net.HttpRequest;
import cn.image.guang.utils.UrlUtils;

import com.android.volley.Response;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 底部工具入口的数据
 */
public class CommonUtils {

	/** PrefUtil key of the cached tool box, the JSON of a ToolBox. */
	private static final String KEY_TOOL_BOX = "key_tool_box_data";

	/** Asks the server for the tool box and caches it for getToolEntity. */
	public static void loadToolBox(Context context) {
		HttpRequest.request(UrlUtils.buildUrl(AppConfig.baseUrl + "/api/toolBox", "", ""), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (response.optJSONArray("itemList") != null) {
							PrefUtil.put(KEY_TOOL_BOX, response.toString());
						}
					}
				}, null, context);
	}

	/** The first tool of the cached tool box; null when none is cached. */
	public static ToolBox.PlugInItem getToolEntity() {
		String data = PrefUtil.get(KEY_TOOL_BOX, "");
		if (TextUtils.isEmpty(data)) {
			return null;
		}
		ToolBox toolBox = new Gson().fromJson(data, ToolBox.class);
		if (toolBox == null || toolBox.itemList == null || toolBox.itemList.isEmpty()) {
			return null;
		}
		return toolBox.itemList.get(0);
	}
}
