/*
 * A titled group of circles to pick from when posting. items starts empty, and addItem appends
 * circles in call order, duplicates included.
 */
package cn.j.guang.entity.sns.group;

import cn.j.guang.entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 发帖时选择圈子的一组（如“已关注”）
 */
public class ChooseCircleEntity extends BaseEntity {
	private static final long serialVersionUID = 7794373125123451920L;
	public String title;
	public List<CircleDetailEntity> items = new ArrayList<CircleDetailEntity>();

	public ChooseCircleEntity(String title) {
		this.title = title;
	}

	public void addItem(CircleDetailEntity item) {
		items.add(item);
	}
}
