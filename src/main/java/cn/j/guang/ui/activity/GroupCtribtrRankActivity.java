/*
 * Shows a group's contributor ranking as a paged list, with a header for the signed-in user's own
 * standing, and lets the user follow or unfollow listed contributors. The base list activity
 * drives the flow: onBundleReceived reads groupId, and onContentReady attaches the row listener
 * and calls reload, which resets paging and calls loadData. Each response goes to
 * handleListResponse, which on the first page also stores selfContribution and tipsUrl and redraws
 * the header, then appends rows and advances page. Scrolling to the end requests the next page
 * while the loading and loadedAll flags allow it.
 */
package cn.j.guang.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.db.dao.UserAccountDao;
import cn.j.guang.entity.menu.UserCenterInfo;
import cn.j.guang.entity.sns.group.GroupContributor;
import cn.j.guang.entity.sns.group.GroupCtribtrRankEntity;
import cn.j.guang.library.pulltorefresh.PullToRefreshBase;
import cn.j.guang.library.pulltorefresh.PullToRefreshListView;
import cn.j.guang.ui.activity.web.WebViewActivity;
import cn.j.guang.ui.adapter.group.GroupContributorAdapter;
import cn.image.guang.utils.CollectionUtils;
import cn.image.guang.utils.ImageLoader;
import cn.image.guang.utils.ToastUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title: 群贡献值
 */
public class GroupCtribtrRankActivity extends BasePullToRefreshListActivity {

	private TextView rankView;
	private TextView scoreView;
	private TextView nicknameView;
	private SimpleDraweeView avatarView;
	private TextView tipsView;
	private ViewGroup contentContainer;
	private ViewGroup unloginContainer;
	private View dividerView;

	/**
	 * Next page number to request. reload sets it to 1, the first response moves it to 2, and each
	 * later response adds one; it is read by onScrollChanged and written from response callbacks.
	 */
	private volatile long page;
	private long groupId;

	/**
	 * Running total of rows received: a refresh replaces it with that page's count, other loads
	 * add to it.
	 */
	private int loadedCount = 0;
	/**
	 * True from loadData until finishLoading runs on success or error, so onScrollChanged does not
	 * start a second page request while one is pending.
	 */
	private volatile boolean loading = false;
	/**
	 * Set when a page returns fewer than 10 rows, the page size loadData asks for; only reload
	 * clears it, and while it is true scrolling requests no more pages.
	 */
	private volatile boolean loadedAll = false;

	/**
	 * The signed-in user's own entry, taken only from a response handled while page is 1, and
	 * drawn by updateHeader.
	 */
	private GroupContributor selfContribution;
	/**
	 * Rule page address from the first page's response, opened by the title bar's right button; it
	 * stays null until that response arrives.
	 */
	String tipsUrl;
	private LinearLayout headerView2;

	@Override
	protected void onBundleReceived(Bundle bundle) {
		super.onBundleReceived(bundle);
		// Bundle.getLong yields 0 when the key is missing; start stores the id under this key.
		groupId = bundle.getLong("groupId");
	}

	@Override
	protected void initListeners() {
		// createListView looks up the list inside this layout, so it depends on this layout having
		// been set.
		setContentView(R.layout.activity_group_ctribtr_rank);
	}

	@Override
	protected void onViewReady() {
		super.onViewReady();
		initTitleBar();
		// With pull disabled, further rows come from scrolling to the end of the list, which calls
		// loadData.
		listView.setPullToRefreshEnabled(false);
	}

	@Override
	protected void onContentReady() {
		super.onContentReady();
		// The listener is attached before the first load so rows drawn from that response already
		// route follow and avatar taps.
		getRankAdapter().setOnContributorActionListener(contributorListener);
		reload(false);
	}

	private void initTitleBar() {
		setTitleText(getString(R.string.group_ctribtr_rank_title));
		setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setRightTextButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupCtribtrRankActivity.this, WebViewActivity.class);
				// If the first page has not loaded yet this passes a null url.
				intent.putExtra("url", GroupCtribtrRankActivity.this.tipsUrl);
				startActivity(intent);
			}
		}, getString(R.string.group_ctribtr_rank_rule));
	}

	@Override
	protected BaseAdapter createAdapter() {
		return new GroupContributorAdapter(this, new ArrayList<GroupContributor>());
	}

	@Override
	public BaseAdapter getAdapter() {
		return getRankAdapter();
	}

	public GroupContributorAdapter getRankAdapter() {
		// Safe to cast because createAdapter always builds a GroupContributorAdapter.
		return (GroupContributorAdapter) super.getAdapter();
	}

	@Override
	protected ViewGroup createHeaderView(LayoutInflater inflater) {
		LinearLayout headerView = (LinearLayout) inflater.inflate(R.layout.group_ctribtr_rank_header, null);

		// Two alternative panels: updateHeader shows contentContainer with the user's rank, or
		// unloginContainer as a login prompt, never both.
		contentContainer = (ViewGroup) headerView.findViewById(R.id.group_ctribtr_rank_header_content);
		unloginContainer = (ViewGroup) headerView.findViewById(R.id.group_ctribtr_rank_header_unlogin);

		avatarView = (SimpleDraweeView) headerView.findViewById(R.id.group_ctribtr_rank_iv_portrait);
		nicknameView = (TextView) headerView.findViewById(R.id.group_ctribtr_rank_tv_nickname);
		scoreView = (TextView) headerView.findViewById(R.id.group_ctribtr_rank_tv_score);

		rankView = (TextView) headerView.findViewById(R.id.group_ctribtr_rank_tv);
		tipsView = (TextView) headerView.findViewById(R.id.group_ctribtr_rank_tv_content);
		dividerView = headerView.findViewById(R.id.item_divider);
		headerView2 = headerView;
		return headerView;
	}

    public void setPage(long page) {
		this.page = page;
	}

	/**
	 * onCommend does nothing; onAction toggles following the contributor, and onAvatar opens that
	 * contributor's profile.
	 */
	private final GroupContributorAdapter.OnContributorActionListener contributorListener = new GroupContributorAdapter.OnContributorActionListener() {
		@Override
		public void onCommend(View view, GroupContributor contributor) {
		}

		@Override
		public void onAction(View view, GroupContributor contributor) {
			toggleAttention(contributor);
		}

		@Override
		public void onAvatar(View view, GroupContributor contributor) {
			openUserInfo(contributor.userId + "");
		}
	};

	private void toggleAttention(GroupContributor info) {
		// Action type 2 is passed on to buildActionUrl unchanged.
		requestAction(2, info);
	}

	private void requestAction(int type, final GroupContributor info) {
		// The URL carries the contributor's current attention flag, i.e. the state before the
		// toggle.
		String url = UserCenterInfo.buildActionUrl(info.userId + "", type, info.attention);
		cn.j.guang.net.HttpRequest.request(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleAttentionResponse(response, info);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure only the refresh indicator is reset; the
				// contributor's attention flag is left unchanged.
				completeRefresh();
			}
		}, this);
	}

	private void handleAttentionResponse(JSONObject response, GroupContributor info) {
		try {
			// A missing errcode key throws JSONException, which the catch below shows as a toast.
			int code = response.getInt("errcode");
			// Code 10102 sends the user to login and leaves the flag as it was.
			if (code == 10102) {
				gotoLogin();
				return;
			}
			// Any other nonzero code becomes a JSONException carrying errMessage, or a generic
			// message when that field is absent or null, so a single catch shows it as a toast.
			if (code != 0) {
				if (response.has("errMessage") && !response.isNull("errMessage")) {
					throw new JSONException(response.getString("errMessage"));
				}
				throw new JSONException(getString(R.string.common_alert_unknownerror));
			}

			// The flag flips only after a zero errcode, e.g. true becomes false, and the list is
			// redrawn to show the new state.
			info.attention = !info.attention;
			notifyDataChanged();

		} catch (JSONException e) {
			ToastUtils.show(this, e.getMessage());
		}
	}

	@Override
	protected void onScrollChanged(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires when the last visible row is the last item and the list has been scrolled off its
		// first row; e.g. first 3, visible 9, total 12 gives 3 + 9 = 12 and triggers.
		if (totalItemCount > 0 && visibleItemCount > 0 && firstVisibleItem > 0
				&& firstVisibleItem + visibleItemCount == totalItemCount) {
			GroupContributorAdapter adapter = getRankAdapter();
			// Requiring existing rows leaves the first page to reload rather than to scrolling.
			if (!loading && !loadedAll && adapter != null && !CollectionUtils.isEmpty(adapter.getData())) {
				loadData(false, page);
			}
		}
	}

	private void loadData(final boolean isRefresh, final long page) {
		// Set before the request so a scroll during the request does not start another.
		loading = true;
		if (!isRefresh) {
			// Only non-refresh loads change the footer here, to state 0 with no text.
			showFooterStateWithText(0, null);
		}
		// Asks for 10 rows per page, the same count handleListResponse compares against to decide
		// loadedAll.
		cn.j.guang.net.HttpRequest.request(GroupCtribtrRankEntity.buildGetGroupCtribtrRankUrl(groupId, page + "", 10), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						handleListResponse(response, isRefresh);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The page counter is not advanced on error, so the next scroll asks for
						// the same page again.
						finishLoading();
					}
				}, null);
	}

	private void handleListResponse(JSONObject response, boolean isRefresh) {
		// Cleared first so loading is false on every return path below, including errors.
		finishLoading();
		GroupContributorAdapter adapter = getRankAdapter();
		if (adapter == null) {
			return;
		}
		try {
			// If errMessage is absent, getString throws and the JSONException catch shows the
			// parse-error toast instead.
			if (response.has("errcode") && response.getInt("errcode") != 0) {
				ToastUtils.show(this, response.getString("errMessage"));
				return;
			}
			// With no contributorList the response is ignored and page is not advanced.
			if (!response.has("contributorList")) {
				return;
			}

			GroupCtribtrRankEntity entity = GroupCtribtrRankEntity.fromJson(response.toString());
			// This checks the field, not the page that was requested. On the first page it jumps
			// to 2 and captures header data; otherwise it counts on, e.g. after page 3 responds
			// page becomes 4.
			if (page == 1) {
				setPage(2);
				selfContribution = entity.selfContribution;
				tipsUrl = entity.tipsUrl;
				updateHeader();
			} else {
				setPage(page + 1);
			}

			ArrayList<GroupContributor> list = entity.contributorList;
			List<GroupContributor> data = adapter.getData();
			// The exception is caught below as a data-error toast; page has already been advanced
			// by this point.
			if (data == null) {
				showFooterState(1);
				throw new IllegalStateException();
			}
			boolean valid = !CollectionUtils.isEmpty(list);
			int itemCount = valid ? list.size() : 0;
			// Fewer than 10 rows, including none, ends paging; e.g. 7 rows sets loadedAll, while
			// exactly 10 allows another request even if that one comes back empty.
			if (itemCount < 10) {
				loadedAll = true;
			}
			// A refresh clears old rows and notifies at once, so the list empties even when the
			// new page has no rows.
			if (isRefresh) {
				data.clear();
				notifyDataChanged();
				loadedCount = itemCount;
			} else {
				loadedCount += itemCount;
			}
			if (valid) {
				data.addAll(list);
				notifyDataChanged();
			}
			// Footer state 2 with the all-loaded text is shown once the last page has arrived.
			if (loadedAll) {
				showFooterStateWithText(2,
						getString(R.string.group_ctribtr_rank_loadall));
			}

		} catch (JSONException e) {
			ToastUtils.show(this, "json parse error!");
		} catch (IllegalStateException e) {
			ToastUtils.show(this, "data error!");
		}
	}

	private void updateHeader() {
		// Avatar and nickname come from the stored account, while score, rank and tips come from
		// selfContribution, so both must be available for this branch.
		if (UserAccountDao.isCanWhere() && selfContribution != null) {
			contentContainer.setVisibility(View.VISIBLE);
			unloginContainer.setVisibility(View.GONE);

			ImageLoader.load(avatarView, UserAccountDao.getUserheadurl());
			nicknameView.setText(UserAccountDao.getUserNickname());

			String score = String.format(GroupCtribtrRankActivity.this.getString(R.string.group_ctribtr_rank_score),
					selfContribution.score);
			scoreView.setText(score);

			// A position of zero or less shows the no-rank text instead of a number.
			if (selfContribution.position > 0) {
				String rank = String.format(GroupCtribtrRankActivity.this.getString(R.string.group_ctribtr_rank_text),
						selfContribution.position);
				rankView.setText(rank);
			} else {
				rankView.setText(getString(R.string.group_ctribtr_rank_none));
			}
			tipsView.setText(selfContribution.tips);

			// Tapping your own name or avatar opens your own profile.
			this.setNameClick(nicknameView, UserAccountDao.getUserId());
			this.setAvatarClick(avatarView, UserAccountDao.getUserId());
		} else {
			contentContainer.setVisibility(View.GONE);
			unloginContainer.setVisibility(View.VISIBLE);
			// The login prompt panel opens login when tapped.
			unloginContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					gotoLogin();
				}
			});
		}
	}

	private void setNameClick(TextView tvNickName, final String userId) {
		tvNickName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUserInfo(userId);
			}
		});
	}

	private void setAvatarClick(ImageView ivAvatar, final String userId) {
		ivAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUserInfo(userId);
			}
		});
	}

	private void openUserInfo(String userId) {
		MyInfoCenterActivity.launchForUser(userId, "group_user_top", this);
	}

	final void finishLoading() {
		loading = false;
		completeRefresh();
	}

	private void reload(boolean isRefresh) {
		// Page 1 makes handleListResponse take its first-page branch, and clearing loadedAll lets
		// scrolling fetch again.
		setPage(1);
		loadedAll = false;
		loadData(isRefresh, page);
	}

	@Override
	protected PullToRefreshListView createListView() {
		// Found in the layout set by initListeners.
		PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.group_ctribtr_rank_lv_main);
		return listView;
	}

	@Override
	protected void onRefreshTriggered(final PullToRefreshBase refreshView) {
		reload(true);
	}

	@Override
	protected void onPrepareRefresh() {
		// Loads the current page and keeps existing rows.
		loadData(false, page);
	}

	@Override
	protected void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	protected void onIntentResult(Intent intent) {
		// Returning from a started activity reloads from page 1 and clears the existing rows.
		reload(true);
	}

	/**
	 * context is cast to Activity, so it must be one; the result comes back to it under request
	 * code 300.
	 */
	public static void start(Context context, long groupId) {
		Intent intent = new Intent(context, GroupCtribtrRankActivity.class);
		Bundle bundle = new Bundle();
		bundle.putLong("groupId", groupId);
		// The group id travels in a bundle stored under the "tb" extra, not as a direct extra.
		intent.putExtra("tb", bundle);
		((Activity) context).startActivityForResult(intent, 300);
	}
}
