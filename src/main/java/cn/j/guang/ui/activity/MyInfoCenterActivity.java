/*
 * Shows a user's profile page. A header holds counts, nickname, avatar, blurred background, flower
 * count and level labels, and sits above a pull-to-refresh list of that user's posts split into
 * two tabs, 0 and 1, that page separately. Each load builds a URL from extraData plus the tab's
 * page index and record in pagingState, and handlePostsResponse files the posts under their tab in
 * the adapter and rebinds the header on a refresh. Owner-only and visitor-only controls depend on
 * whether userId equals the logged-in account. Follow, block, report, hide and stick requests
 * update the shared userCenterInfo and post entities, then patch the list in place or reload the
 * current tab. The avatar changes through a pick, crop and upload chain of activity results.
 */
package cn.j.guang.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.action.share.ShareAction;
import cn.j.guang.db.dao.StatusDao;
import cn.j.guang.db.dao.UserAccountDao;
import cn.j.guang.entity.config.SchemeInfoEntity;
import cn.j.guang.entity.menu.UserCenterInfo;
import cn.j.guang.entity.sns.group.CommListEntity;
import cn.j.guang.entity.sns.group.ItemGroupDetailEntity;
import cn.j.guang.entity.sns.message.ReasonEntity;
import cn.j.guang.library.pulltorefresh.PullToRefreshBase;
import cn.j.guang.library.pulltorefresh.PullToRefreshListView;
import cn.j.guang.library.util.DialogHelper;
import cn.j.guang.library.util.NetworkUtils;
import cn.j.guang.net.HttpRequest;
import cn.j.guang.ui.postdetail.PersonalNewsAdapter;
import cn.j.guang.ui.adapter.holder.news.PostChangeListener;
import cn.j.guang.ui.presenter.user.ConnectPresenter;
import cn.j.guang.ui.presenter.user.view.ConnectView;
import cn.j.guang.ui.state.PagingState;
import cn.j.guang.ui.view.FadePullToRefreshListView;
import cn.j.guang.ui.view.popup.ActionSheetBuilder;
import cn.j.guang.ui.view.popup.MoreMenuPopup;
import cn.image.guang.utils.ImageLoader;
import cn.image.guang.utils.ImageUtils;
import cn.image.guang.utils.LogUtils;
import cn.image.guang.utils.ShareUtils;
import cn.image.guang.utils.StatisticsUtils;
import cn.image.guang.utils.ToastUtils;
import cn.image.guang.utils.UrlUtils;
import cn.image.guang.utils.CollectionUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.enrique.stackblur.NativeBlurProcess;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoCenterActivity extends BasePullToRefreshListActivity implements ConnectView {
	/**
	 * Set to 0 by onClickMainPostTab and 1 by onClickAllPostTab; it also picks which tab's paging
	 * record loadPosts(boolean) and onScrollChanged use.
	 */
	private int currentTabType;// 显示那个Tab
	TextView tabText1;
	TextView tabText2;
	/**
	 * Tab shown before the last tab click, used only as the start point of the indicator
	 * animation.
	 */
	private int previousTabType;
	private PagingState pagingState;
	/**
	 * headerUrl, nickname, flowerCount and userLevel come from the launch bundle in
	 * onBundleReceived; they fill the header before the first answer, and userLevel is the
	 * baseline updateUserLevel compares against.
	 */
	private String headerUrl;
	private String nickname;
	private int flowerCount;
	/**
	 * Latest parsed profile answer; replaced on a refresh or when null, otherwise only its post
	 * list is swapped per page. Null until the first answer arrives, which is why several click
	 * handlers check it.
	 */
	UserCenterInfo userCenterInfo;
	private LinearLayout levelContainer;
	private Animation fadeInAnimation;
	private int userLevel;
	/**
	 * Read from the intent extra "tifattentioned" (default 0) and sent as the type in every post
	 * request and in the fallback extraData.
	 */
	private int attentionFlag;

	private LinearLayout emptyLayout;// 空页面
	private TextView emptyText;// 空页面文字

	private TextView followCountText;// 关注数
	private TextView fansCountText;// 粉丝数
	private TextView groupCountText;// 感趣数
	private TextView descriptionText;// 个人描述
	private SimpleDraweeView headerImage;// 头像
	private TextView nicknameText;
	private TextView flowerCountText;// 鲜花数
	private LinearLayout followLayout;
	private FrameLayout flowerLayout;// 鲜花布局

	private ImageButton moreButton;// Appbar 更多按钮

	SimpleDraweeView appbarBackground;// Appbar 背景
	ImageView appbarForeground; // Appbar 前景
	TextView appbarTitle;// 顶部标题
	LinearLayout appbarFollowLayout;// 顶部关注标题

	private FrameLayout tabIndicatorLayout;

	/**
	 * True from the moment a page request is sent until its answer or error calls resetLoading;
	 * onScrollChanged checks it so only one page request runs at a time.
	 */
	private volatile boolean loading = false;

	/**
	 * Postprocessor of the most recent background load; each loadBackground call replaces it.
	 */
	BlurBitmapSubscriber blurSubscriber;


	/**
	 * Routes adapter row actions (hide or show, stick or unstick) to this activity; onContentReady
	 * attaches it to the adapter.
	 */
	private PostChangeListener postChangeListener = new PostChangeListener() {
		@Override
		public void onHide(CommListEntity entity, boolean hide) {
			hideOrShowPost(entity, hide);
		}

		@Override
		public void onStick(CommListEntity entity, boolean stick) {
			stickPost(entity, stick);
		}

	};

	/**
	 * Ties the app bar to the list's fade: alpha in 0..1 goes straight to the background view and,
	 * scaled to 0..255, to the foreground image, so 0.5 gives 127 after the int cast.
	 */
	private FadePullToRefreshListView.OnAlphaChangedListener alphaListener = new FadePullToRefreshListView.OnAlphaChangedListener() {
		@Override
		public void onAlphaChanged(float alpha) {
			if (appbarBackground != null) {
				appbarBackground.setAlpha(alpha);
			}
			if (appbarForeground != null) {
				appbarForeground.setImageAlpha((int) (255 * alpha));
			}

		}
	};

	/**
	 * Visitor-only controls (follow button, more button, app bar follow) show only when the page
	 * is not the owner's, and the header frame is clickable only for the owner. Returns the owner
	 * flag so callers can hand it to the adapter.
	 */
	private boolean updateViewsForOwner() {
		boolean owner = isOwnPage();
		setViewVisible(followLayout, !owner);
		setViewVisible(moreButton, !owner);
		setViewVisible(appbarFollowLayout, !owner);
		setHeaderClickable(getHeaderView(), owner);
		return owner;
	}

	/**
	 * True only when userId is non-empty and equals the logged-in account's id; an empty userId
	 * counts as not the owner here, even though getTargetUserId then falls back to the logged-in
	 * account.
	 */
	private boolean isOwnPage() {
		if (!TextUtils.isEmpty(userId) && userId.equals(UserAccountDao.getUserId())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Runs on both success and error of a page request, so the next page can be requested and the
	 * pull-to-refresh indicator completes.
	 */
	final void resetLoading() {
		loading = false;
		completeRefresh();
	}

	/**
	 * Id used for user lists, groups and sharing: userId, or the logged-in account's id when
	 * userId is empty.
	 */
	private String getTargetUserId() {
		if (TextUtils.isEmpty(userId)) {
			return UserAccountDao.getUserId();
		} else {
			return userId;
		}
	}

	/**
	 * Lists the report reasons carried by userCenterInfo, so it needs userCenterInfo to be
	 * non-null; picking one reports this user with that reason id, and the answer comes back
	 * through showSuccessToast as code 11.
	 */
	private void showReportDialog() {
		new ActionSheetBuilder(this).setItems(userCenterInfo.getAccuseReasons())
				.setCancelText(getString(R.string.actionsheet_cancel))
				.setTitle(getString(R.string.actionsheet_report))
				.setOnItemSelectedListener(new ActionSheetBuilder.OnItemSelectedListener() {
					@Override
					public void onItemSelected(String reasonId) {
						accusePost(userId, reasonId);
					}
				})
				.show();
	}

	/**
	 * Starts the current tab over: pagingState.reset drops that tab's paging, then a refresh load
	 * replaces the shown rows.
	 */
	private void reloadCurrentTab() {
		pagingState.reset(currentTabType);
		loadPosts(true);
	}

	/**
	 * Empties the adapter's shown list in place and notifies only when there was something to
	 * clear.
	 */
	private void clearAdapterData() {
		List<CommListEntity> list = getPostAdapter().getList();
		if (!CollectionUtils.isEmpty(list)) {
			list.clear();
			notifyDataChanged();
		}
	}

	/**
	 * Slides the indicator by whole multiples of its own width: RELATIVE_TO_SELF from previousTab
	 * to currentTab, so tab 0 to 1 moves it from 0 to 1 width. fillAfter keeps it at the end
	 * position, and the labels' selected state flips only when the slide ends. Clicking the shown
	 * tab returns at once.
	 */
	private void animateTabIndicator(int previousTab, final int currentTab) {
		if (previousTab == currentTab) {
			return;
		}
		TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
				previousTab, TranslateAnimation.RELATIVE_TO_SELF, currentTab,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(200);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (tabText1 != null) {
					tabText1.setSelected(currentTab == 0);
				}
				if (tabText2 != null) {
					tabText2.setSelected(currentTab == 1);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		if (tabIndicatorLayout != null) {
			tabIndicatorLayout.startAnimation(animation);
		}
	}

	/**
	 * Sets footer and empty view from a tab's status and message. Status 1 keeps paging open; 3
	 * and 5 close paging, clear rows and show the empty message; 2 closes paging and puts the
	 * message or a default text in the footer; 4 closes paging, clears rows and shows the message
	 * or the no-auth default; any other value closes paging.
	 */
	private void handleListResult(int status, String message, boolean clear, int tab,
			ArrayList<CommListEntity> list) {
		// This flag is about the message text, not the list.
		boolean empty = TextUtils.isEmpty(message);
		boolean shouldCheckEmpty = false;
		switch (status) {
			case 1:
				showFooterState(3);
				shouldCheckEmpty = true;
				break;
			case 5:
			case 3:
				pagingState.setNoMoreData(tab, true);
				clearAdapterData();
				UserCenterInfo.clearPersonalNews(list);
				showEmptyMessage(message);
				showFooterState(3);
				break;
			case 2:
				pagingState.setNoMoreData(tab, true);
				String footerText = message;
				if (empty) {
					footerText = getString(R.string.myinfocenter_list_100);
				}
				showFooterStateWithText(2, footerText);
				shouldCheckEmpty = true;
				break;
			case 4:
				pagingState.setNoMoreData(tab, true);
				UserCenterInfo.clearPersonalNews(list);
				clearAdapterData();
				if (empty) {
					message = getString(R.string.myinfocenter_empty_noauth);
				}
				showEmptyView(true, message);
				showFooterState(3);
				break;
			default:
				pagingState.setNoMoreData(tab, true);
				showFooterState(3);
				shouldCheckEmpty = true;
				break;
		}
		// Only a refresh or a tab's first page decides the empty view for statuses 1, 2 and the
		// default: it shows when both the adapter and the new list are empty and hides otherwise.
		// Later pages leave it as is.
		if (clear && shouldCheckEmpty) {
			if ((getItemCount() <= 0 && CollectionUtils.isEmpty(list))) {
				pagingState.setNoMoreData(tab, true);
				showEmptyMessage(message);
				showFooterState(3);
			} else {
				updateEmptyView();
			}
		}
	}

	/**
	 * Hides the empty message and puts the header's minimum height back to 0.
	 */
	private void updateEmptyView() {
		showEmptyView(false, null);
	}

	/** A new load hides the empty message until its answer decides again. */
	private void onStartLoad() {
		updateEmptyView();
	}

	/**
	 * Shared by follow (type 2) and block (type 4). For follow the caller passes the current
	 * follow flag, so true means unfollow; for block it passes the wanted flag. An empty userId
	 * sends nothing. The loading dialog is dismissed here on error and in handleActionResponse on
	 * success.
	 */
	private void requestUserAction(final int type, final boolean state) {
		if (TextUtils.isEmpty(userId)) {
			return;
		}
		dialog = DialogHelper.showLoading(this);
		String url = UserCenterInfo.buildActionUrl(userId, type, state);
		HttpRequest.request(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject response) {
				handleActionResponse(response, type, state);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DialogHelper.dismiss(dialog);
			}
		}, MyInfoCenterActivity.this);
	}

	public static void launch(Bundle bundle, Context context) {
		DialogHelper.launch(context, MyInfoCenterActivity.class, bundle);

	}

	/**
	 * Puts the id under "userId" and the source under "rsfrom"; an empty id opens nothing.
	 */
	public static void launchForUser(String userId, String from, Context context) {
		if (TextUtils.isEmpty(userId)) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("userId", userId);
		bundle.putString("rsfrom", from);
		launch(bundle, context);
	}

	private void setViewVisible(View view, boolean visible) {
		if (view == null) {
			return;
		}
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Switches a follow button between followed (icon hidden, cancel text) and not followed (icon
	 * shown, follow text). Does nothing when followLayout is missing or not visible, as on the
	 * owner's page, or when the layout lacks the icon or text view.
	 */
	private void updateFollowButton(LinearLayout layout, boolean mark) {
		if (followLayout == null || followLayout.getVisibility() != View.VISIBLE) {
			return;
		}
		View followImage = layout.findViewById(R.id.news_follow_imgview);
		View followText = layout.findViewById(R.id.news_follow_txtview);
		if (followImage == null || followText == null) {
			return;
		}
		ImageView imageView = (ImageView) followImage;
		TextView textView = (TextView) followText;
		if (mark) {
			imageView.setVisibility(View.GONE);
			textView.setText(getString(R.string.myinfocenter_funcbar_follow_cancel));
		} else {
			imageView.setVisibility(View.VISIBLE);
			textView.setText(getString(R.string.myinfocenter_followlist));
		}

	}

	/**
	 * Writes the three counts first, then the user fields only when the answer has a user. The
	 * nickname and description setters skip empty values, so an absent nickname or description
	 * keeps what is already shown.
	 */
	private void bindUserInfo(UserCenterInfo userCenterInfo) {
		groupCountText.setText(UrlUtils.formatCount(userCenterInfo.groupCount));
		followCountText.setText(UrlUtils.formatCount(userCenterInfo.attentionPeopleCount));
		fansCountText.setText(UrlUtils.formatCount(userCenterInfo.fansCount));
		ItemGroupDetailEntity.User user = userCenterInfo.getUser();
		if (user == null) {
			return;
		}
		setNickname(user.nickName);
		setHeaderImage(user.headUrl);
		loadBackground(user.headUrl);
		updateFlowerCount(user.rewardFlowerCount);
		setDescription(user.description);
	}

	/**
	 * Two-button alert: position 1 is confirm, anything else just closes. Confirm then sticks the
	 * post as code 12 or hides it, depending on which flag the caller set; isStick wins when both
	 * are set.
	 */
	private void showConfirmDialog(final CommListEntity entity, final String content,
			final boolean isStick, final boolean isShowFirst) {
		String tipTitle = getString(R.string.common_tip_title);// 提示
		String cancelText = getString(R.string.pl_cancel);
		String confirmText = getString(R.string.pl_confirm);
		com.bigkoo.alertview.AlertView.Style style = com.bigkoo.alertview.AlertView.Style.Alert;
		new com.bigkoo.alertview.AlertView(tipTitle, content, null, null, new String[] { cancelText, confirmText },
				this, style, (token, position) -> {
					// 第二个按钮为确认
					if (position != 1) {
						return;
					}
					if (isStick) {
						requestApi(12, UserCenterInfo.buildPersonalStickPostAddUrl(entity.id), entity);
					} else if (isShowFirst) {
						requestHidePost(entity, true);
					}
				}).show();
	}

	/**
	 * Sends hide or show for one post; the answer goes to handleHidePostResponse, and an error
	 * only dismisses the dialog.
	 */
	private void requestHidePost(final CommListEntity entity, final boolean isHide) {
		long id = entity.id;
		String url;
		if (isHide) {
			url = UserCenterInfo.buildPersonalNewsHidePost(id);
		} else {
			url = UserCenterInfo.buildPersonalNewsShowPost(id);
		}
		HttpRequest.request(url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				handleHidePostResponse(response, entity, isHide);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				DialogHelper.dismiss(dialog);
			}
		}, MyInfoCenterActivity.this);
	}

	/**
	 * Replaces the label icons only when labels is non-empty; a null or empty list keeps the icons
	 * shown before.
	 */
	private void setUserLabels(ArrayList<ItemGroupDetailEntity.UserLabels> labels) {
		if (CollectionUtils.isEmpty(labels)) {
			return;
		}
		levelContainer.removeAllViews();
		for (int i = 0; i < labels.size(); i++) {
			levelContainer.addView(createLabelView(labels.get(i).picUrl));
		}
	}

	/**
	 * errcode 10102 sends the user to login. Any other nonzero code, or a null userCenterInfo, is
	 * thrown as a JSONException so the catch shows its message as an error toast; a missing
	 * errcode also lands there through getInt. On success a follow answer stores the flipped flag
	 * on both follow buttons, and a block answer stores state as the new block flag.
	 */
	private void handleActionResponse(JSONObject response, int type, boolean state) {
		DialogHelper.dismiss(dialog);
		try {
			int errcode = response.getInt("errcode");
			if (errcode == 10102) {
				gotoLogin();
				return;
			}
			if (errcode != 0) {
				if (response.has("errMessage") && !response.isNull("errMessage")) {
					throw new JSONException(response.getString("errMessage"));
				}
				throw new JSONException(getString(R.string.common_alert_unknownerror));
			}
			if (userCenterInfo == null) {
				throw new JSONException(getString(R.string.common_alert_usererror));
			}
			ToastUtils.show(this, getActionMessageRes(type, state));
			switch (type) {
				case 2:
					userCenterInfo.alreadyAttention = !state;
					updateFollowButton(followLayout, userCenterInfo.alreadyAttention);
					updateFollowButton(appbarFollowLayout, userCenterInfo.alreadyAttention);
					break;
				case 4:
					userCenterInfo.black = state;
					break;
				default:
					break;
			}
		} catch (JSONException e) {
			ToastUtils.showError(this, e.getMessage());
		}
	}

	/**
	 * On success the hidden flag is set and the stick flag cleared on the main-tab copy, the
	 * all-tab copy and the passed entity, since the same post may be held in all three. Example:
	 * hiding a stuck post found in both tabs sets wasStick, so after the toast the current tab
	 * reloads from its first page. If no rows remain, the empty view shows the owner or visitor
	 * text.
	 */
	private void handleHidePostResponse(JSONObject response, CommListEntity entity, boolean isHide) {
		DialogHelper.dismiss(dialog);
		try {
			if (response == null) {
				throw new JSONException(getString(R.string.common_alert_unknownerror));
			}
			// A missing errcode counts as failure, and an empty errMessage falls back to the
			// generic error text.
			if (!response.has("errcode") || response.getInt("errcode") != 0) {
				String message;
				if (response.has("errMessage")) {
					message = response.getString("errMessage");
					if (TextUtils.isEmpty(message)) {
						message = getString(R.string.common_alert_unknownerror);
					}
				} else {
					message = getString(R.string.common_alert_unknownerror);
				}
				throw new JSONException(message);
			}
			long id = entity.id;
			PersonalNewsAdapter personalNewsAdapter = getPostAdapter();
			// 同一帖子可能同时存在于两个Tab的列表中
			CommListEntity mainPost = personalNewsAdapter.findMainPost(id);
			boolean mainWasStick = false;
			if (mainPost != null) {
				mainPost.isHidden = isHide ? 1 : 0;
				mainWasStick = mainPost.isStick;
				mainPost.isStick = false;
			}
			CommListEntity allPost = personalNewsAdapter.findAllPost(id);
			boolean allWasStick = false;
			if (allPost != null) {
				allPost.isHidden = isHide ? 1 : 0;
				allWasStick = allPost.isStick;
				allPost.isStick = false;
			}
			boolean wasStick = mainWasStick || allWasStick;
			entity.isHidden = isHide ? 1 : 0;
			entity.isStick = false;
			notifyDataChanged();
			ToastUtils.show(this, isHide ? R.string.myinfocenter_alert_hidsucs
					: R.string.myinfocenter_alert_showsucs);
			if (getItemCount() <= 0) {
				String emptyMessage;
				if (isOwnPage()) {
					emptyMessage = getString(R.string.myinfocenter_empty_menopublish);
				} else {
					emptyMessage = getString(R.string.myinfocenter_empty_nopublish);
				}
				showEmptyView(true, emptyMessage);
				showFooterState(3);
			}
			if (isHide && wasStick) {
				reloadCurrentTab();
			}
		} catch (JSONException e) {
			ToastUtils.showError(this, e.getMessage());
		}
	}

	private void handlePostsResponse(JSONObject response, boolean refresh, int tab) {
		// Runs first, so any answer, even a failing one, frees the next page load.
		resetLoading();
		// A tab's first page decides its empty view as a refresh does.
		boolean firstPage = !pagingState.isLoaded(tab);
		// Marked even when the answer below turns out to be an error, so loadTab will replay this
		// tab's stored state instead of fetching again.
		pagingState.markLoaded(tab);
		PersonalNewsAdapter personalNewsAdapter = getPostAdapter();
		if (personalNewsAdapter == null) {
			return;
		}
		try {
			// A top-level "error" field is shown as a toast and the page is dropped.
			if (response.has("error")) {
				ToastUtils.showError(this, response.getString("error"));
				return;
			}
			UserCenterInfo info = new UserCenterInfo(response);
			ArrayList<CommListEntity> posts = info.getPersonalNewsPostsList();
			// A later page keeps the header data of the earlier answer and only swaps in the new
			// posts; a refresh, or the first answer when userCenterInfo is still null, replaces it
			// outright.
			if (userCenterInfo != null && !refresh) {
				userCenterInfo.setPersonalNewsPostsList(info.getPersonalNewsPostsList());
			} else {
				userCenterInfo = info;
			}
			pagingState.setPageRecord(tab, info.pageRecord);
			pagingState.setStatus(tab, info.status);
			pagingState.setMessage(tab, info.message);
			int size = !CollectionUtils.isEmpty(posts) ? posts.size() : 0;
			// A page with fewer than 10 posts closes paging for the tab, for example a page of 7;
			// a full page of 10 leaves it open for the next scroll.
			if (size < 10) {
				pagingState.setNoMoreData(tab, true);
			}
			// A refresh drops the shown rows first, so handleListResult's empty check counts only
			// the new page.
			if (refresh) {
				personalNewsAdapter.clearData();
			}
			handleListResult(info.status, info.message, refresh || firstPage, tab, posts);
			if (refresh) {
				personalNewsAdapter.clearMainPosts();
				personalNewsAdapter.clearAllPosts();
				// Both tabs' posts were dropped: the other tab loads again when it is next shown.
				pagingState.reset(1 - tab);
				// The tab's item count restarts at this page's size; the else branch adds later
				// pages to it.
				pagingState.setItemCount(tab, size);
				bindUserInfo(info);
				setAdapterFlag(updateViewsForOwner());
				updateFollowButton(followLayout, info.alreadyAttention);
				updateFollowButton(appbarFollowLayout, info.alreadyAttention);
				// These three read userCenterInfo, which the branch above has just set to info on
				// a refresh.
				setUserLabels(userCenterInfo.getUser().getUserLabels());
				updateUserLevel(userCenterInfo.getUser().level);
				setTitle(userCenterInfo.getUser().nickName);
			} else {
				pagingState.addItemCount(tab, size);
			}
			if (CollectionUtils.isEmpty(posts)) {
				return;
			}
			// Posts for the visible tab are added and shown; posts for the other tab are only
			// stored, as when the user switched tabs while this page was loading.
			if (tab == currentTabType) {
				personalNewsAdapter.addPostsAndShow(posts, tab);
			} else {
				personalNewsAdapter.addPosts(posts, tab);
			}
			notifyDataChanged();
		} catch (JSONException e) {
			// Parse failures and an IllegalStateException from the model both end in a fixed error
			// toast; loading was already reset above.
			ToastUtils.showError(this, "json parse error!");
		} catch (IllegalStateException e) {
			ToastUtils.showError(this, "data error!");
		}
	}

	/**
	 * Sets loading before the request so scroll events won't start a second one, and hides the
	 * empty message until the answer decides again. refresh and tab are captured, so the answer is
	 * filed under the tab that asked even if the user switches tabs meanwhile. The last URL
	 * argument says whether this is tab 0. On error only loading is reset and paging state stays
	 * as it was.
	 */
	private void loadPosts(final boolean refresh, int page, long pageRecord, final int tab) {
		showFooterStateWithText(0, null);
		loading = true;
		String extra = this.extraData;
		boolean wifi = NetworkUtils.isWifi(this);
		String from = getFooterText();
		int type = attentionFlag;
		String url = UserCenterInfo.buildGetPersonalNewsUrl(extra, page, pageRecord, wifi, from,
				type, tab == 0);
		onStartLoad();
		HttpRequest.request(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handlePostsResponse(response, refresh, tab);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				resetLoading();
			}
		}, MyInfoCenterActivity.this);
	}

	/**
	 * Showing stretches the header to the visible frame height minus the title bar and the
	 * refresh-date layout, so the empty message fills the screen; hiding sets the minimum height
	 * back to 0. Example: a 1800 px frame, 150 px title bar and 100 px date layout give 1550 px.
	 * Returns when the header or empty views are not there yet.
	 */
	private void showEmptyView(boolean show, String message) {
		View headerView = getHeaderView();
		if (headerView == null || emptyLayout == null || emptyText == null) {
			return;
		}
		Rect outRect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
		int windowHeight = (int) (outRect.bottom - outRect.top - getResources().getDimension(
				R.dimen.title_bar_height));
		int footerViewHeigth = getRefreshDateLayoutHeight();
		if (show) {
			emptyLayout.setVisibility(View.VISIBLE);
			emptyText.setText(message);
			headerView.setMinimumHeight(windowHeight - footerViewHeigth);
		} else {
			headerView.setMinimumHeight(0);
			emptyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Toast text for a user action: block gives common_alert_setsuccess for either state; every
	 * other type gives the unfollow text when state is true and the follow text otherwise.
	 */
	private int getActionMessageRes(int type, boolean status) {
		int messageRes = R.string.common_alert_setsuccess;
		switch (type) {
			case 4:
				return status ? R.string.common_alert_setsuccess
						: messageRes;
			default:
				return status ? R.string.myinfocenter_alert_cancelfollow
						: R.string.myinfocenter_alert_follow;
		}
	}

	/**
	 * Only the frame with id my_infocenter_frame_header changes; the header view itself is
	 * untouched.
	 */
	private void setHeaderClickable(View headerView, boolean clickable) {
		if (headerView == null) {
			return;
		}
		FrameLayout frameLayout = (FrameLayout) headerView
				.findViewById(R.id.my_infocenter_frame_header);
		if (clickable) {
			frameLayout.setClickable(true);
		} else {
			frameLayout.setClickable(false);
		}
	}

	/**
	 * Logs a statistics event, then hides or shows the post. Hiding a stuck post asks for
	 * confirmation first, since handleHidePostResponse also unsticks it.
	 */
	private void hideOrShowPost(final CommListEntity entity, final boolean isHide) {
		if (isHide) {
			StatisticsUtils.onEvent(MyInfoCenterActivity.this, "personal_news_hidden", "hide");
		} else {
			StatisticsUtils.onEvent(MyInfoCenterActivity.this, "personal_news_hidden", "recover");
		}
		if (isHide && entity.isStick) {
			showConfirmDialog(entity, getString(R.string.news_feed_top_waring_hide), false, true);
		} else {
			requestHidePost(entity, isHide);
		}
	}

	/**
	 * Passes the current follow flag, which handleActionResponse treats as unfollow when true.
	 */
	private void requestFollow(boolean state) {
		requestUserAction(2, state);
	}

	/**
	 * Reads the answer from the post detail page. Only the flower flag together with a positive
	 * post id counts: the post's flower count is bumped in the list, and the header count rises by
	 * one when the intent's userId matches the user this page shows, e.g. 4 becomes 5.
	 */
	private void handleFlowerResult(Intent intent) {
		if (intent == null) {
			return;
		}
		boolean isFlower = intent.getBooleanExtra("tbisflower", false);
		long id = intent.getLongExtra("tspostid", -1);
		long userId = intent.getLongExtra("userId", -1);
		if (!(isFlower && id > 0)) {
			return;
		}
		CommListEntity.updateAlreadySendFlowersCount(getPostAdapter().getList(), id);
		notifyDataChanged();
		if (userCenterInfo != null && !userCenterInfo.isUserNull()) {
			if (String.valueOf(userId).equals(getTargetUserId())) {
				ItemGroupDetailEntity.User user = userCenterInfo.getUser();
				int flowerCount = user.rewardFlowerCount + 1;
				user.rewardFlowerCount = flowerCount;
				updateFlowerCount(flowerCount);
			}
		}
	}

	/**
	 * Unsticking sends code 13 straight away. Sticking asks to confirm a replacement when the
	 * adapter already holds a stuck post, and otherwise sends code 12; both answers come back
	 * through handleResponse.
	 */
	private void stickPost(CommListEntity entity, boolean setStick) {
		if (!setStick) {
			String url = UserCenterInfo.buildPersonalStickPostRemoveUrl(entity.id);
			requestApi(13, url, entity);
			return;
		}
		PersonalNewsAdapter personalNewsAdapter = getPostAdapter();
		if (personalNewsAdapter == null) {
			return;
		}
		if (personalNewsAdapter.hasStickPost()) {
			String tipTitle = getString(R.string.news_feed_top_waring_replace);
			showConfirmDialog(entity, tipTitle, true, false);
		} else {
			String url = UserCenterInfo.buildPersonalStickPostAddUrl(entity.id);
			requestApi(12, url, entity);
		}
	}

	/**
	 * Reports the user with the given id and reason as request code 11.
	 */
	private void accusePost(String id, final String reason) {
		String accuseUrl = ReasonEntity.buildPersonalAccuseUrl(id, reason);
		requestApiDefault(11, accuseUrl);
	}

	/**
	 * state is the wanted block flag, the opposite of the current one.
	 */
	private void requestBlack(boolean state) {
		requestUserAction(4, state);
	}

	/**
	 * Loads the current tab at the page index and record stored for it in pagingState.
	 */
	private void loadPosts(boolean refresh) {
		int type = currentTabType;
		loadPosts(refresh, pagingState.getPageIndex(type), pagingState.getPageRecord(type), type);
	}

	/**
	 * Tells the adapter whether its rows belong to the logged-in user; skipped when no adapter
	 * exists yet.
	 */
	private void setAdapterFlag(boolean isOwnUser) {
		PersonalNewsAdapter personalNewsAdapter = getPostAdapter();
		if (personalNewsAdapter == null) {
			return;
		}
		personalNewsAdapter.setOwnUser(isOwnUser);
	}

	/**
	 * Stores the level only when it is positive and above the one passed at launch. Example:
	 * launch level 3 and answer 5 stores "5"; an answer of 3 or 0 stores nothing.
	 */
	private void updateUserLevel(int updateLevel) {
		if (updateLevel <= 0 || updateLevel <= userLevel) {
			return;
		}
		UserAccountDao.updateUserLevel(String.valueOf(updateLevel));
	}

	/**
	 * Writes into the app bar title view found by id; a null title becomes empty text.
	 */
	private void setTitle(String title) {
		TextView titleTextView = (TextView) findViewById(R.id.news_appbar_title_txtview);
		titleTextView.setText(title == null ? "" : title);
	}

	/**
	 * Zero or less hides the flower badge. The fade-in plays only when the badge turns visible, so
	 * later count changes just update the text.
	 */
	private void updateFlowerCount(final int flowerCount) {
		if (flowerCount <= 0) {
			flowerLayout.setVisibility(View.GONE);
			return;
		}
		if (flowerLayout.getVisibility() != View.VISIBLE) {
			flowerLayout.startAnimation(fadeInAnimation);
			flowerLayout.setVisibility(View.VISIBLE);
		}
		flowerCountText.setText(UrlUtils.formatCount(flowerCount));
	}

	/**
	 * Loads url into the background view through a blurring postprocessor; needs headerImage (the
	 * header is inflated) and a non-empty url. The load callbacks do nothing.
	 */
	@TargetApi(16)
	private void loadBackground(String url) {
		if (headerImage == null || TextUtils.isEmpty(url)) {
			return;
		}
		SimpleDraweeView bgImageView = (SimpleDraweeView) findViewById(R.id.my_infocenter_imgview_backgroud);
		blurSubscriber = new BlurBitmapSubscriber(url);
		ImageLoader.load(url, bgImageView, blurSubscriber, new ImageLoader.OnLoadListener() {
			@Override
			public void onSuccess(final Bitmap bitmap) {
			}

			@Override
			public void onFail(Throwable t) {
			}
		});
	}

	// 对背景图做模糊处理
	class BlurBitmapSubscriber extends com.facebook.imagepipeline.request.BasePostprocessor {
		/**
		 * Serves as the postprocessor cache key, so each image URL keeps one cached processed
		 * copy.
		 */
		private String url;

		public BlurBitmapSubscriber(String url) {
			this.url = url;
		}

		@Override
		public com.facebook.cache.common.CacheKey getPostprocessorCacheKey() {
			return new com.facebook.cache.common.SimpleCacheKey(url);
		}

		/**
		 * Blurs the decoded bitmap in place with radius 3; a null bitmap is skipped, and an
		 * OutOfMemoryError is logged and leaves the bitmap as it was.
		 */
		@Override
		public void process(Bitmap originBitmap) {
			if (originBitmap == null) {
				return;
			}
			try {
				NativeBlurProcess p = new NativeBlurProcess();
				p.blur(originBitmap, 3f);
			} catch (OutOfMemoryError e) {
				LogUtils.error("MyInfoCenterActivity", e.toString());
			}
		}
	}

	/**
	 * Builds a square label icon with iconHeight per side and a right margin, then loads url into
	 * it; when the bitmap arrives, the width is reset to match the image's aspect ratio.
	 */
	private SimpleDraweeView createLabelView(String url) {
		Resources resources = getResources();
		int marginLeft = (int) resources.getDimension(R.dimen.myinfocenter_icon_marginleft);
		final int iconHeight = (int) resources.getDimension(R.dimen.myinfocenter_icon_hight);
		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconHeight, iconHeight);
		lp.setMargins(0, 0, marginLeft, 0);
		final SimpleDraweeView view = new SimpleDraweeView(this);
		view.setLayoutParams(lp);

		ImageLoader.load(url, view, new ImageLoader.OnLoadListener() {
			@Override
			public void onSuccess(Bitmap bitmap) {
				// 按图片宽高比调整标签宽度
				if (bitmap == null || bitmap.getHeight() <= 0) {
					return;
				}
				// Integer math: a 60×30 bitmap with iconHeight 20 gives 60*20/30 = 40; the height
				// check above keeps this from dividing by zero.
				lp.width = bitmap.getWidth() * iconHeight / bitmap.getHeight();
				view.setLayoutParams(lp);
			}

			@Override
			public void onFail(Throwable t) {
			}
		});
		return view;
	}

	/**
	 * Opens the user list for the target user; position is the list index, 0 from the follow count
	 * and 1 from the fans count.
	 */
	private void openUserList(int position) {
		Bundle bundle = new Bundle();
		bundle.putString("userId", getTargetUserId());
		bundle.putInt("tiinfot", position);
		bundle.putString("rsfrom", "user_activity");
		DialogHelper.launch(this, CommonUserActivity.class, bundle);
	}

	/**
	 * Replays an already loaded tab's stored status and message through handleListResult with
	 * clear set, so empty view and footer match that tab again without a request.
	 */
	private void loadPostsForTab(int tab) {
		handleListResult(pagingState.getStatus(tab), pagingState.getMessage(tab), true, tab,
				getPostAdapter().getList(tab));
	}

	/**
	 * A null message falls back to the owner's empty text.
	 */
	private void showEmptyMessage(String message) {
		message = message == null ? DialogHelper.getString(this, R.string.myinfocenter_empty_menopublish)
				: message;
		showFooterState(3);
		showEmptyView(true, message);
	}

	private void setNickname(String nickname) {
		if (TextUtils.isEmpty(nickname)) {
			return;
		}
		nicknameText.setText(nickname);
	}

	private void setHeaderImage(String url) {
		if (TextUtils.isEmpty(url) || headerImage == null) {
			return;
		}
		headerImage.setImageURI(Uri.parse(url));
	}

	private void setDescription(String description) {
		if (TextUtils.isEmpty(description)) {
			return;
		}
		descriptionText.setText(description);
		descriptionText.setVisibility(View.VISIBLE);
	}

	@Override
	protected PullToRefreshListView createListView() {
		return (PullToRefreshListView) findViewById(R.id.activity_myinfocenter_listview);
	}

	public int getCurrentTab() {
		return currentTabType;
	}

	/**
	 * Starts with an empty list; the owner flag is taken at creation and set again through
	 * setAdapterFlag on each refresh.
	 */
	protected PersonalNewsAdapter createPostAdapter() {
		return new PersonalNewsAdapter(this, new ArrayList<CommListEntity>(), isOwnPage());
	}

	public PersonalNewsAdapter getPostAdapter() {
		return (PersonalNewsAdapter) super.getAdapter();
	}

	@Override
	protected ViewGroup createHeaderView(LayoutInflater inflater) {
		return inflateHeader(inflater);
	}

	/**
	 * Success toasts by request code: 11 is a report (server text or a default, and the report is
	 * recorded for this user in StatusDao, which onClickMoreButton reads back), 12 is stick, 13 is
	 * unstick.
	 */
	@Override
	protected void showSuccessToast(int what, String message) {
		switch (what) {
			case 11:
				message = TextUtils.isEmpty(message) ? getString(R.string.news_report_success)
						: message;
				ToastUtils.show(this, message);
				StatusDao.getDao().insertReportUser(userId, 1);
				break;
			case 12:
				ToastUtils.show(this, R.string.news_feed_top_success);
				break;
			case 13:
				ToastUtils.show(this, R.string.news_feed_canel_top_success);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onRefreshTriggered(PullToRefreshBase refreshView) {
		reloadCurrentTab();
	}

	/**
	 * Loads the next page when the last visible row is exactly 4 short of the end or at the end.
	 * Example: 24 rows with 10 visible from row 10 give lastItem 20, and 20 + 4 = 24 triggers.
	 * Nothing happens before the list scrolls past its first row, while a load runs, when the tab
	 * has no more data, or when the list is empty.
	 */
	@Override
	protected void onScrollChanged(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		int lastItem = firstVisibleItem + visibleItemCount;
		if (totalItemCount <= 0 || visibleItemCount <= 0 || firstVisibleItem <= 0) {
			return;
		}
		if (lastItem + 4 == totalItemCount || lastItem == totalItemCount) {
			PersonalNewsAdapter adapter = getPostAdapter();
			if (loading || pagingState.isNoMoreData(currentTabType) || adapter == null
					|| CollectionUtils.isEmpty(adapter.getList())) {
				return;
			}
			loadPosts(false, pagingState.getPageIndex(currentTabType),
					pagingState.getPageRecord(currentTabType), currentTabType);
		}
	}

	@Override
	protected void onItemClicked(AdapterView<?> parent, View view, int listPosition, long position) {
		// Positions 0 and 1 are not posts, so the post index is listPosition - 2; list position 5
		// opens post 3.
		int listItemPos = listPosition - 2;
		if (listPosition <= 1 || isListEmpty() || getItemCount() <= listItemPos) {
			return;
		}
		CommListEntity entity = (CommListEntity) getItemAt(listItemPos);
		if (entity == null) {
			return;
		}
		Intent intent = new Intent(this, GroupDetailActivity.class);
		intent.putExtra("id", entity.id);
		intent.putExtra("request_from", "user_activity");

		intent.putExtra("tbsignin", entity.isSignin);

		intent.putExtra("mediatype", entity.getMediaType());
		// Opened for result 3003 so onActivityResult can apply flowers given on the detail page.
		startActivityForResult(intent, 3003);
	}

	/**
	 * Acts only when the base handler accepts the answer. For code 12, if the post was not stuck,
	 * moveToTop succeeds and tab 0 is showing, every post in both tabs is unstuck and this one is
	 * marked stuck in place; otherwise the current tab reloads. Code 13 reloads. Returns false
	 * when the data or the adapter does not fit.
	 */
	@Override
	protected <T> boolean handleResponse(int what, JSONObject response, T data) {
		if (!super.handleResponse(what, response, data)) {
			return false;
		}
		switch (what) {
			case 12: {
				if (!(data instanceof CommListEntity)) {
					return false;
				}
				PersonalNewsAdapter personalNewsAdapter = getPostAdapter();
				if (personalNewsAdapter == null) {
					return false;
				}
				CommListEntity entity = (CommListEntity) data;
				if (!entity.isStick && personalNewsAdapter.moveToTop(entity.id) && getCurrentTab() == 0) {
					// The server keeps one stuck post: the one stuck before is no longer.
					for (int tab = 0; tab < 2; tab++) {
						for (CommListEntity post : personalNewsAdapter.getList(tab)) {
							post.isStick = false;
						}
					}
					entity.isStick = !entity.isStick;
					notifyDataChanged();
					return true;
				}
				reloadCurrentTab();
				break;
			}
			case 13:
				reloadCurrentTab();
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	protected boolean shouldContinueWithIntent(Intent intent) {
		// Reads attentionFlag before the base check decides whether to go on.
		attentionFlag = intent.getIntExtra("tifattentioned", 0);
		return super.shouldContinueWithIntent(intent);
	}

	@Override
	protected void onIntentResult(Intent intent) {
		reloadCurrentTab();
	}

	/**
	 * A scheme launch takes userId from the request URI and reuses that URI as extraData with
	 * "userId" replaced by "personId"; other launches build extraData from userId and
	 * attentionFlag as they stand at this point.
	 */
	@Override
	protected void onBundleExtras(Bundle extras) {
		SchemeInfoEntity schemeInfoEntity = (SchemeInfoEntity) extras
				.getSerializable("scheme-intent");
		if (schemeInfoEntity != null) {
			userId = getSchemeString(schemeInfoEntity.requestUri, "userId");
			extraData = schemeInfoEntity.requestUri.replace("userId", "personId");
		} else {
			extraData = String.format("&personId=%s&type=%s", userId, attentionFlag);
		}
	}

	/**
	 * Follow passes the current follow flag, so a followed user is unfollowed; block passes the
	 * opposite of the current block flag.
	 */
	@Override
	protected void onViewClicked(View v) {
		if (v == null) {
			return;
		}
		switch (v.getId()) {
			case R.id.news_apbar_follow_layout:// 顶部关注按钮
			case R.id.my_infocenter_layout_follow:

				requestFollow(userCenterInfo.alreadyAttention);
				break;
			case R.id.myinfocenter_pop_top_layout:// 举报
				showReportDialog();
				break;
			case R.id.myinfocenter_pop_bttom_layout:// 拉黑
				boolean state = (!userCenterInfo.black);
				requestBlack(state);
				break;
			default:
				break;
		}
	}

	/**
	 * Inflates the list header and keeps its views in fields; these stay null until this runs,
	 * which is why showEmptyView, setHeaderImage and loadBackground check for null.
	 */
	protected LinearLayout inflateHeader(LayoutInflater layoutInflater) {
		LinearLayout personCenterTopView = (LinearLayout) layoutInflater.inflate(
				R.layout.myinfocenter_list_topitem, null);
		emptyLayout = (LinearLayout) personCenterTopView
				.findViewById(R.id.my_infocenter_viewStub_emp);
		emptyText = (TextView) emptyLayout.findViewById(R.id.common_empty_text);

		levelContainer = (LinearLayout) personCenterTopView
				.findViewById(R.id.my_infocenter_linear_level);
		groupCountText = (TextView) personCenterTopView
				.findViewById(R.id.my_infocenter_txt_groupcount);
		followCountText = (TextView) personCenterTopView
				.findViewById(R.id.my_infocenter_txt_followcount);
		fansCountText = (TextView) personCenterTopView
				.findViewById(R.id.my_infocenter_txt_fanscount);
		nicknameText = (TextView) personCenterTopView.findViewById(R.id.my_infocenter_txt_nickname);
		descriptionText = (TextView) personCenterTopView
				.findViewById(R.id.my_infocenter_txt_acc_desc);
		headerImage = (SimpleDraweeView) personCenterTopView
				.findViewById(R.id.my_infocenter_imgview_header);
		followLayout = (LinearLayout) personCenterTopView
				.findViewById(R.id.my_infocenter_layout_follow);

		flowerCountText = (TextView) personCenterTopView
				.findViewById(R.id.my_infocenter_txt_flowercount);
		flowerLayout = (FrameLayout) personCenterTopView.findViewById(R.id.myinfocenter_layout_flower);

		tabIndicatorLayout = (FrameLayout) personCenterTopView.findViewById(R.id.msg_tab_indicator);
		tabText2 = (TextView) personCenterTopView.findViewById(R.id.my_infocenter_tab_item_txt2);
		tabText1 = (TextView) personCenterTopView.findViewById(R.id.my_infocenter_tab_item_txt1);
		return personCenterTopView;
	}

	/**
	 * Pre-fills header values from the bundle for onContentReady to show before the first answer;
	 * missing ints read as 0, which updateFlowerCount shows as a hidden badge.
	 */
	@Override
	protected void onBundleReceived(Bundle icicle) {
		super.onBundleReceived(icicle);
		headerUrl = icicle.getString("tsheader");
		nickname = icicle.getString("tsnick");
		flowerCount = icicle.getInt("flowercount");
		userLevel = icicle.getInt("tifuserlevel");
	}

	@Override
	protected void initListeners() {
		// Sets the content layout; the lookups by id in onViewReady and createListView need it in
		// place.
		setContentView(R.layout.activity_myinfocenter);
	}

	/**
	 * Finds the app bar views, applies owner or visitor visibility, and builds the page entries
	 * for the header with the owner flag.
	 */
	@Override
	protected void onViewReady() {
		super.onViewReady();
		moreButton = (ImageButton) findViewById(R.id.news_appbar_more_imgbtn);
		appbarBackground = (SimpleDraweeView) findViewById(R.id.news_appbar_bg_imgview);
		appbarForeground = (ImageView) findViewById(R.id.news_appbar_fg_imgview);
		appbarTitle = (TextView) findViewById(R.id.news_appbar_title_txtview);

		appbarFollowLayout = (LinearLayout) findViewById(R.id.news_apbar_follow_layout);
		updateViewsForOwner();
		myEntries = new MyPageEntries(this, getHeaderView(), isOwnPage());
	}

	/**
	 * Runs at the end of onContentReady: attaches the one-shot layout listener and the fade
	 * listener, and creates the presenter that uploads the avatar and is released in onDestroy.
	 */
	private void initListeners2() {
		ViewTreeObserver viewTreeObserver = getHeaderView().getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(layoutListener);
		FadePullToRefreshListView fadePullToRefreshListView = (FadePullToRefreshListView) listView;
		fadePullToRefreshListView.setAlphachangedListener(alphaListener);

		presenter = new ConnectPresenter(this);
	}

	/**
	 * Removes itself on the header's first global layout, using the older method name below API
	 * 16; it does nothing else.
	 */
	ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			View headerView = getHeaderView();
			if (headerView == null) {
				return;
			}
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				headerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			} else {
				headerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		}
	};

	/**
	 * ConnectView callback: dismisses the dialog and shows url as avatar and as blurred
	 * background.
	 */
	@Override
	public void onHeadImageUpdated(String url) {
		dismissDialog();
		if (headerImage != null && !TextUtils.isEmpty(url)) {
			headerImage.setImageURI(Uri.parse(url));
			loadBackground(url);
		}
		loadBackground(url);
	}

	/**
	 * A tab never loaded fetches its current page, and a loaded one is redrawn from stored state.
	 * Skipped until the header exists.
	 */
	public void loadTab(int tab) {
		if (getHeaderView() == null) {
			return;
		}
		if (!pagingState.isLoaded(tab)) {
			loadPosts(false);
			return;
		}
		loadPostsForTab(tab);
	}

	@Override
	public void onError(String string) {
		showFailDialog(this, string);
	}

	@Override
	protected void onContentReady() {
		super.onContentReady();
		DialogHelper.dismissLoading();
		getPostAdapter().setPostChangeListener(postChangeListener);
		fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.common_fade_in);
		// Created before reloadCurrentTab because every load and scroll check reads it.
		pagingState = new PagingState();
		reloadCurrentTab();
		// Shows the launch-bundle values at once; the first answer overwrites them in
		// bindUserInfo.
		setHeaderImage(headerUrl);
		setNickname(nickname);
		updateFlowerCount(flowerCount);
		loadBackground(headerUrl);
		initListeners2();
	}

	@Override
	public BaseAdapter getAdapter() {
		return getPostAdapter();
	}

	@Override
	protected BaseAdapter createAdapter() {
		return createPostAdapter();
	}

	/**
	 * Avatar chain: request 3 returns picked paths with result 200; the first image is rotated by
	 * the degree ImageUtils.readPictureDegree reads, saved, and sent to crop as request 5. The
	 * crop result is decoded scaled with 500, saved the same way and uploaded by the presenter.
	 * Request 3003 comes back from the post detail page.
	 */
	@Override
	protected void onActivityResult(int requestCode, int reuslt, Intent data) {
		super.onActivityResult(requestCode, reuslt, data);
		if (reuslt == 200 && requestCode == 3) {
			ArrayList<String> imgPathList = data.getStringArrayListExtra("loadimagepath");
			int heads = ImageUtils.readPictureDegree(imgPathList.get(0));
			Bitmap bitmap = ImageUtils.decodeFile(imgPathList.get(0));
			if (heads != 0) {
				bitmap = ImageUtils.rotateBitmap(bitmap, heads);
			}
			String ext = imgPathList.get(0).toLowerCase();
			int isDefulat = ext.endsWith("png") ? 1 : 0;
			String path = ImageUtils.saveBitmap(bitmap, "", "hers/useravaster",
					false,
					isDefulat);

			Intent crop = new Intent(this, ImageCropActivity.class);// 该类为裁剪界面
			crop.putExtra("id", path);
			startActivityForResult(crop, 5);
		} else if (reuslt == RESULT_OK && requestCode == 5) {
			String imgPath = data.getStringExtra("id");
			Bitmap bitmap = ImageUtils.decodeScaledBitmap(imgPath, 500f);
			int isDefulat = imgPath.toLowerCase().endsWith("png") ? 1 : 0;
			String picturePath = ImageUtils.saveBitmap(bitmap, "", "hers/useravaster", false,
					isDefulat);
			presenter.uploadHeadImage(picturePath);
		} else if (reuslt == RESULT_OK && requestCode == 3003) {
			handleFlowerResult(data);
		} else if (reuslt == RESULT_OK && requestCode == 3005) {
			// A "My" menu page closed after its plugin was removed.
			myEntries.load();
		} else if (reuslt == RESULT_OK && requestCode == MyPageEntries.REQUEST_SETTING) {
			// Logged out in the settings: the own page goes too.
			finish();
		}
	}

	/**
	 * The old tab is kept for the animation, the adapter is pointed at the new tab, and the empty
	 * view is hidden. loadTab then fetches or replays the tab before the list is redrawn.
	 */
	public void onClickAllPostTab(View v) {
		previousTabType = currentTabType;
		currentTabType = 1;
		animateTabIndicator(previousTabType, currentTabType);
		getPostAdapter().setCurrentTab(currentTabType);
		updateEmptyView();
		loadTab(currentTabType);
		notifyDataChanged();

	}

	public void onClickBackButton(View v) {
		onBackPressed();
	}

	/**
	 * Opens the fans list only when the profile has loaded with at least one fan.
	 */
	public void onClickFansView(View v) {
		if (userCenterInfo == null || userCenterInfo.fansCount <= 0) {
			return;
		}
		openUserList(1);
	}

	public void onClickFollowButton(View v) {
		if (userCenterInfo == null) {
			return;
		}
		checkAccountAndClick(v);
	}

	public void onClickFollowView(View v) {
		openUserList(0);
	}

	public void onClickGroupView(View v) {
		Bundle bundle = new Bundle();
		bundle.putString("userId", getTargetUserId());
		bundle.putString("rsfrom", "user_activity");
		DialogHelper.launch(this, FollowGroupsActivity.class, bundle);
	}

	/**
	 * Same steps as onClickAllPostTab, for tab 0.
	 */
	public void onClickMainPostTab(View v) {
		previousTabType = currentTabType;
		currentTabType = 0;
		animateTabIndicator(previousTabType, currentTabType);
		getPostAdapter().setCurrentTab(currentTabType);
		updateEmptyView();
		loadTab(currentTabType);
		notifyDataChanged();
	}

	/**
	 * The popup shows the stored report state for this user and the current block flag, and its
	 * items go through checkAccountAndClick. offsetX puts the popup's right edge common_margin
	 * left of the anchor's right edge: popup 300, anchor 48 and margin 16 give -268, so the right
	 * edge sits at anchor left + 32.
	 */
	public void onClickMoreButton(View anchorView) {
		boolean state = (userCenterInfo != null && userCenterInfo.black);
		MoreMenuPopup popup = MoreMenuPopup.create(this,
				StatusDao.getDao().getReportStatusById(userId), state);
		popup.setOnItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkAccountAndClick(v);
			}
		});
		int offsetX = -(popup.getWidth() - anchorView.getWidth() + getResources()
				.getDimensionPixelOffset(R.dimen.common_margin));
		popup.showAsDropDown(anchorView, offsetX, 0);
	}

	/**
	 * Shares this profile as type "my" from the target user id; does nothing before the profile
	 * loads or when it has no share info.
	 */
	public void onClickShareButton(View v) {
		if (userCenterInfo == null || userCenterInfo.isShareNull()) {
			return;
		}
		String type = "my";
		String fromId = getTargetUserId();
		ShareUtils.share(this, new ShareAction(this,
				userCenterInfo.getShareInfo().convertToShareEntity(1, type, fromId), true));
	}

	/**
	 * Opens the photo picker for one image as request 3, the first step of the avatar chain in
	 * onActivityResult.
	 */
	public void onClickTackPictureButton(View v) {
		Intent intent = new Intent(this, SelectPhotoActivity.class);
		intent.putExtra("maxCount", 1);
		startActivityForResult(intent, 3);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The presenter is set in initListeners2, which onContentReady runs.
		presenter.release();
	}

	/**
	 * Uploads the cropped avatar from onActivityResult; created in initListeners2.
	 */
	ConnectPresenter presenter;
	/**
	 * Header entries built in onViewReady and loaded again when a 3005 request returns OK.
	 */
	MyPageEntries myEntries;
}
