package cn.j.guang.ui.presenter.settting.contract;

import cn.j.guang.entity.menu.NotiSetting;
import cn.j.guang.ui.presenter.BaseView;

import com.zcw.togglebutton.ToggleButton;

import java.util.List;

/**
 * The notification settings screen as its presenter sees it. A saved setting is also reported
 * through BaseView.showSuccessMessage.
 */
public interface NotiSettingView extends BaseView {

	/** The push flags were read. */
	void onSettingLoaded(NotiSetting data);

	/** The list the function toggles are loaded into. */
	List<NotiSetting.FuncSetting> getFuncSettings();

	/** The function toggles are in getFuncSettings(). */
	void onFuncLoaded();

	/** A push flag was saved: the switch flips. */
	void toggleSwitch(ToggleButton btn);

	/** A function toggle was saved: the item flips. */
	void onFuncToggled(NotiSetting.FuncSetting item);

	/** Loading or saving failed. */
	void onSaveFailed(String message);
}
