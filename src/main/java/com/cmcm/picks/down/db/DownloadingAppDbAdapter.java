/*
 * Maps download records to and from the marketdownloadingapplist table, choosing the operation
 * from the code that getAction() returns. Each entry point reads getAction() and the object from
 * getNeedHandleData(), then runs one case of its switch. getCursor builds a query and executeQuery
 * turns that cursor into one DownloadInfo or a list, while executeInsert, executeUpdata and
 * executeDelete write rows. Two ContentValues builders convert DownloadInfo fields to columns: a
 * full set for inserts and whole-row updates, and a partial set for progress updates. Rows are
 * keyed by appid or apppackage_name, and appstate holds the download stage that the where clauses
 * filter on.
 */
package com.cmcm.picks.down.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.cmcm.picks.down.logic.bean.DownloadAppBean;
import com.cmcm.picks.down.logic.bean.DownloadInfo;

import java.util.ArrayList;

public class DownloadingAppDbAdapter extends DbAdapter {

	private static final String TAG = DownloadingAppDbAdapter.class.getSimpleName();

	/**
	 * Action codes compared against getAction(). All values are distinct; getCursor and
	 * executeQuery both read the query codes, and each other code is read by exactly one write
	 * method.
	 */
	public static final int QUERY_ALL_DOWNLOADING_APP = 0;
	public static final int INIT_DOWNLOAD_APP = 1;
	public static final int UPDATE_DOWNLOAD_APP = 2;

	public static final int UPDATE_DOWNLOAD_STATUS_TO_INSTALL_BY_PACKAGENAME = 11;
	public static final int UPDATE_ALL_DOWNLOAD_STATUS_TO_STOP = 7;
	public static final int UPDATE_DOWNLOAD_STATUS_TO_STOP_BY_APPIDS = 15;
	public static final int UPDATE_DOWNLOAD_APP_LIST_ALL_COLUMNS = 18;
	public static final int UPDATE_DOWNLOAD_SIG_TO_0_BY_PACKAGENAME = 19;
	public static final int UPDATE_DOWNLOAD_STATUS_TO_START_BY_APPIDS = 8;
	public static final int UPDATE_DOWNLOAD_STATUS_TO_STOP_BY_APPID = 6;
	public static final int UPDATE_DOWNLOAD_APP_ALL_COLUMNS = 17;

	
	public static final int QUERY_DOWNLOADING_APP_BY_APPID = 4;
	public static final int QUERY_INSTALLLED_APP_BY_PACKAGENAME = 10;
	
	
	public static final int QUERY_DOWNLOAD_STOP_APP = 16;
	public static final int QUERY_DOWNLOAD_SUCCESS_APP = 20;
	public static final int QUERY_DOWNLOAD_BY_PACKAGENAME = 21;
	
	public static final int INSERT_ALL_BY_ONETIME = 12;
	public static final int DEL_DOWNLOAD_APP_BY_APPID = 3;
	
	public static final int DEL_INSTALLED_APP_WHEN_UNINSTALL_BY_PACKAGENAME = 13;
	public static final int DEL_DOWNLOAD_APP_BY_APPIDS = 14;
	
	
	public static final String TABLENAME = "marketdownloadingapplist";
	/**
	 * Last cursor built by getCursor, kept across calls. When an action matches no query case or
	 * its data fails the checks, getCursor returns whatever this field already held, which is null
	 * only if no query has run on this instance.
	 */
	private Cursor cursor;

	/**
	 * Builds the full column set for inserts and whole-row updates. marketapp_id is put only when
	 * positive, so an insert leaves that column unset and an update keeps the stored value. Every
	 * other listed column is always written, even when the field is zero or null.
	 */
	private ContentValues changeContentValueByBean(DownloadInfo downloadInfo) {
		ContentValues content = new ContentValues();
		content.put("appid", downloadInfo.getAppid());
		content.put("appname", downloadInfo.getAppname());
		content.put("appdownloadurl", downloadInfo.getDownlaodurl());

		content.put("downloadedsize", downloadInfo.getStartPos());
		content.put("progressnum", downloadInfo.getProgress());

		content.put("appsize", downloadInfo.getFileSize());
		content.put("patch_size", downloadInfo.getAllSize());

		content.put("appisupgrade", downloadInfo.getIsupgrade());
		content.put("applogourl", downloadInfo.getLogoUrl());

		content.put("apppackage_name", downloadInfo.getPkname());
		content.put("appstate", downloadInfo.getDownloadstate());
		content.put("appversionname", downloadInfo.getVersionName());
		content.put("appvercode", downloadInfo.getVersionCode());
		content.put("appsignature", downloadInfo.getSignatureSha1());
		content.put("signature_type", downloadInfo.getSignatureType());
		content.put("marketname", downloadInfo.getMarketName());
		content.put("head_length", downloadInfo.getReqHeadLen());
		// The apptempfilelocalpath column stores the getIsUseBackupApkPath value, and
		// getDownloadingAppByCursor reads it back with getInt.
		content.put("apptempfilelocalpath", downloadInfo.getIsUseBackupApkPath());
		
		if(downloadInfo.getmMarketAppId() > 0){
			content.put("marketapp_id", downloadInfo.getmMarketAppId());
		}
		
		content.put("reported_begin", downloadInfo.getIsSend());
		return content;
	}
	
	/**
	 * Builds the partial column set used by UPDATE_DOWNLOAD_APP. URL, progress, state and the
	 * reported flag are always written. head_length and download_success_time are put only when
	 * positive, so a progress update carrying 0 for them keeps the stored values instead of
	 * zeroing them.
	 */
	private ContentValues changeUpdateContentValueByBean(DownloadInfo downloadInfo) {
		ContentValues content = new ContentValues();
		content.put("appdownloadurl", downloadInfo.getDownlaodurl());
		if(downloadInfo.getReqHeadLen() > 0){
			content.put("head_length", downloadInfo.getReqHeadLen());
		}
		content.put("downloadedsize", downloadInfo.getStartPos());
		content.put("progressnum", downloadInfo.getProgress());
		content.put("appstate", downloadInfo.getDownloadstate());
		if(downloadInfo.getDownloadSuccessTime() > 0){
			content.put("download_success_time", downloadInfo.getDownloadSuccessTime());
		}
		content.put("reported_begin", downloadInfo.getIsSend());
		return content;
	}
	
	
	/**根据游标返回相应的实体bean
	 * @param cursor
	 * @param isMultiData 为true时返回列表,否则只返回第一条
	 */
	private Object getDownloadingAppByCursor(Cursor cursor, boolean isMultiData) {
		// Both results stay null when the cursor is null or empty, so callers get null rather than
		// an empty list or an empty bean.
		DownloadInfo downloadInfo = null;
		ArrayList<DownloadInfo> downloadingApp = null;

		if (cursor != null && cursor.getCount() > 0) {
			if(isMultiData){
				downloadingApp = new ArrayList<DownloadInfo>();
			}
			// Column indexes are looked up once, before the loop. downlogo holds the index of
			// appisupgrade and isUpgrade holds that of applogourl; the reads below pair each index
			// with its matching setter.
			int appId = cursor.getColumnIndex("appid");
			int appName = cursor.getColumnIndex("appname");
			int pkgName = cursor.getColumnIndex("apppackage_name");
			int downURl = cursor.getColumnIndex("appdownloadurl");
			int downloadSize = cursor.getColumnIndex("downloadedsize");
			int downLoadpro = cursor.getColumnIndex("progressnum");
			int appSize = cursor.getColumnIndex("appsize");
			int patchAppSize = cursor.getColumnIndex("patch_size");
			int downloads = cursor.getColumnIndex("appstate");
			int downlogo = cursor.getColumnIndex("appisupgrade");
			int isUpgrade = cursor.getColumnIndex("applogourl");
			int versionName = cursor.getColumnIndex("appversionname");
			int versionCode = cursor.getColumnIndex("appvercode");
			int signature = cursor.getColumnIndex("appsignature");
			int signatureType = cursor.getColumnIndex("signature_type");
			int marketname = cursor.getColumnIndex("marketname");
			int marketAppId = cursor.getColumnIndex("marketapp_id");
			int downloadSuccessTime = cursor.getColumnIndex("download_success_time");
			int isUseBackModulePath = cursor.getColumnIndex("apptempfilelocalpath");
			int isSend = cursor.getColumnIndex("reported_begin");
			int reqHeadLen = cursor.getColumnIndex("head_length");
			// moveToNext advances from the cursor's current position, which for a fresh query
			// result is before the first row.
			while (cursor.moveToNext())
			{
				downloadInfo = new DownloadInfo();
				int appid = cursor.getInt(appId);
				String appname = cursor.getString(appName);
				Long downloadedSize = cursor.getLong(downloadSize);
				int progress = cursor.getInt(downLoadpro);
				String downloadurl = cursor.getString(downURl);
				long fileSize = cursor.getLong(appSize);
				long allSize = cursor.getLong(patchAppSize);
				int state = cursor.getInt(downloads);
				String pkname = cursor.getString(pkgName);
				int upgrade = cursor.getInt(downlogo);
				String logourl = cursor.getString(isUpgrade);

				downloadInfo.setAppid(appid);
				downloadInfo.setAppname(appname);
				downloadInfo.setDownlaodurl(downloadurl);
				downloadInfo.setDownloadstate(state);
				downloadInfo.setStartPos(downloadedSize);
				downloadInfo.setFileSize(fileSize);
				downloadInfo.setProgress(progress);
				downloadInfo.setPkname(pkname);
				downloadInfo.setIsupgrade(upgrade);
				downloadInfo.setLogoUrl(logourl);
				downloadInfo.setAllSize(allSize);
				
				downloadInfo.setVersionName(cursor.getString(versionName));
				downloadInfo.setVersionCode(cursor.getLong(versionCode));
				downloadInfo.setSignatureSha1(cursor.getString(signature));
				downloadInfo.setSignatureType(cursor.getInt(signatureType));
				downloadInfo.setMarketName(cursor.getString(marketname));
				downloadInfo.setmMarketAppId(cursor.getInt(marketAppId));
				downloadInfo.setDownloadSuccessTime(cursor.getLong(downloadSuccessTime));
				downloadInfo.setReqHeadLen(cursor.getLong(reqHeadLen));
				
				downloadInfo.setIsUseBackupApkPath(cursor.getInt(isUseBackModulePath));
				
				downloadInfo.setIsSend(cursor.getInt(isSend));

				// In single mode the loop stops after the first row. When several rows match, only
				// the first in query order is returned; for the by-package queries, which sort by
				// download_success_time desc, that is the most recent one.
				if(isMultiData){
					downloadingApp.add(downloadInfo);
				}else{
					break;
				}
			}
		}
		return isMultiData ? downloadingApp : downloadInfo;
	}

	/**
	 * Returns null; this adapter handles no drop action.
	 */
	@Override
	public Object executeDrop(SQLiteDatabase database) {
		return null;
	}

	@Override
	public Cursor getCursor(SQLiteDatabase database) {
		// Only the query codes build a cursor. Any other code falls to default, and the method
		// returns the cursor field unchanged.
		int action = getAction();
		switch (action) {
		case QUERY_ALL_DOWNLOADING_APP:
			// All rows, newest download_success_time first.
			cursor = database.query(TABLENAME, AppCostants.AllDownloadingAppColumns_array, null, null, null, null, "download_success_time desc");
			break;

		case QUERY_DOWNLOADING_APP_BY_APPID:
			Object keyObject= getNeedHandleData();
			if (keyObject!=null && keyObject instanceof Integer) {
				Integer keyId = (Integer)keyObject;
				// Only positive ids are queried; an id of 0 or below builds no cursor.
				if (keyId != null && keyId > 0) {
					cursor = database.query(TABLENAME, AppCostants.AllDownloadingAppColumns_array
							,"appid=?" , new String[] {""+keyId }, null, null, null);
				}
				
			}
			break;

		case QUERY_DOWNLOAD_STOP_APP:
			// Rows whose appstate is 1 or -3, newest first.
			cursor = database.query(TABLENAME, AppCostants.AllDownloadingAppColumns_array,
					"appstate=? or appstate = ?", new String[] { "1", "-3" }, null, null,
					"download_success_time desc");
			break;
		case QUERY_DOWNLOAD_SUCCESS_APP:
			// Rows in appstate 2, newest first.
			cursor = database.query(TABLENAME, AppCostants.AllDownloadingAppColumns_array, "appstate=?",
					new String[] { "2" }, null, null,
					"download_success_time desc");
			break;
		case QUERY_INSTALLLED_APP_BY_PACKAGENAME:
			Object needHandleDate= getNeedHandleData();
			if (needHandleDate!=null && needHandleDate instanceof String) {
				String originalName = (String)needHandleDate;
				// Matches the package only among rows already in appstate 3, the state that
				// UPDATE_DOWNLOAD_STATUS_TO_INSTALL_BY_PACKAGENAME sets.
				cursor = database.query(TABLENAME, 
						AppCostants.AllDownloadingAppColumns_array, "apppackage_name=? and appstate=3",
						new String[] { originalName }, null, null,
						"download_success_time desc");
			}
			
			break;
		case QUERY_DOWNLOAD_BY_PACKAGENAME:
			Object obj = getNeedHandleData();
			if (obj != null && obj instanceof String) {
				String originalName = (String)obj;
				// Unlike the case above, this matches the package in any state.
				cursor = database.query(TABLENAME,
						AppCostants.AllDownloadingAppColumns_array,
						"apppackage_name=?", new String[] { originalName }, null, null,
						"download_success_time desc");
			}
			break; 
			
		default:
			break;
		}
		return cursor;
	}

	@Override
	public Object executeDelete(SQLiteDatabase database) {
		// The two single-key cases return the number of deleted rows. The list case and any other
		// code return null.
		int action = getAction();
		switch (action) {
		case DEL_DOWNLOAD_APP_BY_APPID:
			Object obj =  getNeedHandleData();
			if (obj !=null && obj instanceof Integer) {
				Integer appID=(Integer)obj;
				// As in the query by appid, only a positive id leads to a delete.
				if (appID!=null && appID>0) {
					return database.delete(TABLENAME, "appid=?", new String[]{""+appID});
				}
			}
			
			break;
		case DEL_INSTALLED_APP_WHEN_UNINSTALL_BY_PACKAGENAME:
			Object keyObj =  getNeedHandleData();
			if (keyObj !=null && keyObj instanceof String) {
				String packageName=(String)keyObj;
				if (packageName!=null) {
					// Deletes only rows in state 3, so a record for the same package in any other
					// state is kept.
					return database.delete(TABLENAME, "apppackage_name=? and appstate=3", new String[]{packageName});
				}
			}
			break;
			
		case DEL_DOWNLOAD_APP_BY_APPIDS:
			Object data =  getNeedHandleData();
			// Ids are written into an IN list instead of being bound as arguments, and null beans
			// are skipped. For ids 4 and 9 the builder holds "(4,9," and then becomes "(4,9)".
			if (data!=null && data instanceof ArrayList<?>) {
				ArrayList<DownloadAppBean> downList = (ArrayList<DownloadAppBean>) data;
				if (downList!=null && downList.size()>=1) {
					StringBuilder str = new StringBuilder();
					str.append("(");
					for (DownloadAppBean bean : downList) {
						if (bean!=null) {
							str.append(bean.getId() + ","); //eg:  (999,999,999,)
						}
					}
					str.deleteCharAt(str.length() - 1).append(")"); //eg: (999,999,999)
					String sql = "delete from " + TABLENAME +" where appid in " + str;
					database.execSQL(sql);
				}
			}
			break;
			
		default:
			break;
		}
		
		return null;
	}

	@Override
	public Object executeUpdata(SQLiteDatabase database) {
		// Every update case returns null; the row count from database.update is not passed back.
		int action = getAction();
		switch (action) {
		case UPDATE_DOWNLOAD_APP: // 更新在下载列表中的App信息,主要就是更新下载进度
			Object obj =  getNeedHandleData();
			if (obj !=null && obj instanceof DownloadInfo) {
				DownloadInfo downloadApp = (DownloadInfo) obj;
				if (downloadApp != null) {
					// Only the partial column set is written, so name, package, sizes and
					// signature keep their stored values. The row is matched by appid built
					// directly into the where text.
					database.update(TABLENAME, changeUpdateContentValueByBean(downloadApp), "appid="
							+ downloadApp.getAppid(), null);
				}
				
			}
			
			break;
			
			
		//把已下载完成(appstate=2)的记录更新为3
		case UPDATE_DOWNLOAD_STATUS_TO_INSTALL_BY_PACKAGENAME:
			Object keyObject = getNeedHandleData();
			if (keyObject!=null &&keyObject instanceof String) {
				String pkgName = (String)keyObject;
				if (!TextUtils.isEmpty(pkgName)) {
					ContentValues content = new ContentValues();
					content.put("appstate", 3); // 更新为3 => 3已安装
					// Stamping the current time here means installed rows also sort by install
					// time in queries ordered by download_success_time desc.
					content.put("download_success_time", System.currentTimeMillis());
					database.update(TABLENAME, content, "apppackage_name=? and appstate=2", new String[] {pkgName });
				}
			}
			break;

		case UPDATE_ALL_DOWNLOAD_STATUS_TO_STOP:
			ContentValues content = new ContentValues();
			content.put("appstate", 1); // 更新为1 => 1下载中中断
			// Sets appstate to 1 on every row whose state lies strictly between -2 and 2, for
			// example -1, 0 and 1. Rows in state 2, 3 or -3 are left alone.
			database.update(TABLENAME, content, "appstate < ? and appstate > ?",
					new String[] { "2", "-2" });
			break;

		case UPDATE_DOWNLOAD_STATUS_TO_START_BY_APPIDS:
			Object handleData = getNeedHandleData();
			if (handleData!=null && handleData instanceof ArrayList<?>) {
				
				ArrayList<DownloadInfo> downList = (ArrayList<DownloadInfo>) handleData;
				if (downList!=null && downList.size()>0) {
					try{
						// All per-row updates share one transaction. If one update throws,
						// setTransactionSuccessful is skipped and endTransaction rolls back the
						// whole batch. Null entries are skipped.
						database.beginTransaction();
						ContentValues values= new ContentValues();
						values.put("appstate", -1);  // 更新为-1 => -1下载中
						for(DownloadInfo info : downList){
							if (info!=null) {
								database.update(TABLENAME, values, "appid=?", new String[]{info.getAppid() + ""});
							}
						}
						
						database.setTransactionSuccessful();
					}finally{
						database.endTransaction();
					}
				}
			}
			break;

			//下载列表下某个item状态  => 1下载中中断
		case UPDATE_DOWNLOAD_STATUS_TO_STOP_BY_APPID:
			Object keyObject2 = getNeedHandleData();
			if (keyObject2!=null && keyObject2 instanceof Integer) {
				Integer key = (Integer)keyObject2;
				// Unlike the query and delete by appid, any Integer is accepted here, including 0
				// or a negative id, which updates only a row that has that appid.
				String where = "appid=" + key;
				ContentValues value = new ContentValues();
				value.put("appstate", 1); // 更新为1 => 1下载中中断
				database.update(TABLENAME, value, where, null);
			}
			
			break;
			//下载列表下指定的item状态  => 1下载中中断
		case UPDATE_DOWNLOAD_STATUS_TO_STOP_BY_APPIDS:
			Object datalist= getNeedHandleData();
			if (datalist!=null && datalist instanceof ArrayList<?>) {
				ArrayList<DownloadAppBean> downList = (ArrayList<DownloadAppBean>) datalist;
				if (downList!=null && downList.size()>=1) {
					
					StringBuilder str = new StringBuilder();
					str.append("(");
					for (DownloadAppBean bean : downList) {
						if (bean!=null) {
							str.append(bean.getId() + ","); // eg: (999,999,999,)
						}
					}
					str.deleteCharAt(str.length() - 1).append(")"); //eg: (999,999,999)
					// Builds the IN list the same way as DEL_DOWNLOAD_APP_BY_APPIDS, then sets
					// appstate to 1 for every listed id in a single statement.
					String sql = "UPDATE " + TABLENAME +" set appstate=1 where appid in " + str;
					database.execSQL(sql);
					
				}
			}
			break;
			
		case UPDATE_DOWNLOAD_APP_ALL_COLUMNS:
			Object keyObject3 = getNeedHandleData();
			if (keyObject3 !=null && keyObject3 instanceof DownloadInfo) {
				DownloadInfo downloadInfo = (DownloadInfo)keyObject3;
				if (downloadInfo != null) {
					// Writes the full column set, so every bean field replaces the stored value,
					// except marketapp_id when it is not positive.
					database.update(TABLENAME, changeContentValueByBean(downloadInfo), "appid=?", 
							new String[]{""+downloadInfo.getAppid()});	
				}
				
			}
			break;
			
		case UPDATE_DOWNLOAD_APP_LIST_ALL_COLUMNS:
			Object handleDate3 = getNeedHandleData();
			if (handleDate3!=null && handleDate3 instanceof ArrayList<?>) {
				
				ArrayList<DownloadInfo> downList = (ArrayList<DownloadInfo>) handleDate3;
				if (downList!=null && downList.size()>0) {
					try{
						// One transaction covers the whole list, as in
						// UPDATE_DOWNLOAD_STATUS_TO_START_BY_APPIDS, so a failure on any row rolls
						// back all of them.
						database.beginTransaction();
						for(DownloadInfo info : downList){
							if (info!=null) {
								database.update(TABLENAME, changeContentValueByBean(info), "appid=?", new String[]{info.getAppid() + ""});
							}
						}
						
						database.setTransactionSuccessful();
					}finally{
						database.endTransaction();
					}
				}
			}
			break;
		case UPDATE_DOWNLOAD_SIG_TO_0_BY_PACKAGENAME:
			Object key = getNeedHandleData();
			// instanceof is false for null, so this check also rules out a null key.
			if (key instanceof String) {
				String pName = (String)key;
				if (!TextUtils.isEmpty(pName)) {
					ContentValues values = new ContentValues();
					values.put("signature_type", 0);
					values.put("appisupgrade", 0);
					// Only rows flagged appisupgrade=1 are touched; both that flag and
					// signature_type are reset to 0.
					database.update(TABLENAME, values, "apppackage_name=? and appisupgrade=1", new String[] {pName });
				}
			}
				
			break;

		default:
			break;
		}
		return null;
	}



	@Override
	public Object executeInsert(SQLiteDatabase database) {
		// Both insert cases return null; the new row id from insert is not passed back.
		int action = getAction();
		switch (action) {
		case INIT_DOWNLOAD_APP:
			Object obj =  getNeedHandleData();
			if (obj!=null && obj instanceof DownloadInfo) {
				DownloadInfo downloadInfo = (DownloadInfo)obj;
				if (downloadInfo != null) {
					// Inserts the full column set, leaving out marketapp_id when it is not
					// positive.
					database.insert(TABLENAME, null, changeContentValueByBean(downloadInfo));
				}
			}
			
			break;
		case INSERT_ALL_BY_ONETIME:
			Object dataList=  getNeedHandleData();
			if (dataList!=null && dataList instanceof ArrayList<?>) {
				ArrayList<DownloadInfo> downList = (ArrayList<DownloadInfo>) dataList;
				if (downList!=null && downList.size()>=1) {
					try {
						database.beginTransaction();
						for(DownloadInfo bean : downList){
							// A null element throws inside changeContentValueByBean. That skips
							// setTransactionSuccessful, so the whole batch is rolled back and the
							// exception is passed on to the caller.
							database.insert(TABLENAME, null, changeContentValueByBean(bean));	
						}
						database.setTransactionSuccessful();
					}finally{
						database.endTransaction();
					}
					
				}
			}
		default:
			break;
		}
		return null;
	}

	@Override
	public Object executeOther(SQLiteDatabase database, SQLiteDatabase newDatabase) {
		return null;
	}

	@Override
	public Object executeQuery(Cursor cursor) {
		// Maps each query code to a list or a single result; any other code returns null without
		// reading the cursor. The cursor passed in is not closed here.
		int action = getAction();
		switch (action) {
		case QUERY_ALL_DOWNLOADING_APP:
		case QUERY_DOWNLOAD_STOP_APP:
		case QUERY_DOWNLOAD_SUCCESS_APP:
			// These codes return an ArrayList of DownloadInfo, or null when no row matched.
			return getDownloadingAppByCursor(cursor, true);
			
		case QUERY_DOWNLOADING_APP_BY_APPID:
		case QUERY_INSTALLLED_APP_BY_PACKAGENAME:
		case QUERY_DOWNLOAD_BY_PACKAGENAME:
			// These codes return one DownloadInfo built from the first row, or null when no row
			// matched.
			return getDownloadingAppByCursor(cursor, false);
		}

		return null;
	}

}
