package cn.j.guang.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.cmcm.a.a.a_2;

import cn.j.guang.ad.AdItem;

/**
 * Slot for a native ad of the ad SDK. The SDK's ad object here is a stand-in that holds no ad, so
 * the slot binds nothing and stays hidden.
 */
public class NativeAdView extends FrameLayout {

	public NativeAdView(Context context) {
		super(context);
		setVisibility(View.GONE);
	}

	public NativeAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(View.GONE);
	}

	/**
	 * Shows the ad at the given slot position.
	 *
	 * @return whether an ad is shown; always false, as the ad object carries no content
	 */
	public boolean bindAd(a_2 ad, int position) {
		removeAllViews();
		setVisibility(View.GONE);
		return false;
	}

	/**
	 * Binds the list item's ad, if it has one.
	 */
	public void setAdData(AdItem item, int position) {
		bindAd(item != null && item.isExistAd() ? item.getNativeAd() : null, position);
	}
}
