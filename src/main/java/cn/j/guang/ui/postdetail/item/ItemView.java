package cn.j.guang.ui.postdetail.item;

/**
 * 实体的条目视图
 */
public interface ItemView {
}
