/*
 * Loads and shows one product's detail page. The query comes either from a scheme entity in the
 * launching Intent or from an item id plus session extras, and DetailPresenter loads it. The
 * presenter reports back through onDetailLoaded or onDetailError, and showDetail then fills the
 * title, price, shop, thumbnails, tags, comments and recommended items. The page has three copies
 * of the share, favourite and buy bars; onViewReady puts them into arrays so each bar is wired and
 * updated by index. A broadcast receiver, registered in onCreate and unregistered in onDestroy,
 * binds a native ad whenever the ad broadcast arrives. The nested static listener classes keep a
 * reference to the activity and call its package-visible fields and methods.
 */
package cn.j.guang.ui.activity.mixin;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.j.guang.AppConfig;
import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.db.dao.CollectionMixDao;
import cn.j.guang.entity.ActionFrom;
import cn.j.guang.entity.config.SchemeInfoEntity;
import cn.j.guang.entity.config.ShareInfoEntity;
import cn.j.guang.entity.menu.CollectionMixEntity;
import cn.j.guang.entity.sns.message.DetailCommentsEntity;
import cn.j.guang.entity.sns.message.DetailEntity;
import cn.j.guang.entity.sns.message.DetailRecommendItemsEntity;
import cn.j.guang.entity.sns.message.DetailTagsEntity;
import cn.j.guang.entity.sns.message.DetailThumbnailsEntity;
import cn.j.guang.action.share.ShareAction;
import cn.j.guang.manager.AdManager;
import cn.j.guang.manager.ShareHelper;
import cn.j.guang.library.util.DateFormatter;
import cn.j.guang.library.util.DisplayUtils;
import cn.j.guang.library.util.IoUtils;
import cn.j.guang.library.util.NetworkUtils;
import cn.j.guang.library.util.PrefUtil;
import cn.j.guang.net.HttpRequest;
import cn.j.guang.ui.activity.BaseFooterActivity;
import cn.j.guang.ui.activity.main.MainActivity;
import cn.j.guang.ui.activity.web.BuyActivity;
import cn.j.guang.ui.presenter.detail.DetailPresenter;
import cn.j.guang.ui.presenter.detail.view.DetailView;
import cn.j.guang.ui.view.NativeAdView;
import cn.image.guang.utils.ImageLoader;
import cn.image.guang.utils.ToastUtils2;
import cn.image.guang.utils.UrlUtils;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.InputStream;
import java.util.Date;
import java.util.List;

/**
 * Serves as the DetailView for DetailPresenter: the presenter answers through onDetailLoaded or
 * onDetailError, and getContext hands it this activity.
 */
public class DetailActivity extends BaseFooterActivity implements View.OnClickListener, DetailView {

    /**
     * Made visible at the start of requestDetail and hidden again by both onDetailLoaded and
     * onDetailError.
     */
    ProgressBar loadingProgress = null;
    /**
     * Shown when there is no network, when a load fails or when the presenter returns null;
     * tapping it runs requestDetail again.
     */
    private RelativeLayout noDataLayout = null;
    private TextView noDataText = null;

    ScrollView scrollView = null;
    private LinearLayout detailLayout = null;
    private TextView titleText = null;
    private TextView priceText = null;
    private TextView volumeText = null;
    private ImageView shopLevelIcon = null;
    private TextView shopNameText = null;

    private LinearLayout firstShareLayout = null;
    private LinearLayout firstCollectionLayout = null;
    private ImageView firstCollectionIcon = null;
    private TextView firstCollectionText = null;
    private Button firstBuyButton = null;
    private LinearLayout imageLayout = null;
    private LinearLayout moreImagesButton = null;

    private LinearLayout secondShareLayout = null;
    private LinearLayout secondCollectionLayout = null;
    private ImageView secondCollectionIcon = null;
    private TextView secondCollectionText = null;
    private Button secondBuyButton = null;
    private SimpleDraweeView xksIcon = null;
    private TextView xksName = null;
    private LinearLayout xksMessageLayout = null;
    private LinearLayout commentsLayout = null;
    private LinearLayout moreCommentsButton = null;
    private LinearLayout thirdShareLayout = null;
    private LinearLayout thirdCollectionLayout = null;
    private ImageView thirdCollectionIcon = null;
    private TextView thirdCollectionText = null;
    private Button thirdBuyButton = null;
    private LinearLayout recommendLayout = null;

    private String detailItemId = null;//从外传入，的商品id
    /**
     * Forced to an empty string when the extra is missing, because String.format would otherwise
     * write the word null into the query.
     */
    private String detailSessionData = null;
    /**
     * Set only by showDetail; the shop-name click reads its shopName, shopId and sessionData.
     */
    DetailEntity detail = null;
    /**
     * Taken from the loaded entity; showThumbnails reads this list, and so does each "more images"
     * tap.
     */
    private List<DetailThumbnailsEntity> thumbnails = null;
    private List<DetailCommentsEntity> comments = null;
    /**
     * Grows by 3 on each "more images" tap and is clamped to the list size by showThumbnails; a
     * new load does not reset it.
     */
    private int thumbnailShowCount = 5;//默认显示的图片数
    /**
     * Grows by 6 on each "more comments" tap and is clamped to the list size by showComments.
     */
    private int commentShowCount = 6;//默认显示的留言数
    RelativeLayout shopNameLayout = null;
    /**
     * Indexes 0, 1 and 2 hold the first, second and third copy of each bar, filled at the end of
     * onViewReady; showDetail and setFavoriteState loop over all three.
     */
    private Button[] buyButtons = new Button[3];
    private LinearLayout[] collectionLayouts = new LinearLayout[3];
    private ImageView[] collectionIcons = new ImageView[3];
    private TextView[] collectionTexts = new TextView[3];
    private LinearLayout[] shareLayouts = new LinearLayout[3];
    /**
     * Null until showDetail builds it. ShareDialogListener returns early while it is null, and
     * ShareClickListener opens no dialog.
     */
    ShareInfoEntity shareInfo = null;
    /**
     * Holds either the scheme's requestUri as given or an "&itemId=...&sessionData=..." fragment;
     * it is passed unchanged to the presenter on the first load, on refresh and on retry.
     */
    private String query = null;
    /**
     * Copied into shareInfo and sent as the actionFrom parameter of the favourite request.
     */
    ActionFrom actionFrom = ActionFrom.Detail;
    /**
     * Created in the field initializer with this activity as its view, so it exists before
     * onCreate runs.
     */
    private DetailPresenter presenter = new DetailPresenter(this);
    private BroadcastReceiver adReceiver = new AdReceiver(this);
    private NativeAdView nativeAdView = null;


    /**
     * Does nothing until onViewReady has found the ad view; after that it hands the ad, with the
     * constant 3, to NativeAdView.bindAd.
     */
    private void showAd(com.cmcm.a.a.a_2 ad) {
        if (nativeAdView == null) {
            return;
        }
        nativeAdView.bindAd(ad, 3);
    }

    LinearLayout shareToFriendsLayout = null;
    LinearLayout shareToFriendsOnlyFriendLayout = null;
    /**
     * One shared instance is given to the share dialog; it reads shareInfo when clicked, so it
     * always uses the most recently loaded detail.
     */
    View.OnClickListener shareDialogListener = new ShareDialogListener(this);

    /**
     * The layout is set before loadIntentData, because requestDetail uses the progress and no-data
     * views at once; the receiver registered here is removed in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        loadIntentData();
        registerAdReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterAdReceiver();

    }

    @Override
    protected void initBeforeView() {
        setTitleText("宝贝详情");
        setLeftClickListener(new BackClickListener(this));

        setRightRefreshButton(new RefreshClickListener(this));
        setTitleText(MainActivity.getCurrentTabName());

    }

    @Override
    protected void onViewReady() {
        // The ad view is looked up first, and showAd ignores ads until this field is set.
        nativeAdView = (NativeAdView) findViewById(R.id.gdtadview);
        loadingProgress = (ProgressBar) findViewById(R.id.activity_detail_loading);
        noDataLayout = (RelativeLayout) findViewById(R.id.activity_detail_nohave_data);
        noDataText = (TextView) findViewById(R.id.activity_detail_nohave_data_text);

        scrollView = (ScrollView) findViewById(R.id.activity_detail_scrollview);
        detailLayout = (LinearLayout) findViewById(R.id.activity_detail_layout);
        titleText = (TextView) findViewById(R.id.activity_detail_title);
        priceText = (TextView) findViewById(R.id.activity_detail_price);
        volumeText = (TextView) findViewById(R.id.activity_detail_volume);
        shopLevelIcon = (ImageView) findViewById(R.id.activity_detail_shopdengji);
        shopNameText = (TextView) findViewById(R.id.activity_detail_shopName);

        shopNameLayout = (RelativeLayout) findViewById(R.id.layout_activity_detail_shopname);

        shareToFriendsLayout = (LinearLayout) findViewById(R.id.layout_activity_detail_sharetofriends2);
        shareToFriendsOnlyFriendLayout = (LinearLayout) findViewById(R.id.layout_activity_detail_sharetofriends1_onlyfriend);

        firstShareLayout = (LinearLayout) findViewById(R.id.activity_detail_share_0); // 第三方分享
        firstCollectionLayout = (LinearLayout) findViewById(R.id.activity_detail_collection_0);
        firstCollectionIcon = (ImageView) findViewById(R.id.activity_detail_collection_icon_0);
        firstCollectionText = (TextView) findViewById(R.id.activity_detail_collection_txt_0);
        firstBuyButton = (Button) findViewById(R.id.activity_detail_to_buy_button_0); // 购买按钮
        imageLayout = (LinearLayout) findViewById(R.id.activity_detail_image_layout);
        moreImagesButton = (LinearLayout) findViewById(R.id.activity_detail_more_button_1);

        secondShareLayout = (LinearLayout) findViewById(R.id.activity_detail_share_1); // 第三方分享
        secondCollectionLayout = (LinearLayout) findViewById(R.id.activity_detail_collection_1);
        secondCollectionIcon = (ImageView) findViewById(R.id.activity_detail_collection_icon_1);
        secondCollectionText = (TextView) findViewById(R.id.activity_detail_collection_txt_1);
        secondBuyButton = (Button) findViewById(R.id.activity_detail_to_buy_button_1); // 购买按钮
        xksIcon = (SimpleDraweeView) findViewById(R.id.activity_detail_xks_icon);
        xksName = (TextView) findViewById(R.id.activity_detail_xks_name);
        xksMessageLayout = (LinearLayout) findViewById(R.id.activity_detail_xks_message);
        commentsLayout = (LinearLayout) findViewById(R.id.activity_detail_comments_layout);
        moreCommentsButton = (LinearLayout) findViewById(R.id.activity_detail_more_button_2);

        thirdShareLayout = (LinearLayout) findViewById(R.id.activity_detail_share_2); // 第三方分享
        thirdCollectionLayout = (LinearLayout) findViewById(R.id.activity_detail_collection_2);
        thirdCollectionIcon = (ImageView) findViewById(R.id.activity_detail_collection_icon_2);
        thirdCollectionText = (TextView) findViewById(R.id.activity_detail_collection_txt_2);
        thirdBuyButton = (Button) findViewById(R.id.activity_detail_to_buy_button_2); // 购买按钮
        recommendLayout = (LinearLayout) findViewById(R.id.activity_detail_recommendItems);
        // Putting the three bars into arrays lets showDetail and setFavoriteState treat them alike
        // by index.
        collectionLayouts[0] = firstCollectionLayout;
        collectionLayouts[1] = secondCollectionLayout;
        collectionLayouts[2] = thirdCollectionLayout;
        collectionIcons[0] = firstCollectionIcon;
        collectionIcons[1] = secondCollectionIcon;
        collectionIcons[2] = thirdCollectionIcon;
        collectionTexts[0] = firstCollectionText;
        collectionTexts[1] = secondCollectionText;
        collectionTexts[2] = thirdCollectionText;
        shareLayouts[0] = firstShareLayout;
        shareLayouts[1] = secondShareLayout;
        shareLayouts[2] = thirdShareLayout;
        buyButtons[0] = firstBuyButton;
        buyButtons[1] = secondBuyButton;
        buyButtons[2] = thirdBuyButton;
    }

    @Override
    protected void onContentReady() {
        moreImagesButton.setOnClickListener(this);
        moreCommentsButton.setOnClickListener(this);
        shopNameLayout.setOnClickListener(this);
        noDataLayout.setOnClickListener(this);

        shareToFriendsLayout.setOnClickListener(this);
        shareToFriendsOnlyFriendLayout.setOnClickListener(this);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onClick(View view) {
        // When a view's tag is a Dialog, that dialog is cancelled before the view id is handled.
        final Object dialogObject = view.getTag();
        if (dialogObject != null && dialogObject instanceof Dialog) {
            ((Dialog) dialogObject).cancel();
        }
        switch (view.getId()) {
            // Each tap shows 3 more images: from the default 5 it goes to 8, 11 and so on, until
            // showThumbnails clamps the count to the list size and hides the button.
            case R.id.activity_detail_more_button_1:
                thumbnailShowCount += 3;
                showThumbnails();
                break;
            // Each tap shows 6 more comments: 6, 12, 18, and so on up to the list size.
            case R.id.activity_detail_more_button_2:
                commentShowCount += 6;
                showComments();
                break;
            // Opens TagActivity for the shop. It passes false for tagact-istag, where
            // TagClickListener passes true, sends the shop id as text and forwards the selected
            // tab index from this activity's own Intent.
            case R.id.layout_activity_detail_shopname:
                final Intent tagIntent = new Intent(getApplicationContext(), TagActivity.class);
                tagIntent.putExtra("tagact-istag", false);
                tagIntent.putExtra("tagact-data-title", "【" + detail.shopName + "】");
                tagIntent.putExtra("tagact-data", detail.shopId + "");
                tagIntent.putExtra("tagact-session-data", detail.sessionData);
                tagIntent.putExtra("tagact-entity", detail);
                tagIntent.putExtra("tabselected", getIntent().getIntExtra("tabselected", 0));
                startActivity(tagIntent);
                break;
            // The no-data layout works as a retry button and reuses the stored query.
            case R.id.activity_detail_nohave_data:
                requestDetail();
                break;

            case R.id.layout_activity_detail_sharetofriends2:
                // The two share shortcuts differ only in the fifth and sixth arguments given to
                // ShareHelper.share.
                ShareHelper.share(this, shareInfo, 1, true, 1, false, 0);
                break;
            case R.id.layout_activity_detail_sharetofriends1_onlyfriend:
                ShareHelper.share(this, shareInfo, 1, true, 2, true, 0);
                break;
            default:
                break;
        }
    }

    /**
     * A scheme entity in the "scheme-intent" extra takes priority, and its requestUri becomes the
     * query as is. Otherwise the query is built from the "detail-intent" and
     * "detail-intent-session" extras; for example, id 123 with no session gives
     * "&itemId=123&sessionData=".
     */
    private void loadIntentData() {
        final SchemeInfoEntity schemeInfo = (SchemeInfoEntity) getIntent().getSerializableExtra("scheme-intent");
        if (schemeInfo != null) {
            query = schemeInfo.requestUri;
            requestDetail();
        } else {
            detailItemId = getIntent().getStringExtra("detail-intent");//从外传入，的商品id
            detailSessionData = getIntent().getStringExtra("detail-intent-session");
            if (TextUtils.isEmpty(detailItemId)) {
                Toast.makeText(getApplicationContext(), "没有商品详情！", Toast.LENGTH_SHORT).show();
                finish();
            }

            if (TextUtils.isEmpty(detailSessionData)) {
                detailSessionData = "";
            }
            query = String.format("&itemId=%s&sessionData=%s", detailItemId, detailSessionData);
            requestDetail();
        }
    }

    /**
     * Resets the error views, records a start time, and then either shows the no-data layout when
     * there is no network or binds a native ad and asks the presenter to load the query.
     */
    final void requestDetail() {
        loadingProgress.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        noDataText.setVisibility(View.GONE);
        // The timestamp saved under detailv2_time pairs with the same key that both callbacks pass
        // to reportApiPerformance.
        PrefUtil.put("detailv2_time", new Date().getTime());
        if (!NetworkUtils.isConnected(getApplicationContext())) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            showAd(AdManager.getInstance().getNativeAd());

            // An empty or missing "detail-action-from" extra falls back to ActionFrom.Unknown, so
            // the presenter always gets an action name.
            String action = getIntent().getStringExtra("detail-action-from");
            if (TextUtils.isEmpty(action)) {
                action = ActionFrom.Unknown.toString();
            }
            presenter.loadDetail(action, query);
        }
    }

    @Override
    public void onDetailLoaded(DetailEntity detail) {
        reportApiPerformance("detailv2_time", null);
        loadingProgress.setVisibility(View.GONE);
        if (detail == null) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            if (TextUtils.isEmpty(detail.itemId)) {
                Toast.makeText(getApplicationContext(), "该宝贝已下架！", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            showDetail(detail);
        }
    }

    @Override
    public void onDetailError(VolleyError error) {
        reportApiPerformance("detailv2_time", error);
        loadingProgress.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the entity, builds shareInfo from it, scrolls back to the top and rebuilds every
     * section. Calling it again for a refreshed entity replaces all of this content.
     */
    private void showDetail(DetailEntity detail) {
        if (detail == null) {
            noDataText.setVisibility(View.VISIBLE);
        } else {
            scrollView.setVisibility(View.VISIBLE);
            this.detail = detail;
            shareInfo = new ShareInfoEntity();
            shareInfo.infoClass = detail.infoClass;
            shareInfo.typeId = detail.typeId;
            shareInfo.typeName = detail.typeName;
            shareInfo.itemId = detail.itemId;

            shareInfo.actionFrom = actionFrom;
            shareInfo.weiboCopywriter = detail.weiboCopywriter;
            shareInfo.otherCopywriter = detail.otherCopywriter;
            // An empty infoClass, or any value other than "ListMixItem", gets a description of
            // price plus title, a product page URL built from itemId and the first of imgUrls as
            // the image when there is one. "ListMixItem" takes its title, description, image, URL
            // and issue straight from the entity.
            if (TextUtils.isEmpty(this.detail.infoClass) || !this.detail.infoClass.equals("ListMixItem")) {
                shareInfo.shareDesc = "￥" + detail.price + " " + detail.title;
                shareInfo.shareUrl = "http://www.mall.example/m/product/" + detail.itemId + ".htm";
                if (detail.imgUrls != null && detail.imgUrls.size() > 0) {
                    shareInfo.shareImage = detail.imgUrls.get(0);
                }
            } else {
                shareInfo.shareTitle = detail.shareTitle;
                shareInfo.shareDesc = detail.shareDescription;
                shareInfo.shareImage = detail.imgUrl;
                shareInfo.shareUrl = detail.shareUrl;
                shareInfo.issue = detail.issue;
            }
            //如果滚动条不在顶部，则滚到顶部
            scrollView.scrollTo(0, 0);
            detailLayout.setVisibility(View.VISIBLE);
            this.thumbnails = detail.thumbnails;
            this.comments = detail.comments;
            // Reads the local collection store so the three favourite bars show the stored state
            // before the user taps anything.
            checkFavorite(detail.typeId, detail.itemId);
            titleText.setText(detail.title);
            priceText.setText("￥" + detail.price);
            volumeText.setText("已有" + detail.volume + "人购买");
            // The asset name comes from the two shop level fields; for example, shopLevel 3 and
            // shopLevelDetail 2 give "s_3_2.png", which loadShopLevelIcon looks up under "rank/".
            loadShopLevelIcon("s_" + detail.shopLevel + "_" + detail.shopLevelDetail + ".png");
            shopNameText.setText("【" + detail.shopName + "】");
            showThumbnails();
            // The icon file name is the xksId followed by ".jpg"; loadXksIcon picks the host from
            // that name.
            loadXksIcon(detail.xksId + ".jpg");
            xksName.setText(Html.fromHtml("选款师<font color='#33ccff'><b>" + detail.xksName + "</b></font>点评"));
            showTags(detail.tags);
            showComments();
            showRecommendItems(detail.recommendItems);

            // The listeners are created again on each load and capture this entity, so after a
            // refresh the favourite and buy buttons act on the newest detail.
            for (int i = 0; i < 3; i++) {
                collectionLayouts[i].setOnClickListener(new FavoriteClickListener(this, detail));
                shareLayouts[i].setOnClickListener(new ShareClickListener(this));
                buyButtons[i].setOnClickListener(new BuyClickListener(this, detail));
            }
        }
    }

    /**
     * Clears the section and rebuilds it. A non-empty list is laid out as rows of three
     * image-and-price cells; a null or empty list gets a single "none" text.
     */
    private void showRecommendItems(final List<DetailRecommendItemsEntity> items) {
        recommendLayout.removeAllViews();
        if (items != null && !items.isEmpty()) {
            //一行3个
            LinearLayout leadingRow = new LinearLayout(getApplicationContext());
            leadingRow.setOrientation(LinearLayout.HORIZONTAL);
            leadingRow.setGravity(Gravity.CENTER);
            // This first row is added empty; the item rows that follow it come after it in the
            // layout.
            recommendLayout.addView(leadingRow);
            LinearLayout row = null;
            for (int i = 0; i < items.size(); i++) {
                final View view = View.inflate(getApplicationContext(), R.layout.adapter_detail_recommenditems, null);
                SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.adapter_detail_recommenditems_image);
                TextView price = (TextView) view.findViewById(R.id.adapter_detail_recommenditems_text);
                DetailRecommendItemsEntity item = items.get(i);
                ImageLoader.load(image, item.imgUrl);
                price.setText("￥" + item.price);
                // The item rides on the image's tag, which lets one RecommendClickListener type
                // serve every cell.
                image.setTag(item);
                image.setOnClickListener(new RecommendClickListener(this));

                // Indexes 0, 3, 6 and so on open a new row, so 7 items give rows of 3, 3 and 1;
                // because i = 0 always opens a row, row is set before the first addView.
                if (i % 3 == 0) {
                    row = new LinearLayout(getApplicationContext());
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    row.setGravity(Gravity.CENTER);
                    recommendLayout.addView(row);
                }
                row.addView(view);
            }

        } else {
            TextView emptyText = new TextView(getApplicationContext());
            emptyText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            emptyText.setText("暂无推荐");
            emptyText.setTextColor(0xff333333);
            // Sizes are in raw pixels scaled by DailyNew.scale; at scale 1.5 the text is round(45)
            // and the padding is about 23 px above and 30 px below.
            emptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.round(30 * DailyNew.scale));
            emptyText.setPadding(0, DisplayUtils.round(15 * DailyNew.scale), 0, DisplayUtils.round(20 * DailyNew.scale));
            emptyText.setGravity(Gravity.CENTER);
            recommendLayout.addView(emptyText);
        }
    }

    /**
     * Updates all three favourite bars together, so the selected state of icon 0 tells
     * FavoriteClickListener the current state.
     */
    private void setFavoriteState(final boolean isFavorite) {
        for (int i = 0; i < 3; i++) {
            if (!isFavorite) {
                collectionIcons[i].setSelected(false);
                collectionTexts[i].setText(getString(R.string.add_to_fav));
            } else {
                collectionIcons[i].setSelected(true);
                collectionTexts[i].setText(getString(R.string.remove_from_fav));
            }
        }
    }

    /**
     * A missing typeId or itemId counts as not favourite, with no database lookup. Otherwise any
     * stored row for the pair counts as favourite.
     */
    private void checkFavorite(String typeId, String itemId) {
        if (TextUtils.isEmpty(typeId) || TextUtils.isEmpty(itemId)) {
            setFavoriteState(false);
        } else {
            setFavoriteState(!CollectionMixDao.getDao().queryCollection(typeId, itemId).isEmpty());
        }
    }

    /**
     * Listens for the "cn.j.guang.gdtad" broadcast; each broadcast binds whatever native ad
     * AdManager holds at that moment.
     */
    private void registerAdReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.j.guang.gdtad");
        registerReceiver(adReceiver, filter);
    }

    private void unregisterAdReceiver() {
        unregisterReceiver(adReceiver);
    }

    /**
     * Spreads image requests over numbered hosts by hashing the file name. Masking with
     * Integer.MAX_VALUE makes the hash non-negative, so the remainder mod 7 stays within 0 to 6.
     * Remainders 0 and 1 use the host with no number, and 2 to 6 put that digit after "image"; for
     * example, a remainder of 4 selects "image4".
     */
    private void loadXksIcon(String fileName) {
        final Integer index = (fileName.hashCode() & Integer.MAX_VALUE) % 7;
        final String subDomain = index < 2 ? "" : index.toString();
        String url = String.format("http://image%s.photos.example/images/xks/app/%s", subDomain, fileName);
        ImageLoader.load(xksIcon, url);
    }

    /**
     * Fits the icon to a fixed height of 15 * scale and keeps its aspect ratio. A 60x20 bitmap at
     * scale 2 gets height 30 and width 60 * 30 / 20 = 90. Any exception, such as a missing asset,
     * leaves the icon as it was, and the stream is closed in every case.
     */
    private void loadShopLevelIcon(String fileName) {
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open("rank/" + fileName);
            final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            final int layoutWidth = DisplayUtils.round(width * (15 * DailyNew.scale) / height);
            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) shopLevelIcon.getLayoutParams();
            params.width = layoutWidth;
            params.height = DisplayUtils.round(15 * DailyNew.scale);
            shopLevelIcon.setLayoutParams(params);
            shopLevelIcon.setImageBitmap(bitmap);
        } catch (Exception e) {
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Rebuilds the image list on each call. With images present, it clamps thumbnailShowCount to
     * the list size and shows the "more" button only while some images are still hidden.
     */
    private void showThumbnails() {
        imageLayout.removeAllViews();
        if (thumbnails == null || thumbnails.isEmpty()) {
            moreImagesButton.setVisibility(View.GONE);
            TextView emptyText = new TextView(getApplicationContext());
            emptyText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            emptyText.setText("暂无图片");
            emptyText.setTextColor(0xff333333);
            emptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.round(30 * DailyNew.scale));
            emptyText.setPadding(0, DisplayUtils.round(15 * DailyNew.scale), 0, DisplayUtils.round(20 * DailyNew.scale));
            emptyText.setGravity(Gravity.CENTER);
            imageLayout.addView(emptyText);
        } else {

            if (thumbnailShowCount >= thumbnails.size()) {
                thumbnailShowCount = thumbnails.size();
                moreImagesButton.setVisibility(View.GONE);
            } else {
                moreImagesButton.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < thumbnailShowCount; i++) {
                final DetailThumbnailsEntity thumb = thumbnails.get(i);
                View imageRoot = View.inflate(getApplicationContext(), R.layout.adapter_detail_images, null);
                SimpleDraweeView image = (SimpleDraweeView) imageRoot.findViewById(R.id.adapter_detail_images_image);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
                // Keeps each thumbnail's aspect ratio at the screen width minus 50 * scale. On a
                // 720 px screen at scale 2, a 600x800 image gets (720 - 100) * 800 / 600 ≈ 826.7,
                // rounded to about 827 px; the float first operand keeps the division out of
                // integer arithmetic.
                params.height = DisplayUtils.round((DailyNew.displayMetrics.widthPixels - 50 * DailyNew.scale) * thumb.height / thumb.width);
                ImageLoader.load(image, thumb.imgUrl);
                imageLayout.addView(imageRoot);
            }
        }
    }

    /**
     * Rebuilds the comment list on each call, with the same clamp-and-hide rule as showThumbnails,
     * applied to commentShowCount.
     */
    private void showComments() {
        commentsLayout.removeAllViews();
        if (comments == null || comments.isEmpty()) {
            moreCommentsButton.setVisibility(View.GONE);
            TextView emptyText = new TextView(getApplicationContext());
            emptyText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            emptyText.setText("暂无评价");
            emptyText.setTextColor(0xff333333);
            emptyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            emptyText.setPadding(0, DisplayUtils.round(15 * DailyNew.scale), 0, DisplayUtils.round(20 * DailyNew.scale));
            emptyText.setGravity(Gravity.CENTER);
            commentsLayout.addView(emptyText);
        } else {
            if (commentShowCount >= comments.size()) {
                commentShowCount = comments.size();
                moreCommentsButton.setVisibility(View.GONE);
            } else {
                moreCommentsButton.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < commentShowCount; i++) {
                final View commentRoot = View.inflate(getApplicationContext(), R.layout.adapter_detail_comment, null);
                final TextView msg = (TextView) commentRoot.findViewById(R.id.adapter_detail_comment_msg);
                final TextView date = (TextView) commentRoot.findViewById(R.id.adapter_detail_comment_date);
                final TextView line = (TextView) commentRoot.findViewById(R.id.adapter_detail_comment_line);
                DetailCommentsEntity cm = comments.get(i);
                msg.setText(cm.content);
                // The comment time is in seconds. Casting to long before multiplying by 1000 gives
                // milliseconds for Date, and doing the product in long means large timestamps do
                // not overflow int.
                date.setText("买家：" + cm.user + " " + DateFormatter.format(new Date((long) cm.time * 1000)));
                // The divider under the last shown comment is hidden, and INVISIBLE keeps its
                // space in the layout.
                if (i == commentShowCount - 1) {
                    line.setVisibility(View.INVISIBLE);
                }
                commentsLayout.addView(commentRoot);
            }
        }

    }

    /**
     * Wraps tag chips into horizontal rows by measuring each name. The width is measured with a
     * Paint at 28 * scale px, while the chip draws its text at 26 * scale px.
     */
    private void showTags(final List<DetailTagsEntity> tags) {
        xksMessageLayout.removeAllViews();
        if (tags != null && !tags.isEmpty()) {

            LinearLayout row = new LinearLayout(getApplicationContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            xksMessageLayout.addView(row);
            float screenWidth = DailyNew.displayMetrics.widthPixels;
            float seperate = 10 * DailyNew.scale;
            float padding = 40 * DailyNew.scale;
            float rowWidth = 0;
            for (int i = 0; i < tags.size(); i++) {
                DetailTagsEntity tag = tags.get(i);
                Paint paint = new Paint();
                paint.setTextSize(DisplayUtils.round(28 * DailyNew.scale));
                final float width = paint.measureText(tag.tagName);
                // Each tag uses its text width plus 8 separators (80 * scale) of the row budget,
                // which is the screen width minus 40 * scale. With scale 1 and a 720 px screen the
                // budget is 680, so three 100 px tags fit (3 * 180 = 540) and the fourth would
                // reach 720 and wraps. The rowWidth > 0 check means an empty row always takes the tag, so
                // a tag wider than the budget is placed alone and never loops forever.
                if (rowWidth > 0 && rowWidth + width + seperate * 8 > screenWidth - padding) {
                    // 当前行放不下，换行后重新放置该标签
                    row = new LinearLayout(getApplicationContext());
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    xksMessageLayout.addView(row);
                    rowWidth = 0;
                    // Moving i back one step makes the next pass try the same tag on the fresh
                    // row, where rowWidth is 0.
                    i--;
                } else {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    TextView txt = new TextView(getApplicationContext());
                    txt.setText(tag.tagName);
                    txt.setTextColor(0xFF333333);
                    txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.round(26 * DailyNew.scale));
                    txt.setBackgroundResource(R.drawable.activity_detail_review_txt_bg);
                    txt.setPadding(DisplayUtils.round(30 * DailyNew.scale), DisplayUtils.round(20 * DailyNew.scale), DisplayUtils.round(30 * DailyNew.scale), DisplayUtils.round(20 * DailyNew.scale));
                    params.setMargins(DisplayUtils.round(10 * DailyNew.scale), DisplayUtils.round(10 * DailyNew.scale), DisplayUtils.round(10 * DailyNew.scale), DisplayUtils.round(10 * DailyNew.scale));
                    txt.setLayoutParams(params);
                    // The tag entity rides on the view's tag so TagClickListener can read its name
                    // and id.
                    txt.setTag(tag);
                    txt.setOnClickListener(new TagClickListener(this));

                    row.addView(txt);
                    // Adds the same text-plus-8-separators amount that the fit test above used.
                    rowWidth = rowWidth + width + seperate * 8;
                }
            }
        }
    }

    /**
     * The buy URL is always passed. openType, bidUrl, session data and itemId are added only when
     * the first three are all non-empty, so BuyActivity gets either the URL alone or the full set.
     */
    final void openBuyPage(String url, String openType, String bidUrl, String sessionData, String itemId) {
        Intent intent = new Intent(getApplicationContext(), BuyActivity.class);
        intent.putExtra("buy-url", url);
        if (!TextUtils.isEmpty(openType) && !TextUtils.isEmpty(bidUrl) && !TextUtils.isEmpty(sessionData)) {
            intent.putExtra("buy-openType", openType);
            intent.putExtra("buy-bidUrl", bidUrl);
            intent.putExtra("buy-session-data", sessionData);
            intent.putExtra("itemId", itemId);
        }
        startActivity(intent);
    }

    /**
     * 广告到达（cn.j.guang.gdtad 广播）后显示它
     */
    static class AdReceiver extends BroadcastReceiver {
        /**
         * Holds the activity strongly; the registration that references this receiver ends in
         * onDestroy.
         */
        private final DetailActivity activity;

        AdReceiver(DetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            activity.showAd(AdManager.getInstance().getNativeAd());
        }
    }

    /**
     * 分享对话框的平台按钮（tag 为平台号）：把 shareInfo 分享到该平台
     */
    static class ShareDialogListener implements View.OnClickListener {
        private final DetailActivity activity;

        ShareDialogListener(DetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (activity.shareInfo == null) {
                return;
            }
            // The unboxing cast expects each platform button's tag to be an Integer. The number is
            // written into the shared shareInfo before ShareAction runs.
            activity.shareInfo.platform = (Integer) v.getTag();
            new ShareAction(activity, activity.shareInfo, true).share();
        }
    }

    /**
     * 标题栏返回
     */
    static class BackClickListener implements View.OnClickListener {
        private final DetailActivity activity;

        BackClickListener(DetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    /**
     * 标题栏刷新：重新请求详情
     */
    static class RefreshClickListener implements View.OnClickListener {
        private final DetailActivity activity;

        RefreshClickListener(DetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.requestDetail();
        }
    }

    /**
     * 收藏栏：收藏或取消收藏这件商品，三份收藏栏一起更新
     */
    static class FavoriteClickListener implements View.OnClickListener {
        private final DetailActivity activity;
        private final DetailEntity detail;

        FavoriteClickListener(DetailActivity activity, DetailEntity detail) {
            this.activity = activity;
            this.detail = detail;
        }

        @Override
        public void onClick(View v) {
            // Reads the current state from icon 0. The bars and the toast change at once, before
            // the server replies to the request built below.
            final boolean fav = !activity.collectionIcons[0].isSelected();
            activity.setFavoriteState(fav);
            Toast.makeText(activity.getApplicationContext(), activity.getString(fav ? R.string.toast_fav_success : R.string.toast_fav_fail),
                    Toast.LENGTH_SHORT).show();
            // The uid comes from the "Member-miei" preference, or an empty string; the action is
            // "add" or "del" to match the new state.
            String url = String.format("%s/?method=fav_modify&typeId=%s&itemId=%s&action=%s&price=%s&uid=%s&actionFrom=%s",
                    AppConfig.API_HOST, detail.typeId, detail.itemId, fav ? "add" : "del", detail.price,
                    PrefUtil.get("Member-miei", ""), activity.actionFrom.toString());
            // A record with the current time is built and handed to FavResponseListener together
            // with the new state.
            CollectionMixEntity entity = new CollectionMixEntity();
            entity.typeId = detail.typeId;
            entity.itemId = detail.itemId;
            entity.date = new Date().getTime();
            HttpRequest.request(UrlUtils.buildUrl(url, "", ""), null, new FavResponseListener(activity, entity, fav),
                    new FavErrorListener(activity), activity);
        }
    }

    /**
     * 分享栏：打开分享对话框
     */
    static class ShareClickListener implements View.OnClickListener {
        private final DetailActivity activity;

        ShareClickListener(DetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Shows the share dialog only after a detail has loaded, with the activity's shared
            // shareDialogListener for its buttons.
            if (activity.shareInfo != null) {
                ToastUtils2.showShareDialog(activity, activity.shareDialogListener);
            }
        }
    }

    /**
     * 购买按钮：打开这件商品的购买页
     */
    static class BuyClickListener implements View.OnClickListener {
        private final DetailActivity activity;
        private final DetailEntity detail;

        BuyClickListener(DetailActivity activity, DetailEntity detail) {
            this.activity = activity;
            this.detail = detail;
        }

        @Override
        public void onClick(View v) {
            // Uses the entity captured when showDetail created this listener, not the activity's
            // detail field.
            activity.openBuyPage(detail.buyUrl, detail.openType, detail.bidUrl, detail.sessionData, detail.itemId);
        }
    }

    /**
     * 推荐商品（图片的 tag）：打开它的详情页
     */
    static class RecommendClickListener implements View.OnClickListener {
        private final DetailActivity activity;

        RecommendClickListener(DetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Opens another DetailActivity with only the item id and ActionFrom.Detail. No session
            // extra is passed, so the new page's loadIntentData uses an empty sessionData.
            DetailRecommendItemsEntity item = (DetailRecommendItemsEntity) v.getTag();
            Intent intent = new Intent(activity.getApplicationContext(), DetailActivity.class);
            intent.putExtra("detail-intent", item.itemId);
            intent.putExtra("detail-action-from", ActionFrom.Detail.toString());
            intent.putExtra("tabselected", activity.getIntent().getIntExtra("tabselected", 0));
            activity.startActivity(intent);
        }
    }

    /**
     * 选款师标签（tag 为 DetailTagsEntity，id 为标签 id）：打开这个标签的商品列表
     */
    static class TagClickListener implements View.OnClickListener {
        private final DetailActivity activity;

        TagClickListener(DetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The tag id is sent as text, and tagact-istag is true, unlike the shop-name click in
            // onClick.
            DetailTagsEntity tag = (DetailTagsEntity) v.getTag();
            Intent intent = new Intent(activity.getApplicationContext(), TagActivity.class);
            intent.putExtra("tagact-istag", true);
            intent.putExtra("tagact-data-title", tag.tagName);
            intent.putExtra("tagact-data", String.valueOf(tag.id));
            intent.putExtra("tabselected", activity.getIntent().getIntExtra("tabselected", 0));
            activity.startActivity(intent);
        }
    }
}
