/*
 * Loads the interest-tag groups and submits the user's choice, reporting both outcomes to
 * TagOptionsView. HttpUserTags is the shape Gson fills from the whole tag answer. Its groups are
 * what submitTags later receives and filters through UserTag.getSelectedTag. Network errors from
 * either request go to onErrorMessage.
 */
package cn.j.guang.ui.presenter.settting;

import android.content.Context;

import cn.j.guang.R;
import cn.j.guang.entity.sns.stream.UserTag;
import cn.j.guang.net.HttpRequest;
import cn.j.guang.net.ResponseWrapper;
import cn.j.guang.ui.presenter.settting.contract.TagOptionsView;
import cn.image.guang.utils.StatisticsUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

/**
 * Loads the interest tags (/api/allUserTags) and records the chosen ones
 * (/api/recordSelectedTags).
 */
public class TagOptionsCtrl {
	private final TagOptionsView view;

	/**
	 * The answer of /api/allUserTags.
	 * 【JSONObject】 {"errcode":0,"title":"","selectLimit":3,"tags":[[UserTag]]}
	 */
	public static class HttpUserTags {
		public String title;
		/** How many tags must be chosen at least. */
		public int selectLimit;
		/** The tags in groups; a group fills one row of the list. */
		private List<List<UserTag>> tags;

		/**
		 * Returns null when the answer has no tags array, which loadTags treats as a failure.
		 */
		public List<List<UserTag>> getTags() {
			return tags;
		}
	}

	public TagOptionsCtrl(TagOptionsView view) {
		this.view = view;
	}

	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				view.onErrorMessage(view.getContext().getString(R.string.netlinkerror));
			}
		};
	}

	public void loadTags(Context context) {
		// The channel read from the given context goes into the URL; this context, not the view's,
		// also carries the request.
		String url = UserTag.buildGetUserTagsUrl(StatisticsUtils.getChannel(context));
		HttpRequest.request(url, (JSONObject) null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				ResponseWrapper wrapper = new ResponseWrapper(response);
				// The whole answer is parsed before the success check, so a failed answer still
				// yields an object whose tags are checked below.
				HttpUserTags tags = new Gson().fromJson(response.toString(), HttpUserTags.class);
				if (!wrapper.isSuccess() || tags.getTags() == null) {
					view.onErrorMessage(wrapper.getMessage());
					return;
				}
				view.onTagsLoaded(tags);
			}
		}, errorListener(), context);
	}

	public void submitTags(List<List<UserTag>> tags) {
		// Only the selected tags from the groups go into the URL; the selectLimit minimum is not
		// checked here.
		String url = UserTag.buildRecordSelectedTagsUrl(UserTag.getSelectedTag(tags));
		HttpRequest.request(url, (JSONObject) null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				ResponseWrapper wrapper = new ResponseWrapper(response);
				if (wrapper.isSuccess()) {
					view.showSuccessMessage(0, wrapper.getMessage());
				} else {
					view.onErrorMessage(wrapper.getMessage());
				}
			}
		}, errorListener(), view.getContext());
	}
}
