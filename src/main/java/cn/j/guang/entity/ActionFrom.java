/*
 * Names the page on which a user action happened.
 */
package cn.j.guang.entity;

/**
 * 用户动作发生的页面
 */
public enum ActionFrom {
	Detail, Dressing, Favorite, List, Stream, Unknown
}
