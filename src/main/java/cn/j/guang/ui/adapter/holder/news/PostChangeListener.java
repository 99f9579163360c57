/*
 * Callbacks for hiding or sticking a post, with the new state passed as the flag.
 */
package cn.j.guang.ui.adapter.holder.news;

import cn.j.guang.entity.sns.group.CommListEntity;

/**
 * 个人主页帖子的隐藏/置顶操作回调
 */
public interface PostChangeListener {

	void onHide(CommListEntity entity, boolean hide);

	void onStick(CommListEntity entity, boolean stick);
}
