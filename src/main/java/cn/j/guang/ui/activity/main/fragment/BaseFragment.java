package cn.j.guang.ui.activity.main.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.j.guang.R;
import cn.j.guang.entity.config.SchemeInfoEntity;
import cn.j.guang.net.HttpRequest;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * 主页各标签页的基类。
 * <p>
 * The view is inflated once and kept, so onViewCreated(View) runs once per fragment while
 * onFragmentViewCreated runs each time the view is attached again. onFragmentResume and
 * onFragmentPause follow both the lifecycle and show/hide, and always come in pairs.
 */
public abstract class BaseFragment extends Fragment {

	private static final String ARG_TAB_KEY = "tab_key";
	private static final String ARG_TITLE = "tab_title";
	/** modifyCase passed to onTagModified after the tag bar was closed on the server. */
	private static final int TAG_MODIFY_CLOSED = 1;

	private View rootView;
	private boolean viewCreatedOnce;
	private boolean fragmentResumed;
	private View titleLayout;
	protected SchemeInfoEntity schemeInfo;

	public BaseFragment() {
	}

	public BaseFragment(String tabKey, String title) {
		Bundle args = new Bundle();
		args.putString(ARG_TAB_KEY, tabKey);
		args.putString(ARG_TITLE, title);
		setArguments(args);
	}

	protected abstract int getLayoutId();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(getLayoutId(), container, false);
		} else if (rootView.getParent() instanceof ViewGroup) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (!viewCreatedOnce) {
			viewCreatedOnce = true;
			onViewCreated(view);
		}
		onFragmentViewCreated(view);
	}

	/** First creation of the view. */
	protected void onViewCreated(View view) {
	}

	/** Every time the view is attached. */
	protected void onFragmentViewCreated(View view) {
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden()) {
			dispatchResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		dispatchPause();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			dispatchPause();
		} else if (isResumed()) {
			dispatchResume();
		}
	}

	private void dispatchResume() {
		if (!fragmentResumed) {
			fragmentResumed = true;
			onFragmentResume();
		}
	}

	private void dispatchPause() {
		if (fragmentResumed) {
			fragmentResumed = false;
			onFragmentPause();
		}
	}

	/** The tab became visible to the user. */
	protected void onFragmentResume() {
	}

	/** The tab stopped being visible to the user. */
	protected void onFragmentPause() {
	}

	/** The host asks the tab to reload, e.g. when its tab is tapped again. */
	public void onResumeRefresh() {
	}

	/** A result the host activity received and passes on to this tab. */
	public void onActivityResult2(int requestCode, int resultCode, Intent data) {
	}

	/** The tab is shown for a deep link; the title bar is set up from then on. */
	public void onSchemeInfo(SchemeInfoEntity schemeInfoEntity) {
		this.schemeInfo = schemeInfoEntity;
	}

	/** The user's tags were changed; the server's text, when given, is shown. */
	public void onTagModified(Context context, int modifyCase, String changedUserTagsText) {
		if (!TextUtils.isEmpty(changedUserTagsText)) {
			showMessage(context, changedUserTagsText);
		}
	}

	protected void initTitleBar(View view) {
		titleLayout = view.findViewById(R.id.common_title_layout);
		if (titleLayout != null) {
			titleLayout.setVisibility(View.VISIBLE);
		}
	}

	/** Shows the tab's title, the one it was created with. */
	protected void updateTitleBar() {
		String title = getArguments() == null ? null : getArguments().getString(ARG_TITLE);
		if (titleLayout != null && !TextUtils.isEmpty(title)) {
			setTitleBarText(titleLayout, title);
		}
	}

	/** The left button closes the screen that shows this tab on its own. */
	protected void initTitleBarActions(View view) {
		View left = view.findViewById(R.id.common_title_left_layout);
		if (left != null) {
			left.setVisibility(View.VISIBLE);
			left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getActivity() != null) {
						getActivity().finish();
					}
				}
			});
		}
	}

	protected void setTitleBarText(View view, String text) {
		TextView titleText = (TextView) view.findViewById(R.id.common_title_txt);
		if (titleText != null) {
			titleText.setText(text);
		}
	}

	protected void setTitleBarClickListener(View view, View.OnClickListener listener) {
		View title = view.findViewById(R.id.common_title_txt);
		if (title != null) {
			title.setOnClickListener(listener);
		}
	}

	protected void showMessage(Context context, String msg) {
		if (context != null && !TextUtils.isEmpty(msg)) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	protected void showMessage(Context context, int resId) {
		if (context != null) {
			showMessage(context, context.getString(resId));
		}
	}

	protected UserTagRequest getUserTagRequest() {
		return new UserTagRequest();
	}

	/**
	 * Sends a user-tag request. The dialog is dismissed when the answer comes; on success
	 * (errcode 0) the callback's onTagModified gets the server's message, otherwise the message
	 * is only shown.
	 */
	public static class UserTagRequest {
		private BaseFragment callback;

		public UserTagRequest setCallback(BaseFragment callback) {
			this.callback = callback;
			return this;
		}

		public void send(final Context context, final Dialog dialog, String url) {
			HttpRequest.request(url, null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					dismiss(dialog);
					String message = response.optString("errMessage");
					if (response.optInt("errcode", -1) == 0) {
						if (callback != null) {
							callback.onTagModified(context, TAG_MODIFY_CLOSED, message);
						}
					} else if (callback != null) {
						callback.showMessage(context, message);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					dismiss(dialog);
					if (callback != null) {
						callback.showMessage(context, R.string.netlinkerror);
					}
				}
			}, context);
		}

		private static void dismiss(Dialog dialog) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
}
