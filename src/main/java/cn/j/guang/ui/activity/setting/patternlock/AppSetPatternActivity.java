/*
 * Records a new lock pattern by asking for it twice on the shared 3x3 grid. Grid taps append
 * digits to input, and OK takes and clears that input. Depending on firstPattern, OK then keeps
 * the first entry, saves the pattern and returns RESULT_OK when the second entry matches, or
 * starts over on a mismatch.
 */
package cn.j.guang.ui.activity.setting.patternlock;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.ui.activity.BaseActivity;

/**
 * 设置锁屏密码：输入两次一致后保存，返回 RESULT_OK
 */
public class AppSetPatternActivity extends BaseActivity implements View.OnClickListener {

	private final StringBuilder input = new StringBuilder();
	/** The first entry, while the second one is awaited. */
	private String firstPattern;
	private TextView hintView;
	private TextView inputView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pattern_lock);
		setTitleText(getString(R.string.pl_set_title));
		hintView = (TextView) findViewById(R.id.pattern_lock_hint);
		hintView.setText(R.string.pl_hint_draw);
		inputView = (TextView) findViewById(R.id.pattern_lock_input);
		PatternLockHelper.fillGrid((LinearLayout) findViewById(R.id.pattern_lock_grid), this);
		findViewById(R.id.pattern_lock_ok).setOnClickListener(this);
		findViewById(R.id.pattern_lock_clear).setOnClickListener(this);
		setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.pattern_lock_ok) {
			String pattern = input.toString();
			// Input is cleared before the checks, so every OK outcome leaves the next entry empty.
			input.setLength(0);
			// An entry that is too short, such as "147" against MIN_CELLS 4, is turned down
			// without touching firstPattern, so a short second try keeps the first entry.
			if (pattern.length() < PatternLockHelper.MIN_CELLS) {
				showToast(R.string.pl_alert_short);
			} else if (firstPattern == null) {
				firstPattern = pattern;
				hintView.setText(R.string.pl_hint_again);
			} else if (firstPattern.equals(pattern)) {
				PatternLockHelper.saveLock(this, pattern);
				setResult(RESULT_OK);
				finish();
				// The screen is closing, so the display update below is skipped.
				return;
			} else {
				showToast(R.string.pl_alert_mismatch);
				// A mismatch drops the first entry, so both must be entered again.
				firstPattern = null;
				hintView.setText(R.string.pl_hint_draw);
			}
		} else if (v.getId() == R.id.pattern_lock_clear) {
			input.setLength(0);
		} else {
			input.append(v.getTag());
		}
		inputView.setText(input);
	}
}
