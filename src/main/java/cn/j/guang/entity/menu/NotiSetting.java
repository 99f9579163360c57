/*
 * Push notification settings, each switch sent as an int. Each has method returns true only for
 * the value 1, so 0, 2 or a missing key all read as off. configs holds further on/off switches,
 * each saved under its own key.
 */
package cn.j.guang.entity.menu;

import cn.j.guang.entity.BaseEntity;

import java.util.List;

/**
 * 通知设置，插件设置也用其 configs
 * 【JSONObject】 {"push_reply":1,"push_notdisturb":0,"push_hassong":1,"push_hasvibration":1,
 * "configs":[{"key":"","title":"","status":1}]}
 */
public class NotiSetting extends BaseEntity {
	private static final long serialVersionUID = -2361508802096318140L;
	public int push_reply;
	public int push_notdisturb;
	public int push_hassong;
	public int push_hasvibration;
	public List<FuncSetting> configs;

	public boolean hasPushReply() {
		return push_reply == 1;
	}

	public boolean hasPushNotDisturb() {
		return push_notdisturb == 1;
	}

	public boolean hasPushSong() {
		return push_hassong == 1;
	}

	public boolean hasPushVibration() {
		return push_hasvibration == 1;
	}

	public List<FuncSetting> getConfigs() {
		return configs;
	}

	public boolean isPluginConfigsEmpty() {
		return configs == null || configs.isEmpty();
	}

	/**
	 * 功能开关
	 */
	public static class FuncSetting extends BaseEntity {
		private static final long serialVersionUID = 4187209466233117990L;
		/** 保存时的参数名 */
		public String key;
		public String title;
		/** 1 为开 */
		public int status;

		public void toggle() {
			// Any status other than 1 counts as off, so toggling 1 gives 0, and toggling 0 or 2
			// gives 1.
			status = status == 1 ? 0 : 1;
		}
	}
}
