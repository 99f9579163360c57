/*
 * A tag name with the web page it links to.
 */
package cn.j.guang.entity.product;

import cn.j.guang.entity.BaseEntity;

/**
 * 标签链接：标题与网页地址
 */
public class TermInfoEntity extends BaseEntity {
	private static final long serialVersionUID = 7424569432287305848L;
	public String tagName;
	public String url;
}
