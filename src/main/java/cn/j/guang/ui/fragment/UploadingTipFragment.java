/*
 * Shows a full-width bar with white centred text on translucent black, warning that a video is
 * uploading. The host hides or shows it through setTipVisibility and reads its state through
 * getTipVisibility. Both methods work before the view exists.
 */
package cn.j.guang.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.j.guang.library.util.DensityUtils;

/**
 * 上传视频时的提示条
 */
public class UploadingTipFragment extends Fragment {

	private TextView tipView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		tipView = new TextView(inflater.getContext());
		tipView.setText("视频上传中，请勿离开当前页面");
		tipView.setTextColor(Color.WHITE);
		// Alpha 0xCC (204 of 255) makes the black background about 80% opaque.
		tipView.setBackgroundColor(0xCC000000);
		tipView.setGravity(Gravity.CENTER);
		int padding = DensityUtils.dpToPx(8f);
		tipView.setPadding(padding, padding, padding, padding);
		return tipView;
	}

	public void setTipVisibility(int visibility) {
		if (tipView != null) {
			tipView.setVisibility(visibility);
		}
	}

	public int getTipVisibility() {
		// Reports GONE while the view has not been created yet.
		return tipView == null ? View.GONE : tipView.getVisibility();
	}
}
