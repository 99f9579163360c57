/*
 * Builds the intent that opens a group's posts on CircleListActivity's screen. It carries the
 * group's id, sign-in flag and kind, a source tag and a statistics record.
 */
package cn.j.guang.ui.activity;

import android.content.Context;
import android.content.Intent;

import cn.j.guang.entity.sns.group.CircleDetailEntity;

/**
 * 从圈子列表进入的圈子页：同 CircleListActivity，显示该圈子的帖子
 */
public class CircleDetailActivity extends CircleListActivity {

	/**
	 * @param fromList 从列表进入，记为来源
	 * @param dataId 列表项的统计记录，随请求带上
	 * @param tab 来源列表的 tab，记为来源的一部分
	 */
	public static Intent getIntent(Context context, CircleDetailEntity group, boolean fromList, String dataId,
			int tab) {
		Intent intent = new Intent(context, CircleDetailActivity.class);
		intent.putExtra(CIRCLE_ID_EXTRA_KEY, group.id);
		intent.putExtra("tbsignin", group.isSignin);
		intent.putExtra("tigfg", group.kind);
		intent.putExtra("request_from", fromList ? "group_list_" + tab : "group");
		// A null dataId falls back to the group's own sessionData.
		intent.putExtra("sessionData", dataId == null ? group.sessionData : dataId);
		return intent;
	}
}
