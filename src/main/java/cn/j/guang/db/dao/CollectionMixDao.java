/*
 * Keeps the collected items in collection_mix. It saves or removes one item, looks one item up,
 * and pages through the list newest first. Every read goes through query, ordered by date
 * descending.
 */
package cn.j.guang.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import cn.j.guang.db.DbHelper;
import cn.j.guang.entity.menu.CollectionMixEntity;

/**
 * 收藏的商品（表 collection_mix），收藏或取消收藏成功后记下
 */
public class CollectionMixDao {
	/** 收藏列表每页条数 */
	private static final int PAGE_SIZE = 10;

	private static CollectionMixDao dao;

	public static synchronized CollectionMixDao getDao() {
		if (dao == null) {
			dao = new CollectionMixDao();
		}
		return dao;
	}

	/**
	 * With CONFLICT_REPLACE, collecting an item again overwrites its date, so the item moves to
	 * the head of the newest-first list.
	 */
	public void saveCollection(CollectionMixEntity entity) {
		ContentValues values = new ContentValues();
		values.put("typeId", String.valueOf(entity.typeId));
		values.put("itemId", String.valueOf(entity.itemId));
		values.put("date", entity.date);
		DbHelper.getDb().insertWithOnConflict("collection_mix", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void deleteCollection(CollectionMixEntity entity) {
		DbHelper.getDb().delete("collection_mix", "typeId = ? AND itemId = ?",
				new String[] { String.valueOf(entity.typeId), String.valueOf(entity.itemId) });
	}

	/** 这件商品的收藏记录，没收藏时为空 */
	public List<CollectionMixEntity> queryCollection(String typeId, String itemId) {
		// String.valueOf turns a null id into the text "null", so the lookup runs instead of
		// failing and simply matches nothing stored under a real id.
		return query("typeId = ? AND itemId = ?", new String[] { String.valueOf(typeId), String.valueOf(itemId) },
				null);
	}

	/** 第 page 页（从 0 起）的收藏，新收藏的在前 */
	public List<CollectionMixEntity> queryCollections(int page) {
		// SQLite reads "offset,count" here, so page 2 gives "20,10", which is rows 21 to 30.
		return query(null, null, page * PAGE_SIZE + "," + PAGE_SIZE);
	}

	/** 比 date 早收藏的一页，新收藏的在前（翻页不因中途取消收藏而错位） */
	public List<CollectionMixEntity> queryCollectionsBefore(long date) {
		// The caller passes the date of the last item it shows. The next ten older rows follow
		// from there, whatever was removed above them.
		return query("date < ?", new String[] { String.valueOf(date) }, String.valueOf(PAGE_SIZE));
	}

	/**
	 * A null limit returns every matching row. The cursor is closed in finally even when reading a
	 * row throws.
	 */
	private List<CollectionMixEntity> query(String selection, String[] args, String limit) {
		List<CollectionMixEntity> list = new ArrayList<CollectionMixEntity>();
		Cursor cursor = DbHelper.getDb().query("collection_mix", new String[] { "typeId", "itemId", "date" },
				selection, args, null, null, "date DESC", limit);
		try {
			while (cursor.moveToNext()) {
				CollectionMixEntity entity = new CollectionMixEntity();
				entity.typeId = cursor.getString(0);
				entity.itemId = cursor.getString(1);
				entity.date = cursor.getLong(2);
				list.add(entity);
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
