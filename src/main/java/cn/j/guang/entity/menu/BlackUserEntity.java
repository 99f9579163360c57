/*
 * A blacklisted user as listed on the blacklist page.
 */
package cn.j.guang.entity.menu;

import cn.j.guang.entity.BaseEntity;

/**
 * 黑名单用户，id 为用户 id
 */
public class BlackUserEntity extends BaseEntity {
	private static final long serialVersionUID = -880218049707212186L;
	public String nickName;
	public String headUrl;
}
