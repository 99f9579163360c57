/*
 * Stands in for Fresco's com.facebook.cache.common.SimpleCacheKey: a cache key made of one string.
 */
package com.facebook.cache.common;

public class SimpleCacheKey implements CacheKey {

	private final String key;

	public SimpleCacheKey(String key) {
		this.key = key;
	}

	@Override
	public String getUriString() {
		return key;
	}
}
