/*
 * Shows the people the signed-in user follows as a list of nicknames and hands the tapped one back
 * to the caller. onViewReady builds the list and calls loadFollowing. The server's answer fills
 * two parallel collections: users holds the entities and the adapter holds their nicknames, so one
 * row position indexes both. Tapping a row returns users.get(position) and closes the screen.
 */
package cn.j.guang.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.j.guang.AppConfig;
import cn.j.guang.R;
import cn.j.guang.db.dao.UserAccountDao;
import cn.j.guang.entity.sns.group.ItemGroupDetailEntity;
import cn.j.guang.net.HttpRequest;
import cn.j.guang.net.ResponseWrapper;
import cn.image.guang.utils.ToastUtils;
import cn.image.guang.utils.UrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我关注的人：选一人用于 @。结果 RESULT_OK，extra "exo_user"（ItemGroupDetailEntity.User）。
 */
public class MyFollowingListActivity extends BaseActivity {

	/**
	 * Kept in step with the adapter's rows. Both are cleared and appended together in the response
	 * handler, so their positions always line up.
	 */
	private final List<ItemGroupDetailEntity.User> users = new ArrayList<ItemGroupDetailEntity.User>();
	private ArrayAdapter<String> adapter;
	private TextView emptyView;

	@Override
	protected void initListeners() {
		// The views that onViewReady finds by id come from this layout.
		setContentView(R.layout.activity_following_list);
	}

	@Override
	protected void onViewReady() {
		setTitleText(getString(R.string.following_list_title));
		setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		emptyView = (TextView) findViewById(R.id.following_empty);
		ListView listView = (ListView) findViewById(R.id.following_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The position can index users directly because each nickname was added to the
				// adapter in the same loop as its entity.
				data.putExtra("exo_user", users.get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		loadFollowing();
	}

	private void loadFollowing() {
		HttpRequest.request(UrlUtils.buildUrl(AppConfig.baseUrl + "/api/userList?type=0&userId=" + UserAccountDao.getUserId(), "", ""),
				null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						ResponseWrapper w = new ResponseWrapper(response);
						// On a failed answer the server's message is shown, and the list keeps
						// whatever it held before.
						if (!w.isSuccess()) {
							ToastUtils.show(MyFollowingListActivity.this, w.getMessage());
							return;
						}
						// When the "users" key is missing, optJSONArray gives null and
						// String.valueOf turns it into "null". Gson parses that to a null list,
						// which the check below handles.
						List<ItemGroupDetailEntity.User> list = new Gson().fromJson(
								String.valueOf(response.optJSONArray("users")),
								new TypeToken<List<ItemGroupDetailEntity.User>>() {
								}.getType());
						// Clearing both first makes a repeated load replace the rows rather than
						// append to them.
						users.clear();
						adapter.clear();
						if (list != null) {
							for (ItemGroupDetailEntity.User user : list) {
								users.add(user);
								adapter.add(user.nickName);
							}
						}
						emptyView.setText(R.string.following_list_empty);
						// The empty hint is visible only when the answer held no users.
						emptyView.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure leaves the list as it was and only shows a toast.
						ToastUtils.show(MyFollowingListActivity.this, R.string.netlinkerror);
					}
				}, this);
	}
}
