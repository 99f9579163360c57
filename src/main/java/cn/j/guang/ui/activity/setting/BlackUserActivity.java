/*
 * Shows a paged list of blocked users in a pull-to-refresh list, lets each row be unblocked, and
 * swaps in an empty-state layout when the first page comes back with no rows. loadData asks
 * BlackUserPresenter for a page keyed by the nextPageRecord cursor. The presenter answers through
 * onBlackUsersLoaded, which appends to the blackUsers list the adapter shares, or through
 * onBlackUsersLoadFailed. The loading flag, hasMore and nextPageRecord form the paging state that
 * loadData, both callbacks and the scroll, refresh and footer listeners all read. loadData touches
 * noDataLayout, listView and the footer views, so initLayoutFlags must have run before the first
 * loadData(true) in onCreate.
 */
package cn.j.guang.ui.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.j.guang.R;
import cn.j.guang.entity.menu.BlackUserEntity;
import cn.j.guang.entity.menu.ListBlaceUsersEntity;
import cn.j.guang.library.pulltorefresh.PullToRefreshBase;
import cn.j.guang.library.pulltorefresh.PullToRefreshListView;
import cn.j.guang.ui.activity.BaseActivity;
import cn.j.guang.ui.postdetail.BlackUserAdapter;
import cn.j.guang.ui.presenter.settting.BlackUserPresenter;
import cn.j.guang.ui.presenter.settting.view.BlackUserView;

import java.util.ArrayList;
import java.util.List;

public class BlackUserActivity extends BaseActivity implements BlackUserView {

    private PullToRefreshListView pullToRefreshList = null;
    private ListView listView = null;
    private LinearLayout noDataLayout;
    private BlackUserAdapter adapter = null;
    /**
     * The same list instance is handed to the adapter in initLayoutFlags and is only mutated in
     * place afterwards (clear, addAll, remove), so each change must be followed by
     * adapter.notifyDataSetChanged() for the rows to update.
     */
    List<Object> blackUsers = null;
    /**
     * Routes a row's unblock tap to unblockUser with that row's position, which indexes blackUsers
     * directly.
     */
    BlackUserAdapter.Callback adapterHelper = new BlackUserAdapterCallback(this);

    private BlackUserPresenter presenter;

    public BlackUserActivity() {
    }

    @Override
    protected void initBeforeView() {
        setTitleText(getString(R.string.tab_my_blackuser));

        setLeftClickListener(new BlackUserLeftClickListener(this));
    }

    @Override
    protected void initLayoutFlags() {
        noDataLayout = (LinearLayout) findViewById(R.id.layout_nodata);//没有数据的组件
        // The footer is added to listView below, so it counts as one extra item in the
        // totalItemCount that the scroll listener compares against.
        View footerView = LayoutInflater.from(this).inflate(R.layout.common_footer, null);
        loadMoreLayout = (LinearLayout) footerView.findViewById(R.id.layout_refresh_date);
        noMoreText = (TextView) footerView.findViewById(R.id.layout_refresh_no_more);
        noMoreText.setText("已无更多数据");
        clickToAddMoreText = (TextView) footerView.findViewById(R.id.layout_refresh_click_to_add_more);
        clickToAddMoreText.setOnClickListener(new BlackUserFooterClickListener(this));
        pullToRefreshList = (PullToRefreshListView) findViewById(R.id.lv_setting);
        pullToRefreshList.setShowIndicator(false);
        pullToRefreshList.setOnRefreshListener(new BlackUserRefreshListener(this));
        listView = pullToRefreshList.getRefreshableView();
        listView.addFooterView(footerView);
        // Created before the adapter so the adapter and the load callbacks work on one shared
        // list.
        blackUsers = new ArrayList<>();
        adapter = new BlackUserAdapter(this, blackUsers, adapterHelper);
        listView.setOnScrollListener(new BlackUserScrollListener(this));

        listView.setAdapter(adapter);
        noDataLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {

    }

    /**
     * Starts a page request unless one is already running. isFirst resets the cursor so the
     * presenter is asked for the first page again.
     */
    public void loadData(boolean isFirst) {
        // Blocks overlapping requests; onScroll fires many times while the footer stays in view,
        // and each of those calls would otherwise send a request.
        if (loading) return;
        loading = true;
        noDataLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // Footer switches to the loading indicator until a callback replaces it with "no more" or
        // "click to load more".
        showFooterState(0);
        if (isFirst) {
            hasMore = true;
            nextPageRecord = "";
        }
        // The second argument is true on a first load and also whenever the cursor is empty. For
        // example, a footer tap after the first page left nextPageRecord empty still requests a
        // fresh first page.
        presenter.loadBlackUsers(nextPageRecord, isFirst || TextUtils.isEmpty(nextPageRecord));
    }

    @Override
    public void onBlackUsersLoaded(ListBlaceUsersEntity entity, boolean refresh) {
        loading = false;
        pullToRefreshList.onRefreshComplete();
        if (entity != null) {
            List list = entity.list;
            // nextPageRecord still holds the cursor this request was sent with, so an empty value
            // here means a first page; an empty first page shows the no-data layout and keeps the
            // old cursor.
            if (TextUtils.isEmpty(nextPageRecord) && (list == null || list.size() == 0)) {
                noDataLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                return;
            }
            // A full page of 20 or more rows means another page may exist; 7 rows, for instance,
            // sets hasMore false and shows "no more data", which also stops the scroll listener
            // from loading.
            if (list != null && list.size() >= 20) {
                hasMore = true;
            } else {
                hasMore = false;
                showFooterState(2);
            }
            // The cursor is advanced only after the empty-first-page check above, which relies on
            // the previous value.
            nextPageRecord = entity.nextPageRecord;
            // A refresh replaces the shown rows instead of appending, so pull-to-refresh never
            // duplicates entries.
            if (refresh) {
                blackUsers.clear();
            }
            if (list != null) {
                blackUsers.addAll(list);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Looks up the blocked user's id by list position and asks the presenter to remove it; the
     * position is passed along so onItemRemoved can drop the same row.
     */
    public void unblockUser(int po) {
        long id = ((BlackUserEntity) blackUsers.get(po)).id;
        presenter.removeBlackUser(id, po);
    }

    @Override
    public void onItemRemoved(int po) {
        Toast.makeText(this,"操作成功",Toast.LENGTH_SHORT).show();
        // The int argument selects List.remove(int), removing by index, not by value.
        blackUsers.remove(po);
        adapter.notifyDataSetChanged();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this,""+message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBlackUsersLoadFailed() {
        loading=false;
        pullToRefreshList.onRefreshComplete();
        showFooterState(1);
    }

    private LinearLayout loadMoreLayout;
    private TextView clickToAddMoreText;
    private TextView noMoreText;

    /**
     * Read by the scroll listener to decide whether reaching the bottom should fetch another page.
     */
    boolean hasMore = true;//是否加载更多
    boolean loading = false;
    private String nextPageRecord;

    /**
     * Shows exactly one footer view per flag: 0 the loading indicator, 1 the tap-to-load text, 2
     * the no-more text; any other value leaves the footer unchanged.
     */
    public void showFooterState(int flag) {
        switch (flag) {
            case 0: // loading indicator
                loadMoreLayout.setVisibility(View.VISIBLE);
                clickToAddMoreText.setVisibility(View.GONE);
                noMoreText.setVisibility(View.GONE);
                break;
            case 1: // click to load more
                loadMoreLayout.setVisibility(View.GONE);
                clickToAddMoreText.setVisibility(View.VISIBLE);
                noMoreText.setVisibility(View.GONE);
                break;
            case 2: // no more data
                loadMoreLayout.setVisibility(View.GONE);
                clickToAddMoreText.setVisibility(View.GONE);
                noMoreText.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_user);
        // The presenter must exist before loadData, which calls it immediately.
        presenter = new BlackUserPresenter(this);
        loadData(true);
    }

    /** The unblock button of a row. */
    static final class BlackUserAdapterCallback implements BlackUserAdapter.Callback {
        private final BlackUserActivity activity;

        BlackUserAdapterCallback(BlackUserActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onUnblock(int position) {
            activity.unblockUser(position);
        }
    }

    static final class BlackUserLeftClickListener implements View.OnClickListener {
        private final BlackUserActivity activity;

        BlackUserLeftClickListener(BlackUserActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    /** The footer's tap-to-load-more text. */
    static final class BlackUserFooterClickListener implements View.OnClickListener {
        private final BlackUserActivity activity;

        BlackUserFooterClickListener(BlackUserActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.loadData(false);
        }
    }

    /** Pull to refresh reloads the first page. */
    static final class BlackUserRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
        private final BlackUserActivity activity;

        BlackUserRefreshListener(BlackUserActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            activity.loadData(true);
        }
    }

    /** Loads the next page once the last row comes into view and more may follow. */
    static final class BlackUserScrollListener implements AbsListView.OnScrollListener {
        private final BlackUserActivity activity;

        BlackUserScrollListener(BlackUserActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Loads when the footer row becomes visible. With 20 users plus the footer,
            // totalItemCount is 21; firstVisibleItem 12 with 9 visible gives 21 >= 21 and triggers
            // a load. An empty list never triggers, so the first page comes only from onCreate or
            // pull-to-refresh.
            if (activity.hasMore && !activity.loading && activity.blackUsers != null && !activity.blackUsers.isEmpty()
                    && firstVisibleItem + visibleItemCount >= totalItemCount) {
                activity.loadData(false);
            }
        }
    }
}
