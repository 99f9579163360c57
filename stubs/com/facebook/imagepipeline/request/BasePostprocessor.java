/*
 * Stands in for Fresco's com.facebook.imagepipeline.request.BasePostprocessor: changes a mutable
 * copy of the decoded bitmap in place before it is shown; results with a cache key are kept.
 */
package com.facebook.imagepipeline.request;

import android.graphics.Bitmap;

import com.facebook.cache.common.CacheKey;

public abstract class BasePostprocessor {

	public abstract void process(Bitmap bitmap);

	public CacheKey getPostprocessorCacheKey() {
		return null;
	}
}
