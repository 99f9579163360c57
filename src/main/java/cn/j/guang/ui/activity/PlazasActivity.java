/*
 * Shows a pull-to-refresh list of plazas with a recommendation header, paged by a server cursor
 * rather than a page number. loadPlazas builds the request from stored member and location values
 * plus the cursor, and onPlazasLoaded handles the response. It fills circleList for PlazasAdapter
 * and updates the cursor and the end flag. An empty cursor means the first page: pulling resets
 * it, and reaching the list end with a non-empty cursor fetches the next page.
 */
package cn.j.guang.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.j.guang.AppConfig;
import cn.j.guang.R;
import cn.j.guang.entity.sns.group.CircleDetailEntity;
import cn.j.guang.entity.sns.group.PlazasEntity;
import cn.j.guang.library.pulltorefresh.PullToRefreshBase;
import cn.j.guang.library.pulltorefresh.PullToRefreshListView;
import cn.j.guang.library.util.DialogHelper;
import cn.j.guang.library.util.PrefUtil;
import cn.j.guang.net.HttpRequest;
import cn.j.guang.ui.postdetail.PlazasAdapter;
import cn.image.guang.utils.UrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlazasActivity extends BaseActivity {

	PullToRefreshListView listView = null;
	PlazasAdapter adapter;
	ProgressBar loadingBar = null;
	private ListView contentListView;
	View emptyFooterView;
	private View headerView;
	// 群列表data
	List<CircleDetailEntity> circleList = new ArrayList<CircleDetailEntity>();

	PlazasEntity plazasData;
	/**
	 * True from the start of a request until its response or error; while true, loadPlazas sends
	 * nothing.
	 */
	boolean loading = false;

	private boolean listLoaded = false;
	/**
	 * Cursor returned by the server; when empty, the next request is for the first page.
	 */
	String nextPageRecord = "";
	private String requestUrl = "";
	/**
	 * Page size sent with each request; onPlazasLoaded treats fewer than 10 results as the end,
	 * which matches this value.
	 */
	private int pageSize = 10;//分页每页个数。
	boolean refreshing = false; // 是否正在下拉刷新
	boolean headLoaded = false ;
	boolean noMoreData = false;//用于记录下拉分页是否到底
	
 
	long lastRefreshTime = 0;
	long lastRequestTime = 0;
	long requestStartTime = 0;
	long requestEndTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groups);
		listView = (PullToRefreshListView) findViewById(R.id.circle_list_view_my);
		listView.setShowIndicator(false);
		loadingBar = (ProgressBar) this.findViewById(R.id.activity_home_timeline_loading);
		adapter = new PlazasAdapter(this, circleList);
		listView.getRefreshableView().setAdapter(adapter);
		contentListView = listView.getRefreshableView();
		emptyFooterView = LayoutInflater.from(this).inflate(R.layout.layout_nodata_load, null);
		// Tapping this view retries the load, and loadPlazas hides it again when a request starts.
		emptyFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadPlazas();
			}
		});
		

		headerView = LayoutInflater.from(this).inflate(R.layout.tabsns_headview_flowlayout, null);
		headerView.findViewById(R.id.layout_headview_all).setVisibility(View.GONE);
		headerView.findViewById(R.id.root_guangchang_headview).setVisibility(View.GONE);
		
		// The header starts with its recommendation area hidden; showRecommend shows it when
		// enough entries arrive.
		contentListView.addHeaderView(headerView);
		bindListeners();
		loadPlazas();
	}

	private void bindListeners() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// 下拉刷新的保护
				if (loading) {
					listView.onRefreshComplete();
					return;
				}

				// Clearing the cursor makes the next request a first page, which replaces the
				// list.
				nextPageRecord = "";
				refreshing = true;
				noMoreData = false;
				headLoaded = false;
				lastRequestTime = 0;
				loadPlazas();

			}

		});


		contentListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires whenever the last item is visible; repeated scroll events are absorbed by
				// the loading check in loadPlazas. An empty cursor stops paging from here.
				if (!noMoreData && !TextUtils.isEmpty(nextPageRecord) && totalItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadPlazas();
				}
			}
		});

	}

	@Override
	protected void initBeforeView() {
		setTitleText(getString(R.string.guangchang_title));
		setLeftClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Appends the new plazas; a first page (sent with an empty cursor) replaces them. Fewer than 10
	 * plazas marks the end of paging. The refresh ends with the answer; the list jumps to the top
	 * only when the cursor is empty after the response.
	 */
	public void onPlazasLoaded(PlazasEntity entity) {
		// firstPage is taken before the cursor is replaced, so it describes the request that was
		// sent, not the next one.
		boolean firstPage = TextUtils.isEmpty(nextPageRecord);
		if (firstPage)
			circleList.clear();
		// A null cursor keeps the previous value; after a first page, this means the cursor stays
		// empty and onScroll asks for nothing more.
		if (entity.nextPageRecord != null)
			nextPageRecord = entity.nextPageRecord;
		
		// 展示head推荐区
		showRecommend(entity.recommend);
		if (entity.plazas != null && entity.plazas.size() > 0) {
			circleList.addAll(entity.plazas);
			// With pageSize 10, a page of 6 plazas sets noMoreData; an empty or missing list does
			// the same.
			if(entity.plazas.size()<10){
				noMoreData = true;
			}
		} else {
			noMoreData = true;
		}

		listView.getRefreshableView().post(new Runnable() {
			@Override
			public void run() {
			}
		});
		adapter.notifyDataSetChanged();
		if (refreshing) {
			listView.onRefreshComplete();
			refreshing = false;
		}
		if (firstPage) {//显示最顶部
			contentListView.setSelection(0);
		}
		
		loadingBar.setVisibility(View.GONE);
	}

	/**
	 * 展示推荐区
	 */
	public void showRecommend(List<CircleDetailEntity> entity) {
		// The header needs at least four entries: with three it stays hidden, and entries after
		// the fourth are not shown.
		if (entity != null && entity.size()>=4) {
			headerView.findViewById(R.id.root_guangchang_headview).setVisibility(View.VISIBLE);
			TextView tuijian01 = (TextView) headerView.findViewById(R.id.tuijian01);
			TextView tuijian02 = (TextView) headerView.findViewById(R.id.tuijian02);
			TextView tuijian03 = (TextView) headerView.findViewById(R.id.tuijian03);
			TextView tuijian04 = (TextView) headerView.findViewById(R.id.tuijian04);
			
			tuijian01.setText(entity.get(0).title);
			tuijian02.setText(entity.get(1).title);
			tuijian03.setText(entity.get(2).title);
			tuijian04.setText(entity.get(3).title);
			
			// Each entry is stored as the view's tag, which headClickListener reads back.
			tuijian01.setTag(entity.get(0));
			tuijian02.setTag(entity.get(1));
			tuijian03.setTag(entity.get(2));
			tuijian04.setTag(entity.get(3));
			
			tuijian01.setOnClickListener(headClickListener);
			tuijian02.setOnClickListener(headClickListener);
			tuijian03.setOnClickListener(headClickListener);
			tuijian04.setOnClickListener(headClickListener);
			
		} else {
			headerView.findViewById(R.id.root_guangchang_headview).setVisibility(View.GONE);
		}

	}
	
	OnClickListener headClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			CircleDetailEntity cde = null;
			// Views whose tag is not a CircleDetailEntity are ignored.
			if(v.getTag() instanceof CircleDetailEntity){
				cde = (CircleDetailEntity) v.getTag();
			}else{
				return;
			}
			
			Bundle bundle = new Bundle();
			// group_id comes from the first non-empty of group_id, id and tagId. An entry with an
			// empty group_id but an id sends that id; if all three are empty, the bundle stays
			// empty.
			if (!TextUtils.isEmpty(cde.group_id))
				bundle.putString("group_id", cde.group_id);
			else if (!TextUtils.isEmpty(cde.id))
				bundle.putString("group_id", cde.id);
			else if (!TextUtils.isEmpty(cde.tagId))
				bundle.putString("group_id", cde.tagId);
			Intent intent = CircleDetailActivity.getIntent(PlazasActivity.this, cde, false, cde.dataId, 0);
			intent.putExtras(bundle);
			PlazasActivity.this.startActivity(intent);
		}
	};
	
	/**
	 * 请求广场数据
	 */
	public void loadPlazas() {
		if (loading == false) {
			loading = true;
			emptyFooterView.setVisibility(View.GONE);
			// An empty cursor re-enables paging for a fresh first page.
			if(TextUtils.isEmpty(nextPageRecord)){//当前是第一页
				noMoreData = false;
			}
			loadingBar.setVisibility(View.VISIBLE);
			requestUrl = AppConfig.baseUrl + "/api/plazas" + "?jcnappid=" + PrefUtil.get("Member-miei", "")
						 + "&jcnuserid=" + PrefUtil.get("Member-jcnuserid", "") 
						 + "&longitude=" + PrefUtil.get("Location_Longitude", "")
						 + "&latitude=" + PrefUtil.get("Location_Latitude", "") + "&pageSize=" + pageSize 
						 + "&pageRecord=" + nextPageRecord;
			requestUrl = UrlUtils.buildUrl(requestUrl, requestFrom, "");
			//记录请求开始时间
			PrefUtil.put("api_request_performance_key_groups", new Date().getTime());
			HttpRequest.get(requestUrl, PlazasEntity.class, new Response.Listener<PlazasEntity>() {
				@Override
				public void onResponse(PlazasEntity response) {
					loading = false;
					onPlazasLoaded(response);
					plazasData = response;
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// On error the cursor is left unchanged, so the next trigger requests the same
					// page again.
					loading = false;
					loadingBar.setVisibility(View.GONE);
					listView.onRefreshComplete();
				}
			}, this);
		}
	}

	/**
	 * Opens group search, marked as started from the plaza screen.
	 */
	public void onClickSearchView(View v) {
		Intent intent = new Intent();
		intent.putExtra("request_from", "plaza");
		DialogHelper.openActivity(PlazasActivity.this, intent, SearchGroupsActivity.class);
	}
}
