/*
 * Routes an incoming deep link to the screen it names and then closes itself. onCreate splits the
 * link into a host and a URI with getSchemeInfo, then picks a target activity by the host. Most
 * hosts end in one shared step that copies the parsed entity, the request origin and the session
 * data onto the intent, starts it and finishes. A few hosts leave early instead. "my_entrance"
 * opens an entry from the cached menu through pendingMenuEntity, and onActivityResult later
 * reopens that entry and finishes. "download" starts a file download and returns a result.
 */
package cn.j.guang.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.j.guang.DailyNew;
import cn.j.guang.entity.config.SchemeInfoEntity;
import cn.j.guang.entity.menu.MenuDetialEntity;
import cn.j.guang.entity.menu.MenuPluginBaseEntity;
import cn.j.guang.entity.menu.MenuPluginCommonEntity;
import cn.j.guang.entity.menu.MenuPluginListEntity;
import cn.j.guang.entity.menu.MenuPluginPluginEntity;
import cn.j.guang.library.util.PrefUtil;
import cn.j.guang.net.download.DownloadRequest;
import cn.j.guang.ui.activity.cosplay.DressingMenuActivity;
import cn.j.guang.ui.activity.cosplay.DressingThemeActivity;
import cn.j.guang.ui.activity.cosplay.MagicHomeActivity;
import cn.j.guang.ui.activity.cosplay.MakeAlbumGuideActivity;
import cn.j.guang.ui.activity.cosplay.MakeAlbumHomeActivity;
import cn.j.guang.ui.activity.main.ProxyMainActivity;
import cn.j.guang.ui.activity.mixin.DetailActivity;
import cn.j.guang.ui.activity.mixin.GoTaobaoActivity;
import cn.j.guang.ui.activity.mixin.TimelineListActivity;
import cn.j.guang.ui.activity.web.WebViewActivity;
import cn.image.guang.utils.StatisticsUtils;
import cn.image.guang.utils.ToastUtils;
import cn.image.guang.utils.UrlUtils;

import com.google.gson.Gson;

import java.util.HashMap;

public class SchemeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String scheme = getIntent().getScheme();
        String dataString = getIntent().getDataString();

        // Both the scheme and the full data string are required; a link missing either finishes
        // the activity without launching anything.
        if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(dataString)) {
            SchemeInfoEntity infoEntity = getSchemeInfo(scheme, dataString);
            Intent intent = new Intent();
            // Hosts are matched exactly, in order, except the last three branches, which match by
            // suffix with endsWith, so any host ending in "download" also takes the download
            // branch.
            if (infoEntity.requestHost.equals("detail_product")) {
                intent.setClass(getApplicationContext(), DetailActivity.class);
            } else if (infoEntity.requestHost.equals("detail_mix")) {
                intent.setClass(getApplicationContext(), WebViewActivity.class);
            } else if (infoEntity.requestHost.equals("dressing_list")) {
                // getSchemeString reads a query parameter from the parsed URI; "3".equals(type) is
                // null-safe, so a link without dreType falls through to DressingThemeActivity.
                String type = getSchemeString(infoEntity.requestUri, "dreType");
                if ("3".equals(type)) {
                    intent.setClass(getApplicationContext(), MagicHomeActivity.class);
                    intent.putExtra("itemId", getSchemeString(infoEntity.requestUri, "menuId"));
                } else if ("4".equals(type)) {
                    MenuDetialEntity detailEntity = new MenuDetialEntity();
                    detailEntity.preUrl = getSchemeString(infoEntity.requestUri, "preUrl");
                    detailEntity.itemId = getSchemeString(infoEntity.requestUri, "menuId");
                    detailEntity.lead = getSchemeString(infoEntity.requestUri, "lead");
                    detailEntity.albumUrl = getSchemeString(infoEntity.requestUri, "albumUrl");
                    try {
                        // A missing or non-numeric imageCount throws here; the exception is only
                        // printed and imageCount keeps whatever value the new entity had.
                        detailEntity.imageCount = Integer.parseInt(getSchemeString(infoEntity.requestUri, "imageCount"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(detailEntity.preUrl)) { //如果preUrl为空
                        // Example: dreType=4 with menuId=7 and no preUrl opens
                        // MakeAlbumHomeActivity with itemId "7"; adding preUrl switches to
                        // MakeAlbumGuideActivity with the same extras.
                        intent.setClass(this, MakeAlbumHomeActivity.class);
                    } else {
                        intent.setClass(this, MakeAlbumGuideActivity.class);
                    }
                    intent.putExtra("itemId", detailEntity.itemId);
                    intent.putExtra("lead", detailEntity.lead);
                    intent.putExtra("preUrl", detailEntity.preUrl);
                    intent.putExtra("imageCount", detailEntity.imageCount);
                    intent.putExtra("albumUrl", detailEntity.albumUrl);
                } else {
                    intent.setClass(getApplicationContext(), DressingThemeActivity.class);
                }

            } else if (infoEntity.requestHost.equals("dressing_menu")) {
                intent.setClass(getApplicationContext(), DressingMenuActivity.class);
            } else if (infoEntity.requestHost.equals("list_post")) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", "3");
                // Each landing branch logs "notice_landing" with its own type code: 1 forum, 2
                // message, 3 list_post and 4 detail_post.
                StatisticsUtils.onEvent(DailyNew.appContext, "notice_landing", map);
                intent.setClass(getApplicationContext(), CircleListActivity.class);
                intent.putExtra("tifattentioned", getTifAttentioned());
            } else if (infoEntity.requestHost.equals("detail_post")) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", "4");
                StatisticsUtils.onEvent(DailyNew.appContext, "notice_landing", map);
                intent.setClass(getApplicationContext(), GroupDetailActivity.class);
            } else if (infoEntity.requestHost.equals("message")) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", "2");
                StatisticsUtils.onEvent(DailyNew.appContext, "notice_landing", map);
                intent.setClass(getApplicationContext(), ProxyMainActivity.class);
                intent.putExtra("istab", false);

            } else if (infoEntity.requestHost.equals("forum")) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", "1");
                StatisticsUtils.onEvent(DailyNew.appContext, "notice_landing", map);
                intent.setClass(this, ProxyMainActivity.class);

            } else if (infoEntity.requestHost.equals("stream")) {
                intent.setClass(this, ProxyMainActivity.class);
            } else if (infoEntity.requestHost.equals("user_activity")) {
                intent.setClass(getApplicationContext(), MyInfoCenterActivity.class);
                intent.putExtra("tifattentioned", getTifAttentioned());
                // This branch passes "5" straight to the String overload of onEvent instead of
                // building a type map.
                StatisticsUtils.onEvent(DailyNew.appContext, "notice_landing", "5");
            } else if ((infoEntity.requestHost.equals("my_entrance"))) {
                // Without an id there is no entry to look up, so the activity closes before
                // reading the cache.
                String id = getSchemeString(infoEntity.requestUri, "id");
                if (TextUtils.isEmpty(id)) {
                    finish();
                    return;
                }
                String data = PrefUtil.get("key_my_menu_data", "");
                // No cached menu JSON under key_my_menu_data: a broadcast with action
                // cn.j.hers.tabmy is sent, every activity is closed and this one finishes.
                if (TextUtils.isEmpty(data)) {
                    Intent broadcast = new Intent();
                    broadcast.setAction("cn.j.hers.tabmy");
                    DailyNew.appContext.sendBroadcast(broadcast);
                    finishAllActivities();
                    finish();
                    return;
                } else {
                    // Gson rebuilds the cached menu; entries are scanned in list order, null
                    // entries are skipped, and the first whose code equals id is stored and
                    // opened.
                    MenuPluginListEntity entityList = new Gson().fromJson(data, MenuPluginListEntity.class);
                    for (MenuPluginBaseEntity menuEntity : entityList.convertAsList()) {
                        if (menuEntity != null) {
                            if (id.equals(menuEntity.code)) {
                                pendingMenuEntity = menuEntity;
                                // Returns without calling finish, so onActivityResult, which
                                // always finishes, is what ends the activity on this path.
                                openPendingMenuEntry();
                                return;
                            }
                        }
                    }
                }
                // No entry with that code in the cached menu: nothing to open.
                finish();
                return;
            } else if (infoEntity.requestHost.equals("needLogin")) {
                intent.setClass(getApplicationContext(), MyLoginActivity.class);
            } else if (infoEntity.requestHost.endsWith("download")) {
                String url = getSchemeString(infoEntity.requestUri, "android");
                if (TextUtils.isEmpty(url)) {
                    // The download URL is read from the "android" parameter first and from
                    // "andriod" only when that one is empty.
                    url = getSchemeString(infoEntity.requestUri, "andriod");
                }
                if (!TextUtils.isEmpty(url)) {
                    String fileName = UrlUtils.getFileNameFromUrl(url);
                    DownloadRequest.with(this).showNotification(true).autoInstall(true).setTitle(fileName).setDestination("", fileName).start(url);
                    ToastUtils.show(DailyNew.appContext, fileName + " 开始下载");
                    // The routing intent is replaced with a result intent carrying download=true;
                    // returning here skips the shared launch steps below.
                    intent = new Intent();
                    intent.putExtra("download", true);
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }
            } else if (infoEntity.requestHost.endsWith("gotaobao")) {
                intent.setClass(getApplicationContext(), GoTaobaoActivity.class);
            } else if (infoEntity.requestHost.endsWith("coin_shop")) {
                intent.setClass(getApplicationContext(), WebViewActivity.class);
            } else {
                intent.setClass(getApplicationContext(), TimelineListActivity.class);
            }
            // The entity and the request origin are attached twice: inside the "tb" bundle (as
            // "scheme-intent" and "rsfrom") and as top-level extras ("scheme-intent" and
            // "request_from"), so the target can read either form.
            Bundle bundle = new Bundle();
            bundle.putSerializable("scheme-intent", infoEntity);
            bundle.putString("rsfrom", requestFrom);
            intent.putExtra("tb", bundle);
            intent.putExtra("scheme-intent", infoEntity);
            // The main-URL extra is passed through from the incoming intent unchanged, or as null
            // when it is absent.
            intent.putExtra("scheme-activity-main-url", getIntent().getStringExtra("scheme-activity-main-url"));
            intent.putExtra("request_from", requestFrom);
            intent.putExtra("sessionData", sessionData);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Forwards the caller's tifattentioned int extra to list_post and user_activity targets; it
     * falls back to 0 when there is no intent or no extra.
     */
    private int getTifAttentioned() {
        Intent intent = getIntent();
        if (intent == null) {
            return 0;
        }
        return intent.getIntExtra("tifattentioned", 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK for request code 3001 or 3002 reopens the stored menu entry; any result,
        // matching or not, then finishes this activity.
        if (requestCode == 3001 && resultCode == RESULT_OK) {
            openPendingMenuEntry();
        }
        if (requestCode == 3002 && resultCode == RESULT_OK) {
            openPendingMenuEntry();
        }
        finish();
    }

    /**
     * Set only by the my_entrance branch. Typed as Object because the cached menu can hold
     * different entry classes, which openPendingMenuEntry tells apart with instanceof.
     */
    private Object pendingMenuEntity;

    // Opens the pending menu entry with the handler that matches its type.
    public void openPendingMenuEntry() {
        // An entry that is neither a common entry nor a plugin entry, including null, opens
        // nothing.
        if (pendingMenuEntity instanceof MenuPluginCommonEntity) {
            openMenuPlugin((MenuPluginCommonEntity) pendingMenuEntity);
        } else if (pendingMenuEntity instanceof MenuPluginPluginEntity) {
            openMenuPlugin((MenuPluginPluginEntity) pendingMenuEntity);
        }
    }
}
