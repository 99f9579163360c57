/*
 * Lets an entity supply the ItemView that shows it in a list.
 */
package cn.j.guang.ui.postdetail.item;

/**
 * 能给出自身条目视图的实体
 */
public interface ItemBindable {

	ItemView bindItemView();
}
