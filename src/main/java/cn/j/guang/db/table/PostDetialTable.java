/*
 * Holds one read post for the post_detial table: the constants name the table and its two columns,
 * and the public fields carry one row's values.
 */
package cn.j.guang.db.table;

/**
 * 已读帖子：帖子 id 与最后阅读时间
 */
public class PostDetialTable {
	public static final String TABLE = "post_detial";
	public static final String POST_ID = "postId";
	public static final String LAST_READ_TIME = "lastReadTime";

	public long postId;
	/** 毫秒 */
	public long lastReadTime;

	@Override
	public String toString() {
		return "PostDetialTable{postId=" + postId + ", lastReadTime=" + lastReadTime + "}";
	}
}
