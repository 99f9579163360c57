/*
 * Keeps the app covered by a 3x3 number grid until the saved pattern is entered. Each grid tap
 * appends that button's tag to input, Clear empties it, and OK checks it with
 * PatternLockHelper.checkLock and closes the screen on a match. The static showing flag is set in
 * onCreate and cleared in onDestroy, so isShowing tells other code whether this screen exists.
 */
package cn.j.guang.ui.activity.setting.patternlock;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.ui.activity.BaseActivity;

/**
 * 从后台回到应用时输入锁屏密码；输对才关闭，返回键把应用退到后台
 */
public class AppConfirmPatternAcitivity extends BaseActivity implements View.OnClickListener {

	private static boolean showing = false;

	private final StringBuilder input = new StringBuilder();
	private TextView inputView;

	public static boolean isShowing() {
		return showing;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showing = true;
		setContentView(R.layout.activity_pattern_lock);
		setTitleText(getString(R.string.pl_confirm_title));
		((TextView) findViewById(R.id.pattern_lock_hint)).setText(R.string.pl_hint_draw);
		inputView = (TextView) findViewById(R.id.pattern_lock_input);
		PatternLockHelper.fillGrid((LinearLayout) findViewById(R.id.pattern_lock_grid), this);
		findViewById(R.id.pattern_lock_ok).setOnClickListener(this);
		findViewById(R.id.pattern_lock_clear).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.pattern_lock_ok) {
			if (PatternLockHelper.checkLock(this, input.toString())) {
				finish();
				return;
			}
			showToast(R.string.pl_alert_wrong);
			// A wrong try empties the input, so the next attempt starts fresh.
			input.setLength(0);
		} else if (v.getId() == R.id.pattern_lock_clear) {
			input.setLength(0);
		} else {
			// Grid buttons carry their number as their tag, so taps on 1, 4 and 7 build "147".
			input.append(v.getTag());
		}
		inputView.setText(input);
	}

	@Override
	public void onBackPressed() {
		// Back sends the whole task to the background without finishing, so the lock is still in
		// place when the app returns.
		moveTaskToBack(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		showing = false;
	}
}
