package cn.image.guang.utils;

import android.app.Activity;

import cn.j.guang.action.share.ShareAction;

/**
 * Starts a share prepared as a ShareAction.
 */
public class ShareUtils {

	public static void share(Activity activity, ShareAction action) {
		action.share();
	}
}
