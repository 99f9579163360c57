/*
 * A radio button whose text grows by 2 sp while it is checked. It records the starting text size
 * in sp once, applies the current state at construction and reapplies it from its own
 * checked-change listener.
 */
package cn.j.guang.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;

public class SelectableText extends RadioButton {

	private float originalTextSize;
	private Context context;

	public SelectableText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		// Read only once, so each check adds to this base instead of stacking. For example, 14 sp
		// becomes 16 when checked and 14 again when unchecked.
		originalTextSize = getTextSizeSP();
		setSelectedState(isChecked());
		setOnCheckedChangeListener(checkedListener);
	}

	/**
	 * 获取字体大小
	 * 
	 * @return 字体大小
	 */
	private float getTextSizeSP() {
		// Converts pixels to sp: 42 px with a scaledDensity of 3 gives 14.
		return getTextSize() / context.getResources().getDisplayMetrics().scaledDensity;
	}

	/**
	 * 设置字体大小
	 * 
	 * @param checked
	 *            选中状态
	 */
	final void setSelectedState(boolean checked) {
		float textSizeSP = originalTextSize;

		if (checked) {
			textSizeSP += 2;
		}
		setTextSizeSP(textSizeSP);
	}

	/**
	 * 设置字体大小
	 * 
	 * @param textSize
	 *            sp
	 */
	private void setTextSizeSP(float textSize) {
		setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
	}

	public SelectableText(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Registered in init as the button's only checked-change listener, so a caller that sets its
	 * own listener replaces this one and the resizing stops.
	 */
	OnCheckedChangeListener checkedListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
			setSelectedState(arg1);
		}
	};

}
