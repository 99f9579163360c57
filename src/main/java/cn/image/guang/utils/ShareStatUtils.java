package cn.image.guang.utils;

import java.util.HashMap;
import java.util.Map;

import cn.j.guang.DailyNew;

/**
 * Records a completed share as an analytics event.
 */
public class ShareStatUtils {

	/** e.g. ("123", platform, "post"): the shared object's id, the platform and the object's type. */
	public static void recordShare(String id, int platform, String type) {
		Map<String, String> attrs = new HashMap<String, String>();
		attrs.put("id", id);
		attrs.put("platform", String.valueOf(platform));
		attrs.put("type", type);
		StatisticsUtils.onEvent(DailyNew.appContext, "share_success", attrs);
	}
}
