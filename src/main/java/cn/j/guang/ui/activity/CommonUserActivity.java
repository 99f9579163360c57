/*
 * Lists the users a given user follows, or that user's followers, read once from the server when
 * the screen opens. The "tb" bundle supplies the user id and the list type, which choose the title
 * and the request. Each returned entry is parsed into the array adapter, and a tapped row opens
 * that user's info center.
 */
package cn.j.guang.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.j.guang.AppConfig;
import cn.j.guang.R;
import cn.j.guang.entity.sns.group.ItemGroupDetailEntity;
import cn.j.guang.library.pulltorefresh.PullToRefreshListView;
import cn.j.guang.net.HttpRequest;
import cn.image.guang.utils.ImageLoader;
import cn.image.guang.utils.UrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一个用户关注的人（tiinfot 0）或粉丝（tiinfot 1）：GET /api/userList?userId=..&type=..，
 * 答复 {"errcode":0,"users":[ItemGroupDetailEntity.User]}。点一行打开其主页。
 */
public class CommonUserActivity extends BaseActivity {
	private ArrayAdapter<ItemGroupDetailEntity.User> adapter;
	private ProgressBar loadingBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getBundleExtra("tb");
		// The launcher must pass a "tb" bundle holding userId. A missing tiinfot reads as 0, which
		// is the following list.
		String userId = extras.getString("userId");
		int type = extras.getInt("tiinfot");
		setContentView(R.layout.activity_groups);
		// Any type other than 0 shows the fans title.
		setTitleText(getString(type == 0 ? R.string.myinfocenter_followlist_label : R.string.myinfocenter_fans));
		setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadingBar = (ProgressBar) findViewById(R.id.activity_home_timeline_loading);
		// Resource id 0 is never inflated, because getView builds each row itself.
		adapter = new ArrayAdapter<ItemGroupDetailEntity.User>(this, 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled, so a reused view has all three fields set again.
				View view = convertView != null ? convertView
						: LayoutInflater.from(getContext()).inflate(R.layout.item_user, parent, false);
				ItemGroupDetailEntity.User user = getItem(position);
				ImageLoader.load((SimpleDraweeView) view.findViewById(R.id.item_user_avatar), user.headUrl);
				((TextView) view.findViewById(R.id.item_user_nick)).setText(user.nickName);
				((TextView) view.findViewById(R.id.item_user_desc)).setText(user.description);
				return view;
			}
		};
		PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.circle_list_view_my);
		// Pull-to-refresh is off, and the list is loaded only here.
		listView.setPullToRefreshEnabled(false);
		ListView list = listView.getRefreshableView();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition counts header rows, so the instanceof check skips positions
				// that are not users.
				Object item = parent.getItemAtPosition(position);
				if (item instanceof ItemGroupDetailEntity.User) {
					MyInfoCenterActivity.launchForUser(((ItemGroupDetailEntity.User) item).id + "", "user_list",
							CommonUserActivity.this);
				}
			}
		});
		StringBuilder url = new StringBuilder(AppConfig.baseUrl).append("/api/userList?userId=").append(userId)
				.append("&type=").append(type);
		HttpRequest.request(UrlUtils.buildUrl(url, "", ""), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				loadingBar.setVisibility(View.GONE);
				JSONArray users = response.optJSONArray("users");
				// A missing users array is treated as a server error and its errMessage is shown.
				// An empty array just leaves the list empty.
				if (users == null) {
					showToast(response.optString("errMessage"));
					return;
				}
				for (int i = 0; i < users.length(); i++) {
					// Each entry is turned back into text and parsed by Gson into a User.
					// adapter.add refreshes the list after each item.
					adapter.add(new Gson().fromJson(users.optJSONObject(i).toString(), ItemGroupDetailEntity.User.class));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loadingBar.setVisibility(View.GONE);
				showNetError();
			}
		}, this);
	}
}
