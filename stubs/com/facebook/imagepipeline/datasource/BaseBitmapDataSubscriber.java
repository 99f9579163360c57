/*
 * Stands in for Fresco's com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber: receives
 * the decoded bitmap of a request, or the failed request.
 */
package com.facebook.imagepipeline.datasource;

import android.graphics.Bitmap;

import com.facebook.datasource.DataSource;

public abstract class BaseBitmapDataSubscriber {

	public void onNewResult(DataSource<Bitmap> dataSource) {
		onNewResultImpl(dataSource.getResult());
	}

	public void onFailure(DataSource<Bitmap> dataSource) {
		onFailureImpl(dataSource);
	}

	protected abstract void onNewResultImpl(Bitmap bitmap);

	protected abstract void onFailureImpl(DataSource<Bitmap> dataSource);
}
