/*
 * Shows the user's favourites in a pull-to-refresh list, fetched page by page through
 * FavPresenter, with answers arriving through the FavView callbacks onFavListLoaded and
 * onLoadFailed. Start-up and a pull request page 1, while scrolling near the end raises page and
 * asks for the next one. Results go into dataList, which FavAdapter shows, and the footer state
 * (loading, failed, no more, no data) is set by showFooterState. The loading, refreshPending and
 * noMore flags keep requests from overlapping and stop paging once a short or empty page arrives.
 */
package cn.j.guang.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.app.SnsPullService;
import cn.j.guang.entity.menu.PostFavEntity;
import cn.j.guang.entity.sns.group.CommListEntity;
import cn.j.guang.library.pulltorefresh.PullToRefreshBase;
import cn.j.guang.library.pulltorefresh.PullToRefreshListView;
import cn.j.guang.ui.activity.main.MainActivity;
import cn.j.guang.ui.postdetail.FavAdapter;
import cn.j.guang.ui.presenter.fav.FavPresenter;
import cn.j.guang.ui.presenter.fav.view.FavView;
import cn.j.guang.ui.view.LoadingDialogManager;
import cn.image.guang.utils.LogUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class MyFavListActivity extends BaseFooterActivity implements OnScrollListener, OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>,FavView {

	private List<CommListEntity> dataList = new ArrayList<CommListEntity>();
	private PullToRefreshListView listView = null;
	private Activity activity = null;
	private FavAdapter adapter;
	/**
	 * Current page number: it starts at 1, is raised by onScroll, reset by onRefresh and lowered
	 * again after a later page fails.
	 */
	private int page = 1;//用于判断加载的首页还是非首页数据
	private ProgressBar loadingBar = null;
	private View emptyView;
	/**
	 * loading blocks overlapping requests: loadPage sends only while it is false, and
	 * each result callback sets it back to false. A pull while a page loads sets refreshPending:
	 * that page's result is dropped and page 1 is asked for then. noMore stops onScroll from asking
	 * for more pages.
	 */
	private boolean refreshing = false, noMore = false, loading = false, refreshPending = false;
	LinearLayout noDataLayout;
	private LinearLayout refreshDateLayout;
	private TextView noMoreText;
	
	private FavPresenter presenter = new FavPresenter(this);

	@Override
	protected void initBeforeView() {
		setTitleText(getString(R.string.myfav));
		//返回键
		setLeftClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTitleText(MainActivity.getCurrentTabName());
	}

	/**
	 * A result that arrives while a pull is pending is dropped. loading is cleared first because
	 * loadPage ignores calls while it is true, and page is already 1, so page 1 is requested next.
	 */
	@Override
	public void onFavListLoaded(PostFavEntity entity) {
		if (refreshPending) {
			refreshPending = false;
			loading = false;
			loadPage();
			return;
		}
		loading = false;
		listView.onRefreshComplete();
		if(entity==null){
			return;
		}
		// A 404 status replaces the list with an empty view built from the response's picture URL.
		if (entity.status_code == 404) {
			setEmptyView(entity.pic_url,listView.getRefreshableView(),loadingBar);
			return;
		}
	
		// An empty page ends paging, and only on page 1 does it also show the no-data footer.
		if (entity.list == null || entity.list.size() == 0) {
			noMore = true;
			if (page == 1) {
				showFooterState(3);
			} 
		} else {
			noDataLayout.setVisibility(View.GONE);
			// Fewer than 10 items means the last page: for example, a page 2 of 7 items is
			// appended, noMore becomes true and the footer shows the no-more text, so onScroll
			// asks for nothing more.
			if (entity.list.size() < 10) {
				showFooterState(2);
			}
			if (page == 1) {
				dataList.clear();
			}
			dataList.addAll(entity.list);
		}
		adapter.notifyDataSetChanged();
		
		loading = false;
		// Clears the pull state set by onRefresh once page 1 has arrived.
		if (refreshing && page == 1) {
			listView.onRefreshComplete();
			refreshing = false;
		}

		loadingBar.setVisibility(View.GONE);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The pull header shows the time of this refresh, with date and time abbreviated.
		String label = "上次刷新：" + DateUtils.formatDateTime(activity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		refreshing = true;
		// If a request is in flight, the loadPage call below does nothing; this flag makes that
		// request's callback discard its answer and ask for page 1 instead.
		refreshPending = loading;
		page = 1;
		// page must be 1 before loadPage, because page decides between the spinner and
		// the footer and also which page is requested. The list stays empty until the first page
		// arrives.
		dataList.clear();
		adapter.notifyDataSetChanged();
		loadPage();
	}

	/**
	 * onViewReady and onRefresh use activity, so it must be set here before them, together with
	 * the layout.
	 */
	@Override
	protected void initListeners() {
		activity = this;
		setContentView(R.layout.activity_my_fav_list);
	}

	@Override
	protected void onViewReady() {
		findViewById(R.id.home_tab).setVisibility(View.GONE);
		loadingBar = (ProgressBar) findViewById(R.id.activity_home_timeline_loading);

		adapter = new FavAdapter(activity);
		adapter.setData(dataList);

		listView = (PullToRefreshListView) this.findViewById(R.id.activity_home_timeline_listview);
		listView.setShowIndicator(false);

		emptyView = activity.getLayoutInflater().inflate(R.layout.list_empty_view, null);
		TextView textEmptyView = (TextView) emptyView.findViewById(R.id.text_list_empty_view);
		ImageView ImageEmptyView = (ImageView) emptyView.findViewById(R.id.fav_list_empty_image);
		ImageEmptyView.setVisibility(View.VISIBLE);
		textEmptyView.setText("您还没有任何收藏哦");
		
		// The footer holds the loading-date row, the no-more text and the no-data layout that
		// showFooterState switches between.
		View footerView = LayoutInflater.from(activity).inflate(R.layout.common_footer, null);
		noDataLayout = (LinearLayout) footerView.findViewById(R.id.layout_footer_myfav_nodata);
		refreshDateLayout = (LinearLayout) footerView.findViewById(R.id.layout_refresh_date);
		noMoreText = (TextView) footerView.findViewById(R.id.layout_refresh_no_more);
		noMoreText.setText("已无更多数据");
		
		// The footer is added before setAdapter, which older ListView versions require.
		listView.getRefreshableView().addFooterView(footerView);
		listView.getRefreshableView().setAdapter(adapter);

		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		listView.getRefreshableView().setOnScrollListener(this);

		// page is still 1 here, so the first request shows the full progress bar.
		loadPage();
	}

	/**
	 * 显示footer提示信息 0 加载 1 加载失败 2 没有更多了 3 没有数据
	 * 
	 */
	public void showFooterState(int stateValue) {
		switch (stateValue) {
		case 0:
			// Entering the loading state on page 1 lets paging run again after an earlier end.
			if (page == 1)
				noMore = false;
			
			refreshDateLayout.setVisibility(View.VISIBLE);
			noMoreText.setVisibility(View.GONE);
			break;
		case 1:
			refreshDateLayout.setVisibility(View.GONE);
			noMoreText.setVisibility(View.GONE);
			break;
		case 2:
			noMore = true;
			refreshDateLayout.setVisibility(View.GONE);
			noMoreText.setVisibility(View.VISIBLE);
			break;
		case 3:
			noMore = true;
			refreshDateLayout.setVisibility(View.GONE);
			noMoreText.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Starts loading the current page. It does nothing while a load is running. Page 1 shows the
	 * full progress bar; later pages show the footer loading state.
	 */
	public void loadPage() {
		if (!loading) {
			loading = true;
			if(page==1){
				loadingBar.setVisibility(View.VISIBLE);
				noMore = false;
			}else{
				loadingBar.setVisibility(View.GONE);
				showFooterState(0);
			}
			presenter.loadFavList(page);
		}
	}
	
	@Override
	public void onLoadFailed() {
		if (refreshPending) {
			refreshPending = false;
			loading = false;
			loadPage();
			return;
		}
		loading = false;
		// The page that failed is asked for again on the next scroll.
		if (page > 1) {
			// For example, a scroll raised page from 2 to 3 and page 3 failed: page drops back to
			// 2, so the next scroll raises it to 3 again.
			page--;
		}
		listView.onRefreshComplete();
		loadingBar.setVisibility(View.GONE);

		// The empty view is attached to the list only here, after a failure.
		listView.setEmptyView(emptyView);
		showFooterState(1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LoadingDialogManager.release();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The click position is one ahead of the dataList index, so it is shifted by one;
		// positions past the data, such as the footer, are ignored.
		if(position-1>=dataList.size()){
			return;
		}
		CommListEntity entity = dataList.get(position-1);
		Intent intent = new Intent(activity, GroupDetailActivity.class);
		intent.putExtra("id", entity.id);
		intent.putExtra("request_from", "favourite");
		intent.putExtra("tbsignin", entity.isSignin);
		intent.putExtra("tigfg",entity.getPostType());
		// If encoding the session data fails, the exception is swallowed and the detail screen
		// opens without that extra.
		try {
			intent.putExtra("sessionData", URLEncoder.encode(dataList.get(position-1).sessionData, "UTF-8"));
		} catch (Exception ex) {

		}
		activity.startActivity(intent);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Asks SnsPullService to pull at once each time this screen comes to the front.
		SnsPullService.pullNow();
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// There are two triggers. The first is four items before the end: for example, 14 + 6 + 4
		// == 24 items. The second is the very end, where first plus visible equals the total. Each
		// needs items in dataList, so the footer alone never pages. loadPage sets loading at once,
		// so the many scroll callbacks of one swipe raise page only once.
		if (firstVisibleItem + visibleItemCount + 4 == totalItemCount && totalItemCount > 0) {
			// 上拉加载更多(缓冲4个item)
			if (!noMore && !loading && dataList.size() > 0) {
				LogUtils.debug("----->", page + "");
				page++;
				loadPage();
			}
		} else if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
			// 上拉加载更多
			if (!noMore && !loading && dataList.size() > 0) {
				LogUtils.debug("----->", page + "");
				page++;
				loadPage();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
}
