/*
 * Rounds float pixel values to the nearest int, with halves going up (2.5 gives 3).
 */
package cn.j.guang.library.util;

public class DisplayUtils {

	/** 像素值四舍五入为整数 */
	public static int round(float px) {
		return Math.round(px);
	}
}
