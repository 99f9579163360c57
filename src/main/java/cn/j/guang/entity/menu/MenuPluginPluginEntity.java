/*
 * A plugin entry with its own settings page, flagged once added to Mine.
 */
package cn.j.guang.entity.menu;

/**
 * 插件入口（有设置页）
 */
public class MenuPluginPluginEntity extends MenuPluginBaseEntity {
	private static final long serialVersionUID = -3474659294426862651L;
	/** 是否已加入“我的” */
	public boolean addedToMine;
}
