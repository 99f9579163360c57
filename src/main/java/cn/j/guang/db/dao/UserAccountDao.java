/*
 * Keeps the logged-in account as key/value rows in user_account. Login state comes from whether
 * uid and nickname are present. The daily voice-post count is stored in the same table under
 * record_day and record_count.
 */
package cn.j.guang.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.Date;

import cn.j.guang.db.DbHelper;
import cn.j.guang.library.util.DateFormatter;

/**
 * 登录账号（表 user_account，键值对）。没有 uid 即未登录。
 */
public class UserAccountDao {
	public static final int ISLOGIN_NOT = 0;
	/** 已登录但还没有昵称，需先完善资料 */
	public static final int ISLOGIN_NEEDINTEREST = 1;
	public static final int ISLOGIN_OK = 2;

	/** 每天可发语音帖的条数 */
	private static final int MAX_RECORD_PER_DAY = 3;

	private static final String TABLE = "user_account";

	/**
	 * Returns null for a missing key; callers test the result with TextUtils.isEmpty or a null
	 * check.
	 */
	private static String get(String key) {
		Cursor cursor = DbHelper.getDb().query(TABLE, new String[] { "value" }, "key = ?", new String[] { key },
				null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	private static void put(String key, String value) {
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value", value);
		DbHelper.getDb().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** 登录成功后保存账号，替换之前的账号 */
	public static void save(String uid, String nickname, String headUrl, String loginPlace) {
		// Clearing first also removes status, level and the record_* keys of the previous account,
		// so the daily count starts over after a login.
		deleteAll();
		put("uid", uid);
		put("nickname", nickname);
		put("headurl", headUrl);
		put("loginplace", loginPlace);
	}

	/** 已登录 */
	public static boolean isCanWhere() {
		return !TextUtils.isEmpty(getUserId());
	}

	public static boolean isHaveNick() {
		return !TextUtils.isEmpty(getUserNickname());
	}

	/**
	 * A uid without a nickname gives ISLOGIN_NEEDINTEREST (1); no uid gives 0, whatever else is
	 * stored.
	 */
	public static int getIsLogin() {
		if (!isCanWhere()) {
			return ISLOGIN_NOT;
		}
		return isHaveNick() ? ISLOGIN_OK : ISLOGIN_NEEDINTEREST;
	}

	public static String getUserId() {
		return get("uid");
	}

	public static String getUserNickname() {
		return get("nickname");
	}

	public static String getUserheadurl() {
		return get("headurl");
	}

	/** QQ、WEIBO、WEIXIN 或本站登录方式 */
	public static String getUserLoginplace() {
		return get("loginplace");
	}

	public static void updateUserNickname(String nickname) {
		put("nickname", nickname);
	}

	public static void updateUserheadurl(String headUrl) {
		put("headurl", headUrl);
	}

	public static void updateUserStatus(String status) {
		put("status", status);
	}

	public static void updateUserLevel(String level) {
		put("level", level);
	}

	/** 退出登录 */
	public static void deleteAll() {
		// Removes every key, including the daily voice-post count.
		DbHelper.getDb().delete(TABLE, null, null);
	}

	/** 今天发的语音帖还没到上限 */
	public static boolean canSendRecord() {
		return todayRecordCount() < MAX_RECORD_PER_DAY;
	}

	public static void addSendRecord() {
		// The count is read before record_day is rewritten. On the first send of a new day,
		// todayRecordCount sees the old day and returns 0, so 1 is stored.
		int count = todayRecordCount() + 1;
		put("record_day", DateFormatter.format(new Date()));
		put("record_count", String.valueOf(count));
	}

	private static int todayRecordCount() {
		// Compares today's formatted date with the stored record_day; any other day, or none
		// stored, counts as 0.
		if (!DateFormatter.format(new Date()).equals(get("record_day"))) {
			return 0;
		}
		String count = get("record_count");
		return count == null ? 0 : Integer.parseInt(count);
	}
}
