/*
 * Stands in for Fresco's com.facebook.cache.common.CacheKey (see PipelineDraweeController for why
 * Fresco itself is not used): the key a postprocessed image is cached under.
 */
package com.facebook.cache.common;

public interface CacheKey {

	String getUriString();
}
