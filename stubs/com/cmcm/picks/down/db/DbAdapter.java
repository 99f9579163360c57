/*
 * Stands in for the Cheetah download SDK's DbAdapter: runs one operation of a subclass against the
 * SDK's SQLite database (DbUtils). readOrWrite: 5 query, 1 insert, 2 delete, 3 update.
 */
package com.cmcm.picks.down.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class DbAdapter {

	private int action;
	private Object needHandleData;
	private Object handledData;

	public abstract Cursor getCursor(SQLiteDatabase database);

	public abstract Object executeQuery(Cursor cursor);

	public abstract Object executeInsert(SQLiteDatabase database);

	public abstract Object executeDelete(SQLiteDatabase database);

	public abstract Object executeUpdata(SQLiteDatabase database);

	public abstract Object executeDrop(SQLiteDatabase database);

	public abstract Object executeOther(SQLiteDatabase database, SQLiteDatabase newDatabase);

	protected int getAction() {
		return action;
	}

	protected Object getNeedHandleData() {
		return needHandleData;
	}

	/** The result of the last handleSQL call. */
	public synchronized Object getHandledData() {
		return handledData;
	}

	public synchronized void handleSQL(int action, Object data, short readOrWrite) {
		this.action = action;
		this.needHandleData = data;
		this.handledData = null;
		SQLiteDatabase database = DbUtils.getInstance().getDatabase();
		switch (readOrWrite) {
		case 5:
			Cursor cursor = getCursor(database);
			try {
				handledData = executeQuery(cursor);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			break;
		case 1:
			handledData = executeInsert(database);
			break;
		case 2:
			handledData = executeDelete(database);
			break;
		case 3:
			handledData = executeUpdata(database);
			break;
		default:
			break;
		}
	}
}
