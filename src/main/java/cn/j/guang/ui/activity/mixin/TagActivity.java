/*
 * Shows a paged list of items for either a tag or a shop, chosen by intent extras in onCreate, in
 * a single-column ListView or a two-column list that share one DressingAdapter and one items list.
 * loadPage builds the listv4 request and hands it to a ListPresenter, which answers through
 * onListLoaded or onListFailed; these switch the loading bar, footers and empty view and move
 * nextStart forward by ten. For a shop, bindShopBanner fills two copies of the same banner, one
 * heading each list, first from the intent's DetailEntity and then from a separate shop request,
 * and wires favorite and sort controls that keep both copies in step. The loading, noData and
 * nextStart fields decide when the scroll and load-more triggers may ask for another page.
 */
package cn.j.guang.ui.activity.mixin;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.j.guang.AppConfig;
import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.action.share.ShareAction;
import cn.j.guang.db.dao.CollectionMixDao;
import cn.j.guang.entity.ActionFrom;
import cn.j.guang.entity.config.ShareInfoEntity;
import cn.j.guang.entity.menu.CollectionMixEntity;
import cn.j.guang.entity.product.ShopEntity;
import cn.j.guang.entity.sns.message.DetailEntity;
import cn.j.guang.entity.sns.stream.HomeListEntity;
import cn.j.guang.entity.sns.stream.HomeListItemEntity;
import cn.j.guang.library.util.DisplayUtils;
import cn.j.guang.library.util.IoUtils;
import cn.j.guang.library.util.NetworkUtils;
import cn.j.guang.library.util.PrefUtil;
import cn.j.guang.library.pulltorefresh.PullToRefreshListView;
import cn.j.guang.library.two_columns.MultiColumnListView;
import cn.j.guang.net.HttpRequest;
import cn.j.guang.ui.activity.BaseFooterActivity;
import cn.j.guang.ui.activity.main.MainActivity;
import cn.j.guang.ui.postdetail.DressingAdapter;
import cn.j.guang.ui.presenter.list.ListPresenter;
import cn.j.guang.ui.presenter.list.view.ListDataView;
import cn.image.guang.utils.ImageLoader;
import cn.image.guang.utils.LogUtils;
import cn.image.guang.utils.ToastUtils2;
import cn.image.guang.utils.UrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements ListDataView so the presenter built in the constructor can report results back to
 * this activity; getContext hands it the activity itself.
 */
public class TagActivity extends BaseFooterActivity implements View.OnClickListener, ListDataView {
    private PullToRefreshListView pullListView = null;
    private ListView listView = null;
    private ProgressBar loadingBar = null;
    private RelativeLayout emptyLayout = null;
    private TextView emptyImage = null;
    private TextView emptyText = null;
    private LinearLayout listFooterDate = null;
    private TextView listNoMore = null;
    DressingAdapter adapter = null;
    /**
     * Holds every item loaded since the last start-0 load: loadPage(0) clears it and onListLoaded
     * appends each non-empty page to it before passing it to the adapter.
     */
    List<HomeListItemEntity> items = new ArrayList<HomeListItemEntity>();
    /**
     * Filled by onShareClick and read by ShareDialogListener when a platform is tapped; while
     * null, platform taps are ignored.
     */
    ShareInfoEntity shareInfo = null;
    private String title = "";
    /**
     * Only one of tagId and shopId is set from the "tagact-data" extra in onCreate; the other
     * stays "" and is still sent as an empty query parameter.
     */
    private String tagId = "";
    String shopId = "";
    private String sessionData = "";

    /**
     * Set by loadPage and cleared by onListLoaded and onListFailed; the load-more and scroll
     * listeners skip loading while it is true.
     */
    boolean loading = false;// 是否正在加载中...
    boolean refreshing = false;// 是否正在刷新...
    /**
     * Offset for the next page request; it stays 0 until a page returns items, which keeps the
     * scroll listener from loading before the first page arrives.
     */
    int nextStart = 0;
    /**
     * Set when a later page comes back with no items, which stops scroll-triggered loads; only
     * loadPage(0) clears it.
     */
    boolean noData = false;

    private ActionFrom actionFrom = ActionFrom.List;
    private DetailEntity detail;
    ShopEntity shop;

    private ListPresenter presenter;

    public TagActivity() {
        super();
        presenter = new ListPresenter(this);
    }

    /**
     * Opens the in-app detail screen with the item id, its session data, where it came from and
     * the tab index carried by this activity's own intent (0 when absent).
     */
    private void openDetail(HomeListItemEntity item) {
        Intent intent = new Intent(TagActivity.this, DetailActivity.class);
        intent.putExtra("detail-intent", item.itemId);
        intent.putExtra("detail-intent-session", item.sessionData);
        intent.putExtra("detail-action-from", actionFrom.toString());// 标记 从什么页面跳转过去的
        intent.putExtra("tabselected", getIntent().getIntExtra("tabselected", 0));
        startActivity(intent);
    }

    private class ItemActionListener implements DressingAdapter.ItemActionCallback {
        @Override
        public void onFavoriteClick(HomeListItemEntity item, ImageView logo, TextView text) {
            // The local collection table decides the toggle: an empty result means the item is not
            // stored, so toggleFavorite is asked to add it.
            List<CollectionMixEntity> list = CollectionMixDao.getDao().queryCollection(item.typeId, item.itemId);
            toggleFavorite(item, list.isEmpty(), logo, text, actionFrom);
        }

        @Override
        public void onShareClick(HomeListItemEntity item) {
            // Items marked offline (value 1) cannot be shared; a toast explains this and no share
            // data is built.
            if (item.offline == 1) {
                Toast.makeText(getApplicationContext(), "该宝贝当前是下架状态，请稍后再分享！", Toast.LENGTH_SHORT).show();
                return;
            }
            shareInfo = new ShareInfoEntity();
            shareInfo.infoClass = item.infoClass;
            shareInfo.typeId = item.typeId;
            shareInfo.typeName = item.typeName;
            shareInfo.itemId = item.itemId;
            shareInfo.actionFrom = actionFrom;
            shareInfo.weiboCopywriter = item.weiboCopywriter;
            shareInfo.otherCopywriter = item.otherCopywriter;

            // Anything not of class "ListMixItem" is shared as a product: for price "59" and title
            // "Coat" the description becomes "￥59 Coat", with the item image and a product page
            // address built from itemId. Mixed lists use the share fields sent with the item
            // instead.
            if (TextUtils.isEmpty(item.infoClass) || !item.infoClass.equals("ListMixItem")) {
                shareInfo.shareDesc = "￥" + item.price + " " + item.title;
                shareInfo.shareImage = item.url;
                shareInfo.shareUrl = "http://www.shop.example/m/product/" + item.itemId + ".htm";
            } else {
                shareInfo.shareTitle = item.shareTitle;
                shareInfo.shareDesc = item.shareDescription;
                shareInfo.shareImage = item.imgUrl;
                shareInfo.shareUrl = item.shareUrl;
                shareInfo.issue = item.issue;
            }
            ToastUtils2.showShareDialog(TagActivity.this, shareListener);
        }

    }

    // 任一参数为空时重置收藏状态，否则按本地收藏显示
    private void checkFavorite(String typeId, String itemId) {
        if (TextUtils.isEmpty(typeId) || TextUtils.isEmpty(itemId)) {
            setFavoriteState(false);
        } else {
            // A non-empty query result means the pair is stored locally, so the banner shows the
            // remove-from-favorites state.
            setFavoriteState(!CollectionMixDao.getDao().queryCollection(typeId, itemId).isEmpty());
        }
    }

    /**
     * Updates both banner copies in the same way, since the user may be looking at either list.
     */
    private void setFavoriteState(boolean isFav) {
        if (!isFav) {
            columnCollectIcon.setSelected(false);
            columnCollectText.setText(getString(R.string.add_to_fav));
        } else {
            columnCollectIcon.setSelected(true);
            columnCollectText.setText(getString(R.string.remove_from_fav));
        }
        if (!isFav) {
            listCollectIcon.setSelected(false);
            listCollectText.setText(getString(R.string.add_to_fav));
        } else {
            listCollectIcon.setSelected(true);
            listCollectText.setText(getString(R.string.remove_from_fav));
        }
    }

    /**
     * One listener instance is reused for every share dialog; it reads whichever shareInfo was
     * built last.
     */
    View.OnClickListener shareListener = new ShareDialogListener(this);

    /**
     * 加载店铺等级图像
     */
    private void loadRankImage(String fileName) {
        InputStream is = null;
        try {
            is = getAssets().open("rank/" + fileName);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            // Keeps the badge 15 dp tall and scales the width to the bitmap's aspect ratio: with
            // density 2.0 a 60 by 20 asset gives 90 by 30 pixels. If the asset cannot be opened,
            // the exception is caught before either badge is changed.
            int w = DisplayUtils.round(15 * DailyNew.density * bitmap.getWidth() / bitmap.getHeight());
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) columnLevelBadge.getLayoutParams();
            params.width = w;
            params.height = DisplayUtils.round(15 * DailyNew.density);
            columnLevelBadge.setLayoutParams(params);
            columnLevelBadge.setImageBitmap(bitmap);

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) listLevelBadge.getLayoutParams();
            params2.width = w;
            params2.height = DisplayUtils.round(15 * DailyNew.density);
            listLevelBadge.setLayoutParams(params2);
            listLevelBadge.setImageBitmap(bitmap);
        } catch (Exception e) {
        } finally {
            // The stream is closed in finally whether or not decoding succeeded.
            IoUtils.closeQuietly(is);
        }
    }

    /**
     * Position 0 is the banner header in both lists, so it opens nothing.
     */
    final void onListItemClick(int position) {
        if (position == 0)
            return;// header
        // Shifts by one to skip the header: list position 1 is adapter item 0.
        HomeListItemEntity item = (HomeListItemEntity) adapter.getItem(position - 1);
        if (item != null) {
            // Items opened as "Taobao" with a real detail id (non-empty and not "0") go through
            // the base class's goToDetail; every other item opens DetailActivity.
            if (!TextUtils.isEmpty(item.openType) && "Taobao".equals(item.openType) && !TextUtils.isEmpty(item.detailId) && !item.detailId.equals("0")) {
                goToDetail(item, actionFrom.toString());
                return;
            }
            openDetail(item);
        }
    }

    /**
     * Starts loading the page at offset start, where 0 means reload from scratch and any other
     * value appends to what is shown.
     */
    final void loadPage(final int start) {
        // Hides every footer and empty-state view first, so that only the outcome of this load
        // decides what shows next.
        listLoadMore.setVisibility(View.GONE);
        columnLoadMore.setVisibility(View.GONE);
        emptyText.setText("暂无数据");
        emptyLayout.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        listNoMore.setVisibility(View.GONE);
        columnNoMore.setVisibility(View.GONE);
        // A start-0 load drops the current items and clears noData, so a refresh can page to the
        // end again.
        if (start == 0) {
            refreshing = true;
            noData = false;
            items.clear();
            loadingBar.setVisibility(View.VISIBLE);
        } else {
            listFooterDate.setVisibility(View.VISIBLE);
            columnFooterDate.setVisibility(View.VISIBLE);
        }
        loading = true;
        // Requests ten items per page, which matches the step of ten that onListLoaded adds to
        // nextStart.
        String url = String.format(
                "%s/?method=listv4&tid=%s&shopId=%s&start=%d&count=10&uid=%s&imgSize=mid2&longitude=%s&latitude=%s&sessionData=%s",
                AppConfig.API_HOST, tagId, shopId, start, PrefUtil.get("Member-miei", ""),
                PrefUtil.get("Location_Longitude", ""), PrefUtil.get("Location_Latitude", ""),
                TextUtils.isEmpty(sessionData) ? "" : sessionData);
        // Sort mode 0 (the first sort tab) asks for newest first; any other mode sends no sortType
        // and leaves the order to the server.
        if (sortMode == 0)
            url += "&sortType=CTimeDesc";
        url = UrlUtils.buildUrl(url, "", "");

        // Without a network connection no request is sent: a first-page load empties the adapter
        // and shows the empty view, which reloads when tapped, while a later page offers the
        // tap-to-load-more footer again.
        if (!NetworkUtils.isConnected(getApplicationContext())) {
            if (start == 0) {
                adapter.setItems(new ArrayList<HomeListItemEntity>());
                listView.setVisibility(View.GONE);
                columnList.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                updateListVisibility();
                listLoadMore.setVisibility(View.VISIBLE);
                columnLoadMore.setVisibility(View.VISIBLE);
                listNoMore.setVisibility(View.GONE);
                columnNoMore.setVisibility(View.GONE);
                listFooterDate.setVisibility(View.GONE);
                columnFooterDate.setVisibility(View.GONE);
            }
            return;
        }

        // The presenter fetches the page and later calls onListLoaded or onListFailed with the
        // same start value.
        presenter.requestTimeline(url, start);
    }

    private LinearLayout columnFooterDate = null;
    private TextView columnNoMore = null;
    private TextView listLoadMore = null;
    private TextView columnLoadMore = null;
    private MultiColumnListView columnList;
    private View columnBanner;
    private View listBanner;
    private ImageView columnLevelBadge;
    private LinearLayout columnCollectLayout;
    ImageView columnCollectIcon;
    TextView columnCollectText;
    private ImageView listLevelBadge;
    private LinearLayout listCollectLayout;
    ImageView listCollectIcon;
    TextView listCollectText;

    SimpleDraweeView columnAvatar;
    private TextView columnShopName;
    SimpleDraweeView columnMainImage;
    private RelativeLayout columnBannerTop;
    private RadioGroup columnTabGroup;
    private RelativeLayout columnBannerLayout;

    SimpleDraweeView listAvatar;
    private TextView listShopName;
    SimpleDraweeView listMainImage;
    private RelativeLayout listBannerTop;
    private RadioGroup listTabGroup;
    private RelativeLayout listBannerLayout;

    /**
     * displayMode is overwritten with the server's showColumn value on each first page, so these
     * constants must match it: 1 shows the single list and 0 the two-column list.
     */
    private final int MODE_LIST = 1;

    private final int MODE_COLUMNS = 0;
    private int displayMode = MODE_LIST;

    /**
     * 显示列表
     */
    public void updateListVisibility() {
        // Only one of the two lists is visible at a time; both still hold the same adapter.
        if (displayMode == MODE_LIST) {
            listView.setVisibility(View.VISIBLE);
            columnList.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            columnList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the same view ids in both inflated banner copies, so initLayoutFlags must already
     * have inflated columnBanner and listBanner.
     */
    public void bindShopBanner(boolean isTag) {
        columnBannerLayout = (RelativeLayout) columnBanner.findViewById(R.id.shop_banner_layoutall);
        columnBannerTop = (RelativeLayout) columnBanner.findViewById(R.id.shop_banner_top);
        columnAvatar = (SimpleDraweeView) columnBanner.findViewById(R.id.shop_banner_avaster);
        columnMainImage = (SimpleDraweeView) columnBanner.findViewById(R.id.shop_banner_mainimg);
        columnShopName = (TextView) columnBanner.findViewById(R.id.shop_banner_shopname);
        columnLevelBadge = (ImageView) columnBanner.findViewById(R.id.shop_banner_shopdengji);
        columnCollectLayout = (LinearLayout) columnBanner.findViewById(R.id.shop_banner_collection_layout);
        columnCollectIcon = (ImageView) columnBanner.findViewById(R.id.shop_banner_collection_icon);
        columnCollectText = (TextView) columnBanner.findViewById(R.id.shop_banner_collection_txt);
        columnTabGroup = (RadioGroup) columnBanner.findViewById(R.id.rap_banner_tab_radiogroup);
        listBannerLayout = (RelativeLayout) listBanner.findViewById(R.id.shop_banner_layoutall);
        listBannerTop = (RelativeLayout) listBanner.findViewById(R.id.shop_banner_top);
        listAvatar = (SimpleDraweeView) listBanner.findViewById(R.id.shop_banner_avaster);
        listMainImage = (SimpleDraweeView) listBanner.findViewById(R.id.shop_banner_mainimg);
        listShopName = (TextView) listBanner.findViewById(R.id.shop_banner_shopname);
        listLevelBadge = (ImageView) listBanner.findViewById(R.id.shop_banner_shopdengji);
        listCollectLayout = (LinearLayout) listBanner.findViewById(R.id.shop_banner_collection_layout);
        listCollectIcon = (ImageView) listBanner.findViewById(R.id.shop_banner_collection_icon);
        listCollectText = (TextView) listBanner.findViewById(R.id.shop_banner_collection_txt);
        listTabGroup = (RadioGroup) listBanner.findViewById(R.id.rap_banner_tab_radiogroup);

        // A tag list hides both banners; a shop list shows them and fills them in.
        if (isTag) {
            columnBannerLayout.setVisibility(View.GONE);
            columnBannerTop.setVisibility(View.GONE);
            columnTabGroup.setVisibility(View.GONE);
            columnMainImage.setVisibility(View.GONE);
            listBannerLayout.setVisibility(View.GONE);
            listBannerTop.setVisibility(View.GONE);
            listTabGroup.setVisibility(View.GONE);
            listMainImage.setVisibility(View.GONE);
        } else {

            columnBannerLayout.setVisibility(View.VISIBLE);
            columnBannerTop.setVisibility(View.VISIBLE);
            columnTabGroup.setVisibility(View.VISIBLE);
            columnMainImage.setVisibility(View.VISIBLE);
            listBannerLayout.setVisibility(View.VISIBLE);
            listBannerTop.setVisibility(View.VISIBLE);
            listTabGroup.setVisibility(View.VISIBLE);
            listMainImage.setVisibility(View.VISIBLE);
            // The shop request is asynchronous, so the name and badge taken from the detail entity
            // below show until ShopInfoListener replaces them.
            requestShopInfo();

            columnShopName.setText(detail.shopName);
            listShopName.setText(detail.shopName);
            // With shopLevel 3 and shopLevelDetail 2 this loads "rank/s_3_2.png" from the assets.
            loadRankImage("s_" + detail.shopLevel + "_" + detail.shopLevelDetail + ".png");
            // The banner shows whether the shop is kept locally ("not favorited" without a shopId).
            checkFavorite("-4", shopId);
            // Each banner copy gets its own listeners, and these keep the other copy in step.
            columnCollectLayout.setOnClickListener(new FavoriteClickListener(this));
            listCollectLayout.setOnClickListener(new ListFavoriteClickListener(this));
            columnTabGroup.setOnCheckedChangeListener(new SortTabChangeListener(this));
            listTabGroup.setOnCheckedChangeListener(new ListSortTabChangeListener(this));

        }

    }

    @Override
    protected void initLayoutFlags() {
        // The pull-to-refresh list is hidden; this screen uses the plain ListView and the
        // two-column list instead.
        pullListView = (PullToRefreshListView) findViewById(R.id.activity_home_timeline_listview);
        listView = (ListView) findViewById(R.id.timeline_list_no_update);
        loadingBar = (ProgressBar) findViewById(R.id.activity_home_timeline_loading);
        emptyLayout = (RelativeLayout) findViewById(R.id.activity_home_timeline_nohave);
        emptyImage = (TextView) findViewById(R.id.activity_home_timeline_nohave_image);
        emptyText = (TextView) findViewById(R.id.activity_home_timeline_nohave_text);
        pullListView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        // Each list gets its own footer and banner because an Android view can have only one
        // parent.
        View view = View.inflate(getApplicationContext(), R.layout.common_footer, null);
        listBanner = View.inflate(getApplicationContext(), R.layout.common_shop_banner, null);
        listFooterDate = (LinearLayout) view.findViewById(R.id.layout_refresh_date);
        listNoMore = (TextView) view.findViewById(R.id.layout_refresh_no_more);
        listView.addHeaderView(listBanner);
        listView.addFooterView(view);

        listLoadMore = (TextView) view.findViewById(R.id.layout_refresh_click_to_add_more);
        listLoadMore.setVisibility(View.GONE);
        listLoadMore.setOnClickListener(new ListLoadMoreClickListener(this));

        columnList = (MultiColumnListView) findViewById(R.id.activity_home_timeline_two_columns);
        View columnFooter = View.inflate(getApplicationContext(), R.layout.common_footer, null);
        columnBanner = View.inflate(getApplicationContext(), R.layout.common_shop_banner, null);
        columnFooterDate = (LinearLayout) columnFooter.findViewById(R.id.layout_refresh_date);
        columnNoMore = (TextView) columnFooter.findViewById(R.id.layout_refresh_no_more);

        columnLoadMore = (TextView) columnFooter.findViewById(R.id.layout_refresh_click_to_add_more);
        columnLoadMore.setVisibility(View.GONE);
        columnLoadMore.setOnClickListener(new ColumnLoadMoreClickListener(this));
        columnList.addHeaderView(columnBanner);
        columnList.addFooterView(columnFooter);
        columnList.setVisibility(View.GONE);

        // One adapter serves both lists, so the items and the column or list layout set on it
        // apply to whichever list is shown.
        adapter = new DressingAdapter(getApplicationContext(), new ItemActionListener());
        adapter.setShowComment(false);
        listView.setAdapter(adapter);
        columnList.setAdapter(adapter);
        columnList.setOnItemClickListener(new ColumnItemClickListener(this));
        listView.setOnItemClickListener(new ListItemClickListener(this));
        listView.setOnScrollListener(new ListScrollListener(this));
        columnList.setOnScrollListener(new ColumnScrollListener(this));

    }

    @Override
    protected void initBeforeView() {
        setTitleText(title);
        setLeftClickListener(new BackClickListener(this));
        setTab(MainActivity.getCurrentTab());
        setRightRefreshButton(new RefreshClickListener(this));
    }

    @Override
    protected void initData() {
        // Tapping the empty view reloads the first page through onClick.
        emptyLayout.setOnClickListener(this);
    }

    @Override
    public void onListLoaded(HomeListEntity result, int start) {
        // The loading bar and both "loading" footers are hidden first, so they never stay on
        // whatever the outcome.
        loadingBar.setVisibility(View.GONE);
        listFooterDate.setVisibility(View.GONE);
        columnFooterDate.setVisibility(View.GONE);
        loading = false;
        if (start == 0) {
            // Only a start-0 load can be tied to a refresh, so only it ends the pull-to-refresh
            // state.
            pullListView.onRefreshComplete();
        }

        // A null result is handled like a failure: an empty first page, or a tap-to-load-more
        // footer on a later page.
        if (result == null) {// 数据为空
            if (start == 0) {
                pullListView.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                columnList.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                updateListVisibility();
                listLoadMore.setVisibility(View.VISIBLE);
                columnLoadMore.setVisibility(View.VISIBLE);
                listNoMore.setVisibility(View.GONE);
                columnNoMore.setVisibility(View.GONE);
                listFooterDate.setVisibility(View.GONE);
                columnFooterDate.setVisibility(View.GONE);
            }
            return;
        }
        if (start == 0) {
            // The layout is chosen only on the first page, so later pages never switch between one
            // and two columns.
            displayMode = result.showColumn;
            adapter.setShowColumn(displayMode);
        }
        updateListVisibility();
        // An empty first page shows the empty view with its "no data" text and an empty adapter.
        if (start == 0 && (result.itemList == null || result.itemList.size() == 0)) {
            adapter.setItems(new ArrayList<HomeListItemEntity>());
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        // On a later page, an empty or missing item list marks the end: "no more" is shown and
        // noData is set. This does not mean a failure.
        if (result.itemList != null && result.itemList.size() != 0) {
            // A page that returns items moves the offset on by the page size: start 0 gives
            // nextStart 10, then start 10 gives 20.
            nextStart = start + 10;
            items.addAll(result.itemList);
            adapter.setItems(items);
            // After a reload both lists scroll back to the top so the new first page is in view.
            if (start == 0) {
                listView.setSelection(0);
                columnList.scrollToPosition(0);
                columnList.setSelection(0);
            }
        } else {
            // Showing "no more" and setting noData stops the scroll listener from asking for
            // further pages.
            listNoMore.setVisibility(View.VISIBLE);
            columnNoMore.setVisibility(View.VISIBLE);
            noData = true;
        }
    }

    @Override
    public void onSearchLoaded(HomeListEntity result, int start) {
    }

    @Override
    public void onFavoritesLoaded(HomeListEntity result, int start) {

    }

    @Override
    public void onListFailed(int start) {
        // A failed first page hides the lists and shows the empty view, which reloads on tap; a
        // failed later page keeps the list and offers tap-to-load-more.
        loadingBar.setVisibility(View.GONE);
        listFooterDate.setVisibility(View.GONE);
        columnFooterDate.setVisibility(View.GONE);
        loading = false;
        if (start == 0) {
            pullListView.onRefreshComplete();
            pullListView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            columnList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            return;
        }
        updateListVisibility();
        listLoadMore.setVisibility(View.VISIBLE);
        columnLoadMore.setVisibility(View.VISIBLE);
        listNoMore.setVisibility(View.GONE);
        columnNoMore.setVisibility(View.GONE);
        listFooterDate.setVisibility(View.GONE);
        columnFooterDate.setVisibility(View.GONE);
    }

    @Override
    public void onSearchFailed(int start) {

    }

    /**
     * Sends shopId as the itemId parameter; the answer goes to ShopInfoListener and any error to
     * ShopInfoErrorListener.
     */
    public void requestShopInfo() {
        String url = UrlUtils.buildUrl(String.format("%s/?method=shop&uid=%s&itemId=%s", AppConfig.API_HOST, PrefUtil.get("Member-miei", ""),
                shopId), "", "");
        LogUtils.debug("url ", url);
        HttpRequest.get(url, ShopEntity.class, new ShopInfoListener(this), new ShopInfoErrorListener(this), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title and detail entity are read before setContentView; bindShopBanner needs detail
        // whenever the list is for a shop.
        title = getIntent().getStringExtra("tagact-data-title");
        detail = (DetailEntity) getIntent().getSerializableExtra("tagact-entity");
        setContentView(R.layout.activity_catlist);
        // The "tagact-istag" flag decides whether "tagact-data" is a tag id or a shop id and
        // whether the shop banner is shown.
        boolean istag = getIntent().getBooleanExtra("tagact-istag", false);

        if (istag) {
            tagId = getIntent().getStringExtra("tagact-data");
        } else {
            shopId = getIntent().getStringExtra("tagact-data");
        }

        sessionData = getIntent().getStringExtra("tagact-session-data");

        // Starts in newest-first order and loads from nextStart, which is still 0 here, so this is
        // a full first-page load.
        sortMode = 0;
        loadPage(nextStart);
        bindShopBanner(istag);

    }

    int sortMode = 0;// default new first

    @Override
    public void onClick(View v) {
        // Views that sit inside a dialog carry it as their tag, and the dialog is cancelled before
        // the click is handled.
        Object tag = v.getTag();
        if (tag != null && tag instanceof Dialog) {
            ((Dialog) tag).cancel();
        }
        switch (v.getId()) {
            // The empty view doubles as a retry button for the first page.
            case R.id.activity_home_timeline_nohave:// 重新加载
                loadPage(0);
                break;
            default:
                break;
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onFavoritesFailed(int start) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows from the current item data whenever the screen comes back into view.
        adapter.notifyDataSetChanged();
    }

    /**
     * 分享对话框的平台按钮（tag 为平台号）：把 shareInfo 分享到该平台
     */
    static class ShareDialogListener implements View.OnClickListener {
        private final TagActivity activity;

        ShareDialogListener(TagActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (activity.shareInfo == null) {
                return;
            }
            // Each platform button in the share dialog carries its platform number as an Integer
            // tag, which ShareAction uses.
            activity.shareInfo.platform = (Integer) v.getTag();
            new ShareAction(activity, activity.shareInfo, true).share();
        }
    }

    /**
     * 店铺横幅的收藏按钮：收藏或取消收藏这个店铺（typeId -4），两份横幅一起更新
     */
    static class FavoriteClickListener implements View.OnClickListener {
        final TagActivity activity;

        FavoriteClickListener(TagActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The column banner's icon stands for the shop's favorite state; setFavoriteState
            // keeps both copies the same, so either copy's icon would give the same answer.
            boolean fav = !activity.columnCollectIcon.isSelected();
            HomeListItemEntity shopItem = new HomeListItemEntity();
            // A stand-alone entity with the shop id and typeId "-4" is built, matching the pair
            // checkFavorite queries.
            shopItem.typeId = "-4";
            shopItem.itemId = activity.shopId;
            shopItem.price = "";
            activity.toggleFavorite(shopItem, fav, activity.columnCollectIcon, activity.columnCollectText,
                    activity.actionFrom);
            // Both banner copies are set after the toggle, so the other copy shows the new state
            // too.
            activity.setFavoriteState(fav);
        }
    }

    /**
     * 列表头部那份横幅的收藏按钮
     */
    static class ListFavoriteClickListener extends FavoriteClickListener {
        ListFavoriteClickListener(TagActivity activity) {
            super(activity);
        }
    }

    /**
     * 店铺横幅的排序标签：第一个按最新（sortMode 0），第二个按服务端默认顺序；从第一页重新加载，另一份横幅跟着选中
     */
    static class SortTabChangeListener implements RadioGroup.OnCheckedChangeListener {
        final TagActivity activity;

        SortTabChangeListener(TagActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // RadioGroup.check also reports the button it unchecks: only a checked button counts.
            View button = group.findViewById(checkedId);
            // The tab's position in its group is used as the sort mode: the first tab is 0, the
            // second 1.
            int mode = group.indexOfChild(button);
            if (mode < 0 || !((RadioButton) button).isChecked() || mode == activity.sortMode) {
                return;
            }
            activity.sortMode = mode;
            // Worked case: tapping the second tab in the column banner sets sortMode to 1, then
            // checking the matching list tab fires the list group's listener, which sees mode 1
            // equal to sortMode and returns, so the first page is reloaded only once.
            RadioGroup other = group == activity.columnTabGroup ? activity.listTabGroup : activity.columnTabGroup;
            other.check(other.getChildAt(mode).getId());
            activity.loadPage(0);
        }
    }

    static class ListSortTabChangeListener extends SortTabChangeListener {
        ListSortTabChangeListener(TagActivity activity) {
            super(activity);
        }
    }

    /**
     * 列表底部的“点击加载更多”
     */
    static class ListLoadMoreClickListener implements View.OnClickListener {
        final TagActivity activity;

        ListLoadMoreClickListener(TagActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Ignored while a page is loading, so repeated taps cannot start overlapping requests.
            if (!activity.loading) {
                activity.loadPage(activity.nextStart);
            }
        }
    }

    static class ColumnLoadMoreClickListener extends ListLoadMoreClickListener {
        ColumnLoadMoreClickListener(TagActivity activity) {
            super(activity);
        }
    }

    /**
     * 点击商品（位置 0 为横幅，之后为商品，页脚除外）
     */
    static class ListItemClickListener implements AdapterView.OnItemClickListener {
        final TagActivity activity;

        ListItemClickListener(TagActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // With 10 items the header is position 0, the items 1 to 10 and the footer 11; the
            // check lets 0 to 10 through, and onListItemClick then ignores 0.
            if (position <= activity.adapter.getCount()) {
                activity.onListItemClick(position);
            }
        }
    }

    static class ColumnItemClickListener extends ListItemClickListener {
        ColumnItemClickListener(TagActivity activity) {
            super(activity);
        }
    }

    /**
     * 滑到底部停下时加载下一页（正在加载或已无更多时不加载）
     */
    static class ListScrollListener implements AbsListView.OnScrollListener {
        final TagActivity activity;

        ListScrollListener(TagActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loads only once scrolling has stopped with the last row (the footer) visible, no
            // load is running, more data may exist and at least one page has come back with items.
            if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 1
                    && !activity.loading && !activity.noData && activity.nextStart > 0) {
                activity.loadPage(activity.nextStart);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    static class ColumnScrollListener extends ListScrollListener {
        ColumnScrollListener(TagActivity activity) {
            super(activity);
        }
    }

    /**
     * 标题栏返回
     */
    static class BackClickListener implements View.OnClickListener {
        private final TagActivity activity;

        BackClickListener(TagActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    /**
     * 标题栏刷新：从第一页重新加载
     */
    static class RefreshClickListener implements View.OnClickListener {
        private final TagActivity activity;

        RefreshClickListener(TagActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.loadPage(0);
        }
    }

    /**
     * 店铺信息：头像、店名和等级图标填进两份横幅
     */
    static class ShopInfoListener implements Response.Listener<ShopEntity> {
        private final TagActivity activity;

        ShopInfoListener(TagActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(ShopEntity shop) {
            // A null answer leaves the banner as the detail entity filled it.
            if (shop == null) {
                return;
            }
            // The response replaces the avatar in both banners, their names only when the response
            // has a non-empty name, and the rank badge from the response's level values.
            activity.shop = shop;
            ImageLoader.load(activity.columnAvatar, shop.logoUrl);
            ImageLoader.load(activity.listAvatar, shop.logoUrl);
            if (!TextUtils.isEmpty(shop.shopName)) {
                activity.columnShopName.setText(shop.shopName);
                activity.listShopName.setText(shop.shopName);
            }
            activity.loadRankImage("s_" + shop.shopLevel + "_" + shop.shopLevelDetail + ".png");
        }
    }

    /**
     * 店铺信息没有取到：横幅保留商品详情带来的店名
     */
    static class ShopInfoErrorListener implements Response.ErrorListener {
        private final TagActivity activity;

        ShopInfoErrorListener(TagActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // A failure is only logged; the banner keeps the name and badge taken from the detail
            // entity.
            LogUtils.debug("shop", activity.shopId + ": " + error);
        }
    }
}
