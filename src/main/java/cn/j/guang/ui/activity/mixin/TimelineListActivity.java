/*
 * Shows a paged list of items either as a single-column list or as a two-column waterfall, fed
 * from one of three sources: the timeline API, the search API, or the locally saved favourites
 * resolved through the item API. loadFromIntent picks the source and its query from the intent and
 * starts the first page. Each load method resets the footer and empty-state views, sets
 * loadingMore, builds a URL and hands it to the presenter. The presenter reports back through the
 * ListDataView callbacks with the same start value, which decide between first-page and later-page
 * handling. The shared fields items, nextStart, noMoreData and loadingMore carry paging state, and
 * the static listeners read them to load the next page.
 */
package cn.j.guang.ui.activity.mixin;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.j.guang.AppConfig;
import cn.j.guang.R;
import cn.j.guang.action.share.ShareAction;
import cn.j.guang.db.dao.CollectionMixDao;
import cn.j.guang.entity.ActionFrom;
import cn.j.guang.entity.config.SchemeInfoEntity;
import cn.j.guang.entity.config.ShareInfoEntity;
import cn.j.guang.entity.menu.CollectionMixEntity;
import cn.j.guang.entity.sns.stream.HomeListEntity;
import cn.j.guang.entity.sns.stream.HomeListItemEntity;
import cn.j.guang.library.util.DateFormatter;
import cn.j.guang.library.util.NetworkUtils;
import cn.j.guang.library.util.PrefUtil;
import cn.j.guang.library.two_columns.MultiColumnListView;
import cn.j.guang.ui.presenter.list.ListPresenter;
import cn.j.guang.ui.presenter.list.view.ListDataView;
import cn.j.guang.ui.postdetail.DressingAdapter;
import cn.j.guang.ui.activity.BaseFooterActivity;
import cn.j.guang.ui.activity.main.MainActivity;
import cn.image.guang.utils.ImageLoader;
import cn.image.guang.utils.LogUtils;
import cn.image.guang.utils.ToastUtils2;
import cn.image.guang.utils.UrlUtils;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 时间轴、搜索、收藏等页面的宝贝列表 <br>
 * 包括瀑布流形式 、列表形式
 */
public class TimelineListActivity extends BaseFooterActivity implements OnClickListener, ListDataView {
    /**
     * 关于list
     */
    private final String freshRecordKey = "home-freshRecord";
    /**
     * Single-column view, visible when showColumn is 1.
     */
    private ListView listView = null;
    /**
     * Centre spinner, shown only while a first page (start 0) is loading.
     */
    private ProgressBar loadingView = null;
    /**
     * Shown when a first page fails, comes back empty or cannot be sent offline; tapping it
     * reloads from the start through onClick.
     */
    private RelativeLayout noDataLayout = null;
    private TextView noDataImage = null;
    private TextView noDataText = null;
    /**
     * Footer progress row of the single-column list, shown while a later page loads.
     */
    private LinearLayout listDateLayout = null;
    /**
     * Footer text shown when a page comes back with no items.
     */
    private TextView listNoMoreText = null;
    private LinearLayout columnDateLayout = null;
    private TextView columnNoMoreText = null;
    DressingAdapter adapter = null;
    /**
     * Items accumulated across pages: cleared when a load starts at 0 and appended on every
     * non-empty page, then handed to the adapter.
     */
    List<HomeListItemEntity> items = new ArrayList<HomeListItemEntity>();
    /**
     * Built by onShareClick for the item being shared and read by ShareDialogListener when a
     * platform is picked.
     */
    ShareInfoEntity shareInfo = null;
    private String title = "";
    private String tid = "";
    private String shopId = "";
    private String extraParam = "";
    /**
     * Query suffix appended to the timeline and search URLs; it must start with '&' because it is
     * concatenated after the fixed parameters.
     */
    private String requestUri = "";
    boolean refreshing = false;
    /**
     * Set when a page returns no items and reset when a load starts at 0; while set, scrolling to
     * the bottom does not request more.
     */
    boolean noMoreData = false;
    /**
     * True from the start of a load until a presenter callback clears it; loadNextPage returns
     * early while it is set, so one request runs at a time.
     */
    boolean loadingMore = false;
    /**
     * For timeline and search this is the next offset, start + 10 to match count=10 (0 gives 10,
     * then 20). For favourites it is a page counter, start + 1, because paging goes by favBefore.
     * The scroll listener needs it above 0, so nothing loads by scrolling before a first page
     * succeeds.
     */
    int nextStart = 0;
    /** Favourites: the time of the last one shown, and of the last one on the page being asked. */
    long favBefore, favPageEnd;
    /**
     * Passed to the detail screen and into share info; updateActionFrom sets it from listType
     * before each load.
     */
    ActionFrom actionFrom = ActionFrom.List;

    /**
     * Values of the "list_type" intent extra; a missing extra reads as 0, which matches neither
     * favourites nor search and so loads the timeline.
     */
    private final int TYPE_FAVORITE = 1001;
    private final int TYPE_SEARCH = 1002;
    private final int TYPE_TIMELINE = 1003;
    int listType = TYPE_TIMELINE;

    // 第一个term
    String termId = null;
    // 第二个term
    String pid = null;
    // 是否从SCHEME进来
    boolean fromScheme = false;

    // 其他样式列表
    private MultiColumnListView twoColumnListView = null;
    /**
     * 1 selects the single-column list, any other value the waterfall; taken from the first page's
     * response only.
     */
    private int showColumn = 1;

    /**
     * 关于banner
     */
    // 类别banner
    private String bannerUrl = null;
    /**
     * Results of the requests return to this activity through the ListDataView callbacks.
     */
    private ListPresenter presenter = new ListPresenter(this);
    /**
     * Banner headers of the two views; ImageLoadCallback hides the progress bar that belongs to
     * the banner whose image finished.
     */
    View listBannerView = null;
    View columnBannerView = null;
    ProgressBar columnBannerProgress = null;
    ProgressBar listBannerProgress = null;

    // 分享dialog
    OnClickListener shareDialogListener = new ShareDialogListener(this);

    /**
     * Tap-to-load-more footers, shown only after a later page fails or cannot be sent offline.
     */
    TextView listLoadMore = null;
    TextView columnLoadMore = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	// loadFromIntent starts the first load and fills both banners, so it relies on the views that
	// initLayoutFlags looks up already being set.
	super.onCreate(savedInstanceState);
	LogUtils.debug("oncreate", "TimelineListActivity");
	setContentView(R.layout.activity_catlist);
	loadFromIntent();
    }

    @Override
    protected void initLayoutFlags() {
	// The layout holds another list that this screen does not use; it is hidden and
	// timeline_list_no_update is used instead.
	findViewById(R.id.activity_home_timeline_listview).setVisibility(View.GONE);
	listView = (ListView) this.findViewById(R.id.timeline_list_no_update);
	loadingView = (ProgressBar) this.findViewById(R.id.activity_home_timeline_loading);
	noDataLayout = (RelativeLayout) this.findViewById(R.id.activity_home_timeline_nohave);
	noDataImage = (TextView) this.findViewById(R.id.activity_home_timeline_nohave_image);
	noDataText = (TextView) this.findViewById(R.id.activity_home_timeline_nohave_text);

	// Both views start hidden; updateListVisibility shows one once a page arrives.
	listView.setVisibility(View.GONE);

	// Each list gets its own inflated footer and banner, because an Android view can have only one
	// parent. The list and column fields are the matching pair of controls for the two lists.
	View listFooter = View.inflate(this.getApplicationContext(), R.layout.common_footer, null);
	listBannerView = View.inflate(this.getApplicationContext(), R.layout.common_loading_banner, null);
	listDateLayout = (LinearLayout) listFooter.findViewById(R.id.layout_refresh_date);
	listNoMoreText = (TextView) listFooter.findViewById(R.id.layout_refresh_no_more);
	listLoadMore = (TextView) listFooter.findViewById(R.id.layout_refresh_click_to_add_more);
	listLoadMore.setVisibility(View.GONE);
	listLoadMore.setOnClickListener(new ListLoadMoreClickListener(this));
	// Header and footer are added before setAdapter, which older ListView versions require; the
	// header shifts item positions by one, which ListItemClickListener subtracts.
	listView.addHeaderView(listBannerView);
	listView.addFooterView(listFooter);

	twoColumnListView = (MultiColumnListView) findViewById(R.id.activity_home_timeline_two_columns);
	View columnFooter = View.inflate(this.getApplicationContext(), R.layout.common_footer, null);
	columnBannerView = View.inflate(this.getApplicationContext(), R.layout.common_loading_banner, null);
	columnDateLayout = (LinearLayout) columnFooter.findViewById(R.id.layout_refresh_date);
	columnNoMoreText = (TextView) columnFooter.findViewById(R.id.layout_refresh_no_more);
	columnLoadMore = (TextView) columnFooter.findViewById(R.id.layout_refresh_click_to_add_more);
	columnLoadMore.setVisibility(View.GONE);
	columnLoadMore.setOnClickListener(new ColumnLoadMoreClickListener(this));

	twoColumnListView.addHeaderView(columnBannerView);
	twoColumnListView.addFooterView(columnFooter);

	twoColumnListView.setVisibility(View.GONE);

	// One adapter feeds both views, so items, edit mode and showColumn apply to whichever view
	// updateListVisibility makes visible.
	adapter = new DressingAdapter(this.getApplicationContext(), new ItemActionListener());

	/** 瀑布流和列表共用adapter */
	adapter.setShowComment(false);

	/** 列表 */
	listView.setAdapter(adapter);
	/** 瀑布流 */
	twoColumnListView.setAdapter(adapter);

	// Column and list listeners share their behaviour through subclassing; each holds the activity
	// to reach the adapter and paging fields.
	twoColumnListView.setOnItemClickListener(new ColumnItemClickListener(this));
	listView.setOnItemClickListener(new ListItemClickListener(this));
	twoColumnListView.setOnScrollListener(new ColumnScrollListener(this));
	listView.setOnScrollListener(new ListScrollListener(this));

    }

    // 打开宝贝详情页
    private void openDetail(HomeListItemEntity entity) {
	// Sends the item id, its session data, the action source name and the tab index this screen
	// was opened with (0 if none) to the detail screen.
	Intent intent = new Intent(this, DetailActivity.class);
	intent.putExtra("detail-intent", entity.itemId);
	intent.putExtra("detail-intent-session", entity.sessionData);
	intent.putExtra("detail-action-from", actionFrom.toString());
	intent.putExtra("tabselected", getIntent().getIntExtra("tabselected", 0));
	startActivity(intent);
    }

    private void loadFromIntent() {
	// A scheme extra takes priority; without one, the plain extras requestUri, title_name and
	// list_type decide the list.
	SchemeInfoEntity scheme = (SchemeInfoEntity) this.getIntent().getSerializableExtra("scheme-intent");

	if (scheme != null) {
	    requestUri = scheme.requestUri;
	    // scheme页面进行跳转
	    if (scheme.requestHost.equals("detail_product")) {
		Intent intent = new Intent();
		intent.setClass(this.getApplicationContext(), DetailActivity.class);
		intent.putExtra("scheme-intent", scheme);
		startActivity(intent);
		// setRequestParams replaces the scheme's requestUri with its own termId/pid/tid/shopId
		// query, so the list behind the detail screen is not filtered by the scheme.
		setRequestParams("0", "", "", "", "每日新款");
		listType = TYPE_TIMELINE;
		loadTimeline(0);
	    } else if (scheme.requestHost.equals("list_search")) {
		termId = "-3";
		pid = "-2";
		// The search keyword from the scheme URI becomes the title shown in the title bar.
		title = this.getSchemeString(requestUri, "keyWord");
		fromScheme = true;
		listType = TYPE_SEARCH;
		loadSearch(0);
	    } else {
		// The title is read from a different query key depending on the scheme host: shopName for
		// shops, tagName for tags, title otherwise.
		String title_key = null;
		if (scheme.requestHost.equals("list_shop")) {
		    title_key = "shopName";
		} else if (scheme.requestHost.equals("list_designerTag")) {
		    title_key = "tagName";
		} else {
		    title_key = "title";
		}
		listType = TYPE_TIMELINE;
		termId = "-3";
		title = this.getSchemeString(requestUri, title_key);
		fromScheme = true;
		// Only this scheme branch sets a banner URL; every other path leaves it null, so the
		// banners stay hidden.
		bannerUrl = this.getIntent().getStringExtra("scheme-activity-main-url");
		loadTimeline(0);
	    }
	} else {
	    requestUri = this.getIntent().getStringExtra("requestUri");
	    title = this.getIntent().getStringExtra("title_name");
	    listType = this.getIntent().getIntExtra("list_type", 0);
	    if (listType == TYPE_FAVORITE) {
		// nextStart is still 0 here, so this is a first-page load.
		loadFavorites(nextStart);
	    } else if (listType == TYPE_SEARCH) {
		loadSearch(nextStart);
	    } else {
		loadTimeline(nextStart);
	    }
	}

	LogUtils.debug("banner", ":" + bannerUrl);
	// 瀑布流的banner
	RelativeLayout columnBannerLayout = (RelativeLayout) columnBannerView.findViewById(R.id.layout_banner);
	SimpleDraweeView columnBannerImg = (SimpleDraweeView) columnBannerView.findViewById(R.id.img_timeline_banner);
	columnBannerProgress = (ProgressBar) columnBannerView.findViewById(R.id.pro_banner);
	// Both banners are filled the same way because each view has its own inflated header; a null
	// or empty URL hides the layout, image and progress bar.
	if (bannerUrl == null || "".equals(bannerUrl)) {

	    columnBannerLayout.setVisibility(View.GONE);
	    columnBannerImg.setVisibility(View.GONE);
	    columnBannerProgress.setVisibility(View.GONE);
	} else {
	    columnBannerLayout.setVisibility(View.VISIBLE);
	    columnBannerImg.setVisibility(View.VISIBLE);
	    columnBannerProgress.setVisibility(View.VISIBLE);
	    loadBanner(columnBannerImg, bannerUrl);

	}

	// 列表header里的banner
	RelativeLayout listBannerLayout = (RelativeLayout) listBannerView.findViewById(R.id.layout_banner);
	SimpleDraweeView listBannerImg = (SimpleDraweeView) listBannerView.findViewById(R.id.img_timeline_banner);
	listBannerProgress = (ProgressBar) listBannerView.findViewById(R.id.pro_banner);
	if (bannerUrl == null || "".equals(bannerUrl)) {

	    listBannerLayout.setVisibility(View.GONE);
	    listBannerImg.setVisibility(View.GONE);
	    listBannerProgress.setVisibility(View.GONE);
	} else {
	    listBannerLayout.setVisibility(View.VISIBLE);
	    listBannerImg.setVisibility(View.VISIBLE);
	    listBannerProgress.setVisibility(View.VISIBLE);
	    loadBanner(listBannerImg, bannerUrl);
	}
    }

    private void loadBanner(final SimpleDraweeView imageView, String url) {
	// The callback is bound to this image view so it can tell which banner's progress bar to hide.
	ImageLoader.load(url, imageView, new ImageLoadCallback(this, imageView));
    }

    private void setRequestParams(String termId, String pid, String tid, String shopId, String title) {
	this.termId = termId;
	this.pid = pid;
	this.tid = tid;
	this.shopId = shopId;
	this.title = title;
	// Builds the query suffix from the same values, e.g. ("0", "", "", "", title) gives
	// "&termId=0&pid=&tid=&shopId=".
	requestUri = String.format("&termId=%s&pid=%s&tid=%s&shopId=%s", termId, pid, tid, shopId);
    }

    /**
     * 加载 时间轴
     * 
     */
    final void loadTimeline(int start) {
	// Every load first hides the tap-to-load-more and no-more texts; the result callbacks show the
	// ones that apply.
	listLoadMore.setVisibility(View.GONE);
	columnLoadMore.setVisibility(View.GONE);

	// The empty text is reset because favourites put a different message into the same view.
	noDataText.setText("暂无数据");
	noDataLayout.setVisibility(View.GONE);
	noDataText.setVisibility(View.GONE);
	listNoMoreText.setVisibility(View.GONE);
	columnNoMoreText.setVisibility(View.GONE);
	// Also puts the current title in the title bar.
	updateActionFrom();

	// Offset 0 is a full reload: it clears items and the end-of-list flag and shows the centre
	// spinner. Other offsets show only the list/column footer progress row and append.
	if (start == 0) {
	    refreshing = true;
	    noMoreData = false;
	    items.clear();
	    loadingView.setVisibility(View.VISIBLE);
	} else {
	    listDateLayout.setVisibility(View.VISIBLE);
	    columnDateLayout.setVisibility(View.VISIBLE);
	}

	loadingMore = true;

	// Current time in seconds, sent as thisTime.
	long thisTime = new Date().getTime() / 1000;

	// Stores today's formatted date under LAST_TIME, writing it only when the day has changed.
	String last = PrefUtil.get("LAST_TIME", "20140101");
	String now = DateFormatter.format(new Date());
	if (!last.equals(now)) {
	    PrefUtil.put("LAST_TIME", now);
	}

	// Request start time; onListLoaded passes the same key to reportApiPerformance.
	PrefUtil.put("listv3_time", new Date().getTime());
	// first is always 0 and count is fixed at 10, which the +10 step of nextStart depends on;
	// lastTime and freshRecord come from stored preferences.
	String url = String.format(
		"%s/?method=listv4&first=%d&start=%d&count=10&uid=%s&imgSize=mid2&longitude=%s&latitude=%s&thisTime=%d&lastTime=%d&freshRecord=%s",
		AppConfig.API_HOST, 0, start, PrefUtil.get("Member-miei", ""), PrefUtil.get("Location_Longitude", ""),
		PrefUtil.get("Location_Latitude", ""), thisTime, PrefUtil.get("Member-lasttime", 0L),
		PrefUtil.get(freshRecordKey, "")) + requestUri;
	url = UrlUtils.buildUrl(url, "", "");

	// Offline nothing is sent, so no callback follows. A first page clears the adapter and shows
	// the empty view; a later page keeps the current items and offers tap-to-load-more.
	if (!NetworkUtils.isConnected(this.getApplicationContext())) {
	    if (start == 0) {
		adapter.setItems(new ArrayList<HomeListItemEntity>());
		listView.setVisibility(View.GONE);
		twoColumnListView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.VISIBLE);
	    } else {
		updateListVisibility();
		listLoadMore.setVisibility(View.VISIBLE);
		columnLoadMore.setVisibility(View.VISIBLE);
		listNoMoreText.setVisibility(View.GONE);
		columnNoMoreText.setVisibility(View.GONE);
		listDateLayout.setVisibility(View.GONE);
		columnDateLayout.setVisibility(View.GONE);
	    }
	    return;
	}

	presenter.requestTimeline(url, start);
    }

    @Override
    public void onListLoaded(HomeListEntity entity, int start) {

	// Pairs with the listv3_time start time saved in loadTimeline.
	reportApiPerformance("listv3_time", null);

	// All progress indicators are hidden first, whatever the outcome.
	loadingView.setVisibility(View.GONE);
	listDateLayout.setVisibility(View.GONE);
	columnDateLayout.setVisibility(View.GONE);
	loadingMore = false;

	// A null response is handled like a failure: an empty screen on the first page,
	// tap-to-load-more on later pages.
	if (entity == null) {
	    if (start != 0) {
		updateListVisibility();
		listLoadMore.setVisibility(View.VISIBLE);
		columnLoadMore.setVisibility(View.VISIBLE);
		listNoMoreText.setVisibility(View.GONE);
		columnNoMoreText.setVisibility(View.GONE);
		listDateLayout.setVisibility(View.GONE);
		columnDateLayout.setVisibility(View.GONE);
	    } else {
		listView.setVisibility(View.GONE);
		twoColumnListView.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.VISIBLE);
	    }
	} else if (entity != null) {

	    // Layout mode is taken only from the first page, so later pages never switch between list
	    // and waterfall mid-scroll.
	    if (start == 0) {
		showColumn = entity.showColumn;
		adapter.setShowColumn(showColumn);
	    }

	    updateListVisibility();
	    // 页面空
	    if (entity.itemList == null || entity.itemList.size() == 0) {
		listNoMoreText.setVisibility(View.VISIBLE);
		columnNoMoreText.setVisibility(View.VISIBLE);
		noMoreData = true;
		if (start == 0) {
		    adapter.setItems(new ArrayList<HomeListItemEntity>());
		    noDataLayout.setVisibility(View.VISIBLE);
		    noDataText.setVisibility(View.VISIBLE);
		}
		return;
	    } else {
		// 没数据的情况下
		if (!(start == 0 && (entity.itemList == null || entity.itemList.size() == 0))) {
		    // start is the offset passed to loadTimeline, not a flag. Zero
		    // means first page; any other value is a later page.
		    nextStart = start + 10;
		    // Items are appended to the shared list and the adapter is given the whole list again.
		    items.addAll(entity.itemList);
		    adapter.setItems(items);
		    if (start == 0) {
			// A reload returns the visible view to the top instead of keeping the old scroll
			// position.
			scrollToTop();
		    }
		} else {
		    adapter.setItems(new ArrayList<HomeListItemEntity>());
		    noDataText.setVisibility(View.VISIBLE);
		    return;
		}
	    }

	    // 记忆上次访问记录的键值
	    if (!TextUtils.isEmpty(entity.freshRecord)) {
		// Saved only when present, so an empty value never overwrites the stored record.
		PrefUtil.put(freshRecordKey, entity.freshRecord);
	    }

	}
    }

    @Override
    public void onSearchLoaded(HomeListEntity entity, int start) {

	reportApiPerformance("method_time", null);

	loadingView.setVisibility(View.GONE);
	listDateLayout.setVisibility(View.GONE);
	columnDateLayout.setVisibility(View.GONE);
	loadingMore = false;

	if (entity == null) {
	    if (start != 0) {
		updateListVisibility();
		listLoadMore.setVisibility(View.VISIBLE);
		columnLoadMore.setVisibility(View.VISIBLE);
		listNoMoreText.setVisibility(View.GONE);
		columnNoMoreText.setVisibility(View.GONE);
		listDateLayout.setVisibility(View.GONE);
		columnDateLayout.setVisibility(View.GONE);
	    } else {
		listView.setVisibility(View.GONE);
		twoColumnListView.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.VISIBLE);
	    }
	} else if (entity != null) {
	    if (start == 0) {
		showColumn = entity.showColumn;
		adapter.setShowColumn(showColumn);
	    }

	    updateListVisibility();

	    if (entity.itemList == null || entity.itemList.size() == 0) {
		listNoMoreText.setVisibility(View.VISIBLE);
		columnNoMoreText.setVisibility(View.VISIBLE);
		noMoreData = true;
		if (start == 0) {
		    adapter.setItems(new ArrayList<HomeListItemEntity>());
		    noDataLayout.setVisibility(View.VISIBLE);
		    noDataText.setVisibility(View.VISIBLE);
		}

	    } else {
		if (!(start == 0 && (entity.itemList == null || entity.itemList.size() == 0))) {

		    nextStart = start + 10;
		    items.addAll(entity.itemList);
		    adapter.setItems(items);

		} else {
		    noDataText.setVisibility(View.VISIBLE);
		    adapter.setItems(new ArrayList<HomeListItemEntity>());
		}
	    }

	}

    }

    @Override
    public void onFavoritesLoaded(HomeListEntity entity, int start) {

	// Pairs with the itemlistv4_time start time saved in loadFavorites.
	reportApiPerformance("itemlistv4_time", null);

	loadingView.setVisibility(View.GONE);
	listDateLayout.setVisibility(View.GONE);
	columnDateLayout.setVisibility(View.GONE);
	loadingMore = false;

	if (entity == null) {
	    if (start != 0) {
		updateListVisibility();
		listLoadMore.setVisibility(View.VISIBLE);
		columnLoadMore.setVisibility(View.VISIBLE);
		listNoMoreText.setVisibility(View.GONE);
		columnNoMoreText.setVisibility(View.GONE);
		listDateLayout.setVisibility(View.GONE);
		columnDateLayout.setVisibility(View.GONE);
	    } else {
		listView.setVisibility(View.GONE);
		twoColumnListView.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.VISIBLE);
	    }
	} else if (entity != null) {

	    if (start == 0) {
		showColumn = entity.showColumn;
		adapter.setShowColumn(showColumn);
	    }

	    updateListVisibility();

	    // An empty favourites page only stops further paging; the empty and no-more views were
	    // already set up by loadFavorites.
	    if (entity.itemList == null || entity.itemList.size() == 0) {
		noMoreData = true;
	    } else {
		// Favourites page by date, so nextStart only needs to become non-zero to mark that the
		// first page is loaded.
		nextStart = start + 1;
		// The date cursor moves only after a page succeeds, so retrying a failed page queries the
		// same rows. Example: if the page ended at date T, the next load asks for rows before T.
		favBefore = favPageEnd;
		items.addAll(entity.itemList);
		adapter.setItems(items);
	    }
	}

    }

    @Override
    public void onListFailed(int start) {
	loadingView.setVisibility(View.GONE);
	listDateLayout.setVisibility(View.GONE);
	columnDateLayout.setVisibility(View.GONE);
	loadingMore = false;
	if (start == 0) {
	    listView.setVisibility(View.GONE);
	    twoColumnListView.setVisibility(View.GONE);
	    noDataLayout.setVisibility(View.VISIBLE);
	} else {
	    updateListVisibility();
	    listLoadMore.setVisibility(View.VISIBLE);
	    columnLoadMore.setVisibility(View.VISIBLE);
	    listNoMoreText.setVisibility(View.GONE);
	    columnNoMoreText.setVisibility(View.GONE);
	    listDateLayout.setVisibility(View.GONE);
	    columnDateLayout.setVisibility(View.GONE);
	}

    }

    @Override
    public void onSearchFailed(int start) {

	loadingView.setVisibility(View.GONE);
	listDateLayout.setVisibility(View.GONE);
	columnDateLayout.setVisibility(View.GONE);
	loadingMore = false;
	// 首次
	if (start == 0) {
	    listView.setVisibility(View.GONE);
	    twoColumnListView.setVisibility(View.GONE);
	    noDataLayout.setVisibility(View.VISIBLE);
	} else {
	    updateListVisibility();
	    listLoadMore.setVisibility(View.VISIBLE);
	    columnLoadMore.setVisibility(View.VISIBLE);
	    listNoMoreText.setVisibility(View.GONE);
	    columnNoMoreText.setVisibility(View.GONE);
	    listDateLayout.setVisibility(View.GONE);
	    columnDateLayout.setVisibility(View.GONE);
	}
    }

    /**
     * A failed later page offers tap-to-load-more, not the "no more" text, and does not set
     * noMoreData.
     */
    @Override
    public void onFavoritesFailed(int start) {
	listDateLayout.setVisibility(View.GONE);
	columnDateLayout.setVisibility(View.GONE);
	loadingMore = false;

	if (start == 0) {
	    listView.setVisibility(View.GONE);
	    twoColumnListView.setVisibility(View.GONE);
	    noDataLayout.setVisibility(View.VISIBLE);
	} else {
	    updateListVisibility();
	    listLoadMore.setVisibility(View.VISIBLE); // 将更多按钮显示为可点击
	    columnLoadMore.setVisibility(View.VISIBLE);
	    listNoMoreText.setVisibility(View.GONE);
	    columnNoMoreText.setVisibility(View.GONE);
	    listDateLayout.setVisibility(View.GONE);
	    columnDateLayout.setVisibility(View.GONE);
	}

    }

    @Override
    public android.content.Context getContext() {
	return this;
    }

    @Override
    protected void initBeforeView() {
	setLeftClickListener(new BackClickListener(this));
	setTitleText(MainActivity.getCurrentTabName());
	setRightRefreshButton(new RefreshClickListener(this));
    }

    @Override
    protected void initData() {
	// Makes the empty view a retry button, handled in onClick.
	noDataLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
	// A view whose tag is a dialog closes that dialog before its action runs.
	Object obj = v.getTag();
	if (obj != null && obj instanceof Dialog) {
	    ((Dialog) obj).cancel();
	}

	switch (v.getId()) {
	// Retry reloads the first page of whichever source this list uses.
	case R.id.activity_home_timeline_nohave:
	    if (listType == TYPE_FAVORITE) {
		loadFavorites(0);
	    } else if (listType == TYPE_SEARCH) {
		loadSearch(0);
	    } else {
		loadTimeline(0);
	    }
	    break;

	default:
	    break;
	}
    }

    /**
     * Favourites are reported as a Favorite source; timeline and search both as List.
     */
    private void updateActionFrom() {
	this.setTitleText(title);
	if (listType == TYPE_FAVORITE) {
	    actionFrom = ActionFrom.Favorite;
	} else {
	    actionFrom = ActionFrom.List;
	}
    }

    /**
     * Same state reset and paging as loadTimeline, against the searchv2 method, with no thisTime,
     * lastTime or freshRecord parameters.
     */
    final void loadSearch(int start) {

	listLoadMore.setVisibility(View.GONE);
	columnLoadMore.setVisibility(View.GONE);

	noDataText.setText("暂无数据");
	noDataLayout.setVisibility(View.GONE);
	noDataText.setVisibility(View.GONE);
	listNoMoreText.setVisibility(View.GONE);
	columnNoMoreText.setVisibility(View.GONE);
	updateActionFrom();

	if (start == 0) {
	    refreshing = true;
	    noMoreData = false;
	    items.clear();
	    loadingView.setVisibility(View.VISIBLE);
	} else {
	    listDateLayout.setVisibility(View.VISIBLE);
	    columnDateLayout.setVisibility(View.VISIBLE);
	}

	loadingMore = true;
	// Request start time, read back through reportApiPerformance in onSearchLoaded.
	PrefUtil.put("method_time", new Date().getTime());
	String url = String.format("%s/?method=searchv2&start=%d&count=10&uid=%s&imgSize=mid2&longitude=%s&latitude=%s",
		AppConfig.API_HOST, start, PrefUtil.get("Member-miei", ""), PrefUtil.get("Location_Longitude", ""),
		PrefUtil.get("Location_Latitude", ""))
		+ requestUri;
	url = UrlUtils.buildUrl(url, "", "");

	if (!NetworkUtils.isConnected(this.getApplicationContext())) {
	    if (start == 0) {
		loadingView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		twoColumnListView.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.VISIBLE);
	    } else {
		updateListVisibility();
		listLoadMore.setVisibility(View.VISIBLE);
		columnLoadMore.setVisibility(View.VISIBLE);
		listNoMoreText.setVisibility(View.GONE);
		columnNoMoreText.setVisibility(View.GONE);
		listDateLayout.setVisibility(View.GONE);
		columnDateLayout.setVisibility(View.GONE);
	    }
	    return;
	}

	presenter.requestSearch(url, start);

    }

    /**
     * Pages through the local favourites table, then asks the server for the details of that
     * page's items.
     */
    final void loadFavorites(int start) {

	listLoadMore.setVisibility(View.GONE);
	columnLoadMore.setVisibility(View.GONE);

	// Favourites use their own blank-state text instead of the generic one.
	noDataText.setText(getString(R.string.tip_blank_fav));
	noDataText.setVisibility(View.GONE);
	noDataLayout.setVisibility(View.GONE);
	listNoMoreText.setVisibility(View.GONE);
	columnNoMoreText.setVisibility(View.GONE);
	updateActionFrom();

	if (start == 0) {
	    refreshing = true;
	    noMoreData = false;
	    items.clear();
	    loadingView.setVisibility(View.VISIBLE);
	} else {
	    listDateLayout.setVisibility(View.VISIBLE);
	    columnDateLayout.setVisibility(View.VISIBLE);
	}

	loadingMore = true;
	// The first page queries from 0; later pages query rows before favBefore, the date where the
	// last successful page ended.
	List<CollectionMixEntity> itemList = start == 0 ? CollectionMixDao.getDao().queryCollections(0)
		: CollectionMixDao.getDao().queryCollectionsBefore(favBefore);
	if (!itemList.isEmpty()) {
	    // The last row's date is kept as this page's end; onFavoritesLoaded moves it into
	    // favBefore only on success.
	    favPageEnd = itemList.get(itemList.size() - 1).date;
	}
	// No saved rows means no request: the first page shows the favourites blank tip, a later page
	// shows the no-more text.
	if (itemList.isEmpty() || itemList.size() == 0) {
	    listDateLayout.setVisibility(View.GONE);
	    columnDateLayout.setVisibility(View.GONE);
	    if (start == 0) {
		loadingView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		twoColumnListView.setVisibility(View.GONE);
		noDataText.setText(getString(R.string.tip_blank_fav));
		noDataText.setVisibility(View.VISIBLE);
		noDataLayout.setVisibility(View.VISIBLE);
	    } else {
		listNoMoreText.setVisibility(View.VISIBLE);
		columnNoMoreText.setVisibility(View.VISIBLE);
	    }
	    return;
	}

	// Builds parallel ';'-joined id lists. Example: rows (itemId 11, typeId "") and (12, "5") give
	// itemIds "11;12" and typeIds "-1;5"; "-1" stands in for an empty type so the two lists keep
	// the same positions.
	String itemIds = "";
	String typeIds = "";
	for (int i = 0; i < itemList.size(); i++) {
	    CollectionMixEntity dbInfo = itemList.get(i);
	    if (i == itemList.size() - 1) {
		itemIds += dbInfo.itemId;
		typeIds += TextUtils.isEmpty(dbInfo.typeId) ? "-1" : dbInfo.typeId;
	    } else {
		itemIds += dbInfo.itemId + ";";
		typeIds += TextUtils.isEmpty(dbInfo.typeId) ? "-1;" : dbInfo.typeId + ";";
	    }
	}

	// Request start time, read back in onFavoritesLoaded.
	PrefUtil.put("itemlistv4_time", new Date().getTime());
	String url = String.format(
		"%s/?method=itemlistv4&itemIds=%s&typeIds=%s&uid=%s&imgSize=mid2&longitude=%s&latitude=%s",
		AppConfig.API_HOST, itemIds, typeIds, PrefUtil.get("Member-miei", ""), PrefUtil.get("Location_Longitude", ""),
		PrefUtil.get("Location_Latitude", ""));
	url = UrlUtils.buildUrl(url, "", "");
	if (!NetworkUtils.isConnected(this.getApplicationContext())) {
	    if (start == 0) {
		loadingView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.VISIBLE);
	    } else {
		updateListVisibility();
		listLoadMore.setVisibility(View.VISIBLE);
		columnLoadMore.setVisibility(View.VISIBLE);
		listNoMoreText.setVisibility(View.GONE);
		columnNoMoreText.setVisibility(View.GONE);
		listDateLayout.setVisibility(View.GONE);
		columnDateLayout.setVisibility(View.GONE);
	    }
	    return;
	}

	// The start value comes back unchanged in the favourites callbacks.
	presenter.requestFavorites(url, start);
    }

    /**
     * Single-column mode selects row 0; the waterfall is both scrolled and selected to position 0.
     */
    public void scrollToTop() {

	if (showColumn == 1) {
	    listView.setSelection(0);
	} else {
	    twoColumnListView.scrollToPosition(0);
	    twoColumnListView.setSelection(0);
	}

    }

    /**
     * Keeps exactly one of the two views visible, chosen by showColumn.
     */
    public void updateListVisibility() {
	if (showColumn == 1) {
	    listView.setVisibility(View.VISIBLE);
	    twoColumnListView.setVisibility(View.GONE);
	} else {
	    listView.setVisibility(View.GONE);
	    twoColumnListView.setVisibility(View.VISIBLE);
	}
    }

    @Override
    protected void onResume() {
	super.onResume();
	// Rows are redrawn from the adapter's data each time the screen returns to the front.
	adapter.notifyDataSetChanged();
    }

    /**
     * 分享按钮事件处理类
     */
    private class ItemActionListener implements DressingAdapter.ItemActionCallback {

	@Override
	public void onShareClick(HomeListItemEntity item) {
	    // Items with offline equal to 1 only show a toast and cannot be shared.
	    if (item.offline == 1) {
		Toast.makeText(TimelineListActivity.this.getApplicationContext(), "该宝贝当前是下架状态，请稍后再分享！",
			Toast.LENGTH_SHORT).show();
	    } else {
		// A fresh share info replaces the previous one, so the dialog always shares the item that
		// was just tapped.
		shareInfo = new ShareInfoEntity();
		shareInfo.infoClass = item.infoClass;
		shareInfo.typeId = item.typeId;
		shareInfo.typeName = item.typeName;
		shareInfo.itemId = item.itemId;
		shareInfo.actionFrom = actionFrom;
		shareInfo.weiboCopywriter = item.weiboCopywriter;
		shareInfo.otherCopywriter = item.otherCopywriter;
		// ListMixItem entries carry their own share title, text, image, link and issue; other
		// items get a description built from price and title and a product link from itemId.
		if (!TextUtils.isEmpty(item.infoClass) && item.infoClass.equals("ListMixItem")) {
		    shareInfo.shareTitle = item.shareTitle;
		    shareInfo.shareDesc = item.shareDescription;
		    shareInfo.shareImage = item.imgUrl;
		    shareInfo.shareUrl = item.shareUrl;
		    shareInfo.issue = item.issue;
		} else {
		    shareInfo.shareDesc = "￥" + item.price + " " + item.title;
		    shareInfo.shareImage = item.url;
		    shareInfo.shareUrl = "http://www.shop.example/m/product/" + item.itemId + ".htm";
		}

		ToastUtils2.showShareDialog(TimelineListActivity.this, shareDialogListener);
	    }

	}

	@Override
	public void onFavoriteClick(HomeListItemEntity item, ImageView img, TextView textView) {
	    // The flag passed on is true when no saved row matches this item's typeId and itemId.
	    List<CollectionMixEntity> list = CollectionMixDao.getDao().queryCollection(item.typeId, item.itemId);
	    toggleFavorite(item, list.isEmpty(), img, textView, actionFrom);
	}

    }

    /**
     * 分享对话框的平台按钮（tag 为平台号）：把 shareInfo 分享到该平台
     */
    static class ShareDialogListener implements OnClickListener {
	private final TimelineListActivity activity;

	ShareDialogListener(TimelineListActivity activity) {
	    this.activity = activity;
	}

	@Override
	public void onClick(View v) {
	    // Nothing is shared until a row's share button has built shareInfo.
	    if (activity.shareInfo == null) {
		return;
	    }
	    activity.shareInfo.platform = (Integer) v.getTag();
	    new ShareAction(activity, activity.shareInfo, true).share();
	}
    }

    /**
     * 列表底部的“点击加载更多”：按当前列表类型加载下一页
     */
    static class ListLoadMoreClickListener implements OnClickListener {
	final TimelineListActivity activity;

	ListLoadMoreClickListener(TimelineListActivity activity) {
	    this.activity = activity;
	}

	@Override
	public void onClick(View v) {
	    loadNextPage(activity);
	}

	/**
	 * Shared by both tap listeners and both scroll listeners; the loadingMore check keeps a second
	 * request from starting while one is running.
	 */
	static void loadNextPage(TimelineListActivity activity) {
	    if (activity.loadingMore) {
		return;
	    }
	    if (activity.listType == activity.TYPE_FAVORITE) {
		activity.loadFavorites(activity.nextStart);
	    } else if (activity.listType == activity.TYPE_SEARCH) {
		activity.loadSearch(activity.nextStart);
	    } else {
		activity.loadTimeline(activity.nextStart);
	    }
	}
    }

    /**
     * The waterfall footer's tap listener, with the same behaviour as the list one.
     */
    static class ColumnLoadMoreClickListener extends ListLoadMoreClickListener {
	ColumnLoadMoreClickListener(TimelineListActivity activity) {
	    super(activity);
	}
    }

    /**
     * 点击商品：带店铺商品号的淘宝商品去跳转页，其他打开商品详情（横幅和页脚不算）
     */
    static class ListItemClickListener implements AdapterView.OnItemClickListener {
	final TimelineListActivity activity;

	ListItemClickListener(TimelineListActivity activity) {
	    this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    // Positions count the banner header, so it is subtracted; a tap on the header gives a
	    // negative index and a tap on the footer one past the end, and both are ignored.
	    int index = position - ((ListView) parent).getHeaderViewsCount();
	    if (index < 0 || index >= activity.adapter.getCount()) {
		return;
	    }
	    HomeListItemEntity item = (HomeListItemEntity) activity.adapter.getItem(index);
	    // Items whose openType matches OTYPE_TAOBAO and whose detailId is set and not "0" go
	    // through goToDetail; all others open DetailActivity.
	    if (HomeListItemEntity.OTYPE_TAOBAO.equals(item.openType) && !TextUtils.isEmpty(item.detailId)
		    && !item.detailId.equals("0")) {
		activity.goToDetail(item, activity.actionFrom.toString());
		return;
	    }
	    activity.openDetail(item);
	}
    }

    static class ColumnItemClickListener extends ListItemClickListener {
	ColumnItemClickListener(TimelineListActivity activity) {
	    super(activity);
	}
    }

    /**
     * 滑到底部停下时加载下一页（正在加载或已无更多时不加载）
     */
    static class ListScrollListener implements AbsListView.OnScrollListener {
	final TimelineListActivity activity;

	ListScrollListener(TimelineListActivity activity) {
	    this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	    // All four must hold: scrolling has stopped, the last position (footer included) is
	    // visible, paging has not ended, and a first page has loaded.
	    if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 1
		    && !activity.noMoreData && activity.nextStart > 0) {
		ListLoadMoreClickListener.loadNextPage(activity);
	    }
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
    }

    /**
     * The waterfall's scroll listener, with the same behaviour.
     */
    static class ColumnScrollListener extends ListScrollListener {
	ColumnScrollListener(TimelineListActivity activity) {
	    super(activity);
	}
    }

    /**
     * 横幅图片加载完或失败后，收起这份横幅的进度条
     */
    static class ImageLoadCallback implements ControllerListener<ImageInfo> {
	private final TimelineListActivity activity;
	private final SimpleDraweeView imageView;

	ImageLoadCallback(TimelineListActivity activity, SimpleDraweeView imageView) {
	    this.activity = activity;
	    this.imageView = imageView;
	}

	@Override
	public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
	    hideProgress();
	}

	@Override
	public void onFailure(String id, Throwable throwable) {
	    hideProgress();
	}

	private void hideProgress() {
	    // The image view is compared with the column banner's image to pick which of the two
	    // progress bars to hide.
	    boolean columnBanner = activity.columnBannerView.findViewById(R.id.img_timeline_banner) == imageView;
	    (columnBanner ? activity.columnBannerProgress : activity.listBannerProgress).setVisibility(View.GONE);
	}
    }

    /**
     * 标题栏返回
     */
    static class BackClickListener implements OnClickListener {
	private final TimelineListActivity activity;

	BackClickListener(TimelineListActivity activity) {
	    this.activity = activity;
	}

	@Override
	public void onClick(View v) {
	    activity.finish();
	}
    }

    /**
     * 标题栏刷新：按当前列表类型从第一页重新加载
     */
    static class RefreshClickListener implements OnClickListener {
	private final TimelineListActivity activity;

	RefreshClickListener(TimelineListActivity activity) {
	    this.activity = activity;
	}

	@Override
	public void onClick(View v) {
	    // Always reloads from 0, which clears the items and paging state of the current source.
	    if (activity.listType == activity.TYPE_FAVORITE) {
		activity.loadFavorites(0);
	    } else if (activity.listType == activity.TYPE_SEARCH) {
		activity.loadSearch(0);
	    } else {
		activity.loadTimeline(0);
	    }
	}
    }
}
