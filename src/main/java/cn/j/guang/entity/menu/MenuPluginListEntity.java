/*
 * Mine page entries in two typed groups, plus the two web rows used by settings. convertAsList
 * merges both groups into one list of the base type.
 */
package cn.j.guang.entity.menu;

import cn.j.guang.entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * “我的”页入口列表（缓存为 key_my_menu_data）
 * 【JSONObject】 {"commonList":[MenuPluginCommonEntity],"pluginList":[MenuPluginPluginEntity],
 * "entry":MenuDetialEntity,"aboutUs":MenuDetialEntity}
 */
public class MenuPluginListEntity extends BaseEntity {
	private static final long serialVersionUID = 2465470453416624498L;
	public List<MenuPluginCommonEntity> commonList;
	public List<MenuPluginPluginEntity> pluginList;
	/** 设置页的两行网页（MySettingActivity 的 bean 与 beanAboutus），可为空 */
	public MenuDetialEntity entry;
	public MenuDetialEntity aboutUs;

	/**
	 * Common entries first, then plugins; never null.
	 */
	public List<MenuPluginBaseEntity> convertAsList() {
		// A new list on each call, so adding or removing items does not change commonList or
		// pluginList. A null group adds nothing: for example, a null commonList with two plugins
		// gives a two-item list.
		List<MenuPluginBaseEntity> list = new ArrayList<MenuPluginBaseEntity>();
		if (commonList != null) {
			list.addAll(commonList);
		}
		if (pluginList != null) {
			list.addAll(pluginList);
		}
		return list;
	}
}
