package cn.j.guang.ui.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.j.guang.AppConfig;
import cn.j.guang.R;
import cn.j.guang.entity.menu.MenuPluginBaseEntity;
import cn.j.guang.entity.menu.MenuPluginListEntity;
import cn.j.guang.library.util.DensityUtils;
import cn.j.guang.library.util.PrefUtil;
import cn.j.guang.net.HttpRequest;
import cn.j.guang.ui.activity.main.ProxyMainActivity;
import cn.j.guang.ui.activity.mixin.TimelineListActivity;
import cn.j.guang.ui.activity.setting.MySettingActivity;
import cn.image.guang.utils.UrlUtils;

import com.android.volley.Response;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 自己的主页（“我的”）上的入口：消息、收藏的帖子、收藏的宝贝、意见反馈、设置，以及服务器下发的“我的”菜单
 * （/api/myMenu，缓存为 key_my_menu_data，SchemeActivity 的 my_entrance 链接按 code 在其中查找）。
 */
public class MyPageEntries implements View.OnClickListener {
	/** PrefUtil key of the cached menu, the JSON of a MenuPluginListEntity. */
	private static final String KEY_MY_MENU = "key_my_menu_data";
	/** Request code of the settings, whose RESULT_OK tells of a logout. */
	static final int REQUEST_SETTING = 3007;

	private final BaseActivity activity;
	private final LinearLayout menuLayout;
	/** The menu last loaded; null until the server answers. */
	private MenuPluginListEntity menu;

	/** Shows the entries on the owner's page only, and there loads the menu. */
	MyPageEntries(BaseActivity activity, View header, boolean owner) {
		this.activity = activity;
		menuLayout = (LinearLayout) header.findViewById(R.id.my_infocenter_layout_menu);
		header.findViewById(R.id.my_infocenter_layout_entries).setVisibility(owner ? View.VISIBLE : View.GONE);
		int[] ids = { R.id.my_infocenter_entry_message, R.id.my_infocenter_entry_favposts,
				R.id.my_infocenter_entry_favproducts, R.id.my_infocenter_entry_feedback,
				R.id.my_infocenter_entry_setting };
		for (int id : ids) {
			header.findViewById(id).setOnClickListener(this);
		}
		if (owner) {
			load();
		}
	}

	/** Asks the server for the menu, caches it and shows its entries. */
	void load() {
		HttpRequest.request(UrlUtils.buildUrl(AppConfig.baseUrl + "/api/myMenu", "", ""), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						JSONObject data = response.optJSONObject("data");
						if (response.optInt("errcode", -1) != 0 || data == null) {
							return;
						}
						PrefUtil.put(KEY_MY_MENU, data.toString());
						showMenu(new Gson().fromJson(data.toString(), MenuPluginListEntity.class));
					}
				}, null, activity);
	}

	private void showMenu(MenuPluginListEntity list) {
		menu = list;
		menuLayout.removeAllViews();
		int padding = DensityUtils.dpToPx(12);
		for (final MenuPluginBaseEntity entity : list.convertAsList()) {
			TextView item = new TextView(activity);
			item.setText(entity.title);
			item.setGravity(Gravity.CENTER);
			item.setPadding(padding, padding, padding, padding);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.openMenuPlugin(entity);
				}
			});
			menuLayout.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.my_infocenter_entry_message:
				// As the "message" link opens it (SchemeActivity).
				intent = new Intent(activity, ProxyMainActivity.class);
				intent.putExtra("istab", false);
				break;
			case R.id.my_infocenter_entry_favposts:
				intent = new Intent(activity, MyFavListActivity.class);
				break;
			case R.id.my_infocenter_entry_favproducts:
				// TimelineListActivity's list type of the favourites.
				intent = new Intent(activity, TimelineListActivity.class);
				intent.putExtra("list_type", 1001);
				intent.putExtra("title_name", activity.getString(R.string.my_entry_favproducts));
				break;
			case R.id.my_infocenter_entry_feedback:
				intent = new Intent(activity, MyFeedbackActivity.class);
				break;
			default:
				intent = new Intent(activity, MySettingActivity.class);
				if (menu != null) {
					intent.putExtra("bean", menu.entry);
					intent.putExtra("beanAboutus", menu.aboutUs);
				}
				// RESULT_OK after a logout there closes the own page.
				activity.startActivityForResult(intent, REQUEST_SETTING);
				return;
		}
		activity.startActivity(intent);
	}
}
