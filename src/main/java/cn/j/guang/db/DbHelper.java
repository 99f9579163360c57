/*
 * Opens the single app database and creates its four tables on first open. The DAO classes reach
 * it only through getDb.
 */
package cn.j.guang.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.j.guang.DailyNew;
import cn.j.guang.db.table.PostDetialTable;

/**
 * 本地数据库 guang.db：登录账号、已读帖子、举报状态、收藏的商品
 */
public class DbHelper extends SQLiteOpenHelper {
	private static final String NAME = "guang.db";
	private static final int VERSION = 1;

	private static DbHelper instance;

	private DbHelper(Context context) {
		super(context, NAME, null, VERSION);
	}

	/**
	 * Builds the helper once, on the application context. The first getWritableDatabase call
	 * creates the file and runs onCreate; later calls reuse the open database.
	 */
	public static synchronized SQLiteDatabase getDb() {
		if (instance == null) {
			instance = new DbHelper(DailyNew.appContext);
		}
		return instance.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE user_account (key TEXT PRIMARY KEY, value TEXT)");
		db.execSQL("CREATE TABLE " + PostDetialTable.TABLE + " (" + PostDetialTable.POST_ID + " INTEGER PRIMARY KEY, "
				+ PostDetialTable.LAST_READ_TIME + " INTEGER)");
		db.execSQL("CREATE TABLE report_status (userId TEXT PRIMARY KEY, status INTEGER)");
		// With the composite key, saving the same typeId and itemId again replaces the row instead
		// of adding a second one.
		db.execSQL("CREATE TABLE collection_mix (typeId TEXT, itemId TEXT, date INTEGER, PRIMARY KEY (typeId, itemId))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
