package cn.j.guang.ui.adapter.holder;

/**
 * 列表条目的视图持有者，作为适配器的条目类型参数
 */
public class EntityViewHolder {
}
