/*
 * The toolbox item list. convertToMenuPlugin copies an item's id, code, title, url and needLogin
 * into a new plugin entry, leaving addedToMine false.
 */
package cn.j.guang.entity.menu;

import cn.j.guang.entity.BaseEntity;

import java.util.List;

/**
 * 工具箱
 * 【JSONObject】 {"itemList":[PlugInItem]}
 */
public class ToolBox extends BaseEntity {
	private static final long serialVersionUID = -7709787961049106838L;
	public List<PlugInItem> itemList;

	/**
	 * 工具箱中的一项
	 */
	public static class PlugInItem extends MenuPluginBaseEntity {
		/**
		 * Adds no fields, so it reads the same keys as MenuPluginBaseEntity.
		 */
		private static final long serialVersionUID = 2017583604934463391L;
	}

	/**
	 * 转为插件，作为网页页面的入参
	 */
	public static MenuPluginPluginEntity convertToMenuPlugin(PlugInItem item) {
		MenuPluginPluginEntity plugin = new MenuPluginPluginEntity();
		plugin.id = item.id;
		plugin.code = item.code;
		plugin.title = item.title;
		plugin.url = item.url;
		plugin.needLogin = item.needLogin;
		return plugin;
	}
}
