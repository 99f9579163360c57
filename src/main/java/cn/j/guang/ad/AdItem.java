/*
 * A list item that can hold an a_2 value and keep a one-way exposured flag.
 */
package cn.j.guang.ad;

import com.cmcm.a.a.a_2;

/**
 * 可带广告的列表项
 */
public interface AdItem {
	a_2 getNativeAd();

	boolean isExistAd();

	boolean isExposured();

	void setExposured();

	void setNativeAd(a_2 nativeAd);
}
