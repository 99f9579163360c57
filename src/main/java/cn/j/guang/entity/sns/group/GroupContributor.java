/*
 * One row of a group's contributor ranking, filled from JSON and listed by GroupCtribtrRankEntity,
 * which also uses it for the viewer's own entry.
 */
package cn.j.guang.entity.sns.group;

import cn.j.guang.entity.BaseEntity;

/**
 * 圈子贡献榜的一行
 */
public class GroupContributor extends BaseEntity {
	private static final long serialVersionUID = -1245081738453689180L;
	public long userId;
	public String nickName;
	public String headUrl;
	/** 贡献值 */
	public int score;
	/** 名次，0 及以下为未上榜 */
	public int position;
	public String tips;
	/** 是否已关注 */
	public boolean attention;
}
