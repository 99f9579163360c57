/*
 * Shows a paged feed of posts in a pull-to-refresh list, with a horizontal header row of followed
 * groups and users, and lets the user open posts and follow items. loadStreamPage builds one
 * request from stored timestamps and the current page offset. onStreamLoaded, reached through the
 * Volley listener classes, fills the shared items list, the adapter and the footer states. The
 * loading flag keeps a single page request in flight, and page holds the offset for the next one.
 * Follow and recommendation requests share the progressDialog field and report back through
 * onAttentionResult, handleAttentionResponse or applyRecommendGroup, while two broadcast receivers
 * redraw the rows when follows change or ads arrive.
 */
package cn.j.guang.ui.activity.main.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.j.guang.AppConfig;
import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.db.dao.PostDetialDao;
import cn.j.guang.db.dao.UserAccountDao;
import cn.j.guang.db.table.PostDetialTable;
import cn.j.guang.entity.ActionFrom;
import cn.j.guang.entity.config.SchemeInfoEntity;
import cn.j.guang.entity.menu.UserCenterInfo;
import cn.j.guang.entity.product.TermInfoEntity;
import cn.j.guang.entity.sns.stream.HomeListSnsEntity;
import cn.j.guang.entity.sns.stream.HomeListSnsItemEntity;
import cn.j.guang.entity.sns.stream.StreamFavoriteItem;
import cn.j.guang.entity.sns.stream.UserTag;
import cn.j.guang.library.pulltorefresh.PullToRefreshBase;
import cn.j.guang.library.pulltorefresh.PullToRefreshListView;
import cn.j.guang.library.util.DateFormatter;
import cn.j.guang.library.util.DialogHelper;
import cn.j.guang.library.util.NetworkUtils;
import cn.j.guang.library.util.PrefUtil;
import cn.j.guang.manager.AdManager;
import cn.j.guang.manager.EventStats;
import cn.j.guang.manager.LocationManager;
import cn.j.guang.net.HttpRequest;
import cn.j.guang.ui.activity.BaseActivity;
import cn.j.guang.ui.activity.main.listener.ListRefreshListener;
import cn.j.guang.ui.activity.main.listener.TagChangeListener;
import cn.j.guang.ui.activity.setting.TagOptionsActivity;
import cn.j.guang.ui.activity.web.WebViewActivity;
import cn.j.guang.ui.adapter.RecommendAdapter;
import cn.j.guang.ui.adapter.StreamAdapter;
import cn.j.guang.ui.event.ActionEvent;
import cn.j.guang.ui.view.RecommendGroupView;
import cn.image.guang.utils.ViewAnimUtils;
import cn.image.guang.utils.LogUtils;
import cn.image.guang.utils.StatisticsUtils;
import cn.image.guang.utils.ToastUtils;
import cn.image.guang.utils.UrlUtils;
import cn.image.guang.utils.CollectionUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the empty-data view and as the tag-change and list-refresh
 * listener for its host; every other listener is a static nested class that holds this fragment
 * and calls back into it.
 */
public class StreamFragment extends BaseFragment implements View.OnClickListener,
        TagChangeListener, ListRefreshListener {

    private PullToRefreshListView refreshListView = null;
    private ProgressBar loadingBar = null;
    private RelativeLayout noDataLayout = null;
    private TextView noDataText = null;
    TextView updateNumText = null;
    private ListView mainListView = null;
    private ListView noUpdateListView = null;
    private LinearLayout footerDateLayout = null;
    private TextView noMoreText = null;
    private RelativeLayout footerAllLayout = null;
    private TextView clickToAddMoreText = null;
    /**
     * Set true whenever a first-page load starts.
     */
    boolean isFirstPage = false;
    /**
     * Set once the server returns no rows, and cleared by each first-page load; while true the
     * scroll listener asks for no more pages.
     */
    boolean hasNoMore = false;
    /**
     * Guard for one stream request at a time: set at the start of loadStreamPage and cleared in
     * onStreamLoaded, on the offline path, and by the attention handlers before they reload.
     */
    boolean loading = false;
    /**
     * Offset of the page being loaded, sent as actionFlag, where 0 means the first page; each
     * successful load adds 10, so the first load ends at 10, and the next scroll load asks for 10
     * and ends at 20.
     */
    int page = 0;
    private String tabType = null;
    private String tabSubType = null;
    /**
     * True from reloadStream until a load succeeds; with no fresh items it still lets the banner
     * show the server's nearest-item tip.
     */
    boolean pendingRefresh = false;

    /**
     * The rows shown, shared with the ad manager, the adapter and the attention receiver; a
     * first-page load clears it.
     */
    ArrayList<HomeListSnsItemEntity> items = new ArrayList<HomeListSnsItemEntity>();
    private StreamAdapter adapter;

    /**
     * Request window in seconds: on a first page thisTime is now and lastTime is the stored start
     * of the previous first page; later pages reuse the stored pair.
     */
    private long thisTime = 0;
    private long lastTime = 0;
    /**
     * Persisted under "key_lastsawposition_timestamp"; 0 until the first successful first page
     * stores the showAt of its last row.
     */
    long lastSawTimestamp = 0;
    long latestShowTime = 0;
    int sequence = 0;

    /**
     * Filled by onSchemeInfo and passed into every stream URL; empty until then.
     */
    private String requestUri = "";

    public StreamFragment() {
        super();
    }

    public StreamFragment(String args1, String args2) {
        super(args1, args2);
    }

    private BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /**
     * Set by onSchemeInfo; the title bar is set up only when it is true at view creation.
     */
    private boolean dataReady = false;

    /**
     * A refresh on resume always reloads from the first page with source flag 2, which leaves the
     * tag bar and dislike reasons as they were.
     */
    @Override
    public void onResumeRefresh() {
        super.onResumeRefresh();
        reloadStream(2);
        saveRefreshTime(System.currentTimeMillis() / 1000);
    }

    public void setDataReady(boolean dataReady) {
        this.dataReady = dataReady;
    }

    public boolean isDataReady() {
        return dataReady;
    }

    /**
     * Clears the ad state and the shown rows, then starts a first-page load. pendingRefresh is set
     * before the call so onStreamLoaded can treat the load as a reload. If a load is already
     * running, loadStreamPage returns at once and the adapter stays empty until that load's
     * response sets the rows again.
     */
    public void reloadStream(int sourceFlag) {
        AdManager.getInstance().reset();
        if (adapter != null) {
            adapter.setItems(new ArrayList<HomeListSnsItemEntity>());
        }
        pendingRefresh = true;
        loadStreamPage(0, sourceFlag);
    }

    @Override
    protected void onFragmentViewCreated(View view) {
        super.onFragmentViewCreated(view);
        // Without scheme info the title bar stays untouched.
        if (!isDataReady()) {
            return;
        }
        initTitleBar(view);
        updateTitleBar();
        initTitleBarActions(view);
    }

    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        // Any request code with RESULT_OK reloads with source flag 0, so the tag bar and dislike
        // reasons are refreshed as well.
        if (resultCode == Activity.RESULT_OK) {
            reloadStream(0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_stream;
    }

    /**
     * The order matters: the views must be found and initViews must build the footer and adapter
     * before loadStreamPage runs, because it sets their visibility at once.
     */
    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.activity_home_timeline_listview);
        refreshListView.setShowIndicator(false);
        noUpdateListView = (ListView) view.findViewById(R.id.timeline_list_no_update);
        noUpdateListView.setVisibility(View.GONE);
        loadingBar = (ProgressBar) view.findViewById(R.id.activity_home_timeline_loading);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.activity_home_timeline_nohave);
        noDataLayout.setOnClickListener(this);
        noDataText = (TextView) view.findViewById(R.id.activity_home_timeline_nohave_text);
        updateNumText = (TextView) view.findViewById(R.id.home_title_show_update_num);
        // A stored value of 0 means none yet, and onStreamLoaded then fills it from the first
        // successful first page.
        lastSawTimestamp = PrefUtil.get("key_lastsawposition_timestamp", Long.valueOf(0)).longValue();
        refreshListView.setVisibility(View.VISIBLE);
        noUpdateListView.setVisibility(View.GONE);
        BaseActivity.resetAppRunningState(getActivity());
        initViews();
        // Tab "0" with an empty subtype is the only combination for which onStreamLoaded shows the
        // update banner.
        setTabKeys("0", "");
        loadStreamPage(0, 0);
        // Registered once per view creation and removed in onDestroy.
        registerAttentionReceiver();
        if (isDataReady()) {
            setTitleBarText(view, getString(R.string.app_name));
            setTitleBarClickListener(view, new ChangeTagListener(this));
        }
    }

    /**
     * With modified true, shows the bar, logs the show event only on a change from hidden to
     * visible, and lifts the list footer by the bar's layout height so the bar does not cover the
     * last rows. With false, drops that margin, hides the bar and redraws the rows.
     */
    private void showTagBar(boolean modified, String showText) {
        View layout = getView();
        // getView is null when no view exists, for example when a response arrives after the view
        // is gone.
        if (layout == null) {
            return;
        }
        RelativeLayout tagBar = (RelativeLayout) layout.findViewById(R.id.common_timeline_tag_bar);
        tagBar.setOnClickListener(tagBarClickListener);
        if (modified) {
            if (tagBar.getVisibility() != View.VISIBLE) {
                StatisticsUtils.onEvent(getActivity(), "tag_modified", "show");
            }
            tagBar.setVisibility(View.VISIBLE);

            View closeBtn = tagBar.findViewById(R.id.common_timeline_nochange);
            closeBtn.setOnClickListener(noChangeClickListener);

            LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) footerAllLayout
                    .getLayoutParams();
            lps.setMargins(0, 0, 0, tagBar.getLayoutParams().height);

            String text = showText;
            // A null or empty server text falls back to the default bar text resource.
            if (TextUtils.isEmpty(text)) {
                text = getString(R.string.change_tag_bottombar_txt);
            }
            TextView descTxt = (TextView) tagBar
                    .findViewById(R.id.common_timeline_alert_txt);
            descTxt.setText(text);
        } else {
            LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) footerAllLayout.getLayoutParams();
            lps.setMargins(0, 0, 0, 0);
            tagBar.setVisibility(View.GONE);

            notifyAdapterChanged();
        }
    }

    public void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // A view whose tag holds a Dialog cancels that dialog first, so dialog buttons can share
        // this listener.
        Object tag = v.getTag();
        if (tag != null && tag instanceof Dialog) {
            ((Dialog) tag).cancel();
        }
        switch (v.getId()) {
            case R.id.activity_home_timeline_nohave:
                // A tap on the empty view retries the first page.
                refreshStream(0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onTagModified(Context context, int modifyCase, String changedUserTagsText) {
        // Logs the close event and hides the bar, which also redraws the rows.
        super.onTagModified(context, modifyCase, changedUserTagsText);
        StatisticsUtils.onEvent(getActivity(), "tag_modified", "close");
        hideTagBar();
    }

    private void hideTagBar() {
        showTagBar(false, null);
    }

    @Override
    public void onSchemeInfo(SchemeInfoEntity schemeInfoEntity) {
        super.onSchemeInfo(schemeInfoEntity);
        // The request URI is used by every later load, and marking data ready makes the next view
        // creation set up the title bar.
        requestUri = schemeInfoEntity.requestUri;
        setDataReady(true);
    }

    public ArrayList<HomeListSnsItemEntity> getItems() {
        return items;
    }

    /**
     * Builds the footer (date, no-more and load-more views) and the header with the horizontal
     * recommendation row. Header and footer are added before setAdapter, which ListView requires
     * on older platform versions.
     */
    private void initViews() {
        refreshListView.setOnRefreshListener(refreshListener);

        mainListView = refreshListView.getRefreshableView();
        mainListView.setOnScrollListener(new ScrollListener(this));
        mainListView.setOnItemClickListener(new ItemClickListener(this));
        View footView = View.inflate(getActivity(), R.layout.common_footer_dailynew, null);
        footerDateLayout = (LinearLayout) footView.findViewById(R.id.layout_refresh_date);
        noMoreText = (TextView) footView.findViewById(R.id.layout_refresh_no_more);
        footerAllLayout = (RelativeLayout) footView.findViewById(R.id.layout_refresh_footall);
        clickToAddMoreText = (TextView) footView.findViewById(R.id.layout_refresh_click_to_add_more);
        clickToAddMoreText.setVisibility(View.GONE);
        clickToAddMoreText.setOnClickListener(new ClickToAddMoreListener(this));
        mainListView.addFooterView(footView);
        // Lets the rows offer a long-press context menu.
        registerForContextMenu(mainListView);
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.headview_tabdailynewsns_recommend, null);
        recommendLayout = (LinearLayout) headView.findViewById(R.id.headview_recommeng_layout_all);
        // Stays hidden until a first page brings a non-empty favitemList.
        recommendLayout.setVisibility(View.GONE);
        RecyclerView recyclerView = (RecyclerView) headView.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // horizontal orientation
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // onStreamLoaded and the attention receiver change this list in place and then call
        // recommendAdapter.refresh().
        recommendItems = new ArrayList<>();
        recommendAdapter = new RecommendAdapter(getActivity(), recommendItems, adapterListener);
        recyclerView.setAdapter(recommendAdapter);
        // Header rows shift the positions passed to the item click listener; openItem subtracts
        // them before asking the adapter.
        mainListView.addHeaderView(headView);
        adapter = new StreamAdapter(this);
        mainListView.setAdapter(adapter);
    }

    private void setTabKeys(String tabType, String subTabType) {
        this.tabType = tabType;
        this.tabSubType = subTabType;
    }

    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new RefreshListener(this);

    /**
     * Always uses source flag 0; actionFlag 0 loads the first page and any other value is the
     * offset of a later page.
     */
    private void refreshStream(int actionFlag) {
        loadStreamPage(actionFlag, 0);
    }

    /**
     * Starts one request for the page at offset actionFlag. It resets the footer and empty views,
     * picks the time window, updates visit bookkeeping in preferences, then builds and sends the
     * URL, or handles the offline case at once. Does nothing while another load runs.
     */
    private void loadStreamPage(int actionFlag, int sourceFlag) {
        if (loading) {
            return;
        }
        loading = true;
        // Set before the request; onStreamLoaded reads page to tell a first page from a later one.
        page = actionFlag;
        AdManager.getInstance().setTabType(page);
        noDataText.setText("\u6682\u65e0\u6570\u636e");
        noDataLayout.setVisibility(View.GONE);
        clickToAddMoreText.setVisibility(View.GONE);
        noDataText.setVisibility(View.GONE);
        noMoreText.setVisibility(View.GONE);
        footerAllLayout.setVisibility(View.VISIBLE);
        footerDateLayout.setVisibility(View.VISIBLE);
        // A first page clears the rows and hasNoMore and opens a window that ends now and starts
        // where the previous successful first page started.
        if (actionFlag == 0) {
            isFirstPage = true;
            hasNoMore = false;
            items.clear();
            loadingBar.setVisibility(View.VISIBLE);
            thisTime = new Date().getTime() / 1000;
            // Member-thistime is written only after a successful first page, so a failed load
            // leaves lastTime the same for the next try.
            lastTime = PrefUtil.get("Member-thistime", Long.valueOf(0));
        } else {
            // Later pages reuse the stored pair, so every page of one stream shares the window of
            // its first page.
            thisTime = PrefUtil.get("Member-thistime", Long.valueOf(0));
            lastTime = PrefUtil.get("Member-lasttime", Long.valueOf(0));
            footerDateLayout.setVisibility(View.VISIBLE);
        }
        // Keeps the stored date string equal to today's formatted date.
        String last_time_tip = PrefUtil.get("LAST_TIME", "20140101");
        String cur_str = DateFormatter.format(new Date());
        if (!last_time_tip.equals(cur_str)) {
            PrefUtil.put("LAST_TIME", cur_str);
        }
        long lastTimeIn = PrefUtil.get("LASTTIME_IN", Long.valueOf(0));
        long sinceLastTimeIn = 0;
        int addPerformance = 0;

        // flag visits within a day of the stored time or more than four weeks after it
        long now = new Date().getTime();
        sinceLastTimeIn = now - lastTimeIn;
        // The L on 4L is needed: four weeks is 2,419,200,000 ms, above the int maximum of
        // 2,147,483,647, while one day (86,400,000 ms) fits an int.
        if (sinceLastTimeIn < 24 * 60 * 60 * 1000 || sinceLastTimeIn > 4L * 7 * 24 * 60 * 60 * 1000) {
            addPerformance = 1;
        }
        // The stored time resets only when absent or older than four weeks. Example: stored at day
        // 0, a visit at day 0.5 gives 1, day 3 gives 0 and keeps it, day 30 gives 1 and stores
        // now; a missing value makes the gap huge, so it also gives 1.
        if (lastTimeIn == 0 || sinceLastTimeIn > 4L * 7 * 24 * 60 * 60 * 1000) {
            PrefUtil.put("LASTTIME_IN", Long.valueOf(now));
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "stream");
        StatisticsUtils.onEvent(DailyNew.appContext, "api_request", map);
        // Stores the request start time under the same key later passed to
        // BaseActivity.reportApiPerformance.
        PrefUtil.put("api_request_performance_key_stream", Long.valueOf(new Date().getTime()));

        String url =
                HomeListSnsEntity.buildGetStreamUrl(addPerformance, actionFlag, thisTime, lastTime, sourceFlag, requestUri);

        // Offline: a first page shows the empty view; a later page keeps the rows and shows the
        // load-more text for a retry. loading is cleared here because no callback will arrive.
        if (!NetworkUtils.isConnected(getActivity())) {
            if (actionFlag == 0) {
                adapter.setItems(new ArrayList<HomeListSnsItemEntity>());
                refreshListView.setVisibility(View.GONE);
                noUpdateListView.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            } else {
                refreshListView.setVisibility(View.VISIBLE);
                clickToAddMoreText.setVisibility(View.VISIBLE);
                noMoreText.setVisibility(View.GONE);
                footerDateLayout.setVisibility(View.GONE);
            }
            loading = false;
            return;
        }
        // The listeners drop the response when the fragment has no activity by then.
        HttpRequest.get(url, HomeListSnsEntity.class, new StreamResponseListener(this, sourceFlag), new StreamErrorListener(this, actionFlag),
                getActivity());
    }

    /**
     * Applies a response in a fixed order: clears loading, handles failure, status 404 and empty
     * results, inserts the recommendation row, rotates the stored window, updates the banner and
     * header, then appends rows and moves page forward by 10.
     */
    public void onStreamLoaded(Exception e, HomeListSnsEntity result, int sourceFlag) {
        loading = false;
        BaseActivity.reportApiPerformance("api_request_performance_key_stream", e);
        loadingBar.setVisibility(View.GONE);
        footerDateLayout.setVisibility(View.GONE);
        // The pull header is closed on every first-page result, success or failure.
        if (page == 0) {
            refreshListView.onRefreshComplete();
        }
        if (result == null || e != null) {
            // A failed later page keeps the rows and offers load-more; a failed first page shows
            // the empty view. page is not advanced in either case, so a retry asks for the same
            // offset.
            if (page != 0) {
                refreshListView.setVisibility(View.VISIBLE);
                clickToAddMoreText.setVisibility(View.VISIBLE);
                noMoreText.setVisibility(View.GONE);
                footerDateLayout.setVisibility(View.GONE);
                return;
            } else {
                refreshListView.setVisibility(View.GONE);
                noUpdateListView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                return;
            }
        }
        if (result.status_code == 404) {
            // Status 404 hands the server's picture URL to BaseActivity.setEmptyView and stops;
            // the rows and page stay as they were.
            BaseActivity.setEmptyView(result.pic_url, refreshListView, loadingBar);
            return;
        }
        refreshListView.setVisibility(View.VISIBLE);
        // An empty later page shows the no-more text, and hasNoMore stops further scroll loads
        // until the next first page.
        if (page != 0 && (result.itemList == null || result.itemList.size() == 0)) {
            footerAllLayout.setVisibility(View.VISIBLE);
            noMoreText.setVisibility(View.VISIBLE);
            hasNoMore = true;
            return;
        }
        if (page == 0 &&
                (result.itemList == null || result.itemList.size() == 0)) {
            adapter.setItems(new ArrayList<HomeListSnsItemEntity>());
            noDataLayout.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.VISIBLE);
            hasNoMore = true;
            return;
        }
        // The recommendation row is added only to a first page. Example with 5 rows: position 2
        // inserts it at index 2, as the third row; position 5 or 7 fails the bound check (6 > 5, 8
        // > 5) and appends it at index 5.
        if (result.recommendPosition >= 0 &&
                page == 0 && !CollectionUtils.isEmpty(result.recommenditemList)) {
            HomeListSnsItemEntity recommendItem = new HomeListSnsItemEntity();
            recommendItem.setFavitemList(result.recommenditemList);
            if (result.recommendPosition + 1 > result.itemList.size()) {
                result.itemList.add(recommendItem);
            } else {
                result.itemList.add(result.recommendPosition, recommendItem);
            }
        }
        if (page == 0) {
            // Rotates the stored window only after success: the previous first page's start
            // becomes lasttime and this one's start becomes thistime.
            PrefUtil.put("Member-lasttime", PrefUtil.get("Member-thistime", Long.valueOf(0)));
            PrefUtil.put("Member-thistime", Long.valueOf(thisTime));
        }
        if (page == 0) {
            HomeListSnsItemEntity lastItem = null;
            // The empty first page returned above, so itemList has rows here and the loop leaves
            // lastItem at the final one.
            for (int i = 0; i < result.itemList.size(); i++) {
                lastItem = result.itemList.get(i);
            }
            latestShowTime = lastItem.showAt;
            // Only the first value is kept; later first pages do not move it.
            if (lastSawTimestamp == 0) {
                lastSawTimestamp = latestShowTime;
                PrefUtil.put("key_lastsawposition_timestamp", Long.valueOf(latestShowTime));
            }
        }
        if (page == 0) {
            refreshListView.onRefreshComplete();
            mainListView.setSelection(0);
            noUpdateListView.setSelection(0);
        }
        // The update banner appears only for tab "0" with an empty subtype, on a first page. One
        // second later, BannerHideDelayThread sends message 0 to handler.
        if (tabType.equals("0") &&
                TextUtils.isEmpty(tabSubType) && page == 0) {
            // A positive freshResult shows the count with a fixed suffix; otherwise only a reload
            // shows the nearest-item tip, and a plain first page shows no banner.
            if (result.freshResult > 0) {
                updateNumText.setText(result.freshResult + " \u4e2a\u65b0\u8bdd\u9898");
                ViewAnimUtils.animate(updateNumText, R.anim.push_top_out, R.anim.push_top_in, true);
                // Each banner starts its own thread, which posts message 0 after one second to
                // hide it.
                new BannerHideDelayThread().start();
            } else if (pendingRefresh) {
                updateNumText.setText(result.nearestItemTips);
                ViewAnimUtils.animate(updateNumText, R.anim.push_top_out, R.anim.push_top_in, true);
                new BannerHideDelayThread().start();
            }
        }
        if (page == 0) {
            // The header row is refilled from favitemList on each first page and hidden when that
            // list is null or empty; a filled header logs one view event.
            items.clear();
            if (result.favitemList != null && result.favitemList.size() != 0) {
                recommendLayout.setVisibility(View.VISIBLE);
                recommendItems.clear();
                recommendItems.addAll(result.favitemList);
                recommendAdapter.refresh();
                HashMap<String, String> map = new HashMap<>();
                map.put("type", "view");
                StatisticsUtils.onEvent(getActivity(), "stream_follow_list", map);
            } else {
                recommendLayout.setVisibility(View.GONE);
            }
        }
        refreshListView.setVisibility(View.VISIBLE);
        clickToAddMoreText.setVisibility(View.VISIBLE);
        noMoreText.setVisibility(View.GONE);
        footerDateLayout.setVisibility(View.GONE);
        items.addAll(result.itemList);
        // page now holds the offset of the next request; after the first page it is 10, so the
        // footer or scroll load asks for offset 10.
        page += 10;
        // The ad manager gets the same list before the adapter draws it.
        AdManager.getInstance().setItems(items);
        adapter.setItems(items);
        // An empty freshRecord leaves the stored one unchanged.
        if (!TextUtils.isEmpty(result.freshRecord)) {
            PrefUtil.put("home-freshRecord", result.freshRecord);
        }
        pendingRefresh = false;
        // Only source flag 0 updates the tag bar and the dislike reasons; reloads with flag 2 from
        // onResumeRefresh leave them as they were.
        if (sourceFlag == 0) {
            showTagBar(result.changeUserTags, result.changeUserTagsShowText);
            adapter.setDislikeReasons(result.getDislikeReasons());
        }
    }

    /**
     * Closes the shared progress dialog before the message, so a failed request does not leave it
     * open.
     */
    protected void showError(String msg) {
        DialogHelper.dismiss(progressDialog);
        showMessage(getBaseActivity(), msg);
    }

    /**
     * Opens the tag options screen for a result under request code 3006, with the flag tbchangetag
     * set to true.
     */
    public void onClickChangeTagBar(View view) {
        StatisticsUtils.onEvent(getActivity(), "tag_modified", "click");
        Bundle bundle = new Bundle();
        bundle.putBoolean("tbchangetag", true);
        DialogHelper.startForResult(getActivity(), TagOptionsActivity.class,
                3006, bundle);
    }

    public void onClickDismissChangeTagBarButton(View view) {
        // The loading dialog is stored in the shared field and also handed to the request.
        progressDialog = DialogHelper.showLoading(getActivity());
        getUserTagRequest().setCallback(this)
                .send(getActivity(), progressDialog, UserTag.buildCloseUserTagsUrl());
    }

    /**
     * Set from the "download" extra when an item opened from the list returns RESULT_OK; the next
     * resume then neither reloads nor redraws, and clears the flag.
     */
    private boolean skipNextRefresh;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK &&
                requestCode == openItemRequestCode) {
            skipNextRefresh = data.getBooleanExtra("download", false);
        }
    }

    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();
        long lastCheckTime = PrefUtil.get("key_stream_check_deletevaliedpost", Long.valueOf(0)).longValue();
        long curTime = new Date().getTime();
        // Runs when more than 86,400,000 ms, one day, have passed since the stored check time.
        if (curTime - lastCheckTime > 86400000L) {
            PostDetialDao.getDao().queryAndDelteteValidPost();
        }
        registerAdReceiver();
        long lastLbsTime = PrefUtil.get("Member-lbs-time", 0L);

        // 30 * 60 * 1000 is 1,800,000 ms, thirty minutes since the stored location time.
        if ((new Date().getTime() - lastLbsTime) > 30 * 60 * 1000) {
            LocationManager.update();
        }
        if (PrefUtil.get("home-reset", false).booleanValue()) {
            // The flag is cleared before the reload, so it causes only one reload.
            PrefUtil.put("home-reset", false);
            refreshStream(0);
        } else if (skipNextRefresh) {
            skipNextRefresh = false;
        } else {
            notifyAdapterChanged();
        }
    }

    private void registerAdReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.j.guang.gdtad");
        // Any exception from registration is caught and ignored.
        try {
            getActivity().registerReceiver(adReceiver, filter);
        } catch (Exception e) {
        }
    }

    /**
     * Called from onFragmentPause, pairing each resume registration with a pause removal.
     */
    private void unregisterAdReceiver() {
        getActivity().unregisterReceiver(adReceiver);
    }

    @Override
    protected void onFragmentPause() {
        super.onFragmentPause();
        unregisterAdReceiver();
        saveRefreshTime(System.currentTimeMillis() / 1000);
    }

    private void saveRefreshTime(long timestamp) {
    }

    /**
     * Request code for items opened from the list; onActivityResult matches it to read the
     * "download" extra.
     */
    private final int openItemRequestCode = 200;

    public void openItem(StreamFavoriteItem entity) {
        openItemDetail(entity, false);
    }

    /**
     * Maps list positions above 1 to adapter index position - 2, so position 2 opens item 0. Logs
     * the click, records the post as read once, then opens a non-http schema with ACTION_VIEW or
     * an http one in WebViewActivity; an empty schema opens nothing.
     */
    private void openItem(View view, int position) {
        // the first two rows of the list are headers
        if (position > 1) {
            HomeListSnsItemEntity itemEntity = (HomeListSnsItemEntity) adapter.getItem(position - 2);
            if (itemEntity != null) {
                if (itemEntity.needLogClick) {
                    EventStats.onClickLog(this.getActivity(), itemEntity.sessionData);
                }
                EventStats.onEvent(new ActionEvent("click", "" + itemEntity.typeId, "" + itemEntity.subTypeId,
                        itemEntity.itemId, itemEntity.showTemplate, ActionFrom.Stream.toString()));
                // itemId must parse as a long here; a post already stored keeps its first read
                // time.
                if (null != itemEntity.itemId &&
                        !PostDetialDao.getDao().queryHasPost(Long.parseLong(itemEntity.itemId))) {
                    PostDetialTable table = new PostDetialTable();
                    table.postId = Long.parseLong(itemEntity.itemId);
                    table.lastReadTime = new Date().getTime();
                    LogUtils.debug("query save ", "" + table.toString());
                    PostDetialDao.getDao().savePostDetial(table);
                }
                if (!TextUtils.isEmpty(itemEntity.schemaUri) && !itemEntity.schemaUri.startsWith("http")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(itemEntity.schemaUri));
                    try {
                        intent.putExtra("request_from", "stream");
                        // sessionData is URL-encoded as UTF-8; an exception while adding extras is
                        // printed and the intent still starts.
                        intent.putExtra("sessionData", URLEncoder.encode(itemEntity.sessionData, "UTF-8"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // When no activity handles the schema, the start throws and a parse alert
                        // shows instead.
                        startActivityForResult(intent, openItemRequestCode);
                    } catch (Exception e) {
                        showMessage(getActivity(), getString(R.string.common_alert_parse));
                    }
                } else if (!TextUtils.isEmpty(itemEntity.schemaUri) && itemEntity.schemaUri.startsWith("http")) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    TermInfoEntity entity = new TermInfoEntity();
                    entity.tagName = itemEntity.uriTitle;
                    entity.url = itemEntity.schemaUri;
                    intent.putExtra("webview-intent", entity);
                    startActivityForResult(intent, openItemRequestCode);
                }
            }
        }
    }

    public void attentionItem(StreamFavoriteItem entity) {
        attentionItem(entity, false);
    }

    /**
     * Opens the item's schema with ACTION_VIEW and expects no result; tifattentioned is 1 for a
     * followed item and 2 otherwise, and request_from tells recommended items from followed ones.
     */
    public void openItemDetail(StreamFavoriteItem entity, boolean recommendLogic) {
        if (entity == null || TextUtils.isEmpty(entity.schemaUri)) {
            return;
        }
        String requestFrom = recommendLogic ? "stream_recommend" : "stream_follow";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(entity.schemaUri));
        intent.putExtra("request_from", requestFrom);
        intent.putExtra("tifattentioned", entity.attentioned ? 1 : 2);
        startActivity(intent);
    }

    /**
     * Checks run in order: null item, network, then login. subTypeId 2 sends an attention action
     * of type 2 that is not a cancel, subTypeId 1 follows the item, and any other value does
     * nothing.
     */
    public void attentionItem(StreamFavoriteItem entity, boolean recommendLogic) {
        if (entity == null) {
            return;
        }
        if (!NetworkUtils.isConnected(getActivity())) {
            ToastUtils.show(getActivity(), R.string.netlinkerror);
            return;
        }
        if (!UserAccountDao.isCanWhere()) {
            getBaseActivity().gotoLogin();
            return;
        }
        if (entity.subTypeId.intValue() == 2) {
            requestAttention(entity, 2,
                    false, recommendLogic);
        } else if (entity.subTypeId.intValue() == 1) {
            followItem(entity, recommendLogic);
        }
    }

    /**
     * Builds the attentionOn URL with the item id and type 1, adds the request source, and routes
     * the reply to onAttentionResult.
     */
    public void followItem(StreamFavoriteItem entity, boolean recommendLogic) {
        String attentionUrl = AppConfig.baseUrl + "/api/attentionOn?objectId=" +
                entity.itemId + "&type=1";
        String requestFrom = recommendLogic ? "stream_recommend" : "stream_follow";
        String url = UrlUtils.buildUrl(new StringBuilder(attentionUrl), requestFrom, "");
        progressDialog = DialogHelper.showLoading(getActivity());
        HttpRequest.request(url, null, new FollowResponseListener(this, entity, recommendLogic),
                new FollowErrorListener(this),
                getActivity());
    }


    /**
     * Asks for recommended groups with the fixed value 3 and the given type; the reply goes to
     * applyRecommendGroup, which fills both the view and the post.
     */
    public void loadRecommendGroup(int recommendType, RecommendGroupView recommendGroupView, HomeListSnsItemEntity postEntity) {
        if (!NetworkUtils.isConnected(getActivity())) {
            ToastUtils.show(getActivity(), R.string.netlinkerror);
            return;
        }
        String url = StreamFavoriteItem.buildGetRecomendGroupInStreamUrl(
                3, recommendType, "stream_recommend");
        progressDialog = DialogHelper.showLoading(getActivity());
        HttpRequest.request(url, new RecommendResponseListener(this,
                        recommendGroupView, postEntity),
                new RecommendErrorListener(this),
                getActivity());
    }

    private void applyRecommendGroup(JsonObject obj, RecommendGroupView recommendGroupView, HomeListSnsItemEntity postEntity) {
        // The dialog is closed first, so it also closes when the method returns early.
        DialogHelper.dismiss(progressDialog);
        if (recommendGroupView == null || postEntity == null) {
            return;
        }
        // This local list shadows the items field; the stream rows are not touched.
        ArrayList<StreamFavoriteItem> items = StreamFavoriteItem.getArrayByJson(obj);
        if (CollectionUtils.isEmpty(items)) {
            showMessage(getActivity(), R.string.common_alert_nodata);
            return;
        }
        postEntity.setFavitemList(items);
        recommendGroupView.setProperties(items);
    }

    /**
     * org.json's optInt returns 0 for a missing key, so a reply without errcode counts as success.
     * On success a non-recommended item reloads the first page; a recommended one flips its
     * followed flag and redraws.
     */
    final void onAttentionResult(JSONObject result, StreamFavoriteItem item,
                                 boolean recommendLogic) {
        DialogHelper.dismiss(progressDialog);
        if (result == null) {
            ToastUtils.showError(getActivity(), R.string.stream_recommend_attention_faild);
            return;
        }
        int errcode = result.optInt("errcode");
        if (errcode == 0) {
            ToastUtils.show(getActivity(), R.string.stream_recommend_attention_sus);
            saveRefreshTime(System.currentTimeMillis() / 1000);
            // Cleared before refreshStream(0) so the loading guard cannot skip the reload, even
            // while a page load is running.
            loading = false;
            if (!recommendLogic) {
                refreshStream(0);
            } else {
                item.attentioned = !item.attentioned;
                notifyAdapterChanged();
            }
        } else {
            String errMessage = result.optString("errMessage");
            if (TextUtils.isEmpty(errMessage)) {
                errMessage = getString(R.string.stream_recommend_attention_faild);
            }
            ToastUtils.showError(getActivity(), errMessage);
        }
    }

    /**
     * Each failure is turned into a JSONException so one catch shows its message. getInt throws
     * when errcode is missing, which also ends in that toast.
     */
    private void handleAttentionResponse(JSONObject response, final StreamFavoriteItem entity, boolean recommendLogic) {
        DialogHelper.dismiss(progressDialog);
        try {
            int errcode = response.getInt("errcode");
            // 10102: the login has expired
            if (errcode == 10102) {
                getBaseActivity().gotoLogin();
                return;
            } else if (errcode != 0) {
                // A missing or null errMessage falls back to the unknown-error text.
                if (response.has("errMessage") && !response.isNull("errMessage")) {
                    throw new JSONException(response.getString("errMessage"));
                } else {
                    throw new JSONException(getString(R.string.common_alert_unknownerror));
                }
            } else {
                saveRefreshTime(System.currentTimeMillis() / 1000);
                loading = false;
                ToastUtils.show(getActivity(), R.string.stream_recommend_attention_sus);
                if (!recommendLogic) {
                    refreshStream(0);
                } else {
                    entity.attentioned = !entity.attentioned;
                    notifyAdapterChanged();
                }
            }
        } catch (JSONException e) {
            ToastUtils.show(getActivity(), e.getMessage());
        }
    }

    /**
     * An empty item id sends nothing. The URL carries the action type, the cancel flag and the
     * request source; the reply goes to handleAttentionResponse.
     */
    private void requestAttention(final StreamFavoriteItem entity, int actionType,
                                  boolean isCancel, final boolean recommendLogic) {
        final String objectId = entity.itemId;
        if (TextUtils.isEmpty(objectId)) {
            return;
        }
        progressDialog = DialogHelper.showLoading(getActivity());
        String requestFrom = recommendLogic ? "stream_recommend" : "stream_follow";
        HttpRequest.request(UserCenterInfo.buildActionUrl(
                        objectId, actionType, isCancel, requestFrom),
                null, new AttentionResponseListener(this, entity, recommendLogic),
                new AttentionErrorListener(this), getActivity());
    }

    /**
     * Sleeps on its own thread so the one-second wait does not block the caller; the handler
     * delivers the message on the looper it was created on.
     */
    private class BannerHideDelayThread extends Thread {
        @Override
        public void run() {
            try {
                sleep(1000);
                handler.sendEmptyMessage(0);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles message 0 from BannerHideDelayThread through UpdateNumCallback.
     */
    private Handler handler = new Handler(new UpdateNumCallback(this));

    LinearLayout recommendLayout;
    private View.OnClickListener tagBarClickListener = new TagBarClickListener(this);

    private View.OnClickListener noChangeClickListener = new NoChangeClickListener(this);

    private BroadcastReceiver attentionReceiver = new AttentionReceiver(this);
    private BroadcastReceiver adReceiver = new AdReceiver(this);

    private RecommendAdapter.Listener adapterListener = new AdapterListener(this);

    private List<StreamFavoriteItem> recommendItems;
    private RecommendAdapter recommendAdapter;
    /**
     * Shared by every request that shows a loading dialog; a newer request replaces the reference.
     */
    Dialog progressDialog;

    private void registerAttentionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.j.hers.attention.changed");
        // A priority of 1000 affects only ordered broadcasts, placing this receiver early among
        // them.
        filter.setPriority(1000);
        try {
            getActivity().registerReceiver(attentionReceiver, filter);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterAttentionReceiver();
        // Removes the attention receiver registered in onViewCreated and releases the ad state.
        AdManager.getInstance().release();
    }

    private void unregisterAttentionReceiver() {
        getActivity().unregisterReceiver(attentionReceiver);
    }

    /**
     * A tap on the title opens the interest tags.
     */
    private static class ChangeTagListener implements View.OnClickListener {
        private final StreamFragment fragment;

        ChangeTagListener(StreamFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.onClickChangeTagBar(v);
        }
    }

    /**
     * Loads the next page once the last row comes into view, unless a load runs or the server
     * said there is no more.
     */
    private static class ScrollListener implements AbsListView.OnScrollListener {
        private final StreamFragment fragment;

        ScrollListener(StreamFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Skips while a load runs, after no-more, or while there are no rows, since onScroll
            // also fires on layout. totalItemCount includes header and footer rows, so the footer
            // coming into view triggers the next page.
            if (fragment.loading || fragment.hasNoMore || fragment.items.isEmpty()) {
                return;
            }
            if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                fragment.refreshStream(fragment.page);
            }
        }
    }

    /**
     * Forwards row taps with their raw list position; openItem takes off the header offset.
     */
    private static class ItemClickListener implements AdapterView.OnItemClickListener {
        private final StreamFragment fragment;

        ItemClickListener(StreamFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            fragment.openItem(view, position);
        }
    }

    /**
     * The footer's "load more": the next page after the rows shown.
     */
    private static class ClickToAddMoreListener implements View.OnClickListener {
        private final StreamFragment fragment;

        ClickToAddMoreListener(StreamFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // page already holds the next offset, because onStreamLoaded advanced it after the
            // last success.
            fragment.refreshStream(fragment.page);
        }
    }

    /**
     * Pull to refresh loads the first page again. A pull while a load runs only closes the header.
     */
    private static class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
        private final StreamFragment fragment;

        RefreshListener(StreamFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            if (fragment.loading) {
                refreshView.onRefreshComplete();
                return;
            }
            fragment.refreshStream(0);
        }
    }

    /**
     * Passes a stream reply to onStreamLoaded together with the source flag of its request.
     */
    private static class StreamResponseListener implements Response.Listener<HomeListSnsEntity> {
        private final StreamFragment fragment;
        private final int sourceFlag;

        StreamResponseListener(StreamFragment fragment, int sourceFlag) {
            this.fragment = fragment;
            this.sourceFlag = sourceFlag;
        }

        @Override
        public void onResponse(HomeListSnsEntity response) {
            if (fragment.getActivity() == null) {
                return;
            }
            fragment.onStreamLoaded(null, response, sourceFlag);
        }
    }

    /**
     * Passes a failed stream request to onStreamLoaded with a null result, which takes the failure
     * branch.
     */
    private static class StreamErrorListener implements Response.ErrorListener {
        private final StreamFragment fragment;
        private final int actionFlag;

        StreamErrorListener(StreamFragment fragment, int actionFlag) {
            this.fragment = fragment;
            this.actionFlag = actionFlag;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (fragment.getActivity() == null) {
                return;
            }
            fragment.onStreamLoaded(error, null, actionFlag);
        }
    }

    /**
     * Passes the follow reply, with the item and its recommendation flag, to onAttentionResult.
     */
    private static class FollowResponseListener implements Response.Listener<JSONObject> {
        private final StreamFragment fragment;
        private final StreamFavoriteItem entity;
        private final boolean recommendLogic;

        FollowResponseListener(StreamFragment fragment, StreamFavoriteItem entity, boolean recommendLogic) {
            this.fragment = fragment;
            this.entity = entity;
            this.recommendLogic = recommendLogic;
        }

        @Override
        public void onResponse(JSONObject response) {
            if (fragment.getActivity() == null) {
                return;
            }
            fragment.onAttentionResult(response, entity, recommendLogic);
        }
    }

    /**
     * A failed request of the follow, recommend and attention calls: the dialog closes and the
     * network message shows.
     */
    private static class RequestErrorListener implements Response.ErrorListener {
        private final StreamFragment fragment;

        RequestErrorListener(StreamFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (fragment.getActivity() == null) {
                return;
            }
            fragment.showError(fragment.getString(R.string.netlinkerror));
        }
    }

    /**
     * Uses the shared error handling unchanged.
     */
    private static class FollowErrorListener extends RequestErrorListener {
        FollowErrorListener(StreamFragment fragment) {
            super(fragment);
        }
    }

    /**
     * Passes the recommendation reply, with the target view and post, to applyRecommendGroup.
     */
    private static class RecommendResponseListener implements Response.Listener<JsonObject> {
        private final StreamFragment fragment;
        private final RecommendGroupView recommendGroupView;
        private final HomeListSnsItemEntity postEntity;

        RecommendResponseListener(StreamFragment fragment, RecommendGroupView recommendGroupView,
                                  HomeListSnsItemEntity postEntity) {
            this.fragment = fragment;
            this.recommendGroupView = recommendGroupView;
            this.postEntity = postEntity;
        }

        @Override
        public void onResponse(JsonObject response) {
            if (fragment.getActivity() == null) {
                return;
            }
            fragment.applyRecommendGroup(response, recommendGroupView, postEntity);
        }
    }

    private static class RecommendErrorListener extends RequestErrorListener {
        RecommendErrorListener(StreamFragment fragment) {
            super(fragment);
        }
    }

    /**
     * Passes the attention reply, with the item and its recommendation flag, to
     * handleAttentionResponse.
     */
    private static class AttentionResponseListener implements Response.Listener<JSONObject> {
        private final StreamFragment fragment;
        private final StreamFavoriteItem entity;
        private final boolean recommendLogic;

        AttentionResponseListener(StreamFragment fragment, StreamFavoriteItem entity, boolean recommendLogic) {
            this.fragment = fragment;
            this.entity = entity;
            this.recommendLogic = recommendLogic;
        }

        @Override
        public void onResponse(JSONObject response) {
            if (fragment.getActivity() == null) {
                return;
            }
            fragment.handleAttentionResponse(response, entity, recommendLogic);
        }
    }

    private static class AttentionErrorListener extends RequestErrorListener {
        AttentionErrorListener(StreamFragment fragment) {
            super(fragment);
        }
    }

    /**
     * Message 0, sent a second after the "N new" banner showed, hides the banner again.
     */
    private static class UpdateNumCallback implements Handler.Callback {
        private final StreamFragment fragment;

        UpdateNumCallback(StreamFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Other message codes return false, so the Handler falls back to its own
            // handleMessage.
            if (msg.what != 0) {
                return false;
            }
            // The animation runs only while the banner is visible, so a late message does nothing
            // to a hidden one.
            if (fragment.updateNumText != null && fragment.updateNumText.getVisibility() == View.VISIBLE) {
                ViewAnimUtils.animate(fragment.updateNumText, R.anim.push_top_out, R.anim.push_top_in, false);
            }
            return true;
        }
    }

    /**
     * A tap on the tag bar opens the interest tags, as a tap on the title does.
     */
    private static class TagBarClickListener extends ChangeTagListener {
        TagBarClickListener(StreamFragment fragment) {
            super(fragment);
        }
    }

    /**
     * The tag bar's close button: the server is told to stop offering the tag change.
     */
    private static class NoChangeClickListener implements View.OnClickListener {
        private final StreamFragment fragment;

        NoChangeClickListener(StreamFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.onClickDismissChangeTagBarButton(v);
        }
    }

    /**
     * A follow changed elsewhere (extras "groupId" and "attentionStatus", 1 followed, 0 not): the
     * recommended rows and the followed header show the new state.
     */
    private static class AttentionReceiver extends BroadcastReceiver {
        private final StreamFragment fragment;

        AttentionReceiver(StreamFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra("attentionStatus", -1);
            String groupId = intent.getStringExtra("groupId");
            HomeListSnsItemEntity.changeAttentionStatus(fragment.items, status, groupId);
            // recommendItems is null until initViews runs, so the header list is updated only once
            // it exists.
            if (fragment.recommendItems != null) {
                StreamFavoriteItem.changeAttentionStatus(fragment.recommendItems, status, groupId);
                fragment.recommendAdapter.refresh();
            }
            fragment.notifyAdapterChanged();
        }
    }

    /**
     * Ads became ready: they are placed among the rows shown.
     */
    private static class AdReceiver extends BroadcastReceiver {
        private final StreamFragment fragment;

        AdReceiver(StreamFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The ad manager gets the current rows again before the redraw.
            AdManager.getInstance().setItems(fragment.items);
            fragment.notifyAdapterChanged();
        }
    }

    /**
     * A tap on a followed group or user in the header opens it.
     */
    private static class AdapterListener implements RecommendAdapter.Listener {
        private final StreamFragment fragment;

        AdapterListener(StreamFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(StreamFavoriteItem item) {
            fragment.openItem(item);
        }
    }
}
