/*
 * Stands in for Fresco's com.facebook.drawee.view.SimpleDraweeView (see PipelineDraweeController
 * for why Fresco itself is not used): an ImageView that shows the image of a file://, content://,
 * res:// or http(s):// URI, loaded by its PipelineDraweeController.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;

public class SimpleDraweeView extends ImageView {

	private GenericDraweeHierarchy hierarchy;
	private PipelineDraweeController controller;

	public SimpleDraweeView(Context context) {
		super(context);
		hierarchy = new GenericDraweeHierarchyBuilder(context.getResources()).build();
	}

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		hierarchy = new GenericDraweeHierarchyBuilder(context.getResources()).build();
	}

	public void setHierarchy(GenericDraweeHierarchy hierarchy) {
		this.hierarchy = hierarchy;
	}

	public GenericDraweeHierarchy getHierarchy() {
		return hierarchy;
	}

	/** Loads and shows the image at uri; null shows the placeholder. */
	@Override
	public void setImageURI(Uri uri) {
		setController(new PipelineDraweeController(uri, null));
	}

	public void setController(PipelineDraweeController controller) {
		this.controller = controller;
		controller.onAttach(this);
	}

	public PipelineDraweeController getController() {
		return controller;
	}

	/** A resource set directly replaces the controller, so a load still under way is not shown. */
	@Override
	public void setImageResource(int resId) {
		controller = null;
		super.setImageResource(resId);
	}
}
