/*
 * Shows a web page inside the app, under a title bar whose back arrow closes the screen. onCreate
 * first calls readPage, which subclasses override, to fill url and title from the intent. Only
 * after that does it set the title, the optional plugin settings button and the web view, and it
 * loads the page if a url was found. Links that do not start with http go to the system as view
 * intents, and the page's own title fills the bar only when none came with the intent. onResume
 * and onPause keep the shared specialPage flag equal to this screen's pluginPage while it is in
 * front.
 */
package cn.j.guang.ui.activity.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.j.guang.R;
import cn.j.guang.entity.config.SchemeInfoEntity;
import cn.j.guang.entity.dressing.ShiyiListItemEntity;
import cn.j.guang.entity.menu.MenuDetialEntity;
import cn.j.guang.entity.menu.MenuPluginBaseEntity;
import cn.j.guang.entity.menu.MenuPluginPluginEntity;
import cn.j.guang.entity.product.TermInfoEntity;
import cn.j.guang.entity.sns.message.HuodongEntity;
import cn.j.guang.entity.sns.stream.HomeListItemEntity;
import cn.j.guang.library.util.DialogHelper;
import cn.j.guang.ui.activity.BaseActivity;
import cn.j.guang.ui.activity.setting.PluginSettingActivity;

import java.io.Serializable;

/**
 * 应用内网页：标题栏显示页面标题，网页内的应用链接交给应用处理
 */
public class WebViewActivity extends BaseActivity {

	/** True while a plugin page (a "My" menu entry) is on screen. */
	private static boolean specialPage = false;
	/** Request code of a plugin's settings (PluginSettingActivity). */
	private static final int REQUEST_PLUGIN_SETTING = 3006;

	protected WebView webView;
	protected String url;
	protected String title;
	private boolean pluginPage;

	public static boolean isSpecialPage() {
		return specialPage;
	}

	/**
	 * Puts the plain extras that readPage reads first. The type is carried under its own extra
	 * key.
	 */
	public static void start(Activity activity, String url, String title, int type) {
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("tiwebtype", type);
		intent.putExtra("tswebtitle", title);
		intent.putExtra("tsweburl", url);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		// readPage must run before the title and loading steps below, since both use the url and
		// title it sets. A null title shows as empty text.
		readPage(getIntent());
		setTitleText(title == null ? "" : title);
		setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Only a MenuPluginPluginEntity gets the right-hand button. Its result comes back to
		// onActivityResult under REQUEST_PLUGIN_SETTING.
		final Serializable entity = getIntent().getSerializableExtra("webview-intent");
		if (entity instanceof MenuPluginPluginEntity) {
			// A plugin's page opens the plugin's settings.
			setRightTextButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle tb = new Bundle();
					tb.putSerializable("bean", entity);
					DialogHelper.startForResult(WebViewActivity.this, PluginSettingActivity.class, REQUEST_PLUGIN_SETTING, tb);
				}
			}, getString(R.string.plugin_setting));
		}
		webView = (WebView) findViewById(R.id.webview_content);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				// Returning false lets the web view load any link starting with http, https
				// included, in place.
				if (link.startsWith("http")) {
					return false;
				}
				// The page's links into the app (its scheme) open the app's screens.
				try {
					// A link no activity can handle throws. The exception is caught and logged so
					// the page stays open, and true is returned either way so the web view never
					// tries to load the link itself.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				// A title passed by the caller wins: the page's title is shown only when title is
				// null or empty.
				if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(pageTitle)) {
					setTitleText(pageTitle);
				}
			}
		});
		// Nothing loads when every source in readPage left url empty.
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	/**
	 * Takes the page's url and title from whichever extra the caller sent: the plain extras, a
	 * deep link's "url" parameter, or one of the entities put as "webview-intent".
	 */
	protected void readPage(Intent intent) {
		// Later sources overwrite earlier ones. A "webview-intent" entity replaces the url and
		// title from the plain or deep-link extras, even when its own url is null.
		url = intent.getStringExtra("tsweburl");
		title = intent.getStringExtra("tswebtitle");
		if (TextUtils.isEmpty(url)) {
			url = intent.getStringExtra("url");
		}
		SchemeInfoEntity scheme = (SchemeInfoEntity) intent.getSerializableExtra("scheme-intent");
		// The deep link is used only when neither plain url extra was set. Both url and title then
		// come from its requestUri parameters.
		if (TextUtils.isEmpty(url) && scheme != null) {
			url = getSchemeString(scheme.requestUri, "url");
			title = getSchemeString(scheme.requestUri, "title");
		}
		Serializable entity = intent.getSerializableExtra("webview-intent");
		if (entity instanceof HomeListItemEntity) {
			url = ((HomeListItemEntity) entity).contentUrl;
			title = ((HomeListItemEntity) entity).typeName;
		} else if (entity instanceof TermInfoEntity) {
			url = ((TermInfoEntity) entity).url;
			title = ((TermInfoEntity) entity).tagName;
		} else if (entity instanceof MenuDetialEntity) {
			url = ((MenuDetialEntity) entity).url;
			title = ((MenuDetialEntity) entity).title;
		} else if (entity instanceof MenuPluginBaseEntity) {
			url = ((MenuPluginBaseEntity) entity).url;
			title = ((MenuPluginBaseEntity) entity).title;
			pluginPage = true;
		} else if (entity instanceof HuodongEntity) {
			HuodongEntity huodong = (HuodongEntity) entity;
			// A HuodongEntity without a result entity leaves url null, so nothing loads.
			url = huodong.huodongResultEntity == null ? null : huodong.huodongResultEntity.url;
			title = huodong.title;
		} else if (entity instanceof ShiyiListItemEntity) {
			url = ((ShiyiListItemEntity) entity).contentUrl;
			title = ((ShiyiListItemEntity) entity).shareTitle;
		}
	}

	/** The plugin was removed in its settings: its page closes. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK is passed on to the caller before closing, so the screen that opened this page
		// learns of the change.
		if (requestCode == REQUEST_PLUGIN_SETTING && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set on each resume and cleared on each pause, so the flag reflects only the page that is
		// currently in front.
		specialPage = pluginPage;
	}

	@Override
	protected void onPause() {
		super.onPause();
		specialPage = false;
	}

	@Override
	public void onBackPressed() {
		// Back walks the web view's own history first. The screen closes only when there is no
		// earlier page.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return;
		}
		super.onBackPressed();
	}
}
