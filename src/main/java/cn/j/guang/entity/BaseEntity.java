/*
 * Base for serializable entities that use a long id, which subclasses inherit.
 */
package cn.j.guang.entity;

import java.io.Serializable;

/**
 * 实体基类
 */
public class BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public long id;
}
