/*
 * Records when each post was last read, keyed by post id. It answers whether a post has been read
 * and prunes records older than 30 days.
 */
package cn.j.guang.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import cn.j.guang.db.DbHelper;
import cn.j.guang.db.table.PostDetialTable;
import cn.j.guang.library.util.PrefUtil;

/**
 * 已读帖子记录
 */
public class PostDetialDao {
	/** 已读记录保留 30 天 */
	private static final long KEEP_MILLIS = 30L * 24 * 60 * 60 * 1000;

	private static PostDetialDao dao;

	public static synchronized PostDetialDao getDao() {
		if (dao == null) {
			dao = new PostDetialDao();
		}
		return dao;
	}

	public void savePostDetial(PostDetialTable table) {
		ContentValues values = new ContentValues();
		values.put(PostDetialTable.POST_ID, table.postId);
		values.put(PostDetialTable.LAST_READ_TIME, table.lastReadTime);
		// A replace on the postId key, so reading a post again only moves its lastReadTime
		// forward.
		DbHelper.getDb().insertWithOnConflict(PostDetialTable.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public boolean queryHasPost(long postId) {
		Cursor cursor = DbHelper.getDb().query(PostDetialTable.TABLE, new String[] { PostDetialTable.POST_ID },
				PostDetialTable.POST_ID + " = ?", new String[] { String.valueOf(postId) }, null, null, null);
		try {
			// True when at least one row matched, that is, when the post has any read record.
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/** 删掉过期的已读记录，并记下这次检查的时间 */
	public void queryAndDelteteValidPost() {
		long now = new Date().getTime();
		// Drops rows read before now minus 2,592,000,000 ms (30 days). The long literal keeps that
		// product from overflowing an int.
		DbHelper.getDb().delete(PostDetialTable.TABLE, PostDetialTable.LAST_READ_TIME + " < ?",
				new String[] { String.valueOf(now - KEEP_MILLIS) });
		// Stores the time of this pruning in preferences under key_stream_check_deletevaliedpost.
		PrefUtil.put("key_stream_check_deletevaliedpost", now);
	}
}
