/*
 * Stands in for Fresco's com.facebook.datasource.DataSource: the outcome of one image request.
 */
package com.facebook.datasource;

public interface DataSource<T> {

	T getResult();

	Throwable getFailureCause();
}
