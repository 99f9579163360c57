/*
 * Shows a group's posts in a pull-to-refresh list, loaded one page at a time. The fields page,
 * loading and noMore are shared by refresh, scroll-to-end, the post result and load. Callers set
 * page to 1 to start over, load sends one request at a time, and onPostsLoaded replaces or appends
 * rows and advances page. A response for a page that is no longer current is dropped, and the
 * current page is requested instead.
 */
package cn.j.guang.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.j.guang.AppConfig;
import cn.j.guang.R;
import cn.j.guang.entity.config.SchemeInfoEntity;
import cn.j.guang.entity.sns.group.CircleListEntity;
import cn.j.guang.entity.sns.group.CommListEntity;
import cn.j.guang.library.pulltorefresh.PullToRefreshBase;
import cn.j.guang.library.pulltorefresh.PullToRefreshListView;
import cn.j.guang.net.HttpRequest;
import cn.j.guang.ui.post.PostSettings;
import cn.j.guang.ui.postdetail.FavAdapter;
import cn.image.guang.utils.UrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个圈子的帖子，按页（10 条）加载：GET /api/groupPosts?groupId=..&page=..，答复 CircleListEntity。
 * 圈子 id 来自 CIRCLE_ID_EXTRA_KEY，或 scheme 链接（list_post）的 groupId 参数；圈子类型来自 "tigfg"，
 * 没有时来自答复的 group.kind。
 * “发帖”打开 PostSettings.usePostEditor() 选的编辑器，带上圈子 id、类型、购买链接按钮状态和匿名；
 * 发帖成功（RESULT_OK）后重载第一页。
 */
public class CircleListActivity extends BaseActivity {
	public static final String CIRCLE_ID_EXTRA_KEY = "circle_id";
	private static final int REQUEST_POST = 3010;

	private PullToRefreshListView listView;
	private ProgressBar loadingBar;
	private final List<CommListEntity> posts = new ArrayList<CommListEntity>();
	private FavAdapter adapter;
	private String groupId;
	private int page = 1;
	private boolean loading;
	private boolean noMore;
	private CircleListEntity.LinkBtnStatus linkBtnStatus;
	private boolean anonymous;
	private int kind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An explicit id wins; the scheme link is read only when none was passed.
		groupId = getIntent().getStringExtra(CIRCLE_ID_EXTRA_KEY);
		SchemeInfoEntity scheme = (SchemeInfoEntity) getIntent().getSerializableExtra("scheme-intent");
		if (TextUtils.isEmpty(groupId) && scheme != null) {
			groupId = getSchemeString(scheme.requestUri, "groupId");
		}
		setContentView(R.layout.activity_groups);
		setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setRightTextButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The id is parsed only on tap, so an empty or non-numeric id opens nothing.
					GroupCtribtrRankActivity.start(CircleListActivity.this, Long.parseLong(groupId));
				} catch (NumberFormatException e) {
					// No usable group id: there is no rank to open.
				}
			}
		}, getString(R.string.group_ctribtr_rank_title));
		loadingBar = (ProgressBar) findViewById(R.id.activity_home_timeline_loading);
		listView = (PullToRefreshListView) findViewById(R.id.circle_list_view_my);
		listView.setShowIndicator(false);
		adapter = new FavAdapter(this);
		adapter.setData(posts);
		listView.getRefreshableView().setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// page is reset before load so that the response clears the list instead of
				// appending to it.
				page = 1;
				noMore = false;
				load();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the pull-to-refresh header.
				if (position < 1 || position > posts.size()) {
					return;
				}
				// The header at position 0 shifts rows by one: list position 3 is posts index 2.
				CommListEntity post = posts.get(position - 1);
				Intent intent = new Intent(CircleListActivity.this, GroupDetailActivity.class);
				intent.putExtra("id", post.id);
				intent.putExtra("tbsignin", post.isSignin);
				intent.putExtra("request_from", "group_list");
				startActivity(intent);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// Loads the next page when the last row is visible, but not before a first page
				// has filled the list.
				if (total > 0 && first + visible == total && !loading && !noMore && !posts.isEmpty()) {
					load();
				}
			}
		});
		View postButton = findViewById(R.id.group_post_button);
		postButton.setVisibility(View.VISIBLE);
		postButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openEditor();
			}
		});
		load();
	}

	private void openEditor() {
		Intent intent = PostSettings.editorIntent(this);
		if (intent == null) {
			return;
		}
		intent.putExtra("exs_group_id", groupId);
		// The kind from the launching intent wins. Otherwise it is the kind from the last
		// response, which is 0 before any response arrives.
		intent.putExtra("exi_group_type", getIntent().getIntExtra("tigfg", kind));
		intent.putExtra("exo_link_btn_state", linkBtnStatus);
		intent.putExtra("exb_anonymous", anonymous);
		startActivityForResult(intent, REQUEST_POST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_POST && resultCode == RESULT_OK) {
			// A successful post rebuilds the list from page 1. If a load is running, the new call
			// is dropped, and that load's response sees that page changed and asks again.
			page = 1;
			noMore = false;
			load();
		}
	}

	private void load() {
		// Only one request runs at a time, and nothing is requested without a group id; a call
		// made while loading is simply dropped.
		if (loading || TextUtils.isEmpty(groupId)) {
			return;
		}
		loading = true;
		// The full-screen spinner shows only for the first page; later pages load without it.
		loadingBar.setVisibility(page == 1 ? View.VISIBLE : View.GONE);
		// requested remembers which page this request asked for, so the response can tell whether
		// page was reset meanwhile. For example, requested 3 with page now 1 sends a fresh
		// first-page request.
		final int requested = page;
		StringBuilder url = new StringBuilder(AppConfig.baseUrl).append("/api/groupPosts?groupId=").append(groupId)
				.append("&page=").append(page).append("&pageSize=10");
		HttpRequest.get(UrlUtils.buildUrl(url, requestFrom, sessionData), CircleListEntity.class,
				new Response.Listener<CircleListEntity>() {
					@Override
					public void onResponse(CircleListEntity entity) {
						if (requested != page) {
							// Asked again from the top (pull down, a new post) while this page loaded.
							loading = false;
							load();
							return;
						}
						onPostsLoaded(entity);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// An error leaves page unchanged, so the next scroll or pull asks for the
						// same page again.
						loading = false;
						loadingBar.setVisibility(View.GONE);
						listView.onRefreshComplete();
						showNetError();
					}
				}, this);
	}

	private void onPostsLoaded(CircleListEntity entity) {
		loading = false;
		loadingBar.setVisibility(View.GONE);
		listView.onRefreshComplete();
		if (entity.group != null) {
			setTitleText(entity.group.title);
			anonymous = entity.group.anonymous;
			kind = entity.group.kind;
		}
		// Taken from every page, so the editor gets the latest button state.
		linkBtnStatus = entity.linkBtnStatus;
		// Page 1 replaces the rows, including after a refresh; later pages append.
		if (page == 1) {
			posts.clear();
		}
		List<CommListEntity> items = entity.itemList;
		if (items != null) {
			posts.addAll(items);
		}
		// A page shorter than 10 is the last one.
		noMore = items == null || items.size() < 10;
		// page is the next page to ask for; after page 1 loads, it becomes 2.
		page++;
		adapter.notifyDataSetChanged();
	}
}
