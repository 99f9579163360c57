package cn.j.guang.ui.presenter.settting.contract;

import android.content.Context;

import cn.j.guang.entity.menu.NotiSetting;

import com.zcw.togglebutton.ToggleButton;

/**
 * A plugin's settings screen as its presenter sees it.
 */
public interface PluginSettingView {

	Context getContext();

	/** data.getConfigs() are the plugin's options. */
	void onConfigLoaded(NotiSetting data);

	/** An option was saved: the item flips. */
	void onFuncToggled(NotiSetting.FuncSetting item);

	void toggleSwitch(ToggleButton btn);

	/** The plugin was taken off the user's plugins. */
	void onRemoved();

	void onRequestError(int errcode, String errMsg);
}
