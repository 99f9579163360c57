/*
 * Shows one post with its replies in a pull-to-refresh list and handles replying, favoriting,
 * sending flowers, voting, reporting, sharing and playing the post's voice or video. Every load
 * goes through requestPage into requestDetail, which builds the URL from pageIndex, sortMode,
 * reverseFlag and itemOffset. The response goes to onDetailResponse, which parses it and updates
 * the screen; onDetailLoaded then merges the rows into items according to loadType and sortMode,
 * and updatePageInfo records the first and last loaded page in pageInfos. Callers set pageIndex,
 * sortMode and reloadPending before calling requestPage, and isLoading drops any request made
 * while another is running. onCreate only builds views; the first load starts in onResume after
 * the saved reading position is restored, and onPause writes that position back.
 */
package cn.j.guang.ui.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.j.guang.AppConfig;
import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.db.dao.UserAccountDao;
import cn.j.guang.entity.BaseMediaEntity;
import cn.j.guang.entity.config.SchemeInfoEntity;
import cn.j.guang.entity.config.ShareInfoEntity;
import cn.j.guang.entity.sns.group.CircleListEntity;
import cn.j.guang.entity.sns.group.GroupDetailEntity;
import cn.j.guang.entity.sns.group.ItemGroupDetailEntity;
import cn.j.guang.entity.sns.message.PostDetialMenuEntity;
import cn.j.guang.entity.sns.message.ReasonEntity;
import cn.j.guang.entity.sns.message.SnsPostEntity;
import cn.j.guang.entity.sns.postsend.LvjingImageEntity;
import cn.j.guang.library.pulltorefresh.PullToRefreshBase;
import cn.j.guang.library.util.DensityUtils;
import cn.j.guang.library.util.DialogHelper;
import cn.j.guang.library.util.NetworkUtils;
import cn.j.guang.library.util.PrefUtil;
import cn.j.guang.manager.AdManager;
import cn.j.guang.manager.EventStats;
import cn.j.guang.manager.ShareHelper;
import cn.j.guang.action.share.ShareAction;
import cn.j.guang.net.HttpRequest;
import cn.j.guang.net.ResponseWrapper;
import cn.j.guang.ui.activity.setting.MyProfileEditActivity;
import cn.j.guang.ui.dialog.ReasonDialog;
import cn.j.guang.ui.dialog.SendFlowerDialog;
import cn.j.guang.ui.fragment.SendContentFragment;
import cn.j.guang.ui.post.InputEditable;
import cn.j.guang.ui.post.PostDraftCache;
import cn.j.guang.ui.post.PostSendCallback;
import cn.j.guang.ui.post.PostSettings;
import cn.j.guang.ui.postdetail.FirstListAdapter;
import cn.j.guang.ui.postdetail.GroupListAdapter;
import cn.j.guang.ui.postdetail.PostDetailAdapter;
import cn.j.guang.ui.postdetail.PostMenuAdapter;
import cn.j.guang.ui.stats.StatEventBuilder;
import cn.j.guang.ui.view.AudioPlayButton;
import cn.j.guang.ui.view.BasePostEditText;
import cn.j.guang.ui.view.FloatPullToRefreshListView;
import cn.j.guang.ui.view.InputPanel;
import cn.j.guang.ui.view.inter.LoginListener;
import cn.j.guang.ui.view.LoadingDialogManager;
import cn.j.guang.ui.view.NumberProgressBar;
import cn.j.guang.ui.view.PostEditText;
import cn.j.guang.ui.view.PostReplyTabView;
import cn.j.guang.ui.view.ResizeLayout;
import cn.j.guang.ui.view.mediaplayer.BackgroudMediaPlayerView;
import cn.j.guang.ui.view.mediaplayer.BackgroundMediaPlayer;
import cn.j.guang.ui.view.mediaplayer.VideoPlaybackController;
import cn.image.guang.utils.AudioPlayer;
import cn.image.guang.utils.ChecksumUtils;
import cn.image.guang.utils.CollectionUtils;
import cn.image.guang.utils.EncodeUtil;
import cn.image.guang.utils.ImageUtils;
import cn.image.guang.utils.LogUtils;
import cn.image.guang.utils.ScreenUtils;
import cn.image.guang.utils.ShareStatUtils;
import cn.image.guang.utils.StatisticsUtils;
import cn.image.guang.utils.ToastUtils;
import cn.image.guang.utils.ToastUtils2;
import cn.image.guang.utils.ShareUtils;
import cn.image.guang.utils.UrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetailActivity extends BaseActivity implements View.OnClickListener, PostSendCallback {

  /**
   * Static, so it outlives this instance. Each successful detail response overwrites it with that
   * response's egg.
   */
  public static GroupDetailEntity.GoldenEgg goldenEgg = null;

  /** 刷新时是否替换当前页（回帖或刷新后重新加载） */
  boolean reloadPending = false;

  /**
   * Bound to the get_value button in onCreate. It only hides the my-group overlay, the same as
   * tapping the overlay itself.
   */
  View.OnClickListener getValueClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      myGroupLayout.setVisibility(View.GONE);
    }
  };

  /**
   * Positions follow the menu list built in initMenu. Indexes 0 to 3 are the same slots that
   * updateFavoriteMenu, updateFlowerMenu, updateSortMenu and updateReportMenu rewrite. Any other
   * position, such as a group-owner entry appended later, does nothing here.
   */
  PostMenuAdapter.Callback menuCallback = new PostMenuAdapter.Callback() {
    @Override
    public void onItemClick(int position) {
      // The panel is closed before the null check, so it disappears even when no post has loaded
      // yet.
      pendingMore = false;
      moreView.setVisibility(View.GONE);
      if (rootEntity == null) {
        return;
      }
      switch (position) {
        case 0:
          onFavorite("more");
          break;
        case 1:
          onFlowerClick(postId, flowerSent, rootEntity.user != null ? rootEntity.user.id : -1L, "more");
          break;
        case 2:
          // Passes whether the list is now ascending as the new "desc" value, so each tap flips
          // the order.
          setOrderAndReload(sortMode == 0);
          break;
        case 3:
          reportPost();
          break;
        default:
          break;
      }
    }
  };

  ItemGroupDetailEntity currentEntity;

  /**
   * The same controller goes to the adapter and to every attachPlayer call. A fullscreen request
   * from whichever view holds the player therefore comes back to enterFullscreen or
   * exitFullscreen.
   */
  VideoPlaybackController playbackController = new VideoPlaybackController() {
    @Override
    public void onFullscreen() {
      enterFullscreen();
    }

    @Override
    public void onExitFullscreen() {
      exitFullscreen();
    }
  };

  /**
   * Set only by loadPreviousPage. After the earlier page is added, onDetailResponse uses it to
   * select row 10 or 11, then clears it.
   */
  boolean needScrollAfterLoad = false;
  /**
   * The page on which the server placed a new reply, taken from newPageMain or newPageAll in
   * onSendResult. loadAfterPost compares it with the loaded pages to decide whether to reload.
   */
  int newPageNo = 0;

  Gson gson = new Gson();
  /**
   * onDetailResponse uses these tokens when it parses a sign-in response field by field. A
   * TypeToken keeps the generic list element type, which a plain Class cannot carry.
   */
  Type pagesLenType = new TypeToken<List<GroupDetailEntity.PagesLen>>() {
  }.getType();
  Type rowsType = new TypeToken<List<ItemGroupDetailEntity>>() {
  }.getType();
  Type reasonListType = new TypeToken<List<ReasonEntity>>() {
  }.getType();
  Type myGroupListType = new TypeToken<List<GroupDetailEntity.GroupListEntity>>() {
  }.getType();
  Type groupOwnerMenuType = new TypeToken<List<PostDetialMenuEntity>>() {
  }.getType();

  /**
   * Pixel offset reported by the adapter through onVideoProgress. While it is zero, onScrolled
   * skips all floating-player logic, so posts without a bound video never float.
   */
  int scrollThreshold;
  ResizeLayout rootLayout;
  /**
   * Becomes true on the first enterFullscreen. Later entries keep the rotation or size chosen the
   * first time.
   */
  boolean fullscreenApplied = false;
  protected final String schemeIntentKey = "scheme-intent";

  /**
   * Picked images count as content: any image hides the like/flower layout and shows the send
   * button, just as typed text does.
   */
  SendContentFragment.ImageListener sendImageListener = new SendContentFragment.ImageListener() {
    @Override
    public void onImagesChanged(ArrayList<LvjingImageEntity> images) {
      toggleLikeLayout(images != null && images.size() > 0);
    }
  };

  /**
   * The tab switch toggles the owner-only filter. The order switch reloads in the chosen
   * direction.
   */
  public PostReplyTabView.OnTabChangedListener replyTabListener = new PostReplyTabView.OnTabChangedListener() {
    @Override
    public void onTabSelected(int tab) {
      switchReplyFilter();
    }

    @Override
    public void onDescSelected(boolean desc) {
      setOrderAndReload(desc);
    }
  };

  Context context;
  private ImageView landLordButton;
  FloatPullToRefreshListView pullListView;
  View emptyView;
  private Button sendButton;
  PostEditText inputEditText;
  ReasonDialog reasonDialog;

  /**
   * The rows behind the list. onDetailLoaded clears, trims, prepends or appends to it, and each
   * merge for loadType -1, 1, 2 or 3 ends by passing it to AdManager.insertAds.
   */
  public List<ItemGroupDetailEntity> items = new ArrayList<ItemGroupDetailEntity>();

  GroupListAdapter myGroupAdapter;
  private ListView myGroupListView;
  int currentIndex = 0;

  /** 统计时，记录进入页面的方式，如点击、返回 */
  private String actionSource = "return";
  /**
   * Start of the current stay, in seconds. setActionSource and onResume reset it, and recordStats
   * passes it to EventStats.recordPageStay.
   */
  private long requestStartTime;
  /**
   * setActionSource resets minPosition to Long.MAX_VALUE and maxPosition to Long.MIN_VALUE, so the
   * first real value on either side replaces them.
   */
  long minPosition = 0;
  long maxPosition = 0;
  long visibleStart = 0;
  long visibleEnd = 0;
  private boolean hasLoadedOnce = false;

  private View likeLayout;
  private TextView favoriteIcon;
  private TextView favoriteCount;
  private TextView flowerIcon;
  private TextView flowerCount;
  /**
   * 1 after an upward scroll, -1 after a downward one, 0 at the top or after notifyAdapterChanged.
   * updateReplyTab docks the tab by direction when it is nonzero and by position when it is zero.
   */
  int scrollDirection = 0;
  private ViewGroup bottomContainer;
  /**
   * Supplied by the adapter through onReplyTabBind and null until that row is bound. That is why
   * every use in updateReplyTab checks it.
   */
  ViewGroup topContainer;
  PostReplyTabView replyTabView;
  private boolean hasVoice;
  BaseMediaEntity.VoiceEntity voiceEntity;
  RelativeLayout floatTopButton;
  /**
   * A third of the display height, set in onCreate. KeyboardLayoutListener treats any change in
   * the root layout's bottom larger than this as the keyboard opening or closing.
   */
  private int keyboardHeightThreshold = 0;
  boolean isSignin;
  /**
   * 1 when the user has favorited the post, 0 when not. It is loaded from "attention" in each
   * response and changed by updateFavoriteCount only on a real transition.
   */
  private int favoriteState;
  boolean flowerSent;

  PostDetailAdapter postAdapter;
  private List<ReasonEntity> reasons = new ArrayList<ReasonEntity>();
  /**
   * Set from the root row. -404 marks a first-page response that had no root; buildPostEntity then
   * logs a diagnostic event with the reply.
   */
  private long rootId;

  /** 是否只看楼主 */
  String reverseFlag = "false";
  /** 0 表示正序，1 表示倒序 */
  int sortMode = 0;
  /**
   * One-based page number when ascending. -1 asks for the newest end of the list: onCreate,
   * reloadAfterLogin and setOrderAndReload use it for descending order.
   */
  int pageIndex = 1;
  /**
   * Sent as the page size. The literal 10 used in loadNextPage, loadAfterPost, requestDetail and
   * onDetailLoaded to tell a full page from a partial one assumes this value.
   */
  private int pageSize = 10;
  ProgressBar loadingBar = null;
  ListView listView;
  boolean isLoading = false;
  /**
   * First visible row, written by the scroll listener, stored by onPause and read back by
   * onResume.
   */
  int savedPosition;
  /**
   * The page the current list starts at. onPause uses it to make savedPosition relative to the
   * current page.
   */
  int listFirstPage = 1;
  int savedOffset;
  private final String prefsName = "listview_preferences";
  InputPanel goldPanel;
  /**
   * How many rows the client says it already holds, sent with each request. It is -1 for loadType
   * 0.
   */
  private int itemOffset = 0;
  public String sessionData;
  private LinearLayout uploadLayout;
  private NumberProgressBar uploadBar;
  private TextView uploadTip;
  LinearLayout goldViewLayout;
  private View replyBar;
  private ImageView moreButton;
  /**
   * Time in milliseconds of the last accepted send. sendReply rejects any send within 3000 ms of
   * it.
   */
  private long lastReplyClick = 0L;
  RelativeLayout moreView;
  private LinearLayout hideView;
  RelativeLayout myGroupLayout;

  private FloatPullToRefreshListView.ScrollDirectionListener directionListener
      = new FloatPullToRefreshListView.ScrollDirectionListener() {
    @Override
    public void onScrollUp() {
      scrollDirection = 1;
    }

    @Override
    public void onScrollDown() {
      scrollDirection = -1;
    }

    @Override
    public void onScrollToTop() {
      scrollDirection = 0;
    }
  };

  /**
   * Records whether the keyboard was what hid the back-to-top button, so that closing the keyboard
   * restores the button's earlier visibility.
   */
  private boolean topButtonHidden;
  private KeyboardLayoutListener keyboardListener;
  private ShareInfoEntity shareEntity = null;
  private ShareAction shareAction;
  private String fromSource;

  /**
   * The adapter reports the video row, the list row that can host the reply tab, and the scroll
   * offset past which the video should float.
   */
  private PostDetailAdapter.VideoCallback videoCallback = new PostDetailAdapter.VideoCallback() {
    @Override
    public void onVideoBind(BaseMediaEntity entity, BackgroudMediaPlayerView surface) {
      bindVideo(entity, surface);
    }

    @Override
    public void onReplyTabBind(ViewGroup replyTab) {
      topContainer = replyTab;
    }

    @Override
    public void onVideoProgress(int bottom) {
      scrollThreshold = bottom;
    }

    @Override
    public void onVideoPrepared() {
    }

    @Override
    public void onVideoReset() {
    }

    @Override
    public void onVideoItemReady(ItemGroupDetailEntity mainP) {
    }
  };

  private FirstListAdapter.Callback firstListCallback = new FirstListAdapter.Callback() {
    @Override
    public void onLike(ItemGroupDetailEntity entity) {
      likeEntity(entity);
    }
  };

  /**
   * Any text in the box swaps the like/flower layout for the send button. Clearing the text swaps
   * them back.
   */
  private TextWatcher inputWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      toggleLikeLayout(!TextUtils.isEmpty(s));
    }
  };

  /**
   * Typing "@" opens the user search with request code 1001, which onActivityResult turns into a
   * mention. resultPending is set first so the return counts as a result and not as a fresh visit.
   */
  private BasePostEditText.AtListener atListener = new BasePostEditText.AtListener() {
    @Override
    public void onAtInput() {
      resultPending = true;
      Intent intent = new Intent(context, SearchUserActivity.class);
      intent.putExtra("exb_started_for_result", true);
      startActivityForResult(intent, 1001);
    }
  };

  /**
   * While the keyboard is up the dimming overlay is shown. When it goes down, the overlay follows
   * the fragment's panel visibility, so an open emoji or image panel keeps it.
   */
  private SendContentFragment.PanelListener panelListener = new SendContentFragment.PanelListener() {
    @Override
    public void onKeyboardShown() {
      hideView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onKeyboardHidden() {
      hideView.setVisibility(sendFragment.getPanelVisibility());
    }
  };

  /**
   * Replying to a floor sets parentId to that row's id and remembers the row for finishWithReply.
   * hideInputPanel and a successful send put parentId back to "0".
   */
  private PostDetailAdapter.ReplyListener replyListener = new PostDetailAdapter.ReplyListener() {
    @Override
    public void onReplyClick(ItemGroupDetailEntity entity) {
      replyTarget = entity;
      parentId = String.valueOf(entity.id);
      sendFragment.switchToText(true, false);
    }
  };

  boolean autoLoad = true;

  /**
   * Marks that playback started, which changes how recordVoicePlayStats treats zero progress, and
   * hooks the shared player's button into the reply tab.
   */
  private AudioPlayButton.OnAudioActionListener audioPlayListener = new AudioPlayButton.OnAudioActionListener() {
    @Override
    public void onPlay() {
      playedOnce = true;
      bindAudioPlayer();
    }
  };

  /**
   * Mirrors the shared audio player's progress, a fraction from 0 to 1, on the reply tab.
   */
  AudioPlayer.ProgressListener audioProgressListener = new AudioPlayer.ProgressListener() {
    @Override
    public void onProgress(float percent) {
      replyTabView.setAudioProgress(percent);
    }
  };

  /**
   * Saved reading positions, one string per post in the form
   * "postId,pageIndex,position,offset,sortMode". onResume fills it from shared preferences, and
   * onPause adds the current post back and stores the set.
   */
  private Set<String> midSet = null;
  ImageView lookHereImage;
  /**
   * Set by onResume while it scans saved positions. onDetailResponse shows the look-here hint only
   * when it equals the current post id, then empties it.
   */
  private String pendingPostId = "";
  /**
   * True until the first detail response that reaches the end of onDetailResponse. While true,
   * onResume starts a load and the group-owner menu entries are added.
   */
  private boolean initialLoad = true;
  /**
   * Set when the restored position is at the very top of page 1. It suppresses the look-here hint.
   */
  private boolean forceRefresh = false;
  /**
   * The floor id being replied to, captured from parentId before a successful send resets it.
   * finishWithReply returns it to the caller.
   */
  private String msgPostId;
  private PostSettings postSettings;
  private GroupDetailEntity detailEntity;
  /** 更多菜单是否展开 */
  boolean pendingMore = false;
  private List<PostDetialMenuEntity> menuEntities;
  RecyclerView.Adapter menuAdapter;
  private int mediaType = 0;
  boolean playedOnce = false;
  int replyPosition = 0;

  /** 下标0、1 分别记录两段分页信息 */
  List<PageInfo> pageInfos = new ArrayList<PageInfo>();

  private int totalCount;
  /**
   * Becomes true after the first usable response. From then on requestDetail marks later requests
   * as coming from "post".
   */
  boolean detailLoaded = false;
  /**
   * Set to 1 when the user chooses to keep playing video on mobile data. It is passed to the
   * floating player.
   */
  int playNetworkType = 0;
  /**
   * Cleared the first time page 1 returns rows. After that, setupRefreshMode no longer offers
   * pull-down refresh in ascending order.
   */
  private boolean canPullRefresh = true;

  /**
   * -1：页面初次进入 0：加载更多 1：点击刷新 2：下拉刷新 3：上拉刷新
   */
  int loadType;

  BaseMediaEntity mediaEntity;
  /**
   * The one BackgroundMediaPlayer moves among these three views through attachPlayer. The inline
   * view is the one bound by the adapter.
   */
  private BackgroudMediaPlayerView inlinePlayerView;
  private BackgroudMediaPlayerView floatingPlayerView;
  private BackgroudMediaPlayerView fullscreenPlayerView;
  BackgroundMediaPlayer backgroundPlayer;
  /**
   * Keeps the player from being reattached on every scroll event while it is already floating or
   * already inline.
   */
  private boolean floatingShown = false;

  public List<GroupDetailEntity.GroupListEntity> groupList = new ArrayList<GroupDetailEntity.GroupListEntity>();
  public GroupDetailEntity.Root rootEntity;
  public GroupDetailEntity.Group groupEntity;
  /** 帖子的业务Id */
  public long postId;
  /** 回帖的父楼层id，默认为0 */
  public String parentId = "0";
  /**
   * Hot posts keyed by their list position. Cleared when a request restarts from page 1 or has
   * loadType 0.
   */
  public Map<Integer, CircleListEntity.HotPosts> hotPostsMap = new HashMap<Integer, CircleListEntity.HotPosts>();
  public String sessionId;
  public String topicFrom;
  public SendContentFragment sendFragment;
  public ItemGroupDetailEntity replyTarget;
  public ShareInfoEntity.ShareInfo shareInfo;
  public boolean allowAddToFirst;
  ArrayList<HashMap<String, Object>> myGroupMaps = new ArrayList<HashMap<String, Object>>();
  /**
   * Set before opening login, profile editing or the gallery. onPause then stops audio, and
   * onResume clears the flag.
   */
  public boolean returningFromLogin = false;
  /**
   * Set while a report is pending so the look-here hint is not shown. Cleared after the next
   * detail response.
   */
  public boolean skipNextLoad = false;
  /**
   * True while another screen was opened for a result. It stops onResume from reloading, onPause
   * from recording stay stats, and onActivityResult from marking the visit as a "return".
   */
  public boolean resultPending = false;

  /**
   * Action 0 favorites and any other value unfavorites; the two URLs differ only in their path. On
   * a success body the count is updated before the icon, because updateFavoriteView reads the
   * favoriteState and collectCount that updateFavoriteCount sets. A failure body is turned into a
   * JSONException so its server message is shown as a toast.
   */
  private void toggleAttention(final int action, long postId, final String source) {
    String url;
    if (action == 0) {
      url = new StringBuilder().append(AppConfig.baseUrl).append("/api/attentionOn").append("?jcnappid=")
          .append((String) PrefUtil.get("Member-miei", "")).append("&jcnuserid=")
          .append((String) PrefUtil.get("Member-jcnuserid", "")).append("&objectId=").append(postId)
          .append("&type=3").toString();
    } else {
      url = new StringBuilder().append(AppConfig.baseUrl).append("/api/attentionCancel").append("?jcnappid=")
          .append((String) PrefUtil.get("Member-miei", "")).append("&jcnuserid=")
          .append((String) PrefUtil.get("Member-jcnuserid", "")).append("&objectId=").append(postId)
          .append("&type=3").toString();
    }
    HttpRequest.request(UrlUtils.buildUrl(url, "post", sessionId), null,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject jsonObject) {
            try {
              ResponseWrapper w = new ResponseWrapper(jsonObject);
              if (!w.isSuccess()) {
                throw new JSONException(w.getMessage());
              }
              updateFavoriteCount(action == 0);
              updateFavoriteView(action == 0);
              updateFavoriteMenu();
            } catch (JSONException e) {
              ToastUtils.show(context, e.getMessage());
            }
          }
        },
        new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError volleyError) {
            ToastUtils.show(context, R.string.netlinkerror);
          }
        },
        context);
  }

  /**
   * isOtherUser is true only when a user id is known and differs from the author's id. The dialog
   * receives its negation, so your own post, or no known user, passes true. Playing media is
   * paused before the dialog opens.
   */
  private void showFlowerDialog(int remainingFlower, boolean hasSentFlower, String sendFlowerRule,
      String sendFlowerRuleUrl, String alert) {
    pauseVoiceAndVideo();
    String uid = UserAccountDao.getUserId();
    boolean isOtherUser = false;
    if (!TextUtils.isEmpty(uid) && rootEntity != null && rootEntity.user != null
        && !uid.equals(String.valueOf(rootEntity.user.id))) {
      isOtherUser = true;
    }
    SendFlowerDialog dialog = new SendFlowerDialog(this, remainingFlower, sendFlowerRuleUrl,
        sendFlowerRule, hasSentFlower, !isOtherUser, alert);
    dialog.setOnSendFlowerListener(new SendFlowerDialog.OnSendFlowerListener() {
      @Override
      public void onSend(long count) {
        sendFlower(rootEntity.id, rootEntity.user != null ? rootEntity.user.id : -1L, count);
      }
    });
    dialog.show();
  }

  /**
   * Closes the current stay for statistics. Callers pass the end time in seconds.
   */
  private void recordStats(long actionTime) {
    EventStats.recordPageStay(this, actionSource, requestStartTime, actionTime,
        visibleStart, visibleEnd, sessionData, "post");
  }

  /**
   * The loading dialog is kept in the shared dialog field. On success, handleFlowerStatus
   * dismisses it; on a network error it is dismissed here.
   */
  private void requestSendFlowerStatus(long postId, long userId) {
    dialog = DialogHelper.showLoading(this);
    HttpRequest.request(
        ItemGroupDetailEntity.buildGetSendFlowerStatusUrl(postId, userId, "post"),
        null,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject jsonObject) {
            handleFlowerStatus(jsonObject);
          }
        },
        new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError volleyError) {
            DialogHelper.dismiss(dialog);
          }
        },
        this);
  }

  /**
   * Sent under tag 6. handleResponse then updates the flower state, and showSuccessToast shows the
   * server message only for this tag.
   */
  private void sendFlower(long postId, long userId, long count) {
    dialog = DialogHelper.showLoading(this);
    requestApiDefault(6, ItemGroupDetailEntity.buildSendFlowerUrl(postId, userId, count, "post"));
  }

  /**
   * Checks run in order: network, then login, then nickname. Each failing check stops the chain,
   * and the login and profile screens set returningFromLogin so onPause stops audio. Only when all
   * pass is the flower status fetched, which opens the dialog.
   */
  private void onFlowerClick(long postId, boolean hasSent, long userId, String source) {
    if (!NetworkUtils.isConnected(this)) {
      ToastUtils.show(this, R.string.netlinkerror);
      return;
    }
    if (!UserAccountDao.isCanWhere()) {
      returningFromLogin = true;
      gotoLogin();
      return;
    }
    if (!UserAccountDao.isHaveNick()) {
      returningFromLogin = true;
      gotoProfileEdit();
      return;
    }
    requestSendFlowerStatus(postId, userId);
    StatisticsUtils.onEvent(this, "flower_click", source);
  }

  /**
   * A view can have only one parent, so the tab is removed from its old container before being
   * added to the new one. Adding is skipped when it is already in place. For voice posts the audio
   * bar shows only in the activity's post_detail_reply_tab container, and the player button is
   * rebound after every move.
   */
  private void attachReplyTab(ViewGroup container) {
    if (container == null) {
      return;
    }
    if (hasVoice) {
      if (container.getId() == R.id.post_detail_reply_tab) {
        replyTabView.setAudioActionBarVisibility(View.VISIBLE);
      } else {
        replyTabView.setAudioActionBarVisibility(View.GONE);
      }
      bindAudioPlayer();
    }
    ViewGroup parent = (ViewGroup) replyTabView.getParent();
    if (parent == null) {
      container.addView(replyTabView);
    } else if (parent != container) {
      parent.removeView(replyTabView);
      container.addView(replyTabView);
    }
  }

  /**
   * Expects at least one entry in entity.videos; the floating and fullscreen views take their
   * thumbnail and size from the first entry. Both stay hidden until scrolling or a fullscreen
   * request shows them. Ends with the mobile-data warning when not on Wi-Fi.
   */
  private void bindVideo(BaseMediaEntity entity, BackgroudMediaPlayerView view) {
    if (entity == null) {
      return;
    }
    this.mediaEntity = entity;
    this.inlinePlayerView = view;
    backgroundPlayer = view.getBackgroundMediaPlayer();
    floatingPlayerView.setVisibility(View.GONE);
    String thumbUrl = entity.videos.get(0).thumbPic;
    if (TextUtils.isEmpty(thumbUrl)) {
      // Used when the video has no thumbnail URL.
      thumbUrl = "drawable://2130838168";
    }
    floatingPlayerView.setThumb(thumbUrl);
    floatingPlayerView.setUiType(BackgroudMediaPlayerView.UI_TYPE_FLOAT);
    floatingPlayerView.setVideoSize(entity.videos.get(0).width, entity.videos.get(0).height);
    floatingPlayerView.setvWidth(mediaEntity.videos.get(0).width);
    floatingPlayerView.setvHeight(mediaEntity.videos.get(0).height);
    fullscreenPlayerView.setVisibility(View.GONE);
    fullscreenPlayerView.setThumb(thumbUrl);
    fullscreenPlayerView.setUiType(BackgroudMediaPlayerView.UI_TYPE_FULLSCREEN);
    fullscreenPlayerView.setFullScreenOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        exitFullscreen();
      }
    });
    showVideoDataWarning();
  }

  /**
   * Any response body, success or not, only refreshes the adapter. A network error shows the
   * connection toast.
   */
  private void likeEntity(ItemGroupDetailEntity itemEntity) {
    HttpRequest.request(ItemGroupDetailEntity.buildLikeReqUrl(itemEntity, sessionId), null,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject jsonObject) {
            notifyAdapterChanged();
          }
        },
        new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError volleyError) {
            ToastUtils.show(context, R.string.netlinkerror);
          }
        },
        context);
  }

  /**
   * The loading dialog is dismissed first so it closes on every path. Missing fields fall back to
   * 0 flowers, empty rule text, empty URL, empty alert and hasSendFlower false. A failed or
   * data-less response shows the server message instead of the dialog.
   */
  private void handleFlowerStatus(JSONObject jsonObject) {
    boolean hasSendFlower = false;
    DialogHelper.dismiss(dialog);
    try {
      ResponseWrapper w = new ResponseWrapper(jsonObject);
      if (!w.isSuccess() || !jsonObject.has("data") || jsonObject.isNull("data")) {
        throw new JSONException(w.getMessage());
      }
      JSONObject dataObj = jsonObject.getJSONObject("data");
      int surplusFlowerCount;
      if (dataObj.has("surplusFlowerCount")) {
        surplusFlowerCount = dataObj.getInt("surplusFlowerCount");
      } else {
        surplusFlowerCount = 0;
      }
      String sendFlowerRule = "";
      if (dataObj.has("sendFlowerRule")) {
        sendFlowerRule = dataObj.getString("sendFlowerRule");
      }
      if (dataObj.has("hasSendFlower")) {
        hasSendFlower = dataObj.getBoolean("hasSendFlower");
      }
      String sendFlowerRuleUrl = "";
      if (dataObj.has("sendFlowerRuleUrl")) {
        sendFlowerRuleUrl = dataObj.getString("sendFlowerRuleUrl");
      }
      String alert = "";
      if (dataObj.has("alert")) {
        alert = dataObj.getString("alert");
      }
      showFlowerDialog(surplusFlowerCount, hasSendFlower, sendFlowerRule, sendFlowerRuleUrl, alert);
    } catch (JSONException e) {
      ToastUtils.show(this, e.getMessage());
    }
  }

  /**
   * Passing null keeps the deleted-post layout's own text.
   */
  private void showDeletedPost() {
    showEmptyPost(null);
  }

  /**
   * Ascending while canPullRefresh is set: pull down reloads page 1 and pull up loads the next
   * page. Ascending after page 1 has loaded: pull up only. Descending: pull down only, which
   * reloads from the newest end. Called after every usable response, so the mode follows sortMode
   * and canPullRefresh as they change.
   */
  private void setupRefreshMode() {
    if (sortMode == 0 && canPullRefresh) {
      pullListView.setMode(PullToRefreshBase.Mode.BOTH);
      pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
          reloadFirst();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
          loadNextPage();
        }
      });
    } else if (sortMode == 0) {
      pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
      pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
          loadNextPage();
        }
      });
    } else if (sortMode == 1) {
      pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
      pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
          loadPreviousPage();
        }
      });
    }
    listView = (ListView) pullListView.getRefreshableView();
    pullListView.setProxyScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
          int totalItemCount) {
        // The last visible index is first + count - 1. For example, first 3 with 5 rows visible
        // gives 7.
        updateReplyTab(firstVisibleItem, firstVisibleItem + visibleItemCount - 1);
        savedPosition = firstVisibleItem;
        onScrolled(firstVisibleItem);
      }
    });
  }

  private boolean isFullscreenVisible() {
    if (fullscreenPlayerView != null && fullscreenPlayerView.getVisibility() == View.VISIBLE) {
      return true;
    }
    return false;
  }

  /**
   * Runs after notifyDataSetChanged, once the list has laid out its new rows, so the tab lands in
   * the right container.
   */
  public final void updateReplyTabPosition() {
    updateReplyTab(listView.getFirstVisiblePosition(), listView.getLastVisiblePosition());
  }

  /**
   * Acts only when the shared AudioPlayer's current item is this post's voice. It then moves the
   * player's button into the reply tab, restores the progress and registers the progress listener.
   */
  private void bindAudioPlayer() {
    if (voiceEntity != null && AudioPlayer.getInstance().isCurrent(voiceEntity.content)) {
      replyTabView.setAudioPlayButton(AudioPlayer.getInstance().getPlayButton());
      replyTabView.setAudioProgress(AudioPlayer.getInstance().getProgress());
      AudioPlayer.getInstance().addListener(audioProgressListener);
    }
  }

  /** 切换只看楼主，并重新加载 */
  final void switchReplyFilter() {
    // The stay is closed and restarted as a "click" before the filter flips, so statistics split
    // at the switch.
    recordStats(System.currentTimeMillis() / 1000L);
    setActionSource("click");
    // Sign-in posts always switch to descending order from the newest end. Other posts keep their
    // order, starting from page 1 or from -1.
    if (!isSignin) {
      if (sortMode == 0) {
        pageIndex = 1;
      } else {
        pageIndex = -1;
      }
    } else {
      sortMode = 1;
      pageIndex = -1;
    }
    if (reverseFlag.equals("true")) {
      reverseFlag = "false";
    } else {
      reverseFlag = "true";
    }
    // The filter reload restarts the session data from the intent and clears the item count and
    // the ad state, because the new first or -1 page replaces the list in onDetailLoaded.
    sessionData = getIntent().getStringExtra("sessionData");
    totalCount = 0;
    AdManager.getInstance().reset();
    requestPage(false);
  }

  /**
   * Accepts at most one send per 3000 ms. The timestamp moves only on accepted sends, so rejected
   * taps do not extend the wait.
   */
  final void sendReply() {
    if (System.currentTimeMillis() - lastReplyClick > 3000L) {
      lastReplyClick = System.currentTimeMillis();
      postSettings.send();
      return;
    }
    ToastUtils.show(DailyNew.appContext, "您回复频率过快，请稍后再试");
  }

  /**
   * A scheme intent takes precedence: postId, type and from come from its URI, and "signin" as the
   * type selects sign-in mode. Long.parseLong throws NumberFormatException when postId is not
   * numeric. The whole URI with "postId" renamed to "id" becomes extraData.
   */
  private void parseIntent() {
    SchemeInfoEntity schemeInfo = (SchemeInfoEntity) getIntent().getSerializableExtra("scheme-intent");
    if (schemeInfo != null) {
      postId = Long.parseLong(getSchemeString(schemeInfo.requestUri, "postId"));
      String type = getSchemeString(schemeInfo.requestUri, "type");
      fromSource = getSchemeString(schemeInfo.requestUri, "from");
      if ("signin".equals(type)) {
        isSignin = true;
      } else {
        isSignin = false;
      }
      extraData = schemeInfo.requestUri.replace("postId", "id");
      return;
    }
    // Without a scheme, the group comes from the long extra when it is positive, otherwise from
    // banner_groupid. For example, post 12, group "7" and position 0 give
    // "&id=12&groupId=7&pos=0".
    int bannerPos = getIntent().getIntExtra("banner_pos", 0);
    long groupIdExtra = getIntent().getLongExtra("tigidfg", -1L);
    String groupId;
    if (groupIdExtra <= 0L) {
      groupId = getIntent().getStringExtra("banner_groupid");
    } else {
      groupId = String.valueOf(groupIdExtra);
    }
    extraData = String.format("&id=%s&groupId=%s&pos=%s", Long.valueOf(postId), groupId, Integer.valueOf(bannerPos));
  }

  /**
   * Used by pull-down refresh and by requestUrl. It does not scroll to the top.
   */
  final void reloadFirst() {
    reloadFromTop(false);
  }

  /**
   * Clears isLoading so the reload after login goes out even if an earlier request is still marked
   * as running. It asks for a scroll to the top.
   */
  final void reloadAfterLogin() {
    if (sortMode == 1) {
      pageIndex = -1;
    } else {
      pageIndex = 1;
    }
    isLoading = false;
    requestPage(true);
  }

  /**
   * The icon shows whether this user sent a flower. The count shows only when above zero, so a
   * post with no flowers shows an empty label.
   */
  private void updateActionIcons() {
    if (flowerSent) {
      flowerIcon.setBackgroundResource(R.drawable.ltj_wxhd_yisonghua);
    } else {
      flowerIcon.setBackgroundResource(R.drawable.ltj_wxhd_songhua);
    }
    if (getFlowerCount() > 0) {
      flowerCount.setText(UrlUtils.formatCount(getFlowerCount()));
      return;
    }
    flowerCount.setText("");
  }

  /**
   * Docks the reply tab either inside the list row that the adapter bound (topContainer) or in the
   * activity's pinned post_detail_reply_tab container (bottomContainer). Hot replies push the
   * boundary to row 2; otherwise it is row 1. The childCount == 0 checks keep the tab from being
   * moved onto a container that already holds it.
   */
  private void updateReplyTab(int first, int last) {
    if (postAdapter.hasHotReplies()) {
      if (scrollDirection > 0) {
        if (last == 2) {
          if (topContainer != null && topContainer.getChildCount() == 0) {
            attachReplyTab(topContainer);
          }
        } else if (first == 2 && bottomContainer.getChildCount() == 0) {
          attachReplyTab(bottomContainer);
        }
      } else if (scrollDirection < 0) {
        // Scrolling down re-docks the tab in the list row once that row comes back into view.
        if (first == 1 && topContainer != null && topContainer.getChildCount() == 0) {
          attachReplyTab(topContainer);
        }
      } else if (first <= 1 && last >= 2) {
        if (topContainer != null && topContainer.getChildCount() == 0) {
          attachReplyTab(topContainer);
        }
      } else if (first >= 2) {
        if (bottomContainer.getChildCount() == 0) {
          attachReplyTab(bottomContainer);
        }
      } else {
        // Otherwise it leaves the pinned container and stays detached until a later scroll places
        // it.
        ViewGroup parent = (ViewGroup) replyTabView.getParent();
        if (parent != null && parent.getId() == R.id.post_detail_reply_tab) {
          parent.removeView(replyTabView);
        }
      }
    } else if (scrollDirection > 0) {
      if (first >= 1 && bottomContainer.getChildCount() == 0) {
        attachReplyTab(bottomContainer);
      }
    } else if (scrollDirection < 0) {
      if (first < 1 && topContainer != null && topContainer.getChildCount() == 0) {
        attachReplyTab(topContainer);
      }
    } else if (first < 1) {
      if (topContainer != null && topContainer.getChildCount() == 0) {
        attachReplyTab(topContainer);
      }
    } else if (first >= 1 && bottomContainer.getChildCount() == 0) {
      attachReplyTab(bottomContainer);
    }
  }

  /**
   * Voting works only when replying to the post itself (parentId "0" or empty); a floor reply
   * ignores it. The vote is shown at once (voted flag, new percentages, result extras for the
   * caller) before the request is sent under tag 5.
   */
  private void submitVote(final int optionId, int optionIndex) {
    if (!parentId.equals("0") && !parentId.equals("")) {
      return;
    }
    if (rootEntity != null) {
      rootEntity.setVoted();
      rootEntity.refreshVotePercent(optionIndex);
    }
    Intent intent = getIntent();
    intent.putExtra("tspostid", rootEntity != null ? rootEntity.id : "");
    intent.putExtra("tioptionid", optionId);
    setResult(RESULT_OK, intent);
    notifyAdapterChanged();
    String url = SnsPostEntity.buildRelyVoteTopicUrl(getGroupId(), rootEntity.id, parentId, isSignin,
        requestFrom, topicFrom, optionId);
    // The check key is computed over these values, concatenated in this order: app id, user key
    // (the user id, or the app id when no user id is stored), group id, root id, parentId, then 1
    // or 0 for sign-in. It is sent as vkey.
    StringBuffer buffer = new StringBuffer();
    buffer.append((String) PrefUtil.get("Member-miei", ""));
    String userKey;
    if (TextUtils.isEmpty(PrefUtil.get("Member-jcnuserid", ""))) {
      userKey = PrefUtil.get("Member-miei", "");
    } else {
      userKey = PrefUtil.get("Member-jcnuserid", "");
    }
    buffer.append(userKey);
    buffer.append("" + getGroupId());
    buffer.append("" + rootEntity.id);
    buffer.append("" + parentId);
    buffer.append(isSignin ? 1 : 0);
    int checksum = ChecksumUtils.checksum(buffer.toString());
    String voteUrl = url + "&vkey=" + checksum;
    Map<String, String> params = new HashMap<String, String>();
    params.put("content", "");
    params.put("picUrl", "");
    requestApiParams(5, voteUrl, params);
  }

  /**
   * 更新收藏数量
   *
   * @param isFavorite true：收藏操作，false：取消收藏操作
   */
  private void updateFavoriteCount(boolean isFavorite) {
    // The count changes only on a real state change. For example, state 0 with 4 favorites and a
    // favorite success gives state 1 and count 5; a second favorite success leaves 5.
    synchronized (this) {
      if (isFavorite) {
        if (favoriteState != 1) {
          favoriteState = 1;
          if (rootEntity != null) {
            rootEntity.setCollectCount(++rootEntity.collectCount);
          }
        }
      } else if (favoriteState != 0) {
        favoriteState = 0;
        if (rootEntity != null) {
          rootEntity.setCollectCount(--rootEntity.collectCount);
        }
      }
    }
  }

  /**
   * Runs only for floor replies, because onSendResult passes !isReplyMainPost. It relies on
   * replyTarget having been set by replyListener. The floor id goes back to the caller as
   * msgPostId, or 0 when none.
   */
  private void finishWithReply(boolean isReplyToFloor) {
    if (!isReplyToFloor) {
      return;
    }
    Intent intent = getIntent();
    intent.putExtra("msgPostId", !TextUtils.isEmpty(msgPostId) ? Long.parseLong(msgPostId) : 0L);
    setResult(RESULT_OK, intent);
    replyTarget.setIsReply(true);
    notifyAdapterChanged();
  }

  /**
   * Clears isLoading so the reload is not dropped behind a request still marked as running.
   */
  private void reloadFromTop(boolean scroll) {
    isLoading = false;
    pageIndex = 1;
    requestPage(scroll);
  }

  /**
   * true means the input holds text or images: the send button replaces the like/flower layout.
   */
  private void toggleLikeLayout(boolean shown) {
    if (shown) {
      likeLayout.setVisibility(View.GONE);
      sendButton.setVisibility(View.VISIBLE);
      return;
    }
    likeLayout.setVisibility(View.VISIBLE);
    sendButton.setVisibility(View.GONE);
  }

  /**
   * Posted to the current thread's message queue with no delay, so the selection runs after the
   * list has laid out the rows from the preceding notifyDataSetChanged.
   */
  private void scrollToPosition(final int position) {
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        listView.setSelection(position);
      }
    }, 0L);
  }

  /**
   * The icon follows favoriteState. The count is hidden when zero or when no post has loaded.
   */
  private void updateFavoriteView(boolean isFavorite) {
    if (favoriteState == 1) {
      favoriteIcon.setBackgroundResource(R.drawable.ltj_wxhd_yixihuan);
    } else {
      favoriteIcon.setBackgroundResource(R.drawable.ltj_wxhd_xihuan);
    }
    if (rootEntity != null && rootEntity.collectCount > 0) {
      favoriteCount.setText(UrlUtils.formatCount(rootEntity.collectCount));
      return;
    }
    favoriteCount.setText("");
  }

  /**
   * Starts a new stay at the current second and records how the user arrived ("click" or
   * "return").
   */
  final void setActionSource(String source) {
    requestStartTime = System.currentTimeMillis() / 1000L;
    minPosition = Long.MAX_VALUE;
    maxPosition = Long.MIN_VALUE;
    this.actionSource = source;
  }

  /**
   * Hides the owner filter, more button, reply bar and spinner, and sets the deleted-post layout
   * as the list's empty view. Non-empty text replaces that layout's default message.
   */
  private void showEmptyPost(String text) {
    setTitleText(getString(R.string.app_name));
    landLordButton.setVisibility(View.GONE);
    moreButton.setVisibility(View.GONE);
    replyBar.setVisibility(View.GONE);
    loadingBar.setVisibility(View.GONE);
    View view = getLayoutInflater().inflate(R.layout.common_post_deleted, null);
    if (!TextUtils.isEmpty(text)) {
      ((TextView) view.findViewById(R.id.common_post_deled_txt)).setText(text);
    }
    pullListView.setEmptyView(view);
  }

  @Override
  public void onSendStart() {
    // reloadPending tells the reload that follows a send to replace the partial page it lands on
    // instead of appending it again.
    dialog = DialogHelper.showLoading(context);
    reloadPending = true;
  }

  /**
   * Drops entries whose status is "Invisible", then pads the entries after the first four to an
   * even count with placeholders. The grid gives those entries two of four columns, so they sit
   * two per row. For example, 7 entries give remainder 3 and span 2, so one placeholder is added
   * and the list has 8.
   */
  public void arrangeMenu() {
    Iterator<PostDetialMenuEntity> iterator = menuEntities.iterator();
    while (iterator.hasNext()) {
      if ("Invisible".equals(iterator.next().status)) {
        iterator.remove();
      }
    }
    int remainder = menuEntities.size() - 4;
    int span = (int) Math.ceil(remainder / 2.0);
    for (int i = 0; i < span * 2 - remainder; i++) {
      PostDetialMenuEntity invisibleMenu = new PostDetialMenuEntity("pos", "", "Disabled", null);
      menuEntities.add(invisibleMenu);
    }
  }

  /**
   * Slot 2 shows the order a tap will switch to, so ascending shows the "descending" label and
   * icon. The reply tab's order switch is synced at the same time.
   */
  public void updateSortMenu() {
    switch (sortMode) {
      case 0:
        menuEntities.get(2).title = "倒序";
        menuEntities.get(2).icon = R.drawable.ltj_tzxq_daoxu_h;
        replyTabView.setDesc(false);
        break;
      case 1:
        menuEntities.get(2).title = "正序";
        menuEntities.get(2).icon = R.drawable.ltj_tzxq_zhengxu_h;
        replyTabView.setDesc(true);
        break;
      default:
        break;
    }
    menuAdapter.notifyDataSetChanged();
  }

  /**
   * Statuses -4 and 2 count as already reported; the same statuses make reportPost refuse with a
   * toast.
   */
  public void updateReportMenu() {
    if (rootEntity.status == -4 || rootEntity.status == 2) {
      menuEntities.get(3).title = "已举报";
      menuEntities.get(3).icon = R.drawable.ltj_tzxq_yijubao;
    } else {
      menuEntities.get(3).title = "举报";
      menuEntities.get(3).icon = R.drawable.ltj_tzxq_jubao;
    }
    menuAdapter.notifyDataSetChanged();
  }

  /**
   * Slot 0 mirrors favoriteState and slot 1 mirrors flowerSent. Callers invoke these after the
   * state changes.
   */
  public void updateFavoriteMenu() {
    if (favoriteState == 1) {
      menuEntities.get(0).icon = R.drawable.ltj_tzxq_yixihuan;
    } else {
      menuEntities.get(0).icon = R.drawable.ltj_tzxq_xihuan;
    }
    menuAdapter.notifyDataSetChanged();
  }

  public void updateFlowerMenu() {
    if (flowerSent) {
      menuEntities.get(1).icon = R.drawable.ltj_tzxq_yisonghua;
    } else {
      menuEntities.get(1).icon = R.drawable.ltj_tzxq_songhua;
    }
    menuAdapter.notifyDataSetChanged();
  }

  /**
   * Also reached from the menu callback. Reporting needs login and a nickname: without a nickname,
   * the report dialog opens through the static profile listener after editing. skipNextLoad keeps
   * the look-here hint away on the next load.
   */
  public void reportPost() {
    pendingMore = false;
    moreView.setVisibility(View.GONE);
    if (rootEntity.status != -4 && rootEntity.status != 2) {
      skipNextLoad = true;
      if (UserAccountDao.isCanWhere()) {
        if (!UserAccountDao.isHaveNick()) {
          MyProfileEditActivity.profileUpdateListener = new LoginListener() {
            @Override
            public void onResult(int type) {
              showReportDialog(rootEntity.id, rootEntity.user.id, sessionData, rootEntity.id, 1L, null);
            }
          };
          Intent intent = new Intent(context, MyProfileEditActivity.class);
          returningFromLogin = true;
          context.startActivity(intent);
          return;
        }
        showReportDialog(rootEntity.id, rootEntity.user.id, sessionData, rootEntity.id, 1L, null);
        return;
      }
      Intent intent = new Intent(context, MyLoginActivity.class);
      returningFromLogin = true;
      context.startActivity(intent);
      return;
    }
    ToastUtils.show(DailyNew.appContext, "不能重复举报");
  }

  /**
   * Records voice playback unless it finished (progress 1). Zero progress counts only when play
   * was never started. For example, progress 0.42 is sent as "42".
   */
  public void recordVoicePlayStats() {
    if (currentEntity != null && currentEntity.isVocal && AudioPlayer.getInstance().getProgress() != 1.0F
        && (AudioPlayer.getInstance().getProgress() != 0.0F || !playedOnce)) {
      LogUtils.debug("record ", "cal ");
      EventStats.onEvent(StatEventBuilder.buildVoiceEvent(String.valueOf(getGroupId()), currentEntity,
          String.valueOf((int) (AudioPlayer.getInstance().getProgress() * 100.0F))));
    }
  }

  /**
   * Same rule as voice, using the video player's played fraction, and only when a video and player
   * exist.
   */
  public void recordVideoPlayStats() {
    if (mediaEntity != null && !CollectionUtils.isEmpty(mediaEntity.videos) && backgroundPlayer != null
        && backgroundPlayer.getPlayedPercent() != 1.0F
        && (backgroundPlayer.getPlayedPercent() != 0.0F || !playedOnce)) {
      LogUtils.debug("video ", "cal ");
      EventStats.onEvent(StatEventBuilder.buildVideoEvent(String.valueOf(getGroupId()), currentEntity,
          String.valueOf((int) (backgroundPlayer.getPlayedPercent() * 100.0F))));
    }
  }

  /**
   * Works only in ascending order. A full last page (10 or more rows) moves on to the next page; a
   * partial one is fetched again to pick up new replies. For example, a last page 3 holding 10
   * rows requests 4, and one holding 6 rows requests 3 again.
   */
  public void loadNextPage() {
    if (sortMode == 0) {
      int pageNo = pageInfos.get(1).getPageNo();
      if (pageInfos.get(1).getCount() >= 10) {
        pageIndex = pageNo + 1;
        requestPage(false);
        return;
      }
      pageIndex = pageNo;
      requestPage(false);
    }
  }

  /**
   * Descending order reloads from the newest end. Ascending order on page 1 refetches page 1.
   * Otherwise it requests the page before the first loaded one, for example 4 gives 3, and marks
   * the list to be repositioned after the rows are added.
   */
  public void loadPreviousPage() {
    sessionData = getIntent().getStringExtra("sessionData");
    if (sortMode == 1) {
      // 倒序列表，从最后开始加载
      pageIndex = -1;
      requestPage(false);
      return;
    }
    if (pageIndex == 1) {
      pageIndex = 1;
      requestPage(false);
      return;
    }
    needScrollAfterLoad = true;
    pageIndex = pageInfos.get(0).getPageNo() - 1;
    requestPage(false);
  }

  /**
   * After a reply in ascending order: if the reply landed on the current page, that page is
   * fetched again and the reading position kept; if it landed on the next page, that page is
   * fetched. In descending order it is compared with the first loaded page: the same page is
   * fetched again, and the next page only when that page is full.
   */
  public void loadAfterPost() {
    LogUtils.debug("loadAfterPost", sortMode + "--" + pageIndex + "---" + newPageNo);
    if (sortMode == 0) {
      if (newPageNo == pageIndex) {
        pageIndex = newPageNo;
        replyPosition = savedPosition;
        requestPage(false);
      }
      if (newPageNo == pageIndex + 1) {
        pageIndex = newPageNo;
        requestPage(false);
      }
    } else {
      int pageNo = pageInfos.get(0).getPageNo();
      int count = pageInfos.get(0).getCount();
      if (newPageNo == pageNo) {
        pageIndex = newPageNo;
        requestPage(false);
        return;
      }
      if (newPageNo == pageNo + 1 && count == 10) {
        pageIndex = newPageNo;
        requestPage(false);
      }
    }
  }

  /**
   * Shown only for voice posts off Wi-Fi. Continuing just closes the dialog; cancelling stops the
   * shared audio player.
   */
  public void showVoiceDataWarning() {
    if (currentEntity != null && currentEntity.isVocal && !NetworkUtils.isWifi(this)) {
      final AlertDialog dialog = new AlertDialog.Builder(this).create();
      dialog.setMessage("你的当前网络为2G/3G/4G,在线播放将消耗你的流量");
      dialog.setButton2("继续播放", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
          dialog.dismiss();
        }
      });
      dialog.setButton("取消", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
          AudioPlayer.getInstance().stop();
          dialog.dismiss();
        }
      });
      dialog.show();
    }
  }

  /**
   * Shown when a video exists and the device is not on Wi-Fi. Continuing records playNetworkType 1
   * for the floating player; cancelling pauses the video.
   */
  public void showVideoDataWarning() {
    if (mediaEntity != null && mediaEntity.videos != null && mediaEntity.videos.size() != 0
        && !NetworkUtils.isWifi(this)) {
      final AlertDialog dialog = new AlertDialog.Builder(this).create();
      dialog.setMessage("当前为非wifi环境，播放视频将消耗你的流量");
      dialog.setButton2("继续播放", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
          playNetworkType = 1;
          dialog.dismiss();
        }
      });
      dialog.setButton("取消", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
          pauseVoiceAndVideo();
          dialog.dismiss();
        }
      });
      dialog.show();
    }
  }

  /** 视频宽大于高时，全屏播放器旋转90度显示 */
  public void rotateFullscreenPlayer() {
    // The layout width gets the usable height and the height gets the screen width. The view is
    // then turned 90 degrees about its top-left corner and shifted right by the screen width. For
    // example, on 1080x1920 with a 60-pixel status bar, the params become 1860x1080 and the
    // rotated view covers x 0..1080, y 0..1860.
    int width = (int) DensityUtils.getScreenWidth();
    int height = (int) (DensityUtils.getScreenHeight() - DensityUtils.getStatusBarHeight(this));
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fullscreenPlayerView.getLayoutParams();
    params.width = height;
    params.height = width;
    fullscreenPlayerView.setPivotX(0.0F);
    fullscreenPlayerView.setPivotY(0.0F);
    fullscreenPlayerView.setRotation(90.0F);
    fullscreenPlayerView.setX(width);
    fullscreenPlayerView.setvWidth(mediaEntity.videos.get(0).width);
    fullscreenPlayerView.setvHeight(mediaEntity.videos.get(0).height);
  }

  public void resetFullscreenPlayerSize() {
    fullscreenPlayerView.setvWidth(mediaEntity.videos.get(0).width);
    fullscreenPlayerView.setvHeight(mediaEntity.videos.get(0).height);
  }

  /**
   * Swipe-back is turned off and the normal layout hidden while the player fills the screen.
   * Landscape videos (wider than tall) are rotated; others keep the original size. The player then
   * moves from the inline view to the fullscreen view.
   */
  public void enterFullscreen() {
    setSwipeBackEnable(false);
    ScreenUtils.onEnterFullscreen();
    StatisticsUtils.onEvent(DailyNew.instance, "video_fullscreen", "full");
    fullscreenPlayerView.setVisibility(View.VISIBLE);
    rootLayout.setVisibility(View.GONE);
    if (!fullscreenApplied) {
      if (mediaEntity.videos.get(0).width > mediaEntity.videos.get(0).height) {
        rotateFullscreenPlayer();
      } else {
        resetFullscreenPlayerSize();
      }
      fullscreenApplied = true;
    }
    fullscreenPlayerView.attachPlayer(backgroundPlayer, inlinePlayerView, playbackController);
  }

  /**
   * Reverses enterFullscreen and hands the player back to the inline view. The rotation chosen
   * earlier stays on the hidden fullscreen view for the next entry.
   */
  public void exitFullscreen() {
    setSwipeBackEnable(true);
    StatisticsUtils.onEvent(DailyNew.instance, "video_fullscreen", "recover");
    fullscreenPlayerView.setVisibility(View.GONE);
    rootLayout.setVisibility(View.VISIBLE);
    inlinePlayerView.attachPlayer(backgroundPlayer, fullscreenPlayerView, playbackController);
  }

  /**
   * Floats the player only when the inline view holds a player and it is not already floating, so
   * repeated scroll events attach it once.
   */
  public void showFloatingPlayer() {
    if (inlinePlayerView != null && inlinePlayerView.getBackgroundMediaPlayer() != null && !floatingShown) {
      floatingPlayerView.setVisibility(View.VISIBLE);
      floatingPlayerView.setIs3Gplay(playNetworkType);
      floatingShown = true;
      floatingPlayerView.attachPlayer(backgroundPlayer, inlinePlayerView, playbackController);
    }
  }

  /**
   * Moves the player back inline only if it is floating.
   */
  public void hideFloatingPlayer() {
    if (floatingShown) {
      floatingShown = false;
      floatingPlayerView.setVisibility(View.GONE);
      inlinePlayerView.attachPlayer(backgroundPlayer, floatingPlayerView, playbackController);
    }
  }

  /**
   * Used after a successful send: the saved draft and the fragment's content are cleared before
   * the panel is hidden.
   */
  public void resetReplyInput() {
    PostDraftCache.getInstance().clear(this);
    sendFragment.clearAll();
    hideInputPanel();
  }

  /**
   * Keeps the typed content, unlike resetReplyInput and closeInputPanel. Called when the dimming
   * overlay is tapped.
   */
  public void hideInputPanel() {
    // The input closed unsent: the reply goes back to the post, which is also what a vote needs.
    parentId = "0";
    EncodeUtil.hideSoftInput(inputEditText, context);
    sendFragment.setInputVisibility(View.GONE);
    sendFragment.setContentVisibility(View.GONE);
    hideView.setVisibility(View.GONE);
  }

  /**
   * Used on back when no panel or overlay is open. It clears the fragment and then saves the draft
   * state through PostDraftCache.
   */
  public void closeInputPanel() {
    EncodeUtil.hideSoftInput(inputEditText, context);
    sendFragment.clearAll();
    sendFragment.setContentVisibility(View.GONE);
    PostDraftCache.getInstance().save(this, false);
  }

  /**
   * The animation variant follows the state before the request: 0 when not yet favorited, 1
   * otherwise. favoriteState itself changes only once the server confirms.
   */
  public void playFavoriteAnimation() {
    if (favoriteState == 0) {
      LoadingDialogManager.getInstance().playAnimation(favoriteIcon, 0, null, null);
      return;
    }
    LoadingDialogManager.getInstance().playAnimation(favoriteIcon, 1, null, null);
  }

  public FirstListAdapter.Callback getFirstListCallback() {
    return firstListCallback;
  }

  /**
   * Resetting scrollDirection to 0 makes the next scroll event dock the reply tab by position,
   * because rows may have shifted.
   */
  public void notifyAdapterChanged() {
    if (postAdapter != null) {
      scrollDirection = 0;
      postAdapter.notifyDataSetChanged();
    }
  }

  @Override
  protected void initBeforeView() {
    setTitleText(getString(R.string.title_activity_group_detail));
    ((LinearLayout) findViewById(R.id.activity_group_detail_top_more_operator)).setVisibility(View.VISIBLE);
    setLeftClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }

  /**
   * Progress arrives as a fraction. For example, 0.375 shows as 37.
   */
  @Override
  public void onUploadProgress(int type, float progress, String text) {
    uploadBar.setProgress((int) (100.0F * progress));
    uploadTip.setText(text);
  }

  /**
   * Same gate as flowers: network, login, then nickname. Without a nickname, the vote is deferred
   * through the static profile listener and submitted after editing.
   */
  public void vote(final int optionId, final int optionIndex) {
    if (!NetworkUtils.isConnected(this)) {
      ToastUtils.show(this, R.string.netlinkerror);
      return;
    }
    if (!UserAccountDao.isCanWhere()) {
      returningFromLogin = true;
      gotoLogin();
      return;
    }
    if (UserAccountDao.isHaveNick()) {
      submitVote(optionId, optionIndex);
      return;
    }
    MyProfileEditActivity.profileUpdateListener = new LoginListener() {
      @Override
      public void onResult(int type) {
        submitVote(optionId, optionIndex);
      }
    };
    returningFromLogin = true;
    gotoProfileEdit();
  }

  /**
   * type is passed through to the server as-is. Both a success and a failure body show the
   * server's message.
   */
  public void applyEssenceOrStick(int type, PostDetialMenuEntity entity) {
    HttpRequest.request(UrlUtils.buildUrl(new StringBuilder().append(AppConfig.baseUrl)
        .append("/api/applyForEssenceOrStick").append("?jcnappid=")
        .append((String) PrefUtil.get("Member-miei", "")).append("&jcnuserid=")
        .append((String) PrefUtil.get("Member-jcnuserid", "")).append("&postId=")
        .append(rootEntity.id).append("&type=").append(type).toString(), "post", sessionId),
        null,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject jsonObject) {
            try {
              ResponseWrapper w = new ResponseWrapper(jsonObject);
              if (!w.isSuccess()) {
                throw new JSONException(w.getMessage());
              }
              ToastUtils.show(DailyNew.appContext, w.getMessage());
            } catch (JSONException e) {
              ToastUtils.show(context, e.getMessage());
            }
          }
        },
        new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError volleyError) {
            ToastUtils.show(context, R.string.netlinkerror);
          }
        },
        context);
  }

  /**
   * Only tag 6 (sending flowers) shows a success toast; the vote, tag 5, stays silent.
   */
  @Override
  protected void showSuccessToast(int tag, String message) {
    if (tag == 6) {
      super.showSuccessToast(tag, message);
    }
  }

  /**
   * On success the order matters. msgPostId takes parentId before it is reset, and newPageNo comes
   * from the owner-only or all-replies count to match the filter. The input is cleared before
   * loadAfterPost reloads and finishWithReply marks the floor.
   */
  @Override
  public void onSendResult(int resultCode, String message, SnsPostEntity postEntity, JSONObject json) {
    DialogHelper.dismiss(dialog);
    uploadLayout.setVisibility(View.GONE);
    switch (resultCode) {
      case 0:
        ToastUtils.show(this, message);
        msgPostId = parentId;
        parentId = "0";
        if (reverseFlag.equals("true")) {
          newPageNo = json.optInt("newPageMain");
        } else {
          newPageNo = json.optInt("newPageAll");
        }
        resetReplyInput();
        loadAfterPost();
        finishWithReply(!postEntity.isReplyMainPost());
        return;
      case 1:
        ToastUtils.show(this, message);
        // Another failure: the message is shown and the overlay hidden when it exists.
        View view = findViewById(R.id.hide_view);
        if (view != null) {
          view.setVisibility(View.GONE);
          return;
        }
        break;
      case 4:
        showNetError();
        return;
      case 5:
        showToast(R.string.common_alert_unknownerror);
        return;
      default:
        break;
    }
  }

  /**
   * Adds one red entry per report reason and a grey cancel entry. Choosing a reason closes the
   * dialog and hands that reason's id, with the post, user, session and row, to
   * ReportRequest.send.
   */
  public void showReportDialog(long postId, long userId, String session, long topicId, long categoryId,
      ItemGroupDetailEntity entity) {
    reasonDialog = new ReasonDialog(this);
    if (reasons != null && reasons.size() > 0) {
      for (int i = 0; i < reasons.size(); i++) {
        ReasonEntity reasonEntity = reasons.get(i);
        reasonDialog.addItem(R.color.red_button_report_diglog, "" + reasonEntity.content,
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                reasonDialog.dismiss();
                ReportRequest.send(GroupDetailActivity.this, postId, userId, session, reasonEntity.id, entity);
              }
            });
      }
    }
    reasonDialog.addItem(R.color.grey_button_report_diglog, "取消", new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        reasonDialog.dismiss();
      }
    });
    reasonDialog.setCanceledOnTouchOutside(true);
    reasonDialog.show();
  }

  /**
   * The panel is built one second later on the main thread and replaces anything already in the
   * egg layout.
   */
  @Override
  public void onGoldenEgg(final GroupDetailEntity.GoldenEgg egg) {
    if (egg != null) {
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          goldPanel = new InputPanel(GroupDetailActivity.this, egg, goldViewLayout);
          goldViewLayout.removeAllViews();
          goldViewLayout.addView(goldPanel);
          goldViewLayout.setVisibility(View.VISIBLE);
        }
      }, 1000L);
    }
  }

  /**
   * Merges a response's rows into items. For page 1 it also installs hot replies and, when the
   * first row is a voice row, that voice's length on the reply tab. Branch choice depends on
   * loadType, sortMode and reloadPending. It reads pageInfos before updatePageInfo overwrites
   * them, so those counts still describe the pages already held.
   */
  public void onDetailLoaded(GroupDetailEntity entity) {
    if (pageIndex == 1) {
      canPullRefresh = false;
      if (entity.hotReplies != null && entity.hotReplies.size() > 0) {
        postAdapter.setHotReplies(entity.hotReplies);
      }
      if (entity.listInfo.get(0).isVocal) {
        hasVoice = true;
        voiceEntity = entity.listInfo.get(0).voices.get(0);
        replyTabView.setAudioInfo(UrlUtils.formatDuration(voiceEntity.lengthInMillis), audioPlayListener);
      }
    }
    switch (loadType) {
      case -1:
      case 2:
      case 3:
        AdManager.getInstance().setItemCount(totalCount);
        if (sortMode == 1) {
          // Descending order after a send: when the reply landed on the first loaded page, that
          // page's rows after index 0 are swapped for the fresh ones. For example, with a count of
          // 7, rows 1 to 7 are removed and the new rows are inserted at 1.
          if (reloadPending) {
            int pageNo = pageInfos.get(0).getPageNo();
            int count = pageInfos.get(0).getCount();
            if (newPageNo == pageNo) {
              for (int i = 1; i <= count; i++) {
                // Each removal shifts the next row down into index 1, so removing index 1 count
                // times drops exactly that page.
                items.remove(1);
              }
              totalCount -= count;
              items.addAll(1, entity.listInfo);
              totalCount += entity.listInfo.size();
            }
          } else {
            AdManager.getInstance().setItemCount(totalCount);
            // pageIndex -1 starts the list again from the newest end and scrolls to the top. Any
            // other page is appended.
            if (pageIndex == -1) {
              items.clear();
              totalCount = 0;
              items.addAll(entity.listInfo);
              scrollToPosition(0);
            } else {
              items.addAll(entity.listInfo);
            }
            totalCount += entity.listInfo.size();
          }
        } else if (reloadPending) {
          pageInfos.get(1).getPageNo();
          int count = pageInfos.get(1).getCount();
          if (pageIndex == 1) {
            items.clear();
            totalCount = 0;
          } else if (count < 10) {
            // Walks back from the end and stops when count is used up or the list is empty.
            for (int i = items.size() - 1; i >= 0 && count > 0; i--, count--) {
              items.remove(i);
              totalCount--;
            }
          }
          items.addAll(entity.listInfo);
          totalCount += entity.listInfo.size();
        } else {
          // Plain ascending load: page 1 replaces the list and scrolls to the top; other pages are
          // appended.
          if (pageIndex == 1) {
            items.clear();
            totalCount = 0;
            scrollToPosition(0);
          }
          if (items.isEmpty()) {
            // The page the list starts at: a kept one, or 1.
            listFirstPage = pageIndex;
          }
          items.addAll(entity.listInfo);
          totalCount += entity.listInfo.size();
        }
        AdManager.getInstance().insertAds(items);
        return;
      case 0:
        // Ascending order puts the rows in front of the current list; descending replaces it.
        if (sortMode == 0) {
          items.addAll(0, entity.listInfo);
          return;
        }
        if (sortMode == 1) {
          items.clear();
          items.addAll(entity.listInfo);
          return;
        }
        break;
      // Same trimming rule as the after-send branch: a partial last page is removed before the
      // refetched rows are added.
      case 1:
        AdManager.getInstance().setItemCount(totalCount);
        if (pageIndex == 1) {
          items.clear();
          totalCount = 0;
        } else {
          int count = pageInfos.get(1).getCount();
          if (count < 10) {
            int index = items.size() - 1;
            for (int i = 0; i < count; i++) {
              items.remove(index);
              totalCount--;
              index--;
            }
          }
        }
        items.addAll(entity.listInfo);
        totalCount += entity.listInfo.size();
        AdManager.getInstance().insertAds(items);
        return;
      default:
        break;
    }
  }

  /**
   * Loading state is cleared before anything else, so every early return leaves the list usable
   * and able to request again. A null body changes nothing else.
   */
  public void onDetailResponse(JsonObject jsonObject, boolean scrollToTop) {
    BaseActivity.reportApiPerformance("api_request_performance_key_post", null);
    loadingBar.setVisibility(View.GONE);
    pullListView.onRefreshComplete();
    isLoading = false;
    if (jsonObject == null) {
      return;
    }
    GroupDetailEntity tempEntity;
    // Regular posts are parsed in one Gson call, and any parse exception counts as a failure.
    // Sign-in posts are read field by field, with the page data nested under "detail" and the
    // group read from inside the root.
    if (!isSignin) {
      try {
        tempEntity = gson.fromJson(jsonObject, GroupDetailEntity.class);
      } catch (Exception e) {
        tempEntity = null;
      }
    } else {
      tempEntity = new GroupDetailEntity();
      if (jsonObject.get("status_code") != null) {
        tempEntity.status_code = jsonObject.get("status_code").getAsInt();
      }
      if (jsonObject.get("pic_url") != null) {
        tempEntity.pic_url = jsonObject.get("pic_url").getAsString();
      }
      if (jsonObject.has("egg")) {
        tempEntity.goldenEgg = gson.fromJson(jsonObject.get("egg"), GroupDetailEntity.GoldenEgg.class);
      }
      if (jsonObject.has("hotPosts")) {
        tempEntity.hotPosts = gson.fromJson(jsonObject.get("hotPosts"), CircleListEntity.HotPosts.class);
      }
      if (jsonObject.has("shareUrl")) {
        tempEntity.shareUrl = jsonObject.get("shareUrl").getAsString();
      }
      if (jsonObject.has("isGroupOwner")) {
        tempEntity.isGroupOwner = jsonObject.get("isGroupOwner").getAsInt();
      }
      if (jsonObject.has("attention")) {
        tempEntity.attention = jsonObject.get("attention").getAsInt();
      }
      if (jsonObject.has("reasonList")) {
        tempEntity.reasonList = gson.fromJson(jsonObject.get("reasonList"), reasonListType);
      }
      if (jsonObject.has("myGroupList")) {
        tempEntity.myGroupList = gson.fromJson(jsonObject.get("myGroupList"), myGroupListType);
      }
      if (jsonObject.has("groupOwnerMenu")) {
        tempEntity.groupOwnerMenu = gson.fromJson(jsonObject.get("groupOwnerMenu"), groupOwnerMenuType);
      }
      if (jsonObject.has("shareInfo")) {
        tempEntity.shareInfo = gson.fromJson(jsonObject.get("shareInfo"),
            new TypeToken<ShareInfoEntity.ShareInfo>() {
            }.getType());
      }
      if (jsonObject.has("allowAddToFirst")) {
        tempEntity.allowAddToFirst = jsonObject.get("allowAddToFirst").getAsBoolean();
      }
      if (jsonObject.has("detail")) {
        JsonObject detail = jsonObject.get("detail").getAsJsonObject();
        tempEntity.root = gson.fromJson(detail.get("root"), GroupDetailEntity.Root.class);
        tempEntity.pagesLen = gson.fromJson(detail.get("pagesLen"), pagesLenType);
        tempEntity.listInfo = gson.fromJson(detail.get("rows"), rowsType);
        if (detail.has("hasSendFlower")) {
          tempEntity.hasSendFlower = detail.get("hasSendFlower").getAsBoolean();
        }
        tempEntity.rootExists = jsonObject.get("rootExists").getAsInt();
        JsonElement rootElement = detail.get("root");
        if (rootElement != null) {
          tempEntity.group = gson.fromJson(rootElement.getAsJsonObject().get("group"),
              GroupDetailEntity.Group.class);
        }
      }
    }

    // Only a failure on the first or newest page replaces the screen with the parse error. A
    // failed later page is ignored.
    if (tempEntity == null || tempEntity.isError()) {
      if (pageIndex < 2) {
        showEmptyPost(getString(R.string.common_alert_parse));
      }
      return;
    }
    if (tempEntity.status_code == 404) {
      setEmptyView(tempEntity.pic_url, (ListView) pullListView.getRefreshableView(), loadingBar);
      return;
    }
    detailLoaded = true;
    detailEntity = tempEntity;
    allowAddToFirst = tempEntity.allowAddToFirst;
    // rootExists 0 means the post was deleted; nothing else is applied.
    if (tempEntity.rootExists == 0) {
      showDeletedPost();
      return;
    }
    if (tempEntity.root != null) {
      rootEntity = tempEntity.root;
      rootId = rootEntity.id;
    } else if (pageIndex < 2) {
      rootId = -404L;
    }
    replyBar.setVisibility(View.VISIBLE);
    if (tempEntity.group != null) {
      groupEntity = tempEntity.group;
    }
    if (tempEntity.hotPosts != null && !tempEntity.hotPosts.equals("")) {
      hotPostsMap.put(tempEntity.hotPosts.postion, tempEntity.hotPosts);
    }
    if (tempEntity.isAnonymous()) {
      replyTabView.hideOwnerTab();
      inputEditText.setHint(R.string.hint_input_editText_activity_group_detail_anonymous);
    }
    postAdapter.setReadOnly(tempEntity.isAnonymous());
    updateSortMenu();
    if (postAdapter != null) {
      postAdapter.setHideHotList(sortMode == 1);
    }
    // Favorite and flower state are taken from every response, so a reload corrects any local
    // change.
    favoriteState = tempEntity.attention;
    flowerSent = tempEntity.hasSendFlower;
    updateFavoriteView(true);
    updateActionIcons();
    // Group-owner entries join the menu only on the first load, so reloads do not add them again.
    if (initialLoad) {
      if (tempEntity.groupOwnerMenu != null) {
        menuEntities.addAll(tempEntity.groupOwnerMenu);
      }
      arrangeMenu();
      updateFavoriteMenu();
      updateFlowerMenu();
    }
    // Only page 1 updates currentEntity and may show the mobile-data warning for voice.
    if (tempEntity.listInfo != null && tempEntity.listInfo.size() != 0) {
      if (pageIndex == 1) {
        currentEntity = tempEntity.listInfo.get(0);
        showVoiceDataWarning();
      }
      onDetailLoaded(tempEntity);
    } else if (sortMode == 0) {
      // An empty ascending page steps pageIndex back, never below 1. For example, an empty page 4
      // leaves 3, and an empty page 1 stays 1.
      pageIndex = (pageIndex - 1 == 0 ? 1 : pageIndex - 1);
    }
    reasons = tempEntity.reasonList;
    groupList = tempEntity.groupList;
    goldenEgg = tempEntity.goldenEgg;
    // The my-group list is rebuilt only when the response has one, and groups flagged as sign-in
    // are left out.
    if (tempEntity.myGroupList != null && tempEntity.myGroupList.size() > 0) {
      myGroupMaps = new ArrayList<HashMap<String, Object>>();
      for (int i = 0; i < tempEntity.myGroupList.size(); i++) {
        if (!tempEntity.myGroupList.get(i).isSignin) {
          HashMap<String, Object> item = new HashMap<String, Object>();
          item.put("picUrl", tempEntity.myGroupList.get(i).picUrl);
          item.put("title", tempEntity.myGroupList.get(i).title);
          item.put("id", tempEntity.myGroupList.get(i).id);
          myGroupMaps.add(item);
        }
      }
      myGroupAdapter = new GroupListAdapter(this, myGroupMaps);
      myGroupListView.setAdapter(myGroupAdapter);
    }
    if (goldenEgg != null && !goldenEgg.equals("") && goldenEgg.eggId != null && !goldenEgg.eggId.equals("")) {
      goldPanel = new InputPanel(this, goldenEgg, goldViewLayout);
      goldViewLayout.removeAllViews();
      goldViewLayout.addView(goldPanel);
      goldViewLayout.setVisibility(View.VISIBLE);
    }
    notifyAdapterChanged();
    ((ListView) pullListView.getRefreshableView()).post(new Runnable() {
      @Override
      public void run() {
        updateReplyTabPosition();
      }
    });
    setupRefreshMode();
    // The look-here hint shows once, for 1.5 seconds, when the first load restores a saved
    // position for this post and nothing else (a report, a top-of-page restore, a picked image or
    // a pending result) is in progress.
    if (!skipNextLoad && !forceRefresh && !sendFragment.isPicked() && !resultPending
        && initialLoad && pendingPostId.equals(postId + "")) {
      pendingPostId = "";
      lookHereImage.setVisibility(View.VISIBLE);
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          lookHereImage.setVisibility(View.GONE);
        }
      }, 1500L);
    }
    // Page info is updated after onDetailLoaded has used the old counts.
    updatePageInfo(tempEntity);
    if (replyPosition != 0) {
      scrollToPosition(replyPosition);
    }
    // After an earlier page is added in front, row 10 is selected, or row 11 when that page is
    // page 1.
    if (needScrollAfterLoad && pageIndex != 1) {
      listView.setSelection(10);
    }
    if (needScrollAfterLoad && pageIndex == 1) {
      listView.setSelection(11);
    }
    if (scrollToTop) {
      listView.setSelection(0);
    }
    // One-shot flags are reset so the next request starts as a plain load with loadType -1.
    reloadPending = false;
    initialLoad = false;
    skipNextLoad = false;
    isLoading = false;
    loadType = -1;
    needScrollAfterLoad = false;
    resultPending = false;
    replyPosition = 0;
    if (tempEntity.shareInfo != null) {
      shareInfo = tempEntity.shareInfo;
    }
  }

  /**
   * Returns at once while a request is running, so parallel calls are dropped, not queued. The
   * scrollToTop value reaches onDetailResponse through the response listener.
   */
  public void requestDetail(boolean scrollToTop, boolean initial) {
    if (isLoading) {
      return;
    }
    isLoading = true;
    if (pageIndex == 1) {
      loadingBar.setVisibility(View.VISIBLE);
    } else {
      loadingBar.setVisibility(View.GONE);
    }
    // itemOffset tells the server how many rows the client keeps. It is -1 for loadType 0, 0 for
    // page 1, and otherwise items.size(). For example, 26 rows with a pending after-send reload
    // and a last page of 6 send 20.
    if (loadType == 0) {
      itemOffset = -1;
      hotPostsMap.clear();
    } else {
      itemOffset = items.size();
      // A reload after a reply replaces the rows of a partial last page (onDetailLoaded), so they
      // are not sent as held.
      if (reloadPending && pageInfos.get(1).getCount() < 10) {
        itemOffset -= pageInfos.get(1).getCount();
      }
      if (pageIndex == 1) {
        itemOffset = 0;
        hotPostsMap.clear();
      }
    }
    // After the first load, later requests are marked as coming from "post": the scheme's from
    // value is swapped in extraData, otherwise requestFrom is set.
    if (detailLoaded) {
      if (!TextUtils.isEmpty(fromSource)) {
        extraData = extraData.replace("from=" + fromSource, "from=post");
      } else {
        requestFrom = "post";
      }
    }
    String url;
    if (isSignin) {
      url = ItemGroupDetailEntity.buildDakaUrl(extraData, pageIndex, pageSize, reverseFlag, sortMode,
          itemOffset, requestFrom, sessionData);
    } else {
      url = ItemGroupDetailEntity.buildNewPostV4Url(extraData, pageIndex, pageSize, reverseFlag,
          sortMode, itemOffset, requestFrom, sessionData, mediaType);
    }
    StatisticsUtils.onEvent(this, "api_request", "type", "post");
    // The request start time is stored under the same key that onDetailResponse reports through
    // reportApiPerformance.
    PrefUtil.put("api_request_performance_key_post", Long.valueOf(new Date().getTime()));
    final boolean scroll = scrollToTop;
    HttpRequest.request(url,
        new Response.Listener<JsonObject>() {
          @Override
          public void onResponse(JsonObject jsonObject) {
            onDetailResponse(jsonObject, scroll);
          }
        },
        new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError volleyError) {
            // A network error clears the loading state. When nothing has loaded yet, it shows the
            // empty view, which retries on tap.
            loadingBar.setVisibility(View.GONE);
            pullListView.onRefreshComplete();
            isLoading = false;
            if (items.isEmpty()) {
              pullListView.setEmptyView(emptyView);
            }
          }
        },
        context);
  }

  /**
   * Opened for result code 300. returningFromLogin is set so onPause stops audio while the gallery
   * is shown.
   */
  public void openGallery(String[] urls, int position) {
    Intent intent = new Intent(this, GalleryUrlActivity.class);
    intent.putExtra("urls", urls);
    intent.putExtra("item", position);
    returningFromLogin = true;
    startActivityForResult(intent, 300);
    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
  }

  /**
   * For a successful flower send (tag 6), the flag, post id and author id are returned to the
   * caller and the local flower state is updated. Every other tag returns false, even when the
   * base class reported success.
   */
  @Override
  protected <T> boolean handleResponse(int tag, JSONObject json, T data) {
    long postIdExtra = -1L;
    boolean success = super.handleResponse(tag, json, data);
    if (tag == 6 && success) {
      Intent intent = getIntent();
      long userId;
      if (rootEntity != null && rootEntity.user != null) {
        userId = rootEntity.user.id;
      } else {
        userId = -1L;
      }
      intent.putExtra("tbisflower", true);
      if (rootEntity != null) {
        postIdExtra = rootEntity.id;
      }
      intent.putExtra("tspostid", postIdExtra);
      intent.putExtra("userId", userId);
      setResult(RESULT_OK, intent);
      onFlowerSent();
      return true;
    }
    return false;
  }

  public boolean isSigninPost() {
    if (isSignin) {
      return true;
    }
    return false;
  }

  /**
   * These counters read 0 until a response has supplied the root.
   */
  public int getReplyCount() {
    if (rootEntity != null) {
      return rootEntity.reply;
    }
    return 0;
  }

  public int getReadCount() {
    if (rootEntity != null) {
      return rootEntity.readCount;
    }
    return 0;
  }

  public int getFlowerCount() {
    if (rootEntity != null) {
      return rootEntity.rewardFlowerCount;
    }
    return 0;
  }

  /**
   * Ignored before the root has loaded. Otherwise the flower flag, count, list, menu slot and
   * bottom icon change together.
   */
  public void onFlowerSent() {
    if (rootEntity == null) {
      return;
    }
    flowerSent = true;
    rootEntity.refreshFlowerCount();
    notifyAdapterChanged();
    updateFlowerMenu();
    updateActionIcons();
  }

  /**
   * Only the video player is handled. A prepared player that is not playing is marked paused
   * instead of being paused, and onResume clears that mark.
   */
  public void pauseVoiceAndVideo() {
    if (backgroundPlayer != null && backgroundPlayer.isPrepared()) {
      if (!backgroundPlayer.getMediaPlayer().isPlaying()) {
        backgroundPlayer.setPaused(true);
        return;
      }
      backgroundPlayer.pause();
    }
  }

  /**
   * 记录分页的有关信息
   */
  public void updatePageInfo(GroupDetailEntity entity) {
    // Ascending order: the first load sets both slots from the page received, loadType 0 updates
    // the first loaded page, and types 1 to 3 update the last. Descending order: a numbered page
    // updates slot 0 during an after-send reload and slot 1 otherwise. A -1 load copies each
    // returned page into the slot with the same index, and a single returned page fills both.
    if (entity == null || entity.pagesLen == null || entity.pagesLen.size() == 0) {
      return;
    }
    if (sortMode == 0) {
      switch (loadType) {
        case -1:
          pageInfos.get(0).setPageNo(entity.pagesLen.get(0).pageNo);
          pageInfos.get(0).setCount(entity.pagesLen.get(0).count);
          pageInfos.get(1).setPageNo(entity.pagesLen.get(0).pageNo);
          pageInfos.get(1).setCount(entity.pagesLen.get(0).count);
          return;
        case 0:
          pageInfos.get(0).setPageNo(entity.pagesLen.get(0).pageNo);
          pageInfos.get(0).setCount(entity.pagesLen.get(0).count);
          return;
        case 1:
          pageInfos.get(1).setPageNo(entity.pagesLen.get(0).pageNo);
          pageInfos.get(1).setCount(entity.pagesLen.get(0).count);
          return;
        case 2:
          pageInfos.get(1).setPageNo(entity.pagesLen.get(0).pageNo);
          pageInfos.get(1).setCount(entity.pagesLen.get(0).count);
          return;
        case 3:
          pageInfos.get(1).setPageNo(entity.pagesLen.get(0).pageNo);
          pageInfos.get(1).setCount(entity.pagesLen.get(0).count);
          return;
        default:
          return;
      }
    }
    if (pageIndex != -1) {
      if (reloadPending) {
        pageInfos.get(0).setPageNo(entity.pagesLen.get(0).pageNo);
        pageInfos.get(0).setCount(entity.pagesLen.get(0).count);
        return;
      }
      pageInfos.get(1).setPageNo(entity.pagesLen.get(0).pageNo);
      pageInfos.get(1).setCount(entity.pagesLen.get(0).count);
      return;
    }
    for (int i = 0; i < entity.pagesLen.size(); i++) {
      pageInfos.get(i).setPageNo(entity.pagesLen.get(i).pageNo);
      pageInfos.get(i).setCount(entity.pagesLen.get(i).count);
    }
    if (entity.pagesLen.size() == 1) {
      pageInfos.get(1).setPageNo(entity.pagesLen.get(0).pageNo);
      pageInfos.get(1).setCount(entity.pagesLen.get(0).count);
    }
  }

  /**
   * Order changes start again from page 1 or from -1 with a fresh stay, session data, count and ad
   * state. reloadPending is cleared so the merge replaces the list instead of trimming it.
   */
  public void setOrderAndReload(boolean desc) {
    pendingMore = false;
    moreView.setVisibility(View.GONE);
    if (desc) {
      sortMode = 1;
      pageIndex = -1;
    } else {
      sortMode = 0;
      pageIndex = 1;
    }
    recordStats(System.currentTimeMillis() / 1000L);
    setActionSource("click");
    sessionData = getIntent().getStringExtra("sessionData");
    reloadPending = false;
    totalCount = 0;
    AdManager.getInstance().reset();
    requestPage(false);
  }

  /**
   * Result 13 shows the message and 14 hides the upload bar; other results are ignored.
   */
  @Override
  public void onUploadResult(int orderTag, int resultCode, String message) {
    switch (resultCode) {
      case 13:
        ToastUtils.show(DailyNew.appContext, message);
        return;
      case 14:
        uploadLayout.setVisibility(View.GONE);
        return;
      default:
        return;
    }
  }

  /**
   * Every caller gets initial false here; only onResume and the empty view call requestDetail with
   * true.
   */
  public void requestPage(boolean scroll) {
    requestDetail(scroll, false);
  }

  /**
   * Validation before a send: 6 needs login, and 7 needs a nickname, after which the send is
   * retried through the static profile listener. 9 means there is nothing to send.
   */
  @Override
  public void onPostValidation(int resultCode, String message) {
    switch (resultCode) {
      case 6: {
        Intent intent = new Intent(context, MyLoginActivity.class);
        returningFromLogin = true;
        context.startActivity(intent);
        return;
      }
      case 7: {
        MyProfileEditActivity.profileUpdateListener = new LoginListener() {
          @Override
          public void onResult(int type) {
            sendReply();
          }
        };
        Intent intent = new Intent(context, MyProfileEditActivity.class);
        returningFromLogin = true;
        context.startActivity(intent);
        return;
      }
      case 9:
        ToastUtils.show(DailyNew.appContext, "请输入内容");
        return;
      default:
        return;
    }
  }

  /**
   * Floats the video once row 1 has scrolled away, or once the first row has scrolled up past
   * scrollThreshold. For example, a threshold of 600 and a first child top of -650 give 650, so it
   * floats. Below the threshold the player returns inline.
   */
  public void onScrolled(int firstVisible) {
    int top = 0;
    if (postAdapter != null && scrollThreshold != 0) {
      View child = listView.getChildAt(0);
      if (child != null) {
        top = child.getTop();
      }
      int scrollY = -top;
      if (firstVisible > 1) {
        showFloatingPlayer();
        return;
      }
      if (scrollY >= scrollThreshold) {
        showFloatingPlayer();
        return;
      }
      hideFloatingPlayer();
    }
  }

  public GroupDetailEntity getDetail() {
    return detailEntity;
  }

  /**
   * False until a response says isGroupOwner is 1.
   */
  public boolean isGroupOwner() {
    return detailEntity != null && detailEntity.isGroupOwner == 1;
  }

  @Override
  public void onUploadStart(int count) {
    // The keyboard is hidden so the upload bar is visible while files send.
    EncodeUtil.hideSoftInput(inputEditText, this);
    uploadLayout.setVisibility(View.VISIBLE);
  }

  /**
   * Removes the post from the given group, and transferToMyGroup moves it there. Both need a
   * loaded root, and on success both show the server message and close the group overlay.
   */
  public void deleteFromMyGroup(String groupId) {
    HttpRequest.request(UrlUtils.buildUrl(new StringBuilder().append(AppConfig.baseUrl)
        .append("/api/deleteFromMyGroup").append("?jcnappid=")
        .append((String) PrefUtil.get("Member-miei", "")).append("&jcnuserid=")
        .append((String) PrefUtil.get("Member-jcnuserid", "")).append("&postId=")
        .append(rootEntity.id).append("&groupId=").append(groupId).toString(), "post", sessionId),
        null,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject jsonObject) {
            try {
              ResponseWrapper w = new ResponseWrapper(jsonObject);
              if (!w.isSuccess()) {
                throw new JSONException(w.getMessage());
              }
              ToastUtils.show(DailyNew.appContext, w.getMessage());
              myGroupLayout.setVisibility(View.GONE);
            } catch (JSONException e) {
              ToastUtils.show(context, e.getMessage());
            }
          }
        },
        new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError volleyError) {
            ToastUtils.show(context, R.string.netlinkerror);
          }
        },
        context);
  }

  @Override
  public InputEditable getInputView() {
    return inputEditText;
  }

  /**
   * 0 until a response supplies the group. The vote key and reply params use it.
   */
  public long getGroupId() {
    if (groupEntity != null) {
      return groupEntity.id;
    }
    return 0L;
  }

  @Override
  public void onUploadFinish(int count) {
  }

  public void transferToMyGroup(String groupId) {
    HttpRequest.request(UrlUtils.buildUrl(new StringBuilder().append(AppConfig.baseUrl)
        .append("/api/tansferToMyGroup").append("?jcnappid=")
        .append((String) PrefUtil.get("Member-miei", "")).append("&jcnuserid=")
        .append((String) PrefUtil.get("Member-jcnuserid", "")).append("&postId=")
        .append(rootEntity.id).append("&groupId=").append(groupId).toString(), "post", sessionId),
        null,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject jsonObject) {
            try {
              ResponseWrapper w = new ResponseWrapper(jsonObject);
              if (!w.isSuccess()) {
                throw new JSONException(w.getMessage());
              }
              ToastUtils.show(DailyNew.appContext, w.getMessage());
              myGroupLayout.setVisibility(View.GONE);
            } catch (JSONException e) {
              ToastUtils.show(context, e.getMessage());
            }
          }
        },
        new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError volleyError) {
            ToastUtils.show(context, R.string.netlinkerror);
          }
        },
        context);
  }

  @Override
  public Context getContext() {
    return this;
  }

  /**
   * Sharing needs both share info and a loaded detail. shareEntity and shareAction are kept so
   * onResume can record the outcome from ShareHelper.shareResult.
   */
  public void shareDetail(int platform) {
    if (shareInfo != null && detailEntity != null) {
      pauseVoiceAndVideo();
      shareEntity = shareInfo.convertToShareEntity(platform, "post", String.valueOf(postId));
      ShareAction action = new ShareAction(this, shareEntity, false);
      shareAction = action;
      ShareUtils.share(this, action);
    }
  }

  /**
   * The tap is counted before any checks. Logged-in users with a nickname then toggle based on the
   * current state; others go to login or profile editing. A tap before the post loads does nothing
   * further.
   */
  public void onFavorite(String type) {
    HashMap<String, String> map = new HashMap<String, String>();
    map.put("type", type);
    StatisticsUtils.onEvent(DailyNew.instance, "post_favourite", map);
    if (UserAccountDao.isCanWhere()) {
      if (!UserAccountDao.isHaveNick()) {
        Intent intent = new Intent(context, MyProfileEditActivity.class);
        returningFromLogin = true;
        context.startActivity(intent);
      } else if (rootEntity != null) {
        if ("bottom".equals(type)) {
          playFavoriteAnimation();
        }
        if (favoriteState == 0) {
          toggleAttention(0, rootEntity.id, type);
          return;
        }
        toggleAttention(1, rootEntity.id, type);
      }
      return;
    }
    Intent intent = new Intent(context, MyLoginActivity.class);
    returningFromLogin = true;
    context.startActivity(intent);
  }

  public boolean isMoreViewShown() {
    return pendingMore;
  }

  /**
   * Any successful response body, whatever it contains, triggers a reload from page 1.
   */
  public void requestUrl(String url) {
    HttpRequest.request(url,
        new Response.Listener<JsonObject>() {
          @Override
          public void onResponse(JsonObject jsonObject) {
            reloadFirst();
          }
        },
        new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError volleyError) {
            ToastUtils.show(context, R.string.netlinkerror);
          }
        },
        this);
  }

  /**
   * Four grid columns: the first four entries take one column each, and every later entry takes
   * two, which is why arrangeMenu pads those to an even count.
   */
  public void initMenu() {
    menuEntities = new ArrayList<PostDetialMenuEntity>();
    menuEntities.addAll(PostDetialMenuEntity.getFixedList(this));
    menuAdapter = new PostMenuAdapter(this, menuEntities, menuCallback);
    RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        return position < 4 ? 1 : 2;
      }
    });
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(menuAdapter);
  }

  @Override
  public int getPostType() {
    return 101;
  }

  /**
   * Outside a pending result, coming back counts as a "return" visit. A result other than OK just
   * clears the pending flag. Code 1001 inserts the chosen user as a mention; 3001 and 3002 reload
   * once the user is logged in with a nickname.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (!resultPending) {
      setActionSource("return");
    }
    if (resultCode != RESULT_OK) {
      resultPending = false;
      return;
    }
    switch (requestCode) {
      case 1001:
        if (data != null) {
          ItemGroupDetailEntity.User user = (ItemGroupDetailEntity.User) data.getSerializableExtra("exo_user");
          inputEditText.addAtUser(user);
          sendFragment.switchToText(true, false);
        }
        break;
      case 3001:
      case 3002:
        if (UserAccountDao.isCanWhere() && UserAccountDao.isHaveNick()) {
          reloadAfterLogin();
          setResult(RESULT_OK);
        }
        break;
      default:
        break;
    }
    resultPending = false;
  }

  /**
   * Taps on the favorite or flower icon are ignored until the post has loaded.
   */
  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.send_button_activity_group_detail:
        sendReply();
        return;
      case R.id.post_detail_favorite_ic:
        if (rootEntity != null) {
          onFavorite("bottom");
          return;
        }
        break;
      case R.id.post_detail_flower_ic:
        if (rootEntity != null) {
          pauseVoiceAndVideo();
          long userId;
          if (rootEntity.user != null) {
            userId = rootEntity.user.id;
          } else {
            userId = -1L;
          }
          onFlowerClick(postId, flowerSent, userId, "bottom");
          return;
        }
        break;
      default:
        break;
    }
  }

  /**
   * When the first row holds the root, the list is reloaded from page 1 and scrolled to the top.
   * Otherwise it just jumps to the first row.
   */
  public void onClickFloatTopButton(View v) {
    hideFloatingPlayer();
    if (pullListView != null && pullListView.getRefreshableView() != null && items != null && !items.isEmpty()) {
      if (items.get(0).root != null) {
        reloadFromTop(true);
        return;
      }
      ((ListView) pullListView.getRefreshableView()).setSelection(0);
    }
  }

  /**
   * Order matters here: intent values come before parseIntent, which reads postId. Both pageInfos
   * slots exist before any load can touch them. The menu and reply tab exist before updateSortMenu
   * writes to them. No request starts here; onResume starts the first load.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LogUtils.debug("groupdetial", "onCreate");
    DialogHelper.reset();
    getWindow().setFormat(PixelFormat.TRANSLUCENT);
    setContentView(R.layout.activity_group_detail);
    // Default post id used when the intent carries no "id" extra.
    postId = getIntent().getLongExtra("id", 144497L);
    mediaType = getIntent().getIntExtra("mediatype", 0);
    isSignin = getIntent().getBooleanExtra("tbsignin", false);
    sessionData = getIntent().getStringExtra("sessionData");
    parseIntent();
    loadType = -1;
    setActionSource("click");
    // Sign-in posts open in descending order from the newest end.
    if (isSignin) {
      sortMode = 1;
    } else {
      sortMode = 0;
    }
    if (sortMode == 1) {
      pageIndex = -1;
    }
    context = this;
    loadingBar = (ProgressBar) findViewById(R.id.activity_home_timeline_loading);
    PageInfo pageInfo1 = new PageInfo();
    PageInfo pageInfo2 = new PageInfo();
    pageInfos.add(pageInfo1);
    pageInfos.add(pageInfo2);

    hideView = (LinearLayout) findViewById(R.id.hide_view);
    hideView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        hideInputPanel();
      }
    });
    initMenu();
    moreView = (RelativeLayout) findViewById(R.id.more_view);
    moreView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        pendingMore = false;
        moreView.setVisibility(View.GONE);
      }
    });
    floatingPlayerView = (BackgroudMediaPlayerView) findViewById(R.id.floating_view);
    fullscreenPlayerView = (BackgroudMediaPlayerView) findViewById(R.id.fullscreen_mediaplayer);
    moreButton = (ImageView) findViewById(R.id.more_button_activity_group_detail);
    moreButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        pendingMore = true;
        moreView.setVisibility(View.VISIBLE);
      }
    });
    findViewById(R.id.post_detail_share).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        pendingMore = false;
        moreView.setVisibility(View.GONE);
        ToastUtils2.showShareDialog(GroupDetailActivity.this, new View.OnClickListener() {
          @Override
          public void onClick(View platform) {
            shareDetail((Integer) platform.getTag());
          }
        });
      }
    });
    landLordButton = (ImageView) findViewById(R.id.land_loard_button_activity_group_detail);
    landLordButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        switchReplyFilter();
      }
    });
    rootLayout = (ResizeLayout) findViewById(R.id.root_layout);
    myGroupListView = (ListView) findViewById(R.id.list);
    ((Button) findViewById(R.id.get_value)).setOnClickListener(getValueClickListener);
    myGroupLayout = (RelativeLayout) findViewById(R.id.myGroupList_layout);
    myGroupLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        myGroupLayout.setVisibility(View.GONE);
      }
    });
    bottomContainer = (ViewGroup) findViewById(R.id.post_detail_reply_tab);
    replyTabView = new PostReplyTabView(this);
    replyTabView.setDesc(sortMode == 1);
    replyTabView.setOnTabChangedListener(replyTabListener);
    updateSortMenu();
    lookHereImage = (ImageView) findViewById(R.id.look_here);

    pullListView = (FloatPullToRefreshListView) findViewById(R.id.list_view_activity_group_detail);
    pullListView.setShowIndicator(false);
    pullListView.setEnableFloatButton(true);
    pullListView.setDirectionListener(directionListener);
    emptyView = getLayoutInflater().inflate(R.layout.list_empty_view, null);
    emptyView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        requestDetail(false, true);
      }
    });
    floatTopButton = (RelativeLayout) findViewById(R.id.groupdtail_floatbtn_top);
    postAdapter = new PostDetailAdapter(this, isSignin, playbackController);
    postAdapter.setReplyListener(replyListener);
    postAdapter.setVideoCallback(videoCallback);
    postAdapter.setHideHotList(sortMode == 1);
    ((ListView) pullListView.getRefreshableView()).setAdapter(postAdapter);

    replyBar = findViewById(R.id.post_detail_reply_bar);
    replyBar.setVisibility(View.GONE);
    inputEditText = (PostEditText) findViewById(R.id.input_editText_activity_group_detail);
    inputEditText.addTextChangedListener(inputWatcher);
    ToastUtils2.setMaxLength(inputEditText, 4000);
    if (getIntent().getBooleanExtra("exb_anonymous", false)) {
      inputEditText.setHint(R.string.hint_input_editText_activity_group_detail_anonymous);
    }
    inputEditText.setAtListener(atListener);
    sendFragment = (SendContentFragment) getSupportFragmentManager()
        .findFragmentById(R.id.sendcontent_fragment);
    sendFragment.bindInput(inputEditText, hideView, false);
    sendFragment.setContentVisibility(View.GONE);
    sendFragment.setPanelListener(panelListener);
    sendFragment.setImageListener(sendImageListener);
    sendButton = (Button) findViewById(R.id.send_button_activity_group_detail);
    sendButton.setOnClickListener(this);

    likeLayout = findViewById(R.id.post_detail_like_layout);
    favoriteIcon = (TextView) findViewById(R.id.post_detail_favorite_ic);
    favoriteIcon.setOnClickListener(this);
    favoriteCount = (TextView) findViewById(R.id.post_detail_favorite_text);
    flowerIcon = (TextView) findViewById(R.id.post_detail_flower_ic);
    flowerIcon.setOnClickListener(this);
    flowerCount = (TextView) findViewById(R.id.post_detail_flower_text);

    uploadLayout = (LinearLayout) findViewById(R.id.uploadlayout);
    uploadLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        uploadLayout.setVisibility(View.GONE);
      }
    });
    uploadBar = (NumberProgressBar) uploadLayout.findViewById(R.id.uploadbar);
    uploadTip = (TextView) findViewById(R.id.uploadtip);
    goldViewLayout = (LinearLayout) findViewById(R.id.gold_view_layout);
    AdManager.getInstance().reset();
    // Computed once from the display height at creation.
    keyboardHeightThreshold = getWindowManager().getDefaultDisplay().getHeight() / 3;
    postSettings = new PostSettings(this);
  }

  /**
   * Play stats are recorded before the players are released, because they read the players'
   * progress. The static profile listener is cleared so a later profile edit cannot call into this
   * finished screen.
   */
  @Override
  protected void onDestroy() {
    LogUtils.debug("groupdetial", "onDestroy");
    EncodeUtil.hideSoftInput(inputEditText, this);
    recordVoicePlayStats();
    AudioPlayer.getInstance().removeListener(audioProgressListener);
    AudioPlayer.getInstance().release();
    recordVideoPlayStats();
    if (backgroundPlayer != null) {
      backgroundPlayer.release();
      backgroundPlayer = null;
    }
    if (postSettings != null) {
      MyProfileEditActivity.profileUpdateListener = null;
      postSettings.release();
    }
    LoadingDialogManager.release();
    ImageUtils.deleteDir("hers/videosurface");
    super.onDestroy();
  }

  /**
   * Back closes, in order: an open panel, then the overlay, then fullscreen video, each consuming
   * the key. Otherwise the input is closed and the default handling runs.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
      if (sendFragment.getPanelVisibility() == View.VISIBLE) {
        sendFragment.resetPanels();
        sendFragment.setContentVisibility(View.GONE);
        hideView.setVisibility(View.GONE);
        return true;
      }
      if (hideView.getVisibility() == View.VISIBLE) {
        sendFragment.setContentVisibility(View.GONE);
        hideView.setVisibility(View.GONE);
        return true;
      }
      if (fullscreenPlayerView.getVisibility() == View.VISIBLE) {
        exitFullscreen();
        return true;
      }
      closeInputPanel();
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Audio stops only when another screen of this flow is opening; video is paused in every case.
   * Stay stats are skipped while a result is pending. In ascending order for regular posts, the
   * reading position is saved.
   */
  @Override
  public void onPause() {
    super.onPause();
    LogUtils.debug("-----onPause--", "--");
    if (returningFromLogin) {
      AudioPlayer.getInstance().stop();
    }
    pauseVoiceAndVideo();
    if (!resultPending) {
      recordStats(System.currentTimeMillis() / 1000L);
    }
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && sortMode == 0 && !isSignin) {
      SharedPreferences.Editor editor = getSharedPreferences(prefsName, 0).edit();
      // The saved position is made relative to the current page, at ten rows per page, counted
      // from the page the list starts at. Example: position 25 on page 3 of a list that starts at
      // page 1 becomes 25 - (3 - 1) * 10 = 5. Positions of 10 or less are stored
      // unchanged.
      if (savedPosition > 10) {
        savedPosition -= (pageIndex - listFirstPage) * 10;
      }
      // Stored as "postId,pageIndex,position,offset,sortMode", for example "12,3,5,0,0".
      String tempStr = postId + "," + pageIndex + "," + savedPosition + "," + savedOffset + "," + sortMode;
      // 最多保存50条阅读位置
      if (midSet != null && midSet.size() == 50) {
        // The set is a HashSet, so the entry removed at the cap of 50 is whichever the iterator
        // returns first, not necessarily the oldest.
        Iterator<String> iterator = midSet.iterator();
        if (iterator.hasNext()) {
          iterator.next();
          iterator.remove();
        }
      }
      midSet.add(tempStr);
      editor.putStringSet("mids", midSet);
      LogUtils.debug("onPause-tempStr--->", "" + tempStr);
      editor.commit();
    }
  }

  /**
   * Refreshes the list and rebinds audio, clears the video pause mark and restarts the stay clock.
   * For regular posts it looks up the saved entry for this post and removes it from the set. The
   * first load starts here only while initialLoad holds, no image was picked and no result is
   * pending.
   */
  @Override
  public void onResume() {
    super.onResume();
    returningFromLogin = false;
    LogUtils.debug("groupdetial", "onResume");
    postAdapter.notifyDataSetChanged();
    bindAudioPlayer();
    if (backgroundPlayer != null) {
      backgroundPlayer.setPaused(false);
    }
    requestStartTime = System.currentTimeMillis() / 1000L;
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
      if (!isSignin) {
        midSet = new HashSet<String>(getSharedPreferences(prefsName, 0).getStringSet("mids", new HashSet<String>()));
        if (midSet != null && !midSet.isEmpty()) {
          Iterator<String> iterator = midSet.iterator();
          while (iterator.hasNext()) {
            String next = iterator.next();
            String[] tmpStr = next.split(",");
            LogUtils.debug("onResume-tempStr--->", "" + tmpStr[0]);
            // The last entry examined is left here. onDetailResponse acts on it only when it
            // matches the current post.
            pendingPostId = tmpStr[0];
            if (pendingPostId.equals(postId + "")) {
              postId = Long.parseLong(tmpStr[0]);
              pageIndex = Integer.parseInt(tmpStr[1]);
              savedPosition = Integer.parseInt(tmpStr[2]);
              // A saved position at the top of page 1 marks the load as a plain refresh, which
              // suppresses the look-here hint.
              if (pageIndex == 1 && savedPosition <= 1) {
                forceRefresh = true;
              }
              savedOffset = Integer.parseInt(tmpStr[3]);
              sortMode = Integer.parseInt(tmpStr[4]);
              midSet.remove(next);
              break;
            }
          }
        } else {
          LogUtils.debug("onResume-set.isEmpty()--->", "");
          visibleStart = 0L;
        }
      }
      if (!sendFragment.isPicked() && initialLoad && !resultPending) {
        replyPosition = savedPosition;
        requestDetail(false, true);
      }
    } else if (!sendFragment.isPicked() && initialLoad && !resultPending) {
      requestDetail(false, true);
    }
    // A share result set by ShareHelper is handled once: success is recorded and reported to the
    // action, and the result is then reset.
    if (shareEntity != null && ShareHelper.shareResult != 0 && shareAction != null) {
      if (ShareHelper.shareResult == 1) {
        ShareStatUtils.recordShare(rootEntity.id + "", shareAction.getPlatform(), "post");
        shareAction.onShared();
      } else if (ShareHelper.shareResult == -1) {
      }
      shareEntity = null;
      ShareHelper.shareResult = 0;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      if (keyboardListener == null) {
        keyboardListener = new KeyboardLayoutListener();
      }
      // Removed before being added so repeated resumes register the listener only once.
      findViewById(R.id.root_layout).removeOnLayoutChangeListener(keyboardListener);
      findViewById(R.id.root_layout).addOnLayoutChangeListener(keyboardListener);
    }
  }

  /**
   * Back is taken over while fullscreen video or the more menu is showing.
   */
  @Override
  public boolean isBackIntercepted() {
    if (isFullscreenVisible() || isMoreViewShown()) {
      return true;
    }
    return super.isBackIntercepted();
  }

  @Override
  protected boolean isSlideBackEnabled() {
    if (isFullscreenVisible()) {
      return false;
    }
    return super.isSlideBackEnabled();
  }

  /**
   * The sent text is the trimmed input followed by image tags for the picked paths. A reply built
   * without a known root (none loaded, -404 or 0) also logs the group, root and row count for
   * diagnosis.
   */
  @Override
  public SnsPostEntity buildPostEntity() {
    String content = inputEditText.getContent().trim();
    ArrayList images = sendFragment.getImagePaths();
    SnsPostEntity entity = new SnsPostEntity(content + SnsPostEntity.buildImgTags(images), content, images);
    entity.params.put("groupId", getGroupId() + "");
    entity.params.put("rootId", rootId + "");
    entity.params.put("parentId", parentId + "");
    entity.params.put("isSignin", (isSignin ? 1 : 0) + "");
    entity.params.put("request_from", "post");
    entity.params.put("request_sessionData", sessionId + "");
    if (rootEntity == null || rootId == -404L || rootId == 0L) {
      int itemsSize = -1;
      if (items != null) {
        itemsSize = items.size();
      }
      StatisticsUtils.onEvent(this, "post_detail_reply", "reply",
          (groupEntity == null ? -1L : groupEntity.id) + "," + rootId + "," + itemsSize);
    }
    return entity;
  }

  /**
   * One page's number and row count. The activity keeps two of these: the first and last loaded
   * pages.
   */
  class PageInfo {

    private int pageNo;
    private int count;

    public PageInfo() {
    }

    public int getPageNo() {
      return pageNo;
    }

    public void setPageNo(int pageNo) {
      this.pageNo = pageNo;
    }

    public int getCount() {
      return count;
    }

    public void setCount(int count) {
      this.count = count;
    }
  }

  /** 软键盘弹出时隐藏返回顶部按钮，收起时恢复 */
  @TargetApi(11)
  private class KeyboardLayoutListener implements View.OnLayoutChangeListener {
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
        int oldLeft, int oldTop, int oldRight, int oldBottom) {
      if (floatTopButton == null) {
        return;
      }
      // A shrink larger than the threshold counts as the keyboard opening, and a growth as it
      // closing. Events where either bottom is 0 are skipped. For example, with a 1920-pixel
      // display the threshold is 640, so a bottom going from 1800 to 1000 counts as opening.
      if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > keyboardHeightThreshold) {
        topButtonHidden = floatTopButton.getVisibility() == View.VISIBLE;
        if (topButtonHidden) {
          floatTopButton.setVisibility(View.GONE);
        }
      } else if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > keyboardHeightThreshold) {
        // On close, the button comes back only if the keyboard hid it; otherwise it is set to
        // gone.
        floatTopButton.setVisibility(topButtonHidden ? View.VISIBLE : View.GONE);
      }
    }
  }
}
