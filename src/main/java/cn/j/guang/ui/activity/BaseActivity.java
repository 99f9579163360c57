/*
 * Base for the app's screens: it reads the launch extras, adds the screen to AppManager, and
 * cleans up dialogs and tagged network requests when the screen is destroyed. Both setContentView
 * overloads run the init hooks in a fixed order and look up the shared title bar. In-app notices
 * arrive by local broadcast only while the screen is resumed. They are saved to preferences under
 * "app_ins" and drained by whichever permitting screen checks next, under an instance lock.
 * Network helpers send every reply through handleResponse and then showTip, showSuccessToast or
 * handleError, so subclasses change feedback by overriding those hooks.
 */
package cn.j.guang.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.auth.AuthHelper;
import cn.j.guang.db.dao.UserAccountDao;
import cn.j.guang.entity.config.PullEntity;
import cn.j.guang.entity.config.SchemeInfoEntity;
import cn.j.guang.entity.menu.MenuPluginBaseEntity;
import cn.j.guang.entity.menu.MenuPluginCommonEntity;
import cn.j.guang.entity.menu.MenuPluginPluginEntity;
import cn.j.guang.entity.menu.ToolBox;
import cn.j.guang.library.pulltorefresh.PullToRefreshListView;
import cn.j.guang.library.util.AppManager;
import cn.j.guang.library.util.DialogHelper;
import cn.j.guang.library.util.NetworkUtils;
import cn.j.guang.library.util.PrefUtil;
import cn.j.guang.net.ResponseWrapper;
import cn.j.guang.net.HttpRequest;
import cn.j.guang.net.RequestQueueHelper;
import cn.j.guang.net.NetClient;
import cn.j.guang.manager.ShareHelper;
import cn.j.guang.social.ThirdPartyLogin;
import cn.j.guang.ui.activity.cosplay.DressingChangeFaceActivity;
import cn.j.guang.ui.activity.cosplay.DressingTakePhotoActivity;
import cn.j.guang.ui.activity.cosplay.MagicCameraActivity;
import cn.j.guang.ui.activity.cosplay.MagicChangeFaceActivity;
import cn.j.guang.ui.activity.cosplay.MagicHomeActivity;
import cn.j.guang.ui.activity.cosplay.MagicSelectPhotoActivity;
import cn.j.guang.ui.activity.cosplay.MakeAlbumCameraActivity;
import cn.j.guang.ui.activity.cosplay.MakeAlbumHomeActivity;
import cn.j.guang.ui.activity.cosplay.MakeAlbumSelectPhotoActivity;
import cn.j.guang.ui.activity.main.MainActivity;
import cn.j.guang.ui.activity.main.ProxyMainActivity;
import cn.j.guang.ui.activity.post.PostEditActivity;
import cn.j.guang.ui.activity.setting.MyProfileEditActivity;
import cn.j.guang.ui.activity.setting.MyRegisterActivity;
import cn.j.guang.ui.activity.setting.TagOptionsActivity;
import cn.j.guang.ui.activity.setting.patternlock.AppConfirmPatternAcitivity;
import cn.j.guang.ui.activity.setting.patternlock.PatternLockHelper;
import cn.j.guang.ui.activity.video.VideoPreviewActivity;
import cn.j.guang.ui.activity.web.DuibaWebViewActivity;
import cn.j.guang.ui.activity.web.WebViewActivity;
import cn.j.guang.ui.dialog.AppInnerNotifyDialog;
import cn.j.guang.ui.post.PostDraftCache;
import cn.j.guang.ui.post.PostSendCallback;
import cn.j.guang.ui.presenter.BaseView;
import cn.image.guang.utils.ImageLoader;
import cn.image.guang.utils.PauseUtils;
import cn.image.guang.utils.StatisticsUtils;
import cn.image.guang.utils.ToastUtils;
import cn.image.guang.utils.ToastUtils2;
import cn.image.guang.utils.UrlUtils;
import cn.image.guang.utils.ViewAnimUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackFragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the BaseView callbacks (dismissDialog, onErrorMessage, showSuccessMessage, handleError,
 * getContext) for every subclass; subclasses adjust behaviour by overriding the empty protected
 * hooks.
 */
public abstract class BaseActivity extends SwipeBackFragmentActivity implements BaseView {

    /**
     * One Toast per activity, reused by showToast so a new message replaces the text of the
     * visible one instead of queueing behind it.
     */
    private Toast toast;

    /**
     * Taken from the runtime subclass when the instance is built, so a MainActivity instance holds
     * "MainActivity", not "BaseActivity".
     */
    protected String className = getClass().getSimpleName();

    /**
     * Dismissed in onDestroy if still showing, and by showMessage, dismissDialog and
     * handleResponse; the dialogs built in showFailDialog and showOkDialog are locals and are not
     * stored here.
     */
    public Dialog dialog;

    protected ViewGroup titleLayout;

    public boolean needsRefresh;

    /**
     * Static, so one value is shared by every screen; both onCreate and onDestroy reset it to
     * false.
     */
    public static boolean isAppInBackground = false;

    /**
     * Overwritten in onCreate from the "request_from" extra; getStringExtra returns null when the
     * extra is absent, so this can become null despite the "" initializer.
     */
    public String requestFrom = "";

    /**
     * Same rule as requestFrom: set from the "sessionData" extra in onCreate and null when that
     * extra is missing.
     */
    public String sessionData = "";

    public String extraData = "";

    /**
     * Static list shared by all instances, filled only through addActivity and emptied by
     * finishAllActivities; it is kept apart from the AppManager registry used in onCreate and
     * onDestroy.
     */
    private static List<Activity> activityStack = new ArrayList<Activity>();

    protected SchemeInfoEntity getSchemeInfo(String link, String schemeName) {
        // Thin delegate so subclasses can parse scheme links without naming UrlUtils.
        return UrlUtils.getSchemeInfo(link, schemeName);
    }

    protected String getSchemeString(String link, String schemeName) {
        return UrlUtils.getSchemeString(link, schemeName);
    }

    /**
     * Still called by both setContentView overloads after the layout is inflated, in the order
     * initLayoutFlags, initBeforeView, initData, so views can be looked up here.
     */
    @Deprecated
    protected void initLayoutFlags() {

    }

    @Deprecated
    protected void initBeforeView() {

    }

    @Deprecated
    protected void initData() {

    }

    /**
     * Called from onCreate right after super.onCreate, which is before any setContentView a
     * subclass makes after its own super.onCreate call; views looked up here then do not exist
     * yet.
     */
    protected void initListeners() {

    }

    /**
     * Raises the flag that checkPatternLock consumes on the next onRestart; onTrimMemory calls
     * this when the app's UI is hidden.
     */
    protected void setAppBackground() {
        DailyNew.setFromBackground(true);
    }

    /**
     * Called only when a saved state bundle exists, and onCreate ignores the returned value.
     */
    protected boolean shouldRestoreState(Bundle savedInstanceState) {
        return true;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * Checks the screen AppManager reports as current, not this instance, and matches by simple
     * class name. CirclePost, PostEdit, MyLogin and Record screens always count. A WebViewActivity
     * counts only if it reports a special page, and MainActivity only on tab 1, so MainActivity on
     * tab 4 falls through to false.
     */
    public boolean isInSpecialPage() {
        String activityName = AppManager.getInstance().currentActivity().getClass().getSimpleName();

        if (activityName.equals(CirclePostActivity.class.getSimpleName())
                || activityName.equals(PostEditActivity.class.getSimpleName())) {
            return true;
        } else if (activityName.equals(WebViewActivity.class.getSimpleName())) {
            if (WebViewActivity.isSpecialPage()) {
                return true;
            }
        } else if (activityName.equals(MainActivity.class.getSimpleName())) {
            if (MainActivity.getCurrentTab() == 1) {
                return true;
            }
        } else if (activityName.equals(MyLoginActivity.class.getSimpleName())) {
            return true;
        } else if (activityName.equals(RecordActivity.class.getSimpleName())) {
            return true;
        }

        return false;
    }

    public void finishAllActivities() {
        // Finishes each listed screen, then clears the list so it no longer holds those instances.
        for (Activity activity : activityStack) {
            activity.finish();
        }
        activityStack.clear();
    }

    public void showNetError() {
        // Uses ToastUtils, not this screen's own reusable toast.
        ToastUtils.show(this, R.string.netlinkerror);
    }

    // 通用初始化
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A started activity normally has an intent, but the null check keeps the extras reads
        // safe.
        Intent intent = this.getIntent();
        if (intent != null) {
            requestFrom = intent.getStringExtra("request_from");
            sessionData = intent.getStringExtra("sessionData");

            // A subclass that rejects the intent skips everything below: the state restore,
            // listeners, transition, AppManager registration and the filter action. onResume then
            // registers the receiver with an empty filter that hears nothing.
            if (!shouldContinueWithIntent(intent)) {
                return;
            }
        }

        if (savedInstanceState != null) {
            shouldRestoreState(savedInstanceState);
        }

        initListeners();

        // Every new screen resets the share helper's state to 0.
        ShareHelper.state = 0;

        // Set right after creation so this start uses the right-in / left-out pair; onPause sets
        // the reverse pair.
        overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);

        // Paired with removeActivity in onDestroy.
        AppManager.getInstance().addActivity(this);

        // The filter belongs to this instance, so it holds just this one action and receives no
        // broadcast until onResume registers it.
        intentFilter.addAction("action_pull_service_hers");

        isAppInBackground = false;
    }

    /**
     * Kept per instance and used by the onResume registration; it is empty if onCreate returned
     * early.
     */
    private IntentFilter intentFilter = new IntentFilter();

    // 通用注销
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only dismisses the dialog field if it is showing.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        // Closes any notice dialog and drops the reference, so no window is left attached to the
        // destroyed screen.
        dismissInnerNotify();
        // Cancels requests tagged with this activity, the tag that requestApi and requestApiParams
        // pass, together with any NetClient requests for this screen.
        RequestQueueHelper.cancelByTag((Object) this);
        NetClient.cancelRequests(this);
        AppManager.getInstance().removeActivity(this);
        isAppInBackground = false;
    }

    /**
     * Hook for rejecting the launch intent; returning false makes onCreate stop right after
     * reading the extras.
     */
    protected boolean shouldContinueWithIntent(Intent intent) {
        return true;
    }

    /**
     * Runs last in setContentView, after onViewReady, when titleLayout is already set.
     */
    protected void onContentReady() {

    }

    protected void onViewReady() {

    }

    @Override
    public void setContentView(int layoutResID) {
        // The steps run in a fixed order: inflate, the deprecated hooks, the title lookup, then
        // onViewReady and onContentReady. Moving the title lookup after the ready hooks would let
        // them see a null titleLayout.
        super.setContentView(layoutResID);
        initLayoutFlags();
        initBeforeView();
        initData();
        // Null when the layout has no common_title_layout; setTitleVisible and onResume both check
        // for that.
        titleLayout = (ViewGroup) findViewById(R.id.common_title_layout);
        onViewReady();
        onContentReady();
    }

    @Override
    public void setContentView(View view) {
        // Same sequence for a prebuilt view. The setContentView(View, LayoutParams) overload is
        // not overridden, so it runs none of these hooks.
        super.setContentView(view);
        initLayoutFlags();
        initBeforeView();
        initData();
        titleLayout = (ViewGroup) findViewById(R.id.common_title_layout);
        onViewReady();
        onContentReady();
    }

    /**
     * The layout must contain the bottom tab bar. If any of these ids is missing, the cast yields
     * null and the calls below throw. Index mapping: 0 new, 1 search, 2 shiyi, 3 sns, 4 my.
     */
    public void setTab(int currentIndex) {
        RadioGroup rapTabRadiogroup = (RadioGroup) findViewById(R.id.rap_tab_radiogroup);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rap_tab_radiogroup);
        RadioButton rdoTabHot = (RadioButton) findViewById(R.id.rdo_tab_new);
        RadioButton rdoTabSearch = (RadioButton) findViewById(R.id.rdo_tab_search);
        RadioButton rdoTabShiyi = (RadioButton) findViewById(R.id.rdo_tab_shiyi);
        RadioButton rdoTabMy = (RadioButton) findViewById(R.id.rdo_tab_my);
        RadioButton rdoTabSns = (RadioButton) findViewById(R.id.rdo_tab_sns);

        // Clearing first means an index outside 0–4 leaves no tab checked rather than keeping an
        // old one.
        radioGroup.clearCheck();
        rdoTabSns.setVisibility(View.VISIBLE);
        switch (currentIndex) {
            case 0:
                radioGroup.check(R.id.rdo_tab_new);
                break;
            case 1:
                radioGroup.check(R.id.rdo_tab_search);
                break;
            case 2:
                radioGroup.check(R.id.rdo_tab_shiyi);
                break;
            case 3:
                radioGroup.check(R.id.rdo_tab_sns);
                break;
            case 4:
                radioGroup.check(R.id.rdo_tab_my);
                break;
        }

        RelativeLayout rlShiyiredpoint = (RelativeLayout) findViewById(R.id.layout_common_tab_shiyiredpoint);
        rlShiyiredpoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab logs the same event name with its own label before acting, so the log
                // shows which tab was tapped.
                StatisticsUtils.onEvent(DailyNew.appContext, "bottom_tab_click", "bottom_tab_click", "日夜");
                openMenuPlugin(CommonUtils.getToolEntity());
            }
        });
        rdoTabHot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtils.onEvent(DailyNew.appContext, "bottom_tab_click", "bottom_tab_click", "集锦");
                NewTabLauncher.launch(BaseActivity.this);
            }
        });

        rdoTabSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtils.onEvent(DailyNew.appContext, "bottom_tab_click", "bottom_tab_click", "发现");
                // The search tab goes through GoEasy with the B + B_Query address and empty
                // extras.
                GoEasy.go(BaseActivity.this, DailyNew.B + DailyNew.B_Query, "", "", "", 0, false);
            }
        });

        rdoTabShiyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtils.onEvent(DailyNew.appContext, "bottom_tab_click", "bottom_tab_click", "时尚");
                ShiyiTabLauncher.launch(BaseActivity.this);
            }
        });

        rdoTabSns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtils.onEvent(DailyNew.appContext, "bottom_tab_click", "bottom_tab_click", "私房");
                SnsTabLauncher.launch(BaseActivity.this);
            }
        });

        rdoTabMy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtils.onEvent(DailyNew.appContext, "bottom_tab_click", "bottom_tab_click", "杂志");
                // The tab index is set before the login check, so it is recorded even when the
                // login screen opens instead.
                MainActivity.setCurrentTab(4);
                // Logged in: opens the current user's info centre and passes on requestFrom;
                // otherwise gotoLogin.
                if (UserAccountDao.isCanWhere()) {
                    MyInfoCenterActivity.launchForUser(UserAccountDao.getUserId(), requestFrom, BaseActivity.this);
                } else {
                    gotoLogin();
                }
            }
        });
    }

    protected void checkPatternLock() {

        // Acts only after setAppBackground raised the flag, which onTrimMemory does when the UI is
        // hidden.
        if (!DailyNew.isFromBackground())
            return;

        // The return is used up whether or not a lock is set, so a lock set later is not asked
        // for before the app has left the screen again.
        DailyNew.setFromBackground(false);

        if (PatternLockHelper.isLockEnabled(this)) {

            // The isShowing check stops a second confirm screen from stacking if several
            // activities restart.
            if (!AppConfirmPatternAcitivity.isShowing()) {
                DialogHelper.launch(this, AppConfirmPatternAcitivity.class, null);
            }
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs only when a stopped screen comes back, not on first creation, so the lock
        // is asked for just on return to the app.
        checkPatternLock();

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Reverse pair of the onCreate transition, for the screen sliding back out.
        overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);

        // Paired with MobclickAgent.onResume so session time covers only foreground periods.
        MobclickAgent.onPause(this);
        // onPause may run without a matching successful register, which the local broadcast
        // manager ignores.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(innerNotifyReceiver);

        PauseUtils.onActivityPause();
        // Paired with the register in onResume, so only the foreground screen receives
        // post-sending callbacks.
        if (this instanceof PostSendCallback) {
            PostDraftCache.getInstance().unregister((PostSendCallback) this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // The title bar plays its push animation on every resume, not only the first.
        if (titleLayout != null)
            ViewAnimUtils.animate(titleLayout, R.anim.push_top_out, R.anim.push_top_in, true);

        // Marks the app as foreground again in preferences on every resume.
        PrefUtil.put("apptoback", false);

        try {
            // Paired with the unregister in onPause, so the receiver only listens while this
            // activity is in the foreground. The filter already holds its action from onCreate.
            // Field initializers run before onCreate even though the field is declared below it.
            // Only this app's own broadcasts reach it: other apps can't send it a notice.
            LocalBroadcastManager.getInstance(this).registerReceiver(innerNotifyReceiver, intentFilter);
        } catch (Exception e) {
        }

        if (this instanceof PostSendCallback) {
            PostDraftCache.getInstance().register((PostSendCallback) this);
        }

        // Runs after the receiver is registered, so a notice saved while this screen was away is
        // shown now, and one arriving later reaches the receiver.
        checkInnerNotify();
    }

    /**
     * Instance monitor that orders the read-check-write of the "app_ins" preference in
     * saveInnerNotify and showInnerNotifyFromCache for this screen.
     */
    private Object lock = new Object();

    /**
     * Keeps one pending notice at most. If a notice is already cached, a new one is dropped, so
     * with A stored and B arriving, B is lost and A stays until shown. Null and invalid notices
     * are ignored too.
     */
    private void saveInnerNotify(PullEntity.PullShowContent pullInfo) {
        synchronized (lock) {
            if (pullInfo != null) {
                String sourceNotify = PrefUtil.get("app_ins", "");
                if (!TextUtils.isEmpty(sourceNotify)) {
                    return;
                }
                if (!pullInfo.isValid()) {
                    return;
                }
                try {
                    PrefUtil.put("app_ins", pullInfo.getInnerNotifyString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void checkInnerNotify() {
        // Shows a cached notice only on screens that allow it; otherwise it stays cached for a
        // later screen.
        if (shouldShowInnerNotify()) {
            showInnerNotifyFromCache();
        }
    }

    /**
     * An empty preference means no notice is pending. The JSON is parsed with Gson, shown if
     * valid, then the key is emptied, so each saved notice is shown once and an invalid one is
     * discarded. This public method does not check shouldShowInnerNotify itself.
     */
    public void showInnerNotifyFromCache() {
        synchronized (lock) {
            String cacheInnerNotification = PrefUtil.get("app_ins", "");
            if (!TextUtils.isEmpty(cacheInnerNotification)) {
                Gson gson = new Gson();
                PullEntity.PullShowContent pullShowContent = gson.fromJson(cacheInnerNotification.trim(),
                        PullEntity.PullShowContent.class);

                if (pullShowContent == null)
                    return;

                if (pullShowContent.isValid()) {
                    showInnerNotify(pullShowContent);
                }

                PrefUtil.put("app_ins", "");
            }
        }
    }

    /**
     * Matches on the runtime simple name, so only the exact listed screens are excluded, not
     * subclasses with other names. Editing, capture, login, web, message-detail and splash screens
     * never show notices. The two main screens defer to their own block flags, and every other
     * screen shows them.
     */
    protected boolean shouldShowInnerNotify() {
        String activityName = getClass().getSimpleName();
        if (activityName.equals(PostEditActivity.class.getSimpleName())
                || activityName.equals(ImageEditActivity.class.getSimpleName())
                || activityName.equals(AddPostLinkActivity.class.getSimpleName())
                || activityName.equals(RecordActivity.class.getSimpleName())
                || activityName.equals(LvJingActivity.class.getSimpleName())
                || activityName.equals(MyLoginActivity.class.getSimpleName())
                || activityName.equals(MyRegisterActivity.class.getSimpleName())
                || activityName.equals(WebViewActivity.class.getSimpleName())
                || activityName.equals(DuibaWebViewActivity.class.getSimpleName())
                || activityName.equals(DressingChangeFaceActivity.class.getSimpleName())
                || activityName.equals(DressingTakePhotoActivity.class.getSimpleName())
                || activityName.equals(MagicCameraActivity.class.getSimpleName())
                || activityName.equals(MagicChangeFaceActivity.class.getSimpleName())
                || activityName.equals(MagicSelectPhotoActivity.class.getSimpleName())
                || activityName.equals(MagicHomeActivity.class.getSimpleName())
                || activityName.equals(MakeAlbumCameraActivity.class.getSimpleName())
                || activityName.equals(MakeAlbumSelectPhotoActivity.class.getSimpleName())
                || activityName.equals(MakeAlbumHomeActivity.class.getSimpleName())
                || activityName.equals(TagOptionsActivity.class.getSimpleName())
                || activityName.equals(SearchGroupsActivity.class.getSimpleName())
                || activityName.equals(MsgReplyDetailActivity.class.getSimpleName())
                || activityName.equals(MsgSysDetialActivity.class.getSimpleName())
                || activityName.equals(MsgVoteDetailActivity.class.getSimpleName())
                || activityName.equals(StartActivity.class.getSimpleName())
                || activityName.equals(VideoPreviewActivity.class.getSimpleName())
                || activityName.equals(ADSplashActivity.class.getSimpleName())) {
            return false;
        }

        if (activityName.equals(MainActivity.class.getSimpleName())) {
            if (MainActivity.isInnerNotifyBlocked()) {
                return false;
            }
        }

        if (activityName.equals(ProxyMainActivity.class.getSimpleName())) {
            if (ProxyMainActivity.isInnerNotifyBlocked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * At most one notice dialog per screen; showInnerNotify replaces it and dismissInnerNotify
     * clears it.
     */
    private AppInnerNotifyDialog innerNotifyDialog;

    /**
     * Built with each instance and holds a strong reference to it; it is only registered between
     * onResume and onPause.
     */
    private BroadcastReceiver innerNotifyReceiver = new InnerNotifyReceiver(this);

    private void dismissInnerNotify() {
        if (innerNotifyDialog != null) {
            innerNotifyDialog.dismiss();
            innerNotifyDialog = null;
        }
    }

    private void showInnerNotify(PullEntity.PullShowContent pullInfo) {
        // Any earlier notice is closed first so two never stack; validity is checked again because
        // callers may pass anything.
        dismissInnerNotify();
        if (pullInfo == null || !pullInfo.isValid()) {
            return;
        }

        innerNotifyDialog = new AppInnerNotifyDialog(this, pullInfo);

        innerNotifyDialog.show();
    }

    @Override
    public void dismissDialog() {
        DialogHelper.dismiss(dialog);
    }

    /**
     * Closes the progress dialog and shows the text on this screen's reusable toast; an empty or
     * null message only closes the dialog.
     */
    public void showMessage(String msg) {
        DialogHelper.dismiss(dialog);
        if (!TextUtils.isEmpty(msg))
            showToast(msg);
    }

    protected void showMessage(int res) {
        showMessage(getString(res));
    }

    @Override
    public void onErrorMessage(String str) {

        // Same as showMessage: closes the dialog and toasts only non-empty text.
        dismissDialog();

        if (!TextUtils.isEmpty(str))
            showToast(str);
    }

    @Override
    public void showSuccessMessage(int requestCode, String str) {

        // An empty text falls back to the generic success string; the toast goes through
        // ToastUtils, not the shared toast field.
        if (TextUtils.isEmpty(str)) {
            str = getResources().getString(R.string.groupdetail_alert_success);
        }

        ToastUtils.show(this, str);
    }


    /**
     * responseCode is used as a string resource id. The request helpers pass
     * R.string.operation_success, so after a successful reply this shows that text after the
     * success toast from handleResponse.
     */
    protected <T> void showResultMessage(int requestCode, int responseCode, T bundle) {
        showMessage(responseCode);
    }

    @Override
    public void handleError(int requestCode, int errorCode, String message) {
        // Error codes are ignored here; only the message reaches the user, and a null or empty one
        // shows nothing.
        onErrorMessage(message);
    }

    /**
     * Override hook for failed replies; the default toasts the server message and ignores both
     * codes.
     */
    protected void showTip(int requestCode, int errorCode, String message) {
        showToast(message);
    }

    protected void showSuccessToast(int requestCode, String message) {
        if (TextUtils.isEmpty(message)) {
            message = getResources().getString(R.string.groupdetail_alert_success);
        }

        ToastUtils.show(this, message);
    }

    /**
     * Closes the dialog, wraps the JSON in a ResponseWrapper and routes by its success flag.
     * Success shows the server message or the default, failure hands code and message to showTip.
     * The boolean tells the request helpers whether to run showResultMessage.
     */
    protected <T> boolean handleResponse(int requestCode, JSONObject response, T bundle) {
        DialogHelper.dismiss(dialog);

        ResponseWrapper response1 = new ResponseWrapper(response);

        if (response1.isSuccess()) {
            showSuccessToast(requestCode, response1.getMessage());
            return true;
        } else {
            showTip(requestCode, response1.getCode(), response1.getMessage());
            return false;
        }
    }

    /**
     * Builds an empty-state view from list_empty_view that shows the image at androidUrl and hides
     * the text, then gives it to the list; hideView, when not null, is hidden first.
     */
    public static void setEmptyView(String androidUrl, ListView listView, View hideView) {

        if (hideView != null)
            hideView.setVisibility(View.GONE);

        LayoutInflater inflater = LayoutInflater.from(listView.getContext());
        View emptyView = inflater.inflate(R.layout.list_empty_view, null);

        SimpleDraweeView ivEmptyView = (SimpleDraweeView) emptyView
                .findViewById(R.id.text_list_empty_image);
        ImageLoader.load(ivEmptyView, androidUrl);
        ivEmptyView.setVisibility(View.VISIBLE);
        View tvEmptyView = emptyView.findViewById(R.id.text_list_empty_view);
        tvEmptyView.setVisibility(View.GONE);
        listView.setEmptyView(emptyView);

    }

    /**
     * Stops the pull-to-refresh animation, then applies the empty view to the inner ListView.
     */
    public static void setEmptyView(String androidUrl, PullToRefreshListView listView, View hideView) {

        if (listView != null)
            listView.onRefreshComplete();

        setEmptyView(androidUrl, (ListView) listView.getRefreshableView(), hideView);
    }

    /**
     * Each title helper assumes the shared title bar ids are in the layout; a missing id makes the
     * lookup null and the call throws.
     */
    protected void setRightTextButton(View.OnClickListener listener, String text) {

        TextView textView = (TextView) findViewById(R.id.common_right_text);
        textView.setText(text);

        LinearLayout rightTextLayout = (LinearLayout) findViewById(R.id.common_title_right_layout_text);
        rightTextLayout.setVisibility(View.VISIBLE);
        rightTextLayout.setOnClickListener(listener);
    }

    protected void setRightRefreshButton(View.OnClickListener listener) {

        View rightbutton = findViewById(R.id.common_right_button);
        // The refresh icon is set as the button's background, and the click listener sits on the
        // enclosing layout, so the whole area is clickable.
        rightbutton.setBackgroundResource(R.drawable.common_refresh);

        rightbutton.setVisibility(View.VISIBLE);

        LinearLayout rightLayout = (LinearLayout) findViewById(R.id.common_title_right_layout);

        rightLayout.setVisibility(View.VISIBLE);
        rightLayout.setOnClickListener(listener);
    }

    /**
     * Reuses the right text slot for a "more" icon, placed to the left of any text already there.
     */
    protected void setRightMoreButton(View.OnClickListener listener) {

        LinearLayout rightTextLayout = (LinearLayout) findViewById(R.id.common_title_right_layout_text);
        rightTextLayout.setVisibility(View.VISIBLE);
        rightTextLayout.setOnClickListener(listener);

        View rightText = findViewById(R.id.common_right_text);;

        Drawable img_on = getResources().getDrawable(R.drawable.more);
        // 一定设置bounds
        if (img_on != null) {
            // Width comes from getMinimumWidth and height from getIntrinsicHeight.
            img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getIntrinsicHeight());
            ((TextView) rightText).setCompoundDrawables(img_on, null, null, null);
        }

        rightText.setVisibility(View.VISIBLE);
    }

    protected void setLeftClickListener(View.OnClickListener listener) {

        LinearLayout leftlayout = (LinearLayout) findViewById(R.id.common_title_left_layout);

        leftlayout.setVisibility(View.VISIBLE);
        leftlayout.setOnClickListener(listener);
    }

    protected void setRightBuyButton(View.OnClickListener listener) {
        View rightbutton = findViewById(R.id.common_right_buy_layout_button);
        rightbutton.setVisibility(View.VISIBLE);
        rightbutton.setOnClickListener(listener);
    }

    protected void setTitleText(String text) {
        TextView tvhead = (TextView) findViewById(R.id.common_title_txt);
        tvhead.setText(text);
    }

    /** Shows or hides the title bar, where the screen's layout has one. */
    protected void setTitleVisible(boolean visible) {
        // Relies on the title lookup done in setContentView, so it does nothing when no title bar
        // was found.
        if (titleLayout != null) {
            titleLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected int getDimensionPixel(int dimenID) {
        // getDimension returns a float in pixels; the cast truncates, so 10.7 becomes 10.
        return (int) getResources().getDimension(dimenID);
    }

    public void showToast(int pResId) {
        showToast(getString(pResId));
    }

    @Override
    public Context getContext() {
        return this;
    }

    public void showToast(String mag) {

        // Empty text is skipped, so no blank toast appears.
        if (TextUtils.isEmpty(mag))
            return;

        // The first call creates the toast; later calls reuse it, changing text and resetting
        // duration before showing again.
        if (toast == null) {
            toast = Toast.makeText(this, mag, Toast.LENGTH_SHORT);
        } else {
            toast.setText(mag);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    public void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN arrives when all of the app's UI has left the screen, which is why
        // it marks the background return that the pattern lock checks.
        if (level == TRIM_MEMORY_UI_HIDDEN) {

            setAppBackground();
        }
    }

    /* 分享 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results are passed on in order: the auth helper if active, then released in every case;
        // then the third-party login handler if one is set; then the share SDK. A failure in the
        // share SDK is logged as a statistics event instead of being thrown.
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (AuthHelper.isActive) {
                AuthHelper.getInstance(this).onActivityResult(requestCode, resultCode, data);
            }

            AuthHelper.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ThirdPartyLogin.handler != null) {
            ThirdPartyLogin.handler.onActivityResult(requestCode, resultCode, data);
        }

        try {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            StatisticsUtils.onEvent(this, "app_error", "type", "umshare_error");
        }

    }

    /**
     * 校验不通过时提示并退出应用
     *
     * @param context
     */
    public static void resetAppRunningState(Context context) {
        // A missing channel skips the check. An invalid one shows the combined bdkey strings,
        // clears the "app_running" flag and exits through AppManager.
        String channel = StatisticsUtils.getChannel(context);
        if (TextUtils.isEmpty(channel))
            return;
        if (!ToastUtils2.isChannelValid(channel)) {
            ToastUtils.show(context, context.getString(R.string.bdkey)
                    + context.getString(R.string.bdkey1) + context.getString(R.string.bdkey3)
                    + context.getString(R.string.bdkey4));
            // 重置界面在前台运行状态
            PrefUtil.put("app_running", false);
            AppManager.getInstance().exitApp();
        }
    }

    /**
     * Empty hook that subclasses override to react to setting changes.
     */
    public void onSettingChanged(boolean bool) {
    }

    public void showFailDialog(final Context context, String msg) {
        // context must be an Activity; any other type makes this cast throw ClassCastException. A
        // finishing screen gets no dialog.
        if (((Activity) context).isFinishing())
            return;

        View contentView = View.inflate(context, R.layout.dialog_do_fail, null);
        final Dialog dialog = ToastUtils2.createDialog(context, contentView, Gravity.CENTER,
                R.style.BottomDialogAnimation, true);

        TextView tvMsg = (TextView) contentView.findViewById(R.id.err_msg_txt);
        // Empty text leaves the layout's default message.
        if (!TextUtils.isEmpty(msg)) {
            tvMsg.setText(msg);
        }

        TextView tvOk = (TextView) contentView.findViewById(R.id.dialog_do_ok_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogHelper.dismiss(dialog);
            }
        });
        dialog.show();

    }

    /**
     * Same pattern as showFailDialog, with a fixed success layout and no message.
     */
    public void showOkDialog(final Context context) {
        if (((Activity) context).isFinishing())
            return;

        View contentView = View.inflate(context, R.layout.dialog_do_ok, null);
        final Dialog dialog = ToastUtils2.createDialog(context, contentView, Gravity.CENTER,
                R.style.BottomDialogAnimation, true);

        TextView tvOk = (TextView) contentView.findViewById(R.id.dialog_do_ok_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogHelper.dismiss(dialog);
            }
        });
        dialog.show();
    }

    public <T> void requestApiDefault(String url, Map<String, String> params) {
        // Uses request code -1 and no extra argument.
        requestApiParams(-1, url, params);
    }

    public <T> void requestApiDefault(int requestCode, String url) {
        // Sends no JSON body and passes a null argument through to the handlers.
        requestApi(requestCode, url, (Object) null);
    }

    /**
     * Tagged with this screen so onDestroy can cancel it. A reply goes to handleResponse, then to
     * showResultMessage on success. A network failure goes to handleError with code -1 and
     * Volley's message, which can be null; onErrorMessage then shows nothing.
     */
    public <T> void requestApi(final int stateCode, String url, final T arg) {

        HttpRequest.request(url, (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject t) {
                if (handleResponse(stateCode, t, arg)) {
                    showResultMessage(stateCode, R.string.operation_success, arg);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(stateCode, -1, error.getMessage());
            }
        }, (Object) this);
    }

    public <T> void requestApiParams(final int stateCode, String url,
            Map<String, String> Params) {
        // Passes a null argument through to the response hooks.
        requestApiParams(stateCode, url, Params, null);
    }

    public <T> void requestApiParams(final int stateCode, String url,
            Map<String, String> params, final T arg) {

        // Same reply and error routing as requestApi, but posts the form parameters.
        HttpRequest.requestWithParams(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject t) {
                if (handleResponse(stateCode, t, arg)) {
                    showResultMessage(stateCode, R.string.operation_success, arg);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(stateCode, -1, error.getMessage());
            }
        }, this);

    }

    /**
     * An exception always sends one "api_performance" event with the network type. Otherwise the
     * elapsed time since the timestamp stored under key is checked. The two ranges are disjoint
     * and send the same event, so any gap of 3000 ms or more sends exactly one. Stored 1000 and
     * now 5000 gives 4000, one event; now 2000 gives 1000, none. A missing key reads as 0, so the
     * gap is huge and is reported.
     */
    public static void reportApiPerformance(String key, Exception e) {

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("network_types", NetworkUtils.getNetworkType(DailyNew.appContext));

        if (e != null) {
            StatisticsUtils.onEvent(DailyNew.appContext, "api_performance", map);
        } else {

            long nowTime = new Date().getTime();
            // Default 0 means a key never written counts as an epoch start.
            long sourceTime = PrefUtil.get(key, 0L);
            long diffTime = nowTime - sourceTime;

            if (diffTime >= 3000 && diffTime < 10000) {
                StatisticsUtils.onEvent(DailyNew.appContext, "api_performance", map);
            }

            if (diffTime >= 10000) {
                StatisticsUtils.onEvent(DailyNew.appContext, "api_performance", map);
            }
        }

    }

    protected void openUri(String mUri) {
        try {
            Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUri));
            // CLEAR_TOP removes screens above an existing instance of the target in this task.
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The extra keys must match what WebViewActivity reads: type, title and URL.
     */
    protected void openWebView(int webtype, String url, String title) {
        Intent intent = new Intent(this, WebViewActivity.class);

        intent.putExtra("tiwebtype", webtype);
        intent.putExtra("tswebtitle", title);
        intent.putExtra("tsweburl", url);
        startActivity(intent);
    }

    /**
     * Each of the three entity kinds is put in the "webview-intent" extra in a form
     * WebViewActivity accepts. Any other kind opens the web screen without that extra. The screen
     * starts with request code 3005, and the entity's title is logged when isAnalysis is set.
     */
    protected void openMenuPluginWeb(MenuPluginBaseEntity entity, boolean isAnalysis) {
        Intent intent = new Intent();
        intent.setClass(this, WebViewActivity.class);

        if (entity instanceof MenuPluginCommonEntity) {
            MenuPluginCommonEntity common = (MenuPluginCommonEntity) entity;
            intent.putExtra("webview-intent",
                    MenuPluginCommonEntity.convertToMenudetial(common));
        } else if (entity instanceof MenuPluginPluginEntity) {
            intent.putExtra("webview-intent", entity);
        } else if (entity instanceof ToolBox.PlugInItem) {
            intent.putExtra("webview-intent",
                    ToolBox.convertToMenuPlugin((ToolBox.PlugInItem) entity));
        }

        startActivityForResult(intent, 3005);

        if (isAnalysis)
            StatisticsUtils.onEvent(DailyNew.appContext, "my_click", entity.title);

    }

    public void openMenuPlugin(MenuPluginBaseEntity entity) {
        openMenuPlugin(entity, true);

    }

    /**
     * A null entity does nothing. Entities needing login go to login (3001) when signed out, to
     * profile edit (3002) when signed in without a nickname, and to the web screen otherwise.
     * Entities without needLogin open directly.
     */
    public void openMenuPlugin(MenuPluginBaseEntity entity, boolean isAnalysis) {

        if (entity == null)
            return;

        if (entity.needLogin) {
            if (UserAccountDao.isCanWhere()) {

                if (!UserAccountDao.isHaveNick()) {
                    Intent intent = new Intent(this, MyProfileEditActivity.class);
                    startActivityForResult(intent, 3002);
                } else {
                    openMenuPluginWeb(entity, isAnalysis);
                }
            } else {
                startActivityForResult(new Intent(this, MyLoginActivity.class), 3001);
            }
        } else {
            openMenuPluginWeb(entity, isAnalysis);
        }

    }

    /**
     * Uses request code 3001 like openMenuPlugin, but launches through DialogHelper with the
     * "tbrfc" flag set.
     */
    public void gotoLogin() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("tbrfc", true);
        DialogHelper.startForResult(this, MyLoginActivity.class, 3001, bundle);
    }

    /**
     * Profile edit under the same 3002 code as openMenuPlugin, with the "tbrfc" flag.
     */
    public void gotoProfileEdit() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("tbrfc", true);

        DialogHelper.startForResult(this, MyProfileEditActivity.class, 3002, bundle);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Receives the in-app notice that SnsPullService broadcasts: it is kept, then shown at once when
     * this screen allows notices (else the next screen that does shows it on resume).
     */
    static class InnerNotifyReceiver extends BroadcastReceiver {
        private final BaseActivity activity;

        InnerNotifyReceiver(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores any other action, even though the registered filter holds only this one.
            if (!"action_pull_service_hers".equals(intent.getAction())) {
                return;
            }
            // Saving first and then checking means that on a screen that blocks notices, the
            // notice stays cached for the next screen that allows one.
            activity.saveInnerNotify((PullEntity.PullShowContent) intent.getSerializableExtra("pull_show_content"));
            activity.checkInnerNotify();
        }
    }
}
