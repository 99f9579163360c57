/*
 * Lists the groups a user follows, read once from the server when the screen opens, and a tapped
 * group opens CircleListActivity with its id. The groups array in the response is parsed into the
 * list given to the adapter. The adapter is notified once, after all entries are added.
 */
package cn.j.guang.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.j.guang.AppConfig;
import cn.j.guang.R;
import cn.j.guang.entity.sns.group.CircleDetailEntity;
import cn.j.guang.library.pulltorefresh.PullToRefreshListView;
import cn.j.guang.net.HttpRequest;
import cn.j.guang.ui.postdetail.GroupsAdapter;
import cn.image.guang.utils.UrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个用户关注的圈子：GET /api/userGroups?userId=..，答复 {"errcode":0,"groups":[CircleDetailEntity]}。
 * 点一行打开该圈子的帖子。
 */
public class FollowGroupsActivity extends BaseActivity {
	/**
	 * Filled from the response and handed to GroupsAdapter when the adapter is created.
	 */
	private final List<CircleDetailEntity> groups = new ArrayList<CircleDetailEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launcher must pass a "tb" bundle holding userId.
		String userId = getIntent().getBundleExtra("tb").getString("userId");
		setContentView(R.layout.activity_groups);
		setTitleText(getString(R.string.myinfocenter_groups));
		setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final ProgressBar loadingBar = (ProgressBar) findViewById(R.id.activity_home_timeline_loading);
		final GroupsAdapter adapter = new GroupsAdapter(this, groups);
		PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.circle_list_view_my);
		// Refresh is off, and the list is loaded once, below.
		listView.setPullToRefreshEnabled(false);
		ListView list = listView.getRefreshableView();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row goes through getItemAtPosition, so the type check skips any header rows.
				Object item = parent.getItemAtPosition(position);
				if (item instanceof CircleDetailEntity) {
					Intent intent = new Intent(FollowGroupsActivity.this, CircleListActivity.class);
					// Only the id is passed, so CircleListActivity takes the group's kind from its
					// own response.
					intent.putExtra(CircleListActivity.CIRCLE_ID_EXTRA_KEY, ((CircleDetailEntity) item).id);
					startActivity(intent);
				}
			}
		});
		StringBuilder url = new StringBuilder(AppConfig.baseUrl).append("/api/userGroups?userId=").append(userId);
		HttpRequest.request(UrlUtils.buildUrl(url, "", ""), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				loadingBar.setVisibility(View.GONE);
				JSONArray array = response.optJSONArray("groups");
				// A missing groups array means the server refused; its errMessage is shown and the
				// list stays empty.
				if (array == null) {
					showToast(response.optString("errMessage"));
					return;
				}
				for (int i = 0; i < array.length(); i++) {
					groups.add(new Gson().fromJson(array.optJSONObject(i).toString(), CircleDetailEntity.class));
				}
				// One notify after the loop, since adding to the plain list does not update the
				// adapter by itself.
				adapter.notifyDataSetChanged();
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
