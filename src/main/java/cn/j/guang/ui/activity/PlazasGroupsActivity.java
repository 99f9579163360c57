/*
 * Shows a paged list of groups for the group id passed in the intent, loaded from the plazasGroups
 * API, with pull-to-refresh and scroll-to-end paging. The string cursor nextPageRecord drives
 * both. An empty cursor means the next request fetches the first page, and pull-to-refresh clears
 * it. The scroll listener asks for more only after a response has set a cursor. The loading flag
 * keeps normal paging to one request at a time, while requestSeq lets a refresh go ahead and drops
 * any reply that arrives after a newer request was sent. Tapping a row opens CircleDetailActivity
 * for that group.
 */
package cn.j.guang.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cn.j.guang.AppConfig;
import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.entity.sns.group.CircleDetailEntity;
import cn.j.guang.entity.sns.group.PlazasGroupsEntity;
import cn.j.guang.library.pulltorefresh.PullToRefreshBase;
import cn.j.guang.library.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import cn.j.guang.library.pulltorefresh.PullToRefreshListView;
import cn.j.guang.library.util.PrefUtil;
import cn.j.guang.net.HttpRequest;
import cn.j.guang.ui.postdetail.GroupsAdapter;
import cn.image.guang.utils.LogUtils;
import cn.image.guang.utils.StatisticsUtils;
import cn.image.guang.utils.UrlUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Lists plaza groups page by page. loadGroups issues each request, and onGroupsLoaded
 * appends the rows it returns; a first page (sent with an empty cursor) replaces them.
 */
public class PlazasGroupsActivity extends BaseActivity {

	/**
	 * Intent extra keys read in onCreate: one supplies the title bar text, the other the groupId
	 * query parameter.
	 */
	public static String GROUP_TITLE_KEY = "group_title";
	public static String GROUP_ID_KEY = "group_id";
	long lastLoadTime = 0L;
	PullToRefreshListView refreshListView = null;
	GroupsAdapter adapter;
	ProgressBar loadingBar = null;
	private ListView listView;
	View emptyView;
	List<CircleDetailEntity> groups = new ArrayList<CircleDetailEntity>();
	boolean loading = false;
	/**
	 * Paging cursor sent as pageRecord; empty means a first-page request, whose reply clears the
	 * list before adding rows.
	 */
	String nextPageRecord = "";
	private String requestUrl = "";
	private int pageSize = 10;
	boolean refreshing = false;
	boolean pendingRefresh = false;
	boolean noMoreData = false;
	long lastRequestTime = 0L;
	/**
	 * Incremented on every request; each callback compares the value it captured with this one to
	 * drop superseded replies.
	 */
	int requestSeq = 0;

	long lastScrollTime = 0L;
	long lastClickTime = 0L;
	PlazasGroupsEntity pageEntity;

	private String groupId = "2";
	private String groupTitle = "";
	private String sessionData2;

	private void bindListeners() {
		refreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Sorts the time since the last successful response into the puller event's flag:
				// under 10 s gives false, 10 s up to 5 min gives true, and longer gives false
				// again; for example a 30000 ms gap reports true and a 400000 ms gap reports
				// false.
				long now = System.currentTimeMillis();
				long gap = now - lastRequestTime;
				boolean longtimes = false;
				if (gap < 10000) {
					longtimes = false;
				} else if (gap < 5 * 60 * 1000) {
					longtimes = true;
				} else {
					longtimes = false;
				}

				// Clearing loading lets the refresh start even while a page request is pending;
				// the newer requestSeq then makes the older reply ignored, and the empty cursor
				// makes the new reply replace the list.
				loading = false;
				nextPageRecord = "";
				refreshing = true;
				listView.setSelection(0);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("seconds", longtimes + "");
				loadGroups();
				StatisticsUtils.onEvent(DailyNew.appContext, "puller", map);
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				long now = System.currentTimeMillis();
				// Scroll state 0 is idle, so paging only happens once scrolling stops, and never
				// during a refresh, after the last page, before any cursor exists, or within 300
				// ms of the previous check.
				if (scrollState != 0 || refreshing || noMoreData || TextUtils.isEmpty(nextPageRecord)
						|| now - lastScrollTime < 300L) {
					return;
				}
				lastScrollTime = now;
				// Loads more only when the last item is visible; a list whose count is exactly 1
				// is skipped.
				if (absListView.getLastVisiblePosition() >= absListView.getCount() - 1 && absListView.getCount() != 1) {
					loadGroups();
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	protected void initBeforeView() {
		setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * A page shorter than pageSize marks the end, e.g. 7 groups with a page size of 10, and so does
	 * an empty or missing page. A null cursor keeps the previous one.
	 */
	public void onGroupsLoaded(PlazasGroupsEntity entity) {
		// Computed before the cursor is overwritten below, because the new cursor would otherwise
		// hide that this reply answers a first-page request.
		boolean firstPage = TextUtils.isEmpty(nextPageRecord);
		if (firstPage) {
			groups.clear();
		}
		if (entity.nextPageRecord != null) {
			nextPageRecord = entity.nextPageRecord;
		}
		if ((entity.groups != null) && (entity.groups.size() > 0)) {
			groups.addAll(entity.groups);

			if (entity.groups.size() < pageSize) {
				noMoreData = true;
			}
		} else {
			noMoreData = true;
		}
		// Posting defers this completion call to the list view's message queue, so it runs after
		// this method returns.
		refreshListView.getRefreshableView().post(new Runnable() {
			@Override
			public void run() {
				refreshListView.onRefreshComplete();
			};
		});

		adapter.notifyDataSetChanged();

		// Only a pull-to-refresh sets refreshing, so this clears the flag that blocks scroll
		// paging.
		if (refreshing) {
			refreshListView.onRefreshComplete();
			refreshing = false;
		}
		if (firstPage) {
			listView.setSelection(0);
		}
		loadingBar.setVisibility(View.GONE);
	}

	@Override
	protected void initLayoutFlags() {
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtils.debug("-----onCreate--", "--");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groups);
		Intent intent = getIntent();
		groupId = intent.getStringExtra(GROUP_ID_KEY);
		groupTitle = intent.getStringExtra(GROUP_TITLE_KEY);
		sessionData2 = intent.getStringExtra("sessionData");

		setTitleText(groupTitle + "");
		refreshListView = (PullToRefreshListView) findViewById(R.id.circle_list_view_my);

		refreshListView.setShowIndicator(false);
		loadingBar = (ProgressBar) findViewById(R.id.activity_home_timeline_loading);

		adapter = new GroupsAdapter(this, groups);

		refreshListView.getRefreshableView().setAdapter(adapter);

		listView = refreshListView.getRefreshableView();
		emptyView = LayoutInflater.from(this).inflate(R.layout.layout_nodata_load, null);
		emptyView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				loadGroups();
			}
		});

		refreshListView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Positions are offset by one: position 1 opens groups.get(0), while position 0 or
				// any position past the end of the list is ignored.
				if ((position > 0) && (position - 1 < groups.size())) {
					CircleDetailEntity group = groups.get(position - 1);
					startActivity(CircleDetailActivity.getIntent(PlazasGroupsActivity.this, group, true, group.dataId, 0));
					lastClickTime = System.currentTimeMillis();
				}
			}
		});
		bindListeners();
		loadGroups();
		requestFrom = "plaza_groups";
	}

	public void loadGroups() {
		// A call made while a request is pending does nothing; the flag is cleared on success, on
		// failure through stopLoading, or by a refresh.
		if (!loading) {
			loading = true;
			emptyView.setVisibility(View.GONE);
			// A first-page request turns paging back on after an earlier short page had ended it.
			if (TextUtils.isEmpty(nextPageRecord)) {
				noMoreData = false;
			}

			loadingBar.setVisibility(View.VISIBLE);
			// Builds the query from stored member ids and location, each defaulting to an empty
			// string, plus the page size, the cursor and the group id.
			requestUrl = AppConfig.baseUrl + "/api/plazasGroups" + "?jcnappid=" + PrefUtil.get("Member-miei", "")
					+ "&jcnuserid=" + PrefUtil.get("Member-jcnuserid", "") + "&longitude="
					+ PrefUtil.get("Location_Longitude", "") + "&latitude="
					+ PrefUtil.get("Location_Latitude", "") + "&pageSize=" + pageSize + "&pageRecord=" + nextPageRecord
					+ "&groupId=" + groupId;

			requestUrl = UrlUtils.buildUrl(requestUrl, requestFrom, sessionData);

			HashMap attr = new HashMap();
			attr.put("type", "groups");
			StatisticsUtils.onEvent(DailyNew.appContext, "api_request", attr);
			PrefUtil.put("api_request_performance_key_groups", Long.valueOf((new Date()).getTime()));
			// Captures this request's number so the callbacks can tell whether a newer request has
			// been made since.
			final int seq = ++requestSeq;
			HttpRequest.get(requestUrl, PlazasGroupsEntity.class, new Response.Listener<PlazasGroupsEntity>() {
				@Override
				public void onResponse(PlazasGroupsEntity entity) {
					// Responses to requests superseded by a later one are ignored.
					if (seq != requestSeq) {
						return;
					}
					// A result code of 0 counts as success; a null entity or any other code only
					// stops the spinner and the refresh, leaving the list and cursor unchanged.
					if ((entity != null) && (entity.result == 0)) {
						lastRequestTime = new Date().getTime();
						pageEntity = entity;
						onGroupsLoaded(entity);
						loading = false;
					} else {
						stopLoading();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (seq != requestSeq) {
						return;
					}
					stopLoading();
				}
			}, this);
		}
	}

	/**
	 * Shared failure path that resets both flags, so the next pull or scroll can request again.
	 */
	private void stopLoading() {
		loadingBar.setVisibility(View.GONE);
		loading = false;
		refreshing = false;
		refreshListView.onRefreshComplete();
	}
}
