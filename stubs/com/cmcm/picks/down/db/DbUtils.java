/*
 * Stands in for the Cheetah download SDK's DbUtils: the SDK's SQLite database (tables made by
 * DownloadModel), one writer thread for the queued writes (AsynUpdate), and the filters that
 * DownloadModel runs on its in-memory copy, matching DownloadInfo fields by name.
 */
package com.cmcm.picks.down.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cmcm.picks.down.application.DownloadJarApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DbUtils {

	public static final String DB_NAME = "picks_download.db";
	private static final int DB_VERSION = 2;
	/** Model number of DownloadModel in handleSQL. */
	private static final int MODEL_DOWNLOAD = 2;

	private static DbUtils instance;
	private final SQLiteOpenHelper helper;
	private final ExecutorService writer = Executors.newSingleThreadExecutor();

	/**
	 * One condition on a field: compareType 1 equal, 2 greater than, 3 less than.
	 */
	public static class WhereArg {
		public String fieldName;
		public int compareType;
		public Object value;
	}

	/** One write queued for the database, run by the writer thread. */
	public static class AsynUpdate implements Runnable {
		private final int sqlType;
		private final Object data;
		private final short readOrWrite;
		private final DbAdapter adapter;

		public AsynUpdate(int sqlType, Object data, short readOrWrite, DbAdapter adapter) {
			this.sqlType = sqlType;
			this.data = data;
			this.readOrWrite = readOrWrite;
			this.adapter = adapter;
		}

		@Override
		public void run() {
			adapter.handleSQL(sqlType, data, readOrWrite);
		}
	}

	private DbUtils(Context context) {
		helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				DownloadModel.onCreate(db);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				DownloadModel.onUpgrade(db, oldVersion, newVersion);
			}
		};
	}

	public static synchronized DbUtils getInstance() {
		if (instance == null) {
			instance = new DbUtils(DownloadJarApplication.mContext);
		}
		return instance;
	}

	SQLiteDatabase getDatabase() {
		return helper.getWritableDatabase();
	}

	/** Runs the operation on the model's cached rows; model 2 is DownloadModel. */
	public Object handleSQL(int sqlType, Object data, short readOrWrite, int model) {
		if (model != MODEL_DOWNLOAD) {
			return null;
		}
		return DownloadModel.getInstance().handleSQL(sqlType, data, readOrWrite);
	}

	public void requestUpdate(AsynUpdate update) {
		writer.execute(update);
	}

	public static <T> ArrayList<T> queryList(ArrayList<T> list, WhereArg arg, String orderBy) {
		return queryList(list, single(arg), orderBy);
	}

	/** Rows matching every condition, sorted by orderBy ("field" or "field desc"). */
	public static <T> ArrayList<T> queryList(ArrayList<T> list, ArrayList<WhereArg> args, String orderBy) {
		ArrayList<T> result = new ArrayList<T>();
		for (T row : list) {
			if (matchesAll(row, args)) {
				result.add(row);
			}
		}
		sort(result, orderBy);
		return result;
	}

	/** Rows matching at least one condition, sorted by orderBy. */
	public static <T> ArrayList<T> queryListOR(ArrayList<T> list, ArrayList<WhereArg> args, String orderBy) {
		ArrayList<T> result = new ArrayList<T>();
		for (T row : list) {
			for (WhereArg arg : args) {
				if (matches(row, arg)) {
					result.add(row);
					break;
				}
			}
		}
		sort(result, orderBy);
		return result;
	}

	public static <T> void updateList(ArrayList<T> list, Map<String, Object> values, WhereArg arg) {
		updateList(list, values, single(arg));
	}

	/** Sets the named fields on every row matching all conditions. */
	public static <T> void updateList(ArrayList<T> list, Map<String, Object> values, ArrayList<WhereArg> args) {
		if (values == null) {
			return;
		}
		for (T row : list) {
			if (matchesAll(row, args)) {
				for (Map.Entry<String, Object> entry : values.entrySet()) {
					try {
						field(row, entry.getKey()).set(row, entry.getValue());
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}

	public static <T> void deleteList(ArrayList<T> list, WhereArg arg) {
		deleteList(list, single(arg));
	}

	public static <T> void deleteList(ArrayList<T> list, ArrayList<WhereArg> args) {
		Iterator<T> it = list.iterator();
		while (it.hasNext()) {
			if (matchesAll(it.next(), args)) {
				it.remove();
			}
		}
	}

	/** A copy through serialization, so the writer thread never shares objects with the cache. */
	@SuppressWarnings("unchecked")
	public static <T extends Serializable> T deepCopy(T object) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			out.close();
			return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static ArrayList<WhereArg> single(WhereArg arg) {
		ArrayList<WhereArg> args = new ArrayList<WhereArg>();
		args.add(arg);
		return args;
	}

	private static boolean matchesAll(Object row, ArrayList<WhereArg> args) {
		for (WhereArg arg : args) {
			if (!matches(row, arg)) {
				return false;
			}
		}
		return true;
	}

	private static boolean matches(Object row, WhereArg arg) {
		Object value = get(row, arg.fieldName);
		if (arg.compareType == 1) {
			if (value instanceof Number && arg.value instanceof Number) {
				return ((Number) value).doubleValue() == ((Number) arg.value).doubleValue();
			}
			return value == null ? arg.value == null : value.equals(arg.value);
		}
		if (!(value instanceof Number) || !(arg.value instanceof Number)) {
			return false;
		}
		int cmp = Double.compare(((Number) value).doubleValue(), ((Number) arg.value).doubleValue());
		return arg.compareType == 2 ? cmp > 0 : arg.compareType == 3 && cmp < 0;
	}

	private static <T> void sort(ArrayList<T> rows, String orderBy) {
		if (orderBy == null || orderBy.trim().length() == 0) {
			return;
		}
		String[] parts = orderBy.trim().split("\\s+");
		final String name = parts[0];
		final boolean desc = parts.length > 1 && "desc".equalsIgnoreCase(parts[1]);
		Collections.sort(rows, new Comparator<T>() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public int compare(T a, T b) {
				Comparable va = (Comparable) get(a, name);
				Comparable vb = (Comparable) get(b, name);
				int cmp = va == null ? (vb == null ? 0 : -1) : (vb == null ? 1 : va.compareTo(vb));
				return desc ? -cmp : cmp;
			}
		});
	}

	private static Object get(Object row, String name) {
		try {
			return field(row, name).get(row);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Field field(Object row, String name) {
		for (Class<?> c = row.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new IllegalArgumentException("No field " + name + " in " + row.getClass().getName());
	}
}
