/*
 * Stands in for Fresco's com.facebook.drawee.generic.RoundingParams: rounded corners for a drawee's
 * image.
 */
package com.facebook.drawee.generic;

public class RoundingParams {

	private float cornersRadius;

	public static RoundingParams fromCornersRadius(float radius) {
		RoundingParams params = new RoundingParams();
		params.cornersRadius = radius;
		return params;
	}

	public float getCornersRadius() {
		return cornersRadius;
	}
}
