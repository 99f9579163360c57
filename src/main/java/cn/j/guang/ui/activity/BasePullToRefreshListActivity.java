/*
 * Base for pull-to-refresh list screens. Subclasses supply the list view, the adapter and an
 * optional header, and they handle refresh, item clicks and scrolling; this class wires these
 * together and manages a shared footer. onViewReady builds the list, attaches the header and
 * footer, and routes the three listeners to the abstract hooks. onContentReady then creates and
 * attaches the adapter, so the adapter-based helpers report an empty list until it runs. The
 * footer's add-more button goes through checkAccountAndClick, which requires network, login and a
 * nickname before calling onViewClicked, deferring the nickname case through
 * MyProfileEditActivity's static listener.
 */
package cn.j.guang.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.db.dao.UserAccountDao;
import cn.j.guang.library.pulltorefresh.PullToRefreshBase;
import cn.j.guang.library.pulltorefresh.PullToRefreshListView;
import cn.j.guang.library.util.NetworkUtils;
import cn.j.guang.ui.activity.setting.MyProfileEditActivity;
import cn.j.guang.ui.view.inter.LoginListener;
import cn.image.guang.utils.ToastUtils;

/**
 * pull2refresh的基类，处理通用pull2refresh业务,传递bundle用于构建该活化的基本属性，添加头部，底部，item点击以及
 * 上拉下拉刷新等通用业务
 */
public abstract class BasePullToRefreshListActivity extends BaseActivity {

	protected PullToRefreshListView listView;
	private LinearLayout refreshDateLayout;
	protected TextView noMoreView;
	protected TextView addMoreView;
	private View headerView;

	private String fromSource = "";
	protected String userId = "";

	/** 由子类创建相应的listview, 用于更灵活发挥*/
	protected abstract PullToRefreshListView createListView();

	/**
	 * 获取ListView对象 初始后可调用
	 * */
	protected ListView getListView(){
		// Null until onViewReady has called createListView.
		if(listView == null){
			return null;
		}
		return (ListView) listView.getRefreshableView();
	}
	
	/**
	 * 刷新数据的回调方法
	 * */
	protected abstract void onRefreshTriggered(PullToRefreshBase refreshView);

	/**
	 * listview 的点击事件
	 * */
	protected abstract void onItemClicked(AdapterView<?> parent, View view,
			int position, long id);

	/**
	 * listview 的滚动事件
	 * */
	protected abstract void onScrollChanged(AbsListView view,
			int firstVisibleItem, int visibleItemCount, int totalItemCount);
	/**
	 * 创建PullToRefresh下包含的adapter
	 * @see BaseAdapter
	 * */
	protected abstract BaseAdapter createAdapter();
	/**
	 * Set only in onContentReady. Before that, notifyDataChanged does nothing, isListEmpty returns
	 * true and getItemCount returns 0.
	 */
	private BaseAdapter adapter;
	protected void notifyDataChanged(){
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * 获取BaseAdapter对象 初始后可调用
	 * */
	public BaseAdapter getAdapter(){
		return adapter;
	}
	
	/**
	 * 获取HeaderView对象 初始后可调用
	 * */
	public View getHeaderView(){
		return headerView;
	}

	/**
	 * 完成刷新
	 * 
	 * */
	protected void completeRefresh() {
		if (listView != null)
			listView.onRefreshComplete();
	}

	/**
	 * 生成头部view的回调 由子类定义
	 * <p>
	 * 为空默认不显示头部区域
	 * 
	 * @param inflater
	 */
	protected ViewGroup createHeaderView(LayoutInflater inflater) {
		return null;
	}

	/**
	 * listview 中是否为空
	 * */
	protected boolean isListEmpty() {
		if (adapter == null)
			return true;
		return adapter.isEmpty();
	}

	/**
	 * listview item 的条目数量
	 * */
	protected int getItemCount() {
		if (adapter == null)
			return 0;
		return adapter.getCount();
	}

	/**
	 * 获取来源标识
	 * */
	public String getFooterText() {
		return fromSource;
	}

	/**
	 * 清除来源标识
	 * */
	public void clearFrom() {
		fromSource = "";
	}

	/**
	 * 底部加载布局的高度，未初始化时为0
	 * */
	public int getRefreshDateLayoutHeight() {
		// The footer is built in onViewReady, so this reports 0 until then.
		if (refreshDateLayout == null) {
			return 0;
		}
		return refreshDateLayout.getHeight();
	}

	@Override
	@Deprecated
	protected void initBeforeView() {
	}

	@Override
	@Deprecated
	protected void initLayoutFlags() {
	}

	@Override
	@Deprecated
	protected void initData() {
	}

	/**
	 * 由子类覆盖处理传入的bundle
	 * */
	protected void onBundleReceived(Bundle extras) {
	}

	/**
	 * 初始化列表、头部、底部及监听
	 * */
	@Override
	protected void onViewReady() {

		LayoutInflater inflater = LayoutInflater.from(this);
		listView = createListView();
		listView.setShowIndicator(false);
		headerView = createHeaderView(inflater);
		// A null header from createHeaderView means no header is added, while the footer is added
		// in every case.
		if (headerView != null)
			getListView().addHeaderView(headerView);
		getListView().addFooterView(createFooterView(inflater));
		listView.setScrollingWhileRefreshingEnabled(false);
		listView.setOnItemClickListener(this.itemClickListener);
		listView.setOnRefreshListener(this.refreshListener);
		listView.setOnScrollListener(this.scrollListener);
	}

	/**
	 * 处理内容填充
	 * */
	@Override
	protected void onContentReady() {
		// Runs after onViewReady, so listView already exists. The adapter goes on the inner
		// ListView after the header and footer were added to it.
		this.adapter = createAdapter();
		((ListView) listView.getRefreshableView()).setAdapter(adapter);
	}

	/**
	 * 处理activity返回的intent
	 * @param data 存储返回的intent
	 */
	protected void onIntentResult(Intent data){}

	/**
	 * 处理activity的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request codes 3001 and 3002 forward the result to onIntentResult only when the user
			// is logged in and has a nickname. Other codes and non-OK results are ignored here.
			case 3001:
			case 3002:
				if (UserAccountDao.isCanWhere() && UserAccountDao.isHaveNick()) {
					onIntentResult(data);
				}
				break;
			}
		}
	}

	/**
	 * 返回键处理
	 * 
	 */
	@Override
	public void onBackPressed() {
		cancelToast();
		super.onBackPressed();
	}
	/**
	 * 生成ListView底部视图，默认自定义的布局文件
	 * 
	 * @param inflater
	 * @return 底部视图
	 */
	protected LinearLayout createFooterView(LayoutInflater inflater) {
		LinearLayout view = (LinearLayout) inflater.inflate(
				R.layout.common_footer, null);
		refreshDateLayout = (LinearLayout) view
				.findViewById(R.id.layout_refresh_date);
		noMoreView = (TextView) view.findViewById(R.id.layout_refresh_no_more);
		noMoreView.setText("已无更多数据");
		addMoreView = (TextView) view
				.findViewById(R.id.layout_refresh_click_to_add_more);
		addMoreView.setOnClickListener(addMoreClickListener);
		return view;
	}


	/**
	 * 刷新列表时，在刷新前的回调
	 */
	protected void onPrepareRefresh() {
		
	}
	/**实现下拉刷新的接口对象*/
	private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh(PullToRefreshBase refreshView) {
			// On each pull, onPrepareRefresh runs before onRefreshTriggered.
			onPrepareRefresh();
			onRefreshTriggered(refreshView);
		}
	};
	/**点击条目的监听接口*/
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			onItemClicked(parent, view, position, id);
		}
		
	};
	/**供子类覆盖的点击处理*/
	protected void onViewAllowed(View view) {
	}

	/**下部显示的底部监听接口，通常为加号后调用的方法*/
	protected void onViewClicked(View view) {
		
	}

	/**
	 * 检查网络、登录及昵称状态，全部满足后调用onViewClicked
	 * @param view 被点击的视图
	 */
	protected void checkAccountAndClick(View view) {
		// Checks run in the order network, login, nickname, and the first failure stops the chain.
		// For example, when offline the toast shows and login is never checked.
		if (!NetworkUtils.isConnected(this)) {
			ToastUtils.show(this, R.string.netlinkerror);
			return;
		}
		if (!UserAccountDao.isCanWhere()) {
			gotoLogin();
			return;
		}

		if (!UserAccountDao.isHaveNick()) {// 检查是否添加昵称
			 // The listener is stored in a static field before the profile editor opens, so the
			 // click can be replayed once a nickname is set.
			 MyProfileEditActivity.profileUpdateListener = new PendingActionCallback(this, view);//设置回调
			gotoProfileEdit();
			return;
		}
		onViewClicked(view);
	}

	/**
	 * 底部加载更多的点击监听
	 */
	private View.OnClickListener addMoreClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			checkAccountAndClick(view);
		}
	};

	/**列表滚动的监听，转发给子类*/
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
			onScrollChanged(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	};
	
	protected void onBundleExtras(Bundle extras){
		
	}
	
	@Override
	protected boolean shouldContinueWithIntent(Intent intent) {
		// Without a "tb" bundle nothing is read, and userId and fromSource keep their empty
		// defaults. A bundle lacking one of the keys sets that field to null, since
		// Bundle.getString returns null for a missing key. Either way the method returns true.
		Bundle extras = intent.getBundleExtra("tb");
		if (extras == null) {
			return true;
		}
		userId = extras.getString("userId");
		fromSource = extras.getString("rsfrom");
		// onBundleReceived runs before onBundleExtras, and both get the same bundle.
		onBundleReceived(extras);
		onBundleExtras(extras);
		return true;
	}

	protected Object getItemAt(int position) {
		return adapter.getItem(position);
	}
	protected void showFooterState(int headState) {
		// Passes no text, so state 2 keeps the current no-more message.
		showFooterStateWithText(headState, null);
	}
	/**
	 * 显示对应底部状态
	 * 
	 * @param state
	 *            0加载中，1加载更多按钮，2无更多数据，3全部隐藏
	 * 
	 * @param msg
	 *            对应的提示文字
	 */
	protected void showFooterStateWithText(int state, String msg) {
		// Each state shows at most one of the three footer parts. State 2 replaces the text only
		// when msg is non-empty, and values outside 0 to 3 change nothing.
		switch (state) {
		case 0:
			this.refreshDateLayout.setVisibility(View.VISIBLE);
			this.addMoreView.setVisibility(View.GONE);
			this.noMoreView.setVisibility(View.GONE);
			break;
		case 1:
			this.refreshDateLayout.setVisibility(View.GONE);
			this.addMoreView.setVisibility(View.VISIBLE);
			this.noMoreView.setVisibility(View.GONE);
			break;
		case 2:
			this.refreshDateLayout.setVisibility(View.GONE);
			this.addMoreView.setVisibility(View.GONE);
			this.noMoreView.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(msg)) {
				this.noMoreView.setText(msg);
			}
			break;
		case 3:
			this.refreshDateLayout.setVisibility(View.GONE);
			this.addMoreView.setVisibility(View.GONE);
			this.noMoreView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Once the nickname is set, runs the click that waited for it; the listener is used once.
	 */
	static class PendingActionCallback implements LoginListener {
		private final BasePullToRefreshListActivity activity;
		private final View view;

		PendingActionCallback(BasePullToRefreshListActivity activity, View view) {
			this.activity = activity;
			this.view = view;
		}

		@Override
		public void onResult(int type) {
			// The static listener is cleared before anything else, so a second result cannot
			// replay the click. Only a result of type 1 runs it.
			MyProfileEditActivity.profileUpdateListener = null;
			if (type == 1) {
				activity.onViewClicked(view);
			}
		}
	}
}
