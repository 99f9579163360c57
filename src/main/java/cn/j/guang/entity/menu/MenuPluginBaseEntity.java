/*
 * Shared fields for entries on the Mine page: code, title, page url and login need.
 */
package cn.j.guang.entity.menu;

import cn.j.guang.entity.BaseEntity;

/**
 * “我的”页插件入口
 */
public class MenuPluginBaseEntity extends BaseEntity {
	private static final long serialVersionUID = -5361125718262860526L;
	/** 插件编码，scheme my_entrance 的 id */
	public String code;
	public String title;
	/** 插件页面地址 */
	public String url;
	public boolean needLogin;
}
