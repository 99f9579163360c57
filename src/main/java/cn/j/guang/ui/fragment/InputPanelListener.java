package cn.j.guang.ui.fragment;

/**
 * 输入面板事件监听: the panel's own events (SendContentFragment.PanelListener) and its send events.
 */
public interface InputPanelListener extends SendContentFragment.PanelListener {

	/** Send type of the panel's common send button. */
	int SEND_TYPE_COMMON_BUTTON = 1;

	void onSendTypeChange(int type);

	void onSendButtonClick();

	void onEmpty();

	void onEditTextFocus();
}
