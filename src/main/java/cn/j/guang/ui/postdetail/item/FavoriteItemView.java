package cn.j.guang.ui.postdetail.item;

/**
 * 资讯流中收藏/关注项的条目视图
 */
public class FavoriteItemView implements ItemView {
}
