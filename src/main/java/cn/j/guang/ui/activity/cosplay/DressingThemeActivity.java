/*
 * Shows a paged list of dressing items in a single-column ListView or a multi-column view, chosen
 * by columnCount, with one adapter backing both. Pages are requested through DressingPresenter by
 * offset and a freshRecord token, and arrive in onDataLoaded or onLoadError; scrolling near the
 * end, the load-more button, the refresh button and the empty layout all funnel into loadData.
 * When a later page comes back empty, paging stops and a NativeAdView replaces the list footer
 * until the next refresh. Tapping a locked item opens a share dialog; sharing fills shareInfo and
 * stores the unlock context in preferences. Unlock results arrive through a broadcast or the
 * presenter callbacks, and either clears the lock on every item or swaps in the returned item,
 * depending on lockType.
 */
package cn.j.guang.ui.activity.cosplay;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.manager.AdManager;
import cn.j.guang.manager.EventStats;
import cn.j.guang.manager.ShareHelper;
import cn.j.guang.entity.ActionFrom;
import cn.j.guang.entity.config.SchemeInfoEntity;
import cn.j.guang.entity.config.ShareInfoEntity;
import cn.j.guang.entity.dressing.ShiyiListEntity;
import cn.j.guang.entity.dressing.ShiyiListItemEntity;
import cn.j.guang.library.util.NetworkUtils;
import cn.j.guang.library.util.PrefUtil;
import cn.j.guang.library.two_columns.MultiColumnListView;
import cn.j.guang.ui.activity.BaseFooterActivity;
import cn.j.guang.ui.activity.main.MainActivity;
import cn.j.guang.ui.activity.web.WebViewActivity;
import cn.j.guang.ui.postdetail.DressingAdapter;
import cn.j.guang.ui.presenter.dressing.DressingPresenter;
import cn.j.guang.ui.presenter.dressing.callback.DressingListCallback;
import cn.j.guang.ui.view.NativeAdView;
import cn.image.guang.utils.ImageLoader;
import cn.image.guang.utils.LogUtils;
import cn.image.guang.utils.ToastUtils2;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Receives list and unlock results as the DressingListCallback, and handles clicks on the empty
 * layout and on the dialog share button as the View.OnClickListener.
 */
public class DressingThemeActivity extends BaseFooterActivity implements View.OnClickListener, DressingListCallback {
    private MultiColumnListView columnListView;
    private ListView listView = null;
    private ProgressBar progressBar = null;
    private RelativeLayout emptyLayout = null;
    private TextView emptyImageView = null;
    private TextView emptyTextView = null;
    private LinearLayout listDateLayout = null;
    private TextView listNoMoreText = null;
    private LinearLayout columnDateLayout = null;
    private TextView columnNoMoreText = null;

    /**
     * Blocks overlapping page requests: loadData sets it before the request goes out, and
     * onDataLoaded and onLoadError clear it; the scroll and load-more listeners check it before
     * paging.
     */
    boolean isLoading = false;
    /**
     * Offset for the next page. It stays 0 until a non-empty page arrives, and the scroll
     * listeners require it to be above 0, so nothing auto-pages before the first page lands.
     */
    int nextOffset = 0;
    DressingAdapter adapter;
    /**
     * Accumulated items across pages, handed to the adapter through setItems; a refresh clears it
     * and each page appends to it.
     */
    ArrayList<ShiyiListItemEntity> items = new ArrayList<>();
    ActionFrom actionFrom = ActionFrom.Dressing;// 用户动作发生的页面，看ActionFrom里的定义
    /**
     * Built by prepareShare when the dialog share button is pressed. While non-null it marks an
     * unlock as pending: onResume may retry the unlock, and the unlock handlers log events with
     * it, then reset it after a success.
     */
    ShareInfoEntity shareInfo = null;
    private String title = "";
    private String requestUri = "";
    String menuId;
    /**
     * Token from the previous response, sent back with the next page request; cleared on every
     * refresh.
     */
    private String freshRecord = "";
    boolean refreshing = false;
    /**
     * Set once a later page comes back empty and the ad footer is shown; it stops scroll-triggered
     * loading until a refresh resets it.
     */
    boolean showingAd = false;
    /**
     * 1 means a successful unlock clears the lock on every loaded item; 2 means only the item at
     * unlockPosition is replaced by the returned one.
     */
    int lockType;
    /**
     * 1 selects listView; any other value selects columnListView, both for visibility and for
     * which list gets the ad footer.
     */
    private int columnCount;
    /**
     * Non-null only while the ad footer is attached to one of the lists; a refresh detaches it and
     * restores the normal footer.
     */
    private NativeAdView nativeAdView = null;
    private DressingPresenter presenter = new DressingPresenter();
    private View listFooterView, columnFooterView, listHeaderView, columnHeaderView;
    TextView listLoadMoreButton;
    TextView columnLoadMoreButton;
    private BroadcastReceiver unlockReceiver = null;
    /**
     * 解锁相关
     */
    long unlockItemId;
    /**
     * Prompt text taken from the latest page response and shown in the unlock dialog.
     */
    private String unlockPrompt;
    /**
     * Holds an adapter index, with the header row already subtracted, so it can be used directly
     * as an index into items.
     */
    private int unlockPosition;// 解锁后替换用

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catlist);
        // The receiver listens for both the unlock result and the ad-ready broadcast; onDestroy
        // unregisters it.
        unlockReceiver = new UnlockResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.j.guang.unlock");
        filter.addAction("cn.j.guang.gdtad");
        registerReceiver(unlockReceiver, filter);

        // Launches from a scheme read title, menuId, lockType and column from the request URI;
        // plain launches read intent extras. Either way lockType defaults to 0 and columnCount to
        // 2.
        SchemeInfoEntity entity = (SchemeInfoEntity) this.getIntent().getSerializableExtra("scheme-intent");
        if (entity != null) {
            LogUtils.debug("scheme ", entity.requestHost + "--" + entity.requestUri);
            LogUtils.debug("scheme ", entity.list.toString());
            requestUri = entity.requestUri;
            title = getSchemeString(requestUri, "title");
            menuId = getSchemeString(requestUri, "menuId");
            lockType = parseSchemeInt(getSchemeString(requestUri, "lockType"), 0);
            columnCount = parseSchemeInt(getSchemeString(requestUri, "column"), 2);
        } else {
            title = getIntent().getStringExtra("title_name");
            menuId = getIntent().getStringExtra("menu_id");
            columnCount = getIntent().getIntExtra("columns", 2);
            lockType = getIntent().getIntExtra("locktype", 0);
        }
        // loadData touches views that initLayoutFlags assigns, so those must already exist when
        // this first request starts.
        loadData(nextOffset);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(unlockReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back on screen with a pending share: if the preference flag equals 1, the unlock request
        // is sent again for the stored item.
        if (PrefUtil.get("unlock_nomatter_sharesucc", 0) == 1 && shareInfo != null) {
            retryUnlock();
        }
    }

    @Override
    protected void initBeforeView() {
        setLeftClickListener(new BackClickListener(this));
        // Starts with the current main tab name; loadData later replaces it with this screen's own
        // title through showTitle.
        setTitleText(MainActivity.getCurrentTabName());
        // The refresh button always reloads from offset 0.
        setRightRefreshButton(new RefreshClickListener(this));
    }

    private class BackClickListener implements View.OnClickListener {
        DressingThemeActivity activity;

        public BackClickListener(DressingThemeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            finish();
        }

    }

    /**
     * Handles the two broadcast actions registered in onCreate.
     */
    private class UnlockResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The unlock broadcast carries a list entity whose first item is the unlocked one;
            // this branch mirrors the success path of onUnlockResult.
            if (intent.getAction().equals("cn.j.guang.unlock")) {
                LogUtils.debug("--------------------------", "unlock");
                ShiyiListEntity entity = (ShiyiListEntity) intent.getSerializableExtra("unlock_return_bean");
                ShiyiListItemEntity unlockItem = entity.itemList.get(0);
                if (unlockItem != null) {
                    // lockType 1 unlocks the whole list by zeroing lock on every loaded item in
                    // place.
                    if (lockType == 1) {
                        Iterator<ShiyiListItemEntity> iterator = items.iterator();
                        while (iterator.hasNext()) {
                            ShiyiListItemEntity temp = iterator.next();
                            temp.lock = 0;
                        }
                    } else if (lockType == 2) {
                        items.remove(unlockPosition);
                        items.add(unlockPosition, unlockItem);
                    }
                    // Resetting the same list on the adapter redraws the changed rows.
                    adapter.setItems(items);
                    if (shareInfo != null) {
                        if (lockType == 1) {
                            EventStats.onEvent("dressing", menuId, shareInfo.typeId + "", shareInfo.itemId, "unlock_" + menuId + "_" + shareInfo.itemId
                                    + "_success", actionFrom);
                        } else {
                            EventStats.onEvent("dressing", menuId, shareInfo.typeId + "", shareInfo.itemId, "unlock_" + menuId + "_" + shareInfo.itemId
                                    + "_success", actionFrom);
                        }
                    }
                    Toast.makeText(getApplicationContext(), "解锁成功", Toast.LENGTH_SHORT).show();
                }
                // Clearing shareInfo stops onResume from retrying an unlock that has already been
                // handled.
                shareInfo = null;
            } else if (intent.getAction().equals("cn.j.guang.gdtad")) {
                int pos = intent.getIntExtra("ad_pos", -1);
                // Only the ad broadcast for this one position refreshes the footer ad; other
                // positions are ignored.
                if (pos == 31101) {
                    refreshAdView(AdManager.getInstance().getAd(pos));
                }
            }
        }
    }

    private class ListScrollListener implements AbsListView.OnScrollListener {
        DressingThemeActivity activity;

        public ListScrollListener(DressingThemeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Loads the next page once the last visible row is within five of the total. Example:
            // first 12, visible 6, total 22 gives 12+6+5=23 > 22, so it loads if the list is
            // taller than the screen, a page has arrived, nothing is loading and no ad footer is
            // shown.
            if (firstVisibleItem + visibleItemCount + 5 > totalItemCount && totalItemCount > visibleItemCount && nextOffset > 0 && !isLoading
                    && !showingAd) {
                loadData(nextOffset);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
    }

    private class ColumnScrollListener implements AbsListView.OnScrollListener {
        DressingThemeActivity activity;

        public ColumnScrollListener(DressingThemeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Same trigger as the single-column listener, applied to the multi-column view.
            if (firstVisibleItem + visibleItemCount + 5 > totalItemCount && totalItemCount > visibleItemCount && nextOffset > 0 && !isLoading
                    && !showingAd) {
                loadData(nextOffset);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
    }

    private class ColumnItemClickListener implements AdapterView.OnItemClickListener {
        DressingThemeActivity activity;

        public ColumnItemClickListener(DressingThemeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Passes the raw list position, header included; handleItemClick removes the header
            // offset.
            handleItemClick(position);
        }
    }

    private class ListItemClickListener implements AdapterView.OnItemClickListener {
        DressingThemeActivity activity;

        public ListItemClickListener(DressingThemeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            handleItemClick(position);
        }
    }

    private class DismissDialogListener implements View.OnClickListener {
        DressingThemeActivity activity;
        Dialog dialog;

        public DismissDialogListener(DressingThemeActivity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Closes the unlock dialog without sharing.
            dialog.dismiss();
        }

    }

    private class ShareClickListener implements View.OnClickListener {
        DressingThemeActivity activity;
        Dialog dialog;
        ShiyiListItemEntity entity;

        public ShareClickListener(DressingThemeActivity activity, Dialog dialog, ShiyiListItemEntity entity) {
            this.activity = activity;
            this.dialog = dialog;
            this.entity = entity;
        }

        @Override
        public void onClick(View v) {
            // Fills shareInfo first, then routes through the activity's onClick. The view's tag is
            // set to the dialog so that onClick cancels the dialog, and the view's id selects the
            // share branch.
            prepareShare(entity);
            v.setTag(dialog);
            DressingThemeActivity.this.onClick(v);
        }

    }

    private class RefreshClickListener implements View.OnClickListener {
        DressingThemeActivity activity;

        public RefreshClickListener(DressingThemeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            loadData(0);
        }
    }

    private class ColumnLoadMoreClickListener implements View.OnClickListener {
        DressingThemeActivity activity;

        public ColumnLoadMoreClickListener(DressingThemeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Ignored while a request is in flight, so repeated taps cannot start parallel page
            // loads.
            if (!isLoading) {
                loadData(nextOffset);
            }
        }

    }

    private class ListLoadMoreClickListener implements View.OnClickListener {
        DressingThemeActivity activity;

        public ListLoadMoreClickListener(DressingThemeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (!isLoading) {
                loadData(nextOffset);
            }
        }

    }

    /**
     * Builds the unlock dialog: the prompt from the latest response, the item image sized by
     * lParams, a close button and a share button.
     */
    private void showUnlockDialog(ShiyiListItemEntity entity, LinearLayout.LayoutParams lParams) {

        View dialoglayout = View.inflate(this, R.layout.dialog_share_lock, null);
        Dialog dialog = ToastUtils2.showDialog(this, dialoglayout, Gravity.CENTER, R.style.BottomDialogAnimation, true);
        TextView textView = (TextView) dialoglayout.findViewById(R.id.txt_dialog_unlock);
        textView.setText(unlockPrompt);
        SimpleDraweeView imageView = (SimpleDraweeView) dialoglayout.findViewById(R.id.dialog_share_shiyi_img);
        ImageView dialog_close_btn = (ImageView) dialoglayout.findViewById(R.id.dialog_close_btn);
        dialog_close_btn.setOnClickListener(new DismissDialogListener(this, dialog));
        imageView.setLayoutParams(lParams);
        ImageLoader.load(imageView, entity.imgUrl);
        View shareBtn = dialoglayout.findViewById(R.id.dialog_share_shiyi_share);
        // The dialog stored as the tag lets onClick cancel it when the share button is used.
        shareBtn.setTag(dialog);
        shareBtn.setOnClickListener(new ShareClickListener(this, dialog, entity));
    }

    private void refreshAdView(com.cmcm.a.a.a_2 ad) {
        // The adapter is notified only when the ad actually binds to the footer view.
        if (nativeAdView != null && nativeAdView.bindAd(ad, 6)) {
            refreshAdapter();
        }
    }

    private void openTakePhoto(ShiyiListItemEntity entity) {
        Intent intent = new Intent();
        intent.setClass(DailyNew.appContext, DressingTakePhotoActivity.class);
        // The photo screen receives only the item id; an enter event is logged before it opens.
        intent.putExtra("dressing_id", entity.id);

        EventStats.onEvent("dressing", menuId, entity.typeId, entity.id + "", "enter_" + menuId + "_" + entity.id, actionFrom);
        startActivity(intent);
    }

    private void openWebView(ShiyiListItemEntity entity) {
        Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
        // The whole item entity goes to the web view screen as one extra.
        intent.putExtra("webview-intent", entity);

        EventStats.onItemClick(entity.typeId, entity.itemId, actionFrom);
        startActivity(intent);
    }

    private void openSchema(ShiyiListItemEntity entity) {
        // Opens the item's contentUrl as a VIEW intent, so any handler registered for that URI can
        // take it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(entity.contentUrl));

        EventStats.onItemClick(entity.typeId, entity.itemId, actionFrom);
        startActivity(intent);
    }

    private void handleItemClick(int listPosition) {

        // Position 0 is the header view added in initLayoutFlags, so it is skipped and the rest
        // shift down by one; tapping position 3 reads adapter item 2.
        if (listPosition != 0) {
            int position = listPosition - 1;
            ShiyiListItemEntity entity = null;

            entity = (ShiyiListItemEntity) adapter.getItem(position);

            if (entity != null) {

                // An openType of Schema or Webview opens content directly, even if the item is
                // locked; only other types check the lock.
                if (!TextUtils.isEmpty(entity.openType) && entity.openType.equals("Schema")) {
                    openSchema(entity);
                } else if (!TextUtils.isEmpty(entity.openType) && entity.openType.equals("Webview")) {
                    openWebView(entity);
                } else {
                    if (entity.lock == 1) {
                        unlockPosition = position;
                        unlockItemId = entity.id;
                        // The dialog image is two thirds of the screen width with the item's
                        // aspect ratio kept. Example: on a 1080 px screen width is 720; a 400x600
                        // image gives 720*600/400 = 1080 px tall. imgWidth must be non-zero for
                        // this division.
                        int width = DailyNew.displayMetrics.widthPixels * 2 / 3;
                        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(width, width * entity.imgHeight / entity.imgWidth);
                        EventStats.onEvent("dressing", menuId, entity.typeId, entity.id + "", "itemclick_" + menuId + "_" + entity.id, actionFrom);
                        showUnlockDialog(entity, lParams);
                    } else {
                        openTakePhoto(entity);
                    }
                }
                // The click log runs for every opened item, whichever branch above handled it.
                if (entity.needLogClick) {
                    EventStats.onClickLog(this, entity.sessionData);
                }
            }
        }
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void showTitle() {
        setTitleText(title);
    }

    /**
     * Integer.parseInt throws NumberFormatException for null, empty or non-numeric text, so all of
     * those return the default; "3" gives 3 and "abc" gives defaultValue.
     */
    private int parseSchemeInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Offset 0 means a full refresh and any other value means the next page. Footer texts and the
     * empty views are reset first, so each outcome can show exactly its own state afterwards.
     */
    final void loadData(int offSet) {

        listLoadMoreButton.setVisibility(View.GONE);
        columnLoadMoreButton.setVisibility(View.GONE);
        emptyTextView.setText("暂无数据");
        emptyLayout.setVisibility(View.GONE);
        emptyTextView.setVisibility(View.GONE);

        listNoMoreText.setVisibility(View.GONE);
        columnNoMoreText.setVisibility(View.GONE);

        showTitle();

        if (offSet == 0) {
            if (nativeAdView != null) { // the end-of-list ad gives its place back to the footer
                // The ad footer is always removed from the list matching columnCount, and the
                // regular footer goes back in its place.
                if (columnCount == 1) {
                    listView.removeFooterView(nativeAdView);
                    listView.addFooterView(listFooterView);
                } else {
                    columnListView.removeFooterView(nativeAdView);
                    columnListView.addFooterView(columnFooterView);
                }
                nativeAdView = null;
            }
            refreshing = true;
            showingAd = false;
            // Clearing items and the token here means the response to this request becomes the
            // whole list.
            items.clear();
            freshRecord = "";
            progressBar.setVisibility(View.VISIBLE);
        } else {
            // For a next page, the loading row inside each footer shows until a callback hides it.
            listDateLayout.setVisibility(View.VISIBLE);
            columnDateLayout.setVisibility(View.VISIBLE);
        }
        this.isLoading = true;
        // Records the request start time under the same key that both callbacks pass to
        // reportApiPerformance.
        PrefUtil.put("listv3_time", new Date().getTime());
        if (!NetworkUtils.isConnected(this.getApplicationContext())) {
            // Offline with a refresh, the empty list and empty layout show, and a tap on the
            // layout retries. Offline while paging, the current list stays and the load-more
            // button offers a retry.
            if (offSet == 0) {

                adapter.setItems(new ArrayList<ShiyiListItemEntity>());
                listView.setVisibility(View.GONE);
                columnListView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);

            } else {
                showListForColumnCount();
                listLoadMoreButton.setVisibility(View.VISIBLE);
                columnLoadMoreButton.setVisibility(View.VISIBLE);
                listNoMoreText.setVisibility(View.GONE);
                columnNoMoreText.setVisibility(View.GONE);

                listDateLayout.setVisibility(View.GONE);
                columnDateLayout.setVisibility(View.GONE);
            }
            return;
        }
        // The result comes back through onDataLoaded or onLoadError with this same offset.
        presenter.loadList(this, this, menuId, freshRecord, offSet);
    }

    @Override
    public void onLoadError(VolleyError error, int offSet) {
        // A failed refresh leaves only the empty layout, which reloads on tap; a failed page keeps
        // the list visible and shows the load-more button.
        reportApiPerformance("listv3_time", error);

        progressBar.setVisibility(View.GONE);

        listDateLayout.setVisibility(View.GONE);
        columnDateLayout.setVisibility(View.GONE);

        isLoading = false;

        if (offSet == 0) {
            listView.setVisibility(View.GONE);
            columnListView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            showListForColumnCount();
            listLoadMoreButton.setVisibility(View.VISIBLE);
            columnLoadMoreButton.setVisibility(View.VISIBLE);
            listNoMoreText.setVisibility(View.GONE);
            columnNoMoreText.setVisibility(View.GONE);

            listDateLayout.setVisibility(View.GONE);
            columnDateLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDataLoaded(ShiyiListEntity entity, int offSet) {

        // A null entity is handled like a load error; otherwise the response updates the token,
        // the prompt and the list.
        reportApiPerformance("listv3_time", null);

        progressBar.setVisibility(View.GONE);
        listDateLayout.setVisibility(View.GONE);
        columnDateLayout.setVisibility(View.GONE);
        isLoading = false;
        if (entity == null) {
            if (offSet != 0) {
                showListForColumnCount();
                listLoadMoreButton.setVisibility(View.VISIBLE);
                columnLoadMoreButton.setVisibility(View.VISIBLE);
                listNoMoreText.setVisibility(View.GONE);
                columnNoMoreText.setVisibility(View.GONE);
                listDateLayout.setVisibility(View.GONE);
                columnDateLayout.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                columnListView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }

        else {
            if (entity != null) {
                if (offSet == 0) {
                    // Column count is pushed to the adapter only on a refresh, before that page's
                    // items are set.
                    adapter.setColumnCount(columnCount);
                }
                showListForColumnCount();
                freshRecord = entity.freshRecord;
                unlockPrompt = entity.unlockPrompt;
                // An empty later page marks the end: the no-more text shows, showingAd stops
                // scroll loading, and the footer is swapped for a new NativeAdView. The early
                // return keeps nextOffset where it was.
                if (offSet != 0 && (entity.itemList == null || entity.itemList.size() == 0)) {
                    listNoMoreText.setVisibility(View.VISIBLE);
                    columnNoMoreText.setVisibility(View.VISIBLE);
                    showingAd = true;

                    // Any ad view left from an earlier end-of-list is removed first, so the list
                    // never holds two ad footers.
                    if (nativeAdView != null) {
                        if (columnCount == 1) {
                            listView.removeFooterView(nativeAdView);
                        } else {
                            columnListView.removeFooterView(nativeAdView);
                        }
                    }

                    nativeAdView = new NativeAdView(this);
                    if (columnCount == 1) {
                        if (listFooterView != null) {

                            listView.removeFooterView(listFooterView);
                        }
                        listView.addFooterView(nativeAdView);
                    } else {
                        if (columnFooterView != null) {
                            columnListView.removeFooterView(columnFooterView);
                        }
                        columnListView.addFooterView(nativeAdView);
                    }
                    refreshAdView(AdManager.getInstance().getNativeAd());
                    return;
                }
                // An empty first page shows the empty layout with its no-data text.
                if (offSet == 0 && (entity.itemList == null || entity.itemList.size() == 0)) {
                    adapter.setItems(new ArrayList<ShiyiListItemEntity>());
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyTextView.setVisibility(View.VISIBLE);
                    return;
                }
                // The offset always advances by 10, however many items arrived; offsets run 0, 10,
                // 20.
                nextOffset = offSet + 10;
                items.addAll(entity.itemList);
                adapter.setItems(items);
                // A refresh also jumps back to the top, since the list content was replaced.
                if (offSet == 0) {
                    scrollToTop();
                }
            }
        }
    }

    /**
     * Always replaces shareInfo, even for a null entity, in which case the fields stay unset. The
     * share description is filled from the entity's shareTitle.
     */
    public void prepareShare(ShiyiListItemEntity entity) {
        shareInfo = new ShareInfoEntity();
        if (entity != null) {
            shareInfo.typeId = entity.typeId;
            shareInfo.itemId = String.valueOf(entity.id);
            shareInfo.actionFrom = actionFrom;
            shareInfo.shareTitle = entity.shareTitle;
            shareInfo.shareDesc = entity.shareTitle;
            shareInfo.shareImage = entity.shareImgUrl;
            shareInfo.shareUrl = entity.shareUrl;
            shareInfo.menuId = menuId;
            shareInfo.weiboCopywriter = entity.weiboCopywriter;
            shareInfo.otherCopywriter = entity.otherCopywriter;
        }

    }

    @Override
    public void onUnlockResult(ShiyiListEntity entity) {
        // A null result counts as a failed unlock: shareInfo is kept, so onResume can still retry.
        if (entity == null) {
            Toast.makeText(getApplicationContext(), "解锁失败", Toast.LENGTH_SHORT).show();
            if (shareInfo != null) {
                if (lockType == 1) {
                    EventStats.onEvent("dressing", menuId, shareInfo.typeId + "", shareInfo.itemId, "unlock_" + menuId + "_" + shareInfo.itemId + "_fail",
                            actionFrom);
                } else {
                    EventStats.onEvent("dressing", menuId, shareInfo.typeId + "", shareInfo.itemId, "unlock_" + menuId + "_" + shareInfo.itemId + "_fail",
                            actionFrom);
                }
            }
        } else if (entity != null && entity.itemList != null && entity.itemList.size() != 0) {
            ShiyiListItemEntity unlockItem = entity.itemList.get(0);
            if (unlockItem != null) {
                if (lockType == 1) {
                    Iterator<ShiyiListItemEntity> iterator = items.iterator();
                    while (iterator.hasNext()) {
                        ShiyiListItemEntity temp = iterator.next();
                        temp.lock = 0;
                    }
                } else if (lockType == 2) {
                    items.remove(unlockPosition);
                    items.add(unlockPosition, unlockItem);
                }
                adapter.setItems(items);
                if (shareInfo != null) {
                    if (lockType == 1) {
                        EventStats.onEvent("dressing", menuId, shareInfo.typeId + "", shareInfo.itemId, "unlock_" + menuId + "_" + shareInfo.itemId
                                + "_success", actionFrom);
                    } else {
                        EventStats.onEvent("dressing", menuId, shareInfo.typeId + "", shareInfo.itemId, "unlock_" + menuId + "_" + shareInfo.itemId
                                + "_success", actionFrom);
                    }
                }
                Toast.makeText(getApplicationContext(), "解锁成功", Toast.LENGTH_SHORT).show();
            }
            shareInfo = null;
        }
    }

    @Override
    public void onRequestError(VolleyError error) {
        Toast.makeText(getApplicationContext(), "解锁失败", Toast.LENGTH_SHORT).show();
        if (shareInfo != null) {
            if (lockType == 1) {
                EventStats.onEvent("dressing", menuId, shareInfo.typeId + "", shareInfo.itemId, "unlock_" + menuId + "_" + shareInfo.itemId + "_fail",
                        actionFrom);
            } else {
                EventStats.onEvent("dressing", menuId, shareInfo.typeId + "", shareInfo.itemId, "unlock_" + menuId + "_" + shareInfo.itemId + "_fail",
                        actionFrom);
            }
        }
    }

    @Override
    protected void initLayoutFlags() {
        // Two lists are set up with separate header and footer views inflated from the same
        // layouts, sharing one adapter. Both start hidden until showListForColumnCount picks one.
        findViewById(R.id.activity_home_timeline_listview).setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.timeline_list_no_update);
        progressBar = (ProgressBar) findViewById(R.id.activity_home_timeline_loading);
        emptyLayout = (RelativeLayout) findViewById(R.id.activity_home_timeline_nohave);
        emptyImageView = (TextView) findViewById(R.id.activity_home_timeline_nohave_image);
        emptyTextView = (TextView) findViewById(R.id.activity_home_timeline_nohave_text);
        listView.setVisibility(View.GONE);

        listFooterView = View.inflate(getApplicationContext(), R.layout.common_footer, null);
        listHeaderView = View.inflate(getApplicationContext(), R.layout.common_header, null);
        listDateLayout = (LinearLayout) listFooterView.findViewById(R.id.layout_refresh_date);

        listNoMoreText = (TextView) listFooterView.findViewById(R.id.layout_refresh_no_more);
        // The no-more text is blank from the start and only becomes visible once paging ends.
        listNoMoreText.setText("");
        listLoadMoreButton = (TextView) listFooterView.findViewById(R.id.layout_refresh_click_to_add_more);

        listLoadMoreButton.setVisibility(View.GONE);

        listLoadMoreButton.setOnClickListener(new ListLoadMoreClickListener(this));
        listView.addHeaderView(listHeaderView);
        listView.addFooterView(listFooterView);

        columnListView = (MultiColumnListView) findViewById(R.id.activity_home_timeline_two_columns);

        columnFooterView = View.inflate(getApplicationContext(), R.layout.common_footer, null);
        columnHeaderView = View.inflate(getApplicationContext(), R.layout.common_header, null);
        columnDateLayout = (LinearLayout) columnFooterView.findViewById(R.id.layout_refresh_date);

        columnNoMoreText = (TextView) columnFooterView.findViewById(R.id.layout_refresh_no_more);
        columnNoMoreText.setText("");
        columnLoadMoreButton = (TextView) columnFooterView.findViewById(R.id.layout_refresh_click_to_add_more);

        columnLoadMoreButton.setVisibility(View.GONE);

        columnLoadMoreButton.setOnClickListener(new ColumnLoadMoreClickListener(this));
        columnListView.addHeaderView(columnHeaderView);

        columnListView.addFooterView(columnFooterView);
        columnListView.setVisibility(View.GONE);

        // One adapter serves both lists, so setItems and notifyDataSetChanged update whichever
        // list is visible.
        adapter = new DressingAdapter(this, true);
        adapter.setShowComment(false);
        listView.setAdapter(adapter);
        columnListView.setAdapter(adapter);
        columnListView.setOnItemClickListener(new ColumnItemClickListener(this));
        listView.setOnItemClickListener(new ListItemClickListener(this));
        columnListView.setOnScrollListener(new ColumnScrollListener(this));
        listView.setOnScrollListener(new ListScrollListener(this));
    }

    public void showListForColumnCount() {
        if (columnCount == 1) {
            listView.setVisibility(View.VISIBLE);
            columnListView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            columnListView.setVisibility(View.VISIBLE);
        }
    }

    public void scrollToTop() {
        if (columnCount == 1) {
            listView.setSelection(0);
        } else {
            // The multi-column view is both scrolled and selected at position 0 to return to the
            // top.
            columnListView.scrollToPosition(0);
            columnListView.setSelection(0);
        }
    }

    @Override
    protected void initData() {
        // A tap on the empty layout reaches onClick, which reloads from offset 0.
        emptyLayout.setOnClickListener(this);
    }

    public void retryUnlock() {
        // Re-sends the unlock for the last locked item tapped; onUnlockResult and onRequestError
        // handle the outcome.
        presenter.unlock(this, this, unlockItemId);
    }

    @Override
    public void onClick(View v) {
        // Any clicked view tagged with a Dialog cancels that dialog before the id is checked.
        Object obj = v.getTag();
        if (obj != null && obj instanceof Dialog) {
            ((Dialog) obj).cancel();
        }
        switch (v.getId()) {

        case R.id.activity_home_timeline_nohave:
            loadData(0);
            break;

        case R.id.dialog_share_shiyi_share:

            if (shareInfo != null) {
                // Logs the unlock click and saves the item, lock type, menu and type ids to
                // preferences before the share starts.
                EventStats.onEvent("dressing", menuId, shareInfo.typeId + "", shareInfo.itemId, "unlock_" + menuId + "_" + shareInfo.itemId + "_click",
                        actionFrom);
                PrefUtil.put("key-trynew-unlock-id", unlockItemId + "");
                PrefUtil.put("key-trynew-unlock-lockType", lockType);
                PrefUtil.put("key-trynew-unlock-MenuId", menuId);
                PrefUtil.put("key-trynew-unlock-typeId", shareInfo.typeId);
                PrefUtil.put("key-trynew-unlock-itemId", shareInfo.itemId);
                ShareHelper.share(this, shareInfo, 2, false, 0, false, 2);
            }

            break;
        default:
            break;
        }
    }

}
