/*
 * A linkable account whose id is read as a string.
 */
package cn.j.guang.entity.menu;

import java.io.Serializable;

/**
 * 可关联的账号。id 是字符串，所以不继承 BaseEntity（Gson 不允许两个同名字段）。
 * 【JSONArray】 [{"id":"1","nickName":"","headUrl":"url"}]
 */
public class MeixinAccount implements Serializable {
	private static final long serialVersionUID = 8896124330573493937L;
	public String id;
	public String nickName;
	public String headUrl;
}
