/*
 * Stands in for Fresco's com.facebook.drawee.controller.ControllerListener: told on the main thread
 * when a drawee's image is shown or has failed to load.
 */
package com.facebook.drawee.controller;

import android.graphics.drawable.Animatable;

public interface ControllerListener<INFO> {

	void onFinalImageSet(String id, INFO imageInfo, Animatable animatable);

	void onFailure(String id, Throwable throwable);
}
