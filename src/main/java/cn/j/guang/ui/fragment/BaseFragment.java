package cn.j.guang.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment 基类：填充 getLayoutId 的布局，先回调 onInflated，视图创建完成后回调 onViewReady
 */
public abstract class BaseFragment extends Fragment {

	protected abstract int getLayoutId();

	/** Called right after inflation, before the view is attached to the fragment. */
	protected void onInflated(View contentView) {
	}

	/** Called once the fragment's view is created. */
	protected void onViewReady(View inflatedView) {
	}

	/**
	 * The fragment that starts activities for a result, so that the result comes back to this
	 * fragment's onActivityResult and not only to the hosting activity.
	 */
	public Fragment getLauncher() {
		return this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), container, false);
		onInflated(view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewReady(view);
	}
}
