/*
 * Runs a search. Before the request it clears the old results and shows loading; afterwards it
 * shows the parsed results, an empty state, or a toast followed by the empty state on any error.
 * Nothing is kept between searches.
 */
package cn.j.guang.ui.presenter.search;

import android.text.TextUtils;

import cn.j.guang.AppConfig;
import cn.j.guang.entity.search.SearchResult;
import cn.j.guang.net.HttpRequest;
import cn.j.guang.net.ResponseWrapper;
import cn.j.guang.ui.presenter.search.view.SearchView;
import cn.image.guang.utils.UrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 搜索帖子、圈子和用户：GET /api/search?keyword=..&type=..，
 * 答复 {"errcode":0,"results":[SearchResult]}。type 0 为全部，1 圈子，2 用户，3 帖子。
 */
public class SearchPresenter {
	private final SearchView view;

	public SearchPresenter(SearchView view) {
		this.view = view;
	}

	/** 空关键字不搜索 */
	public void search(String keyword, int type, String requestFrom) {
		// A null or empty keyword returns before the view is touched, so the previous results stay
		// on screen.
		if (TextUtils.isEmpty(keyword)) {
			return;
		}
		view.clearResults();
		view.showLoading();
		String url;
		try {
			// The keyword is encoded as UTF-8, so "red dress" becomes red+dress. UTF-8 support is
			// guaranteed in Java, so the catch is not expected to run.
			url = AppConfig.baseUrl + "/api/search?keyword=" + URLEncoder.encode(keyword, "UTF-8") + "&type=" + type;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		HttpRequest.request(UrlUtils.buildUrl(url, requestFrom, ""), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				ResponseWrapper wrapper = new ResponseWrapper(response);
				JSONArray array = response.optJSONArray("results");
				// A failed code or a missing results array shows the server's message and then the
				// empty state.
				if (!wrapper.isSuccess() || array == null) {
					view.showToast2(wrapper.getMessage());
					view.showEmpty();
					return;
				}
				ArrayList<SearchResult> results = new Gson().fromJson(array.toString(),
						new TypeToken<ArrayList<SearchResult>>() {
						}.getType());
				// An answer of [] parses to an empty list and shows the empty state.
				if (results.isEmpty()) {
					view.showEmpty();
				} else {
					view.showSearchResults(results);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				view.showToast2(error.getMessage());
				view.showEmpty();
			}
		}, view);
	}
}
