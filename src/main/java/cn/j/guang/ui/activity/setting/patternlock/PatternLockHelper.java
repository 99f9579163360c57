/*
 * Stores, checks and clears the app lock pattern as one string preference, and builds the number
 * grid both lock screens use. The lock counts as on whenever the stored string is not empty.
 * checkLock needs the lock to be on and the entry to equal the stored string.
 */
package cn.j.guang.ui.activity.setting.patternlock;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.j.guang.library.util.PrefUtil;

/**
 * 锁屏密码：3x3 格子依次点选的顺序（如 "1475"），存在 PrefUtil
 */
public class PatternLockHelper {

	private static final String KEY_PATTERN = "key_app_lock_pattern";

	/** Fewest cells a pattern must have. */
	public static final int MIN_CELLS = 4;

	public static boolean isLockEnabled(Context context) {
		// An absent preference reads as "", so with nothing saved the lock is off.
		return !TextUtils.isEmpty(PrefUtil.get(KEY_PATTERN, ""));
	}

	public static void clearLock(Context context) {
		PrefUtil.put(KEY_PATTERN, null);
	}

	public static void saveLock(Context context, String pattern) {
		PrefUtil.put(KEY_PATTERN, pattern);
	}

	public static boolean checkLock(Context context, String pattern) {
		// With nothing saved, even an empty entry fails, because the isLockEnabled test comes
		// first.
		return isLockEnabled(context) && PrefUtil.get(KEY_PATTERN, "").equals(pattern);
	}

	/**
	 * Fills grid with three rows of three buttons numbered 1 to 9; each button's tag is its number.
	 */
	public static void fillGrid(LinearLayout grid, View.OnClickListener listener) {
		Context context = grid.getContext();
		for (int row = 0; row < 3; row++) {
			LinearLayout line = new LinearLayout(context);
			for (int col = 0; col < 3; col++) {
				Button cell = new Button(context);
				// Numbers run row by row: row 1, column 2 gives 1 * 3 + 2 + 1 = 6.
				String number = String.valueOf(row * 3 + col + 1);
				cell.setText(number);
				cell.setTag(number);
				cell.setOnClickListener(listener);
				// A width of 0 with weight 1 splits each row into three equal columns.
				line.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
			grid.addView(line);
		}
	}
}
