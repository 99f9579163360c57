/*
 * Stores one report status per user id in report_status and reads it back.
 */
package cn.j.guang.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.j.guang.db.DbHelper;

/**
 * 本地记下的举报状态
 */
public class StatusDao {
	private static StatusDao dao;

	public static synchronized StatusDao getDao() {
		if (dao == null) {
			dao = new StatusDao();
		}
		return dao;
	}

	public void insertReportUser(String userId, int status) {
		ContentValues values = new ContentValues();
		values.put("userId", userId);
		values.put("status", status);
		// Replaces on the userId key, so the latest status wins.
		DbHelper.getDb().insertWithOnConflict("report_status", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** 没有记录时为 0 */
	public int getReportStatusById(String userId) {
		Cursor cursor = DbHelper.getDb().query("report_status", new String[] { "status" }, "userId = ?",
				new String[] { String.valueOf(userId) }, null, null, null);
		try {
			// With no row the answer is 0, so a stored 0 cannot be told apart from no record.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}
}
