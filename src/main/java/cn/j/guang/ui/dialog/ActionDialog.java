/*
 * A plain dialog on the given context, with nothing added to it.
 */
package cn.j.guang.ui.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * 帖子条目的操作弹窗
 */
public class ActionDialog extends Dialog {

	public ActionDialog(Context context) {
		super(context);
	}
}
