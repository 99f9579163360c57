package cn.j.guang.ui.fragment;

/**
 * 输入面板事件监听: the panel's own events (SendContentFragment.PanelListener) and its send events.
 * The panel events need nothing here: the input bar's mask (given to bindInput) already follows
 * the panel.
 */
public abstract class InputPanelListener implements SendContentFragment.PanelListener {

	/** Send type of the panel's common send button. */
	public static final int SEND_TYPE_COMMON_BUTTON = 1;

	public abstract void onSendTypeChange(int type);

	public abstract void onSendButtonClick();

	public abstract void onEmpty();

	public abstract void onEditTextFocus();

	@Override
	public void onKeyboardShown() {
	}

	@Override
	public void onKeyboardHidden() {
	}
}
