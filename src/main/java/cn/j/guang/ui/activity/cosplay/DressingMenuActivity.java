/*
 * Shows a paged grid of menu entries for a parent id taken from the launching scheme, and splices
 * ad items into the grid when ad broadcasts arrive. loadMenuData either starts a presenter request
 * keyed by lastFreshRecord or, when offline, shows an offline state; the presenter answers through
 * onMenuLoaded or onMenuLoadFailed, which set hasNext and loading and update the footer views. An
 * empty lastFreshRecord marks a first-page load, which replaces the list and uses the full-screen
 * loading and no-data layouts; otherwise the next page is appended and progress shows in the
 * footer. Stopping a scroll on the last position requests the next page when hasNext is set and no
 * load is running.
 */
package cn.j.guang.ui.activity.cosplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.image.guang.utils.LogUtils;
import cn.j.guang.R;
import cn.j.guang.manager.AdManager;
import cn.j.guang.entity.config.SchemeInfoEntity;
import cn.j.guang.entity.menu.MenuDetialEntity;
import cn.j.guang.entity.menu.MenuEntity;
import cn.j.guang.library.util.NetworkUtils;
import cn.j.guang.ui.activity.BaseFooterActivity;
import cn.j.guang.ui.activity.main.MainActivity;
import cn.j.guang.ui.adapter.MenuAdapter;
import cn.j.guang.ui.presenter.dressing.DressingPresenter;
import cn.j.guang.ui.presenter.menu.callback.MenuDataCallback;
import cn.j.guang.ui.view.GridViewWithHeaderAndFooter;
import cn.j.guang.ui.view.NativeAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * 装备列表
 */
public class DressingMenuActivity extends BaseFooterActivity implements OnScrollListener, MenuDataCallback {
	private RelativeLayout loadingLayout = null;
	private RelativeLayout noDataLayout = null;
	private GridViewWithHeaderAndFooter gridView = null;
	private LinearLayout mainLayout = null;
	private MenuAdapter adapter = null;
	private List<MenuDetialEntity> menuList = null;
	private MenuDetialEntity emptyEntity = null;
	/**
	 * Paging cursor from the last successful page; empty means the next load is a first-page load
	 * that replaces the list.
	 */
	String lastFreshRecord = "";
	/**
	 * Set true only after a page of ten or more entries; scroll paging checks it before loading
	 * more.
	 */
	private boolean hasNext = false;
	/**
	 * Blocks a second request from scroll paging while one is running; cleared by both callbacks
	 * and by the offline path.
	 */
	boolean loading = false;
	private String parentId = "";
	private String title = "";
	private NativeAdView nativeAdView = null;
	private View footerView;
	private DressingPresenter presenter = new DressingPresenter();
	private AdReceiver adReceiver;
	
	private RelativeLayout footAllLayout = null;
	private LinearLayout dateLayout = null;
	private TextView noMoreText = null;
	private TextView clickToAddMoreText = null;
	
	/**
	 * Reads the slot from "ad_pos" (default -1) and fetches that slot's ad from AdManager; 31001
	 * goes to the footer ad view, 31002 becomes a grid item, and any other value is ignored.
	 */
	private class AdReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("cn.j.guang.gdtad")) {
				int position = intent.getIntExtra("ad_pos", -1);

				if (position == 31001) {
					addNativeAd(AdManager.getInstance().getAd(position));
				} else if (position == 31002) {
					insertMenuItem(position, AdManager.getInstance().getAd(position));
				}
			}
		}

	}

	
	
	/**
	 * Inserts at index position, or appends when the list is shorter than that; with 5 entries and
	 * position 31002 the ad lands at index 5. A null ad or a negative position does nothing.
	 */
	private void insertMenuItem(int position, com.cmcm.a.a.a_2 ad) {
		if (ad == null || position < 0) {
			return;
		}
		MenuDetialEntity entity = new MenuDetialEntity(ad);
		if (null == menuList) {
			menuList = new ArrayList<MenuDetialEntity>();
		}
		if (menuList.size() < position) {
			menuList.add(menuList.size() > 0 ? menuList.size() : 0, entity);
		} else {
			menuList.add(position, entity);
		}

		refreshAdapter();
	}
	
	/**
	 * Refreshes the grid only when a footer ad view exists and bindAd reports success.
	 */
	private void addNativeAd(com.cmcm.a.a.a_2 ad) {
		if (nativeAdView != null && nativeAdView.bindAd(ad, 2)) {
			refreshAdapter();
		}
	}
	
	/**
	 * Unregistering any earlier receiver first keeps at most one instance registered, so repeated
	 * resumes do not stack receivers.
	 */
	private void registerAdReceiver() {
		if (adReceiver != null) {
			unregisterAdReceiver();
		}
		adReceiver = new AdReceiver();
		IntentFilter intentFilter = new IntentFilter("cn.j.guang.gdtad");
		registerReceiver(adReceiver, intentFilter);
	}

	private void unregisterAdReceiver() {
		if (adReceiver != null) {
			unregisterReceiver(adReceiver);
			adReceiver = null;
		}
	}

	private void refreshAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	
	@Override
	protected void initBeforeView() {
		this.setTitleText(title);
		this.setRightRefreshButton(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clearing the cursor turns the refresh into a first-page load, so a successful
				// response replaces the list instead of appending.
				dateLayout.setVisibility(View.GONE);
				lastFreshRecord = "";
				loadMenuData();
			}
		});

		this.setLeftClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Replaces the title set at the top of this method with the current tab name.
		this.setTitleText(MainActivity.getCurrentTabName());
	}
	
	@Override
	public void onMenuLoaded(MenuEntity menuEntity) {
		loading = false;
		dateLayout.setVisibility(View.GONE);
		clickToAddMoreText.setVisibility(View.GONE);
                if (menuEntity != null) {
                    // An empty cursor means this response is the first page, so earlier entries
                    // are dropped before the new ones are appended.
                    if (TextUtils.isEmpty(lastFreshRecord)) {
                        menuList.clear();
                    }
                    List<MenuDetialEntity> curList = menuEntity.myMenuList;
                    // A null list stops paging; the grid is still refreshed and shown below.
                    if (curList == null) {
                        hasNext = false;
                        footAllLayout.setVisibility(View.GONE);
                        noMoreText.setVisibility(View.VISIBLE);
                    } else {
                        lastFreshRecord = menuEntity.freshRecord;
                        // A short page ends paging: with 7 entries hasNext becomes false, "no
                        // more" shows, and a new footer ad view is bound to AdManager's native ad.
                        // A full page removes any ad footer instead.
                        if (curList.size() < 10) {
                            hasNext = false;
                            footAllLayout.setVisibility(View.GONE);
                            noMoreText.setVisibility(View.VISIBLE);

                            // The old ad view is removed before the new one is added, so the grid
                            // keeps at most one ad footer.
                            if (nativeAdView != null) {
                                gridView.removeFooterView(nativeAdView);
                                nativeAdView.setVisibility(View.GONE);
                            }
                            nativeAdView = new NativeAdView(this);
                            gridView.addFooterView(nativeAdView);
                            addNativeAd(AdManager.getInstance().getNativeAd());
                        } else {
                            hasNext = true;

                            if (nativeAdView != null) {
                                gridView.removeFooterView(nativeAdView);
                                nativeAdView.setVisibility(View.GONE);
                            }
                        }
                        LogUtils.debug("----", curList.size() + " hasnext " + hasNext);
                        menuList.addAll(curList);
                    }
                }
                // Runs even when menuEntity is null, so the grid becomes visible with whatever
                // entries it already held.
                adapter.notifyDataSetChanged();
		gridView.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		mainLayout.setVisibility(View.VISIBLE);
	}


	@Override
	protected void initLayoutFlags() {
		emptyEntity = new MenuDetialEntity();
		emptyEntity.title = "";
		
		
		loadingLayout = (RelativeLayout) findViewById(R.id.layout_common_loaing);
		loadingLayout.setVisibility(View.GONE);
		noDataLayout = (RelativeLayout) findViewById(R.id.layout_common_nodata);
		noDataLayout.setVisibility(View.GONE);
		mainLayout = (LinearLayout) findViewById(R.id.layout_activity_setting_mainui);
		mainLayout.setVisibility(View.VISIBLE);
		gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.lv_grid);
		footerView = View.inflate(this.getApplicationContext(), R.layout.common_footer_shiyi_menu, null);
		dateLayout = (LinearLayout) footerView.findViewById(R.id.layout_refresh_date);
		footAllLayout = (RelativeLayout) footerView.findViewById(R.id.layout_refresh_footall);
		noMoreText = (TextView) footerView.findViewById(R.id.layout_refresh_no_more);
		clickToAddMoreText = (TextView) footerView.findViewById(R.id.layout_refresh_click_to_add_more);
		clickToAddMoreText.setVisibility(View.GONE);
		// Shown after a failed or offline next-page load; tapping retries with the current cursor.
		clickToAddMoreText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				noMoreText.setVisibility(View.GONE);
				clickToAddMoreText.setVisibility(View.GONE);
				loadMenuData();
			}
		});
		gridView.addFooterView(footerView);
		menuList = new ArrayList<MenuDetialEntity>();
		adapter = new MenuAdapter(DressingMenuActivity.this, menuList, false);
		gridView.setAdapter(adapter);
		gridView.setOnScrollListener(this);
		loadMenuData();
	}

	
	
	
	@Override
	protected void initData() {
		// Tapping the no-data screen retries the load with whatever cursor is current.
		noDataLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				loadMenuData();
			}
		});
	}

	@Override
	public void onMenuLoadFailed() {
		loading = false;
		if(TextUtils.isEmpty(lastFreshRecord)){
			loadingLayout.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
		}else{

			clickToAddMoreText.setVisibility(View.VISIBLE);
			noMoreText.setVisibility(View.GONE);
			dateLayout.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			loadingLayout.setVisibility(View.GONE);
			mainLayout.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Sets loading, resets the footer indicators, then shows either the full-screen spinner
	 * scrolled to the top (first page) or the footer date row (next page). When offline it ends at
	 * once with the no-data screen or the retry footer and clears loading; otherwise the result
	 * arrives through the callbacks.
	 */
	public void loadMenuData() {
		loading = true;
		footAllLayout.setVisibility(View.VISIBLE);
		
		noDataLayout.setVisibility(View.GONE);
		noMoreText.setVisibility(View.GONE);
		clickToAddMoreText.setVisibility(View.GONE);
		if(TextUtils.isEmpty(lastFreshRecord)){
			mainLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			gridView.smoothScrollToPosition(0);
		}else{
			dateLayout.setVisibility(View.VISIBLE);
		}
		if (!NetworkUtils.isConnected(this.getApplicationContext())) {
			if (TextUtils.isEmpty(lastFreshRecord))// 如果 为空，无数据界面
			{
				loadingLayout.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
			} else {
				gridView.setVisibility(View.VISIBLE);
				clickToAddMoreText.setVisibility(View.VISIBLE);
				noMoreText.setVisibility(View.GONE);
				dateLayout.setVisibility(View.GONE);
				clickToAddMoreText.setVisibility(View.VISIBLE);
			}
			loading = false;
			return;
		}
		// Passes this activity as the callback, together with extraData and the cursor that
		// selects the page.
		presenter.loadMenu(DressingMenuActivity.this, this, extraData, lastFreshRecord);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With a scheme, parent_id and title come from the request URI, and extraData is that URI
		// with every "parent_id" replaced by "parentId". Without one, parentId keeps its empty
		// default, so extraData is "&parentId=".
		SchemeInfoEntity info = (SchemeInfoEntity) getIntent().getSerializableExtra("scheme-intent");
		if (info != null) {
			LogUtils.debug("scheme ", info.requestHost + "--" + info.requestUri);
			LogUtils.debug("scheme ", info.list.toString());
			String requestUri = info.requestUri;
			parentId = getSchemeString(requestUri, "parent_id");
			title = getSchemeString(requestUri, "title");
			extraData = info.requestUri.replace("parent_id", "parentId");
		} else {
			extraData = String.format("&parentId=%s",parentId);
		}
		setContentView(R.layout.activity_shiyimenu);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Ad broadcasts are handled only between onResume and onPause.
		unregisterAdReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		registerAdReceiver();
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Paging starts only when scrolling settles with the view's last position visible, e.g.
		// last visible 24 with a count of 25.
		if (scrollState == SCROLL_STATE_IDLE) {
			LogUtils.debug("+++++", view.getLastVisiblePosition() + "-------------------->" + view.getCount());
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				// 保证不重复加载列表
				if (hasNext) {
					if (!loading) {
						loadMenuData();
					}
				}
			}
		}
	}
	
	
	
}
