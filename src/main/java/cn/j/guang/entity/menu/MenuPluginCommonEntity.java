/*
 * A plain web entry. convertToMenudetial copies its id, code (as menuId), title and url into a new
 * MenuDetialEntity, leaving needLogin behind.
 */
package cn.j.guang.entity.menu;

/**
 * 普通入口（网页）
 */
public class MenuPluginCommonEntity extends MenuPluginBaseEntity {
	private static final long serialVersionUID = 7203924425960181339L;

	/**
	 * 转为网页页面的入参
	 */
	public static MenuDetialEntity convertToMenudetial(MenuPluginCommonEntity entity) {
		MenuDetialEntity detail = new MenuDetialEntity();
		detail.id = entity.id;
		detail.menuId = entity.code;
		detail.title = entity.title;
		detail.url = entity.url;
		return detail;
	}
}
