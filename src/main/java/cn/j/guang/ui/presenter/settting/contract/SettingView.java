package cn.j.guang.ui.presenter.settting.contract;

import android.content.Context;

import cn.j.guang.entity.menu.MenuDetialEntity;

import com.google.gson.JsonObject;
import com.zcw.togglebutton.ToggleButton;

import org.json.JSONObject;

/**
 * The settings screen as its presenter sees it.
 */
public interface SettingView {

	Context getContext();

	/** data holds personalNewsStatus and personalAttentionStatus; null when the load failed. */
	void onPersonalStatusLoaded(JsonObject data);

	/** The whole answer of a privacy toggle save (errcode, data.alert). */
	void onToggleSaved(JsonObject data, MenuDetialEntity dataInfo, ToggleButton toggle, int status);

	/** The whole answer of the nickname-changes count (data.lastCount). */
	void onNickCheckResult(JSONObject obj);

	/** Logged out on the server. */
	void onLogoutSuccess();

	void onLogoutFailed(String errMsg);

	/** A privacy toggle could not be sent. */
	void onOperationFailed();

	void showToastMessage(String msg);
}
