/*
 * Hosts the groups tab: a GroupsHeaderView inside a ScrollView, refilled from the server on every
 * resume, with this activity answering the header's taps. Taps open search, a group's posts, the
 * user's own followed groups or users, or the group square. The recommendation row can be
 * refreshed or followed, and a follow reloads the header. Following and opening the own lists
 * first send a signed-out user to login.
 */
package cn.j.guang.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ScrollView;

import cn.j.guang.AppConfig;
import cn.j.guang.R;
import cn.j.guang.db.dao.UserAccountDao;
import cn.j.guang.entity.menu.UserCenterInfo;
import cn.j.guang.entity.sns.group.CircleDetailEntity;
import cn.j.guang.entity.sns.group.GroupsV5Entity;
import cn.j.guang.entity.sns.stream.StreamFavoriteItem;
import cn.j.guang.library.util.DialogHelper;
import cn.j.guang.net.HttpRequest;
import cn.j.guang.ui.view.GroupsHeaderView;
import cn.image.guang.utils.CollectionUtils;
import cn.image.guang.utils.UrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 底部"私房"标签：圈子页，内容为可滚动的 GroupsHeaderView。GET /api/groupsHeader 答复 GroupsV5Entity：
 * 关注的圈子数与人数、最近逛过的圈子（至多 8 个）、推荐圈子。每次回到本页重新读取。
 */
public class GroupsActivity extends BaseActivity implements GroupsHeaderView.GroupsHeaderListener {
	private GroupsHeaderView headerView;

	/**
	 * One error handler is shared by every request on this screen, and it only shows the network
	 * error.
	 */
	private final Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			showNetError();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScrollView page = new ScrollView(this);
		// The view is inflated with the ScrollView as parent but not attached, so its layout
		// params come from the ScrollView before addView.
		headerView = (GroupsHeaderView) LayoutInflater.from(this).inflate(R.layout.groups_header, page, false);
		page.addView(headerView);
		setContentView(page);
		headerView.setGroupsHeaderListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the counts and lists after returning from other
		// screens.
		load();
	}

	private void load() {
		String url = UrlUtils.buildUrl(new StringBuilder(AppConfig.baseUrl).append("/api/groupsHeader"), "", "");
		HttpRequest.get(url, GroupsV5Entity.class, new Response.Listener<GroupsV5Entity>() {
			@Override
			public void onResponse(GroupsV5Entity response) {
				headerView.bind(response);
			}
		}, errorListener, this);
	}

	@Override
	public void onSearchClick() {
		startActivity(new Intent(this, SearchActivity.class));
	}

	/** 答复至多 8 个逛过的圈子，头部不显示"更多"，也就没有它打开的页面。 */
	@Override
	public void onVisitedClick(int index) {
	}

	@Override
	public void onGroupClick(CircleDetailEntity e) {
		// Not opened from a list, so request_from becomes "group" and the group's own sessionData
		// is sent.
		startActivity(CircleDetailActivity.getIntent(this, e, false, null, 0));
	}

	@Override
	public void onRecommendClick(StreamFavoriteItem item) {
		// A recommendation carries only an id and a title, so a fresh entity holding just those is
		// built; the sign-in flag and kind stay at their defaults.
		CircleDetailEntity group = new CircleDetailEntity();
		group.id = item.itemId;
		group.title = item.title;
		onGroupClick(group);
	}

	/** 换一换：下一组推荐圈子 */
	@Override
	public void onRecommendMoreClick() {
		// Asks for another batch of recommended groups. An empty answer keeps the current ones and
		// shows a no-data toast.
		String url = StreamFavoriteItem.buildGetRecomendGroupInStreamUrl(3, StreamFavoriteItem.FAV_SUBTYPE_GROUP, "groups");
		HttpRequest.request(url, new Response.Listener<JsonObject>() {
			@Override
			public void onResponse(JsonObject response) {
				ArrayList<StreamFavoriteItem> items = StreamFavoriteItem.getArrayByJson(response);
				if (CollectionUtils.isEmpty(items)) {
					showToast(R.string.common_alert_nodata);
				} else {
					headerView.setRecommendedGroups(items);
				}
			}
		}, errorListener, this);
	}

	/** 关注推荐的圈子（须先登录），成功后重新读取本页，并告知首页（cn.j.hers.attention.changed） */
	@Override
	public void onRecommendFollowClick(final StreamFavoriteItem item) {
		if (!UserAccountDao.isCanWhere()) {
			gotoLogin();
			return;
		}
		// The follow request is built from the item's id and its current follow state.
		HttpRequest.request(UserCenterInfo.buildActionUrl(item.itemId, 1, item.attentioned), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (response.optInt("errcode") != 0) {
							showToast(response.optString("errMessage"));
							return;
						}
						showToast(R.string.stream_recommend_attention_sus);
						// The broadcast names the group and status 1 for other screens, and the
						// header then reloads to show the new counts.
						sendBroadcast(new Intent("cn.j.hers.attention.changed").putExtra("groupId", item.itemId)
								.putExtra("attentionStatus", 1));
						load();
					}
				}, errorListener, this);
	}

	@Override
	public void onFollowedClick() {
		openOwnList(FollowGroupsActivity.class, null);
	}

	@Override
	public void onFollowedUserClick() {
		openOwnList(CommonUserActivity.class, 0);
	}

	/** 自己关注的圈子或人，与个人主页打开的列表相同（须先登录）。 */
	private void openOwnList(Class<?> list, Integer type) {
		if (!UserAccountDao.isCanWhere()) {
			gotoLogin();
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("userId", UserAccountDao.getUserId());
		// type is null for the followed-groups list, which reads no list kind; CommonUserActivity
		// gets 0, its following list.
		if (type != null) {
			bundle.putInt("tiinfot", type);
		}
		bundle.putString("rsfrom", "groups");
		DialogHelper.launch(this, list, bundle);
	}

	@Override
	public void onFoundGroupClick() {
		startActivity(new Intent(this, PlazasActivity.class));
	}
}
