package cn.j.guang.ui.activity.main.listener;

import android.content.Context;

/**
 * A tab that shows content chosen by the user's interest tags; told when the tags change.
 */
public interface TagChangeListener {

	void onTagModified(Context context, int modifyCase, String changedUserTagsText);
}
