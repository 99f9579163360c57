/*
 * Keeps an in-memory list of download records in step with the marketdownloadingapplist SQLite
 * table and creates or upgrades that table's schema. The singleton loads every row through its
 * adapter on first use, then serves all reads from the list. Writes go through handleSQL, which
 * picks a branch by operation code and sub-type, changes the list at once, and hands a snapshot of
 * the written data to DbUtils as an AsynUpdate so the adapter can apply it to the database later.
 * The list and that snapshot are shared state, and handleSQL guards both with this object's lock.
 */
package com.cmcm.picks.down.db;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.cmcm.picks.down.db.DbUtils.WhereArg;
import com.cmcm.picks.down.logic.bean.DownloadAppBean;
import com.cmcm.picks.down.logic.bean.DownloadInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Description: downloadmanager数据处理
 */
public class DownloadModel extends IDatabaseModel {

	private static final String TAG = "DownloadModel";
	/**
	 * Created lazily by getInstance; the first call also runs loadDbData, so it performs a
	 * database read.
	 */
	private static DownloadModel downloadModel;
	private DbAdapter dbAdapter;
	/**
	 * The in-memory list every query, update and delete works on; loadDbData guarantees it is
	 * non-null.
	 */
	private ArrayList<DownloadInfo> downloadInfos;

	/** 拷贝数据 */
	private Object copySqlData;

	/**
	 * Sets the model type before loading, then fills downloadInfos from the adapter inside the
	 * constructor.
	 */
	private DownloadModel() {
		dbAdapter=new DownloadingAppDbAdapter();
		mModelType = IDBModel.ModelType.Model_DownloadApk;
		loadDbData();
	}

	public static DownloadModel getInstance() {
		// Locks on the class so two threads cannot each build an instance and load the table
		// twice.
		synchronized (DownloadModel.class) {
			if (downloadModel == null) {
				downloadModel = new DownloadModel();
			}
			return downloadModel;
		}
	}

	// 下载列表--------- begin
	/** 创建下载列表表格 */
	static String downloadsql = "create table if not exists marketdownloadingapplist"
			+ "(id INTEGER primary key AUTOINCREMENT,"
			+ "appid INTEGER,"
			+ "appname VARCHAR,"
			+ "apppackage_name VARCHAR,"
			+ "appdownloadurl VARCHAR,"
			+ "downloadedsize INTEGER,"
			+ "apptempfilelocalpath"
			+ " VARCHAR,"
			+ "progressnum INTEGER,"
			+ "appsize INTEGER,"
			+ "patch_size INTEGER,"
			+ "appstate INTEGER,"
			+ "applogourl VARCHAR,"
			+ "appisupgrade INTEGER,"
			+ "appversionname VARCHAR,"
			+ "appvercode INTEGER,"
			+ "appsignature VARCHAR,"
			+ "signature_type INTEGER,"
			+ "marketname VARCHAR,"
			+ "download_success_time INTEGER,"
			+ "marketapp_id INTEGER,"
			+ "head_length INTEGER,"
			+ "reported_begin INTEGER"
			+ ")";

	/**
	 * A new table already has every column the ALTER statements below would add.
	 */
	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(downloadsql);
	};

	/**
	 * Each ALTER string adds one column that downloadsql already defines, for tables made by an
	 * older schema. A new column needs a line in downloadsql, an ALTER string, a key in the map
	 * below and a check in addMarketDownloadingAppListColumns.
	 */
	static String addLogourlColumnsql = "ALTER TABLE "
			+ "marketdownloadingapplist" + " ADD COLUMN "
			+ "applogourl" + " VARCHAR ;";

	static String addisupgradeColumnsql = "ALTER TABLE "
			+ "marketdownloadingapplist" + " ADD COLUMN "
			+ "appisupgrade" + " INTEGER ;";

	static String addVersionNameColumnsql = "ALTER TABLE "
			+ "marketdownloadingapplist" + " ADD COLUMN "
			+ "appversionname" + " VARCHAR; ";

	static String addVersionCodeColumnsql = "ALTER TABLE "
			+ "marketdownloadingapplist" + " ADD COLUMN "
			+ "appvercode" + " INTEGER;";

	static String addSignatureColumnsql = "ALTER TABLE "
			+ "marketdownloadingapplist" + " ADD COLUMN "
			+ "appsignature" + " VARCHAR;";

	static String addSignatureTypeDownloadingColumnsql = "ALTER TABLE "
			+ "marketdownloadingapplist" + " ADD COLUMN "
			+ "signature_type" + " INTEGER;";

	static String addPatchSizeDownloadColumnsql = "ALTER TABLE "
			+ "marketdownloadingapplist" + " ADD COLUMN "
			+ "patch_size" + " INTEGER;";

	static String addMarketNameColumnsql = "ALTER TABLE "
			+ "marketdownloadingapplist" + " ADD COLUMN "
			+ "marketname" + " VARCHAR;";

	static String addSuccessTimeColumnsql = "ALTER TABLE "
			+ "marketdownloadingapplist" + " ADD COLUMN "
			+ "download_success_time"
			+ " INTEGER;";

	static String addRequestHeadLenColumnsql = "ALTER TABLE "
			+ "marketdownloadingapplist" + " ADD COLUMN "
			+ "head_length" + " INTEGER;";

	static String addMarketAppIdInDownload = "ALTER TABLE "
			+ "marketdownloadingapplist" + " ADD COLUMN "
			+ "marketapp_id" + " INTEGER;";

	static String addReportedBegin = "ALTER TABLE "
			+ "marketdownloadingapplist" + " ADD COLUMN "
			+ "reported_begin" + " INTEGER;";

	/**
	 * Databases older than version 2 get the table first; after that the column check runs at
	 * every version, so only the columns that are missing are added.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {

		if (oldVersion < 2) {
			db.execSQL(downloadsql);
		}
		// 逐个字段判断是否存在，不存在则添加
		addMarketDownloadingAppListColumns(db);
	}

	private static void addMarketDownloadingAppListColumns(SQLiteDatabase db) {
		// The map starts with every entry false and is passed to isColumnExist together with the
		// table name. Any entry still false afterwards gets its ALTER TABLE.
		Map<String, Boolean> map = getMarketDownloadingApplistAddColumnMap();
		isColumnExist(db, "marketdownloadingapplist", map);

		// map.get is unboxed straight into a boolean, so every key checked here must be put in
		// getMarketDownloadingApplistAddColumnMap, or a NullPointerException follows. The twelve
		// keys in the two places match.
		if (!map.get("applogourl")) {
			db.execSQL(addLogourlColumnsql);
		}
		if (!map.get("appisupgrade")) {
			db.execSQL(addisupgradeColumnsql);
		}
		if (!map.get("appversionname")) {
			db.execSQL(addVersionNameColumnsql);
		}
		if (!map.get("appvercode")) {
			db.execSQL(addVersionCodeColumnsql);
		}
		if (!map.get("appsignature")) {
			db.execSQL(addSignatureColumnsql);
		}
		if (!map.get("signature_type")) {
			db.execSQL(addSignatureTypeDownloadingColumnsql);
		}
		if (!map.get("marketname")) {
			db.execSQL(addMarketNameColumnsql);
		}
		if (!map.get("patch_size")) {
			db.execSQL(addPatchSizeDownloadColumnsql);
		}
		if (!map.get("download_success_time")) {
			db.execSQL(addSuccessTimeColumnsql);
		}
		if (!map.get("marketapp_id")) {
			db.execSQL(addMarketAppIdInDownload);
		}
		if (!map.get("head_length")) {
			db.execSQL(addRequestHeadLenColumnsql);
		}
		if (!map.get("reported_begin")) {
			db.execSQL(addReportedBegin);
		}
	}

	/**
	 * Description:获取需要检查是否存在的新增字段map，初始值均为false
	 */
	private static Map<String, Boolean> getMarketDownloadingApplistAddColumnMap() {
		// A fresh map on each call, so one upgrade's results never carry over to the next.
		Map<String, Boolean> map = new HashMap<String, Boolean>();
		map.put("applogourl", false);
		map.put("appisupgrade", false);
		map.put("appversionname", false);
		map.put("appvercode", false);
		map.put("appsignature", false);
		map.put("signature_type", false);
		map.put("marketname", false);
		map.put("patch_size", false);
		map.put("download_success_time", false);
		map.put("marketapp_id", false);
		map.put("head_length", false);
		map.put("reported_begin", false);
		return map;
	}

	// 下载列表--------- end

	@Override
	protected void saveDbData() {

	}

	@Override
	protected boolean loadDbData() {
		// Uses the same codes as a query for all rows (type 0, operation 5), here sent to the
		// adapter so it reads the table itself.
		synchronized (this) {
			dbAdapter.handleSQL(0, null,
					(short) 5);
			downloadInfos=(ArrayList<DownloadInfo>) dbAdapter.getHandledData();
			// A null from the adapter becomes an empty list, so the execute methods can add to and
			// filter downloadInfos without null checks.
			if(downloadInfos==null){
				downloadInfos=new ArrayList<DownloadInfo>();	
			}
		}

		return true;
	}

	@Override
	public Object handleSQL(int sqlType, Object data, short readOrwrite) {
		Object localObject;
		synchronized (this) {
			// Set before dispatch so branches that do not replace it, such as deletes by appid or
			// updates by package name, pass the immutable Integer or String argument on unchanged.
			copySqlData = data;
			localObject = null;
			// 5:查询 2:删除 3:更新 1:插入
			if (readOrwrite == 5) {
				localObject = executeQuery(sqlType, data);
			}else if (readOrwrite == 2) {
				localObject = executeDelete(sqlType, data);
			}else if (readOrwrite == 3) {
				localObject = executeUpdata(sqlType, data);
			}else if (readOrwrite == 1) {
				localObject = executeInsert(sqlType, data);
			}
			// Every code other than 5 queues an asynchronous database write, even one that matched
			// no branch, in which case the caller gets null. The list change above has already
			// happened when the write is queued.
			if (readOrwrite != 5) {
				DbUtils
						.getInstance()
						.requestUpdate(
								new DbUtils.AsynUpdate(sqlType, copySqlData,
										readOrwrite, dbAdapter));
			}
		}

		return localObject;
	}

	public Object executeOther() {
		return null;
	}

	/**
	 * Returns null in every case. Inserts only change the list, and the database row is written
	 * later by the queued AsynUpdate.
	 */
	public Object executeInsert(int sqlType, Object data) {
		switch (sqlType) {
		case 1:
			// 插入一条下载数据
			if (data != null) {
				// Stores a clone, so later changes to the caller's object do not alter the cached
				// record.
				DownloadInfo downloadInfo = ((DownloadInfo) data).clone();
				// Records with appid 0 or below are left out of the list, because every lookup,
				// update and delete matches on appid.
				if (downloadInfo != null && downloadInfo.getAppid() > 0) {
					downloadInfos.add(downloadInfo);
								
				}				
				this.copySqlData = downloadInfo.clone();
			}
			break;
		case 12:
			// 插入多条下载数据
			if (data instanceof ArrayList) {
				ArrayList<DownloadInfo> dataList = (ArrayList<DownloadInfo>) data;
				if (dataList != null && dataList.size() > 0) {
					ArrayList<DownloadInfo> downloadInfoskList = new ArrayList<DownloadInfo>();
					for (Object downloadInfo : dataList) {
						if (downloadInfo != null) {
							DownloadInfo downloadInfo2 = (DownloadInfo) downloadInfo;
							if (downloadInfo2.getAppid() > 0) {
								downloadInfoskList.add(downloadInfo2.clone());							
							}
						}
					}
					if(downloadInfoskList!=null&&downloadInfoskList.size()>0){
						this.downloadInfos.addAll(downloadInfoskList);
					}
					this.copySqlData = DbUtils.deepCopy(downloadInfoskList);
				}
			}
			break;
		default:
			break;
		}
		return null;
	}

	/**
	 * Filters the in-memory list through DbUtils.deleteList. The matching database delete is
	 * queued by handleSQL afterwards.
	 */
	public Object executeDelete(int sqlType, Object data) {
		switch (sqlType) {
		case 13:
			// 删除指定包名且下载状态为3的数据
			if (data instanceof String) {
				String pkName = (String) data;
				if (!TextUtils.isEmpty(pkName)) {				
					ArrayList<WhereArg> conditionArgs=new ArrayList<WhereArg>();
					// The WhereArg field names follow DownloadInfo's property names, such as
					// pkname and downloadstate, not the table's column names such as
					// apppackage_name. Both conditions must hold, as the comment above says.
					WhereArg conditionArg2=new WhereArg();
					conditionArg2.fieldName="downloadstate";
					conditionArg2.compareType=1;
					conditionArg2.value=3;		
					WhereArg conditionArg=new WhereArg();
					conditionArg.fieldName="pkname";
					conditionArg.compareType=1;
					conditionArg.value=pkName;
					conditionArgs.add(conditionArg2);
					conditionArgs.add(conditionArg);
					DbUtils.deleteList(downloadInfos, conditionArgs);
				}
			}
			break;
		case 3:
			// 删除一条下载数据
			if (data instanceof Integer) {
				Integer data1 = (Integer) data;
				// appid 0 or below is ignored, which matches the insert rule that such records
				// never enter the list.
				if (data1 != null && data1 > 0) {
					WhereArg conditionArg=new WhereArg();
					conditionArg.fieldName="appid";
					conditionArg.compareType=1;
					conditionArg.value=data1;
					DbUtils.deleteList(downloadInfos, conditionArg );
				}

			}
			break;
		case 14:
			// 删除多条下载数据
						
			if (data instanceof ArrayList) {
				ArrayList<DownloadAppBean> downloadAppBeans=(ArrayList<DownloadAppBean>)data;
				if(downloadAppBeans!=null&&downloadAppBeans.size()>0){
					ArrayList<DownloadAppBean> copyData=new ArrayList<DownloadAppBean>();
					for(Object object:downloadAppBeans){
						if (object!=null) {
							DownloadAppBean downloadAppBean=(DownloadAppBean)object;							
							WhereArg conditionArg=new WhereArg();
							conditionArg.fieldName="appid";
							conditionArg.compareType=1;
							// A DownloadAppBean's getId is matched against a DownloadInfo's appid.
							// Each bean is cloned into copyData so the queued delete sees the list
							// as it was at call time.
							conditionArg.value=downloadAppBean.getId();
							DbUtils.deleteList(downloadInfos, conditionArg );
							copyData.add((DownloadAppBean)downloadAppBean.clone());
						}
					}
					this.copySqlData=copyData;					
				}
			}
			break;
		default:
			break;
		}
		return null;
	}

	/**
	 * Read-only, so handleSQL queues no database write for it. Unmatched types and unusable
	 * arguments return null.
	 */
	private Object executeQuery(int sqlType, Object data) {
		switch (sqlType) {
		case 0:
			// 查询全部下载数据
			return DbUtils.queryList(downloadInfos,new ArrayList<DbUtils.WhereArg>(),"downloadSuccessTime desc");
		case 4:
			// 按appid查询
			if (data instanceof Integer) {
				Integer data1 = (Integer) data;
				if (data1 != null && data1 > 0) {
					WhereArg conditionArg=new WhereArg();
					conditionArg.fieldName="appid";
					conditionArg.compareType=1;
					conditionArg.value=data1;
					ArrayList<DownloadInfo> downloadInfos2=	DbUtils.queryList(downloadInfos,conditionArg,"downloadSuccessTime desc");
					if(downloadInfos2!=null&&downloadInfos2.size()>0){
						// Several records can share an appid, and the first of the descending sort
						// is the one with the latest downloadSuccessTime.
						return downloadInfos2.get(0);
					}
				}
			}
			break;
		case 10:
			// 按包名查询下载状态为3的数据
			if (data instanceof String) {
				String data1 = (String) data;
				if (!TextUtils.isEmpty(data1)) {
					ArrayList<WhereArg> conditionArgs=new ArrayList<WhereArg>();
					WhereArg conditionArg =new WhereArg();
					conditionArg.fieldName="downloadstate";
					conditionArg.compareType=1;
					conditionArg.value=3;
					
					WhereArg conditionArg2=new WhereArg();
					conditionArg2.fieldName="pkname";
					conditionArg2.compareType=1;
					conditionArg2.value=data1;
					conditionArgs.add(conditionArg);
					conditionArgs.add(conditionArg2);
					// If one package has more than one finished record, only the most recent is
					// returned, as in the other single-record lookups.
					ArrayList<DownloadInfo> downloadInfos2=	DbUtils.queryList(downloadInfos,conditionArgs,"downloadSuccessTime desc");
					if(downloadInfos2!=null&&downloadInfos2.size()>0){
						return downloadInfos2.get(0);
					}
				}
			}
			break;
		case 16: {
			// 查询下载状态为1或-3的数据
			ArrayList<WhereArg> conditionArgs=new ArrayList<WhereArg>();
			WhereArg conditionArg=new WhereArg();
			conditionArg.fieldName="downloadstate";
			conditionArg.compareType=1;
			conditionArg.value=1;
			WhereArg conditionArg2=new WhereArg();
			conditionArg2.fieldName="downloadstate";
			conditionArg2.compareType=1;
			conditionArg2.value=-3;
			conditionArgs.add(conditionArg);
			conditionArgs.add(conditionArg2);
			// Unlike the two-condition lists elsewhere, this goes through queryListOR, so a record
			// in either state is returned.
			return DbUtils.queryListOR(downloadInfos,conditionArgs,"downloadSuccessTime desc");
		}
		case 20: {
			// 查询下载状态为2的数据
			WhereArg conditionArg=new WhereArg();
			conditionArg.fieldName="downloadstate";
			conditionArg.compareType=1;
			conditionArg.value=2;
			return DbUtils.queryList(downloadInfos,conditionArg,"downloadSuccessTime desc");
		}
		// Matches on package name alone, whatever the state, and returns the newest match.
		case 21:
			// 按包名查询
			if (data instanceof String) {
				String data1 = (String) data;
				if (!TextUtils.isEmpty(data1)) {
					ArrayList<WhereArg> conditionArgs=new ArrayList<WhereArg>();
					WhereArg conditionArg3=new WhereArg();
					conditionArg3.fieldName="pkname";
					conditionArg3.compareType=1;
					conditionArg3.value=data1;
					conditionArgs.add(conditionArg3);
					ArrayList<DownloadInfo> downloadInfos2=	DbUtils.queryList(downloadInfos,conditionArgs,"downloadSuccessTime desc");
					if(downloadInfos2!=null&&downloadInfos2.size()>0){
						return downloadInfos2.get(0);
					}					
				}
			}
			break;
		default:
			break;
		}
		return null;
	}

	/**
	 * A one-entry map, so updateList changes only the state and leaves the other fields as they
	 * are.
	 */
	private HashMap<String, Object> getDownloadStateFieldValue(int downloadstate) {
		HashMap<String,Object> fieldValues=new HashMap<String,Object>();
		fieldValues.put("downloadstate", downloadstate);
		return fieldValues;
	}	
	
	/**
	 * Keys are property names as DownloadInfo spells them, including "downlaodurl". Changing one
	 * here without changing the bean would stop that field from updating.
	 */
	private HashMap<String, Object> getAllFieldValues(DownloadInfo downloadInfo){
		if(downloadInfo==null){
			return null;
		}
		HashMap<String,Object> fieldValues=new HashMap<String,Object>();
		fieldValues.put("appid", downloadInfo.getAppid());
		fieldValues.put("appname", downloadInfo.getAppname());
		fieldValues.put("downlaodurl", downloadInfo.getDownlaodurl());
		fieldValues.put("startPos", downloadInfo.getStartPos());
		
		fieldValues.put("progress", downloadInfo.getProgress());
		fieldValues.put("fileSize", downloadInfo.getFileSize());
		fieldValues.put("allSize", downloadInfo.getAllSize());
		fieldValues.put("isupgrade", downloadInfo.getIsupgrade());
		fieldValues.put("logoUrl", downloadInfo.getLogoUrl());
		
		fieldValues.put("pkname", downloadInfo.getPkname());
		fieldValues.put("downloadstate", downloadInfo.getDownloadstate());
		fieldValues.put("versionName", downloadInfo.getVersionName());
		fieldValues.put("versionCode", downloadInfo.getVersionCode());
		fieldValues.put("signatureSha1", downloadInfo.getSignatureSha1());
		
		fieldValues.put("signatureType", downloadInfo.getSignatureType());
		fieldValues.put("marketName", downloadInfo.getMarketName());
		fieldValues.put("reqHeadLen", downloadInfo.getReqHeadLen());
		// Only added when positive, so an update carrying a market app id of 0 keeps the stored
		// value instead of clearing it.
		if (downloadInfo.getmMarketAppId()>0) {
			fieldValues.put("mMarketAppId", downloadInfo.getmMarketAppId());
		}

		fieldValues.put("isUseBackupApkPath", downloadInfo.getIsUseBackupApkPath());
		fieldValues.put("isSend", downloadInfo.getIsSend());
		return fieldValues;
	}
	
	/**
	 * Stamps the current time in milliseconds as downloadSuccessTime. That field orders every
	 * query, so the record moves to the front of the results.
	 */
	private HashMap<String, Object> getDownloadStateAndTimeFieldValue(int downloadstate) {
		HashMap<String,Object> fieldValues=new HashMap<String,Object>();
		fieldValues.put("downloadstate", downloadstate);
		long currentTime=System.currentTimeMillis();
		fieldValues.put("downloadSuccessTime", currentTime);
		return fieldValues;
	}
	
	/**
	 * Clears isupgrade at the same time, so a record changed this way no longer matches the
	 * isupgrade = 1 filter of case 19.
	 */
	private HashMap<String, Object> getSignatureTypeFieldValue(int signatureType) {
		HashMap<String,Object> fieldValues=new HashMap<String,Object>();
		fieldValues.put("signatureType", signatureType);
		fieldValues.put("isupgrade", 0);
		return fieldValues;
	}
	
	/**
	 * A partial update for progress reports. reqHeadLen and downloadSuccessTime are written only
	 * when positive; for example, a report with successTime 0 keeps the stored finish time, while
	 * url, start position, progress and state are always overwritten.
	 */
	private HashMap<String, Object> getUpdateFieldValues(DownloadInfo downloadInfo){
		if(downloadInfo==null){
			return null;
		}
		HashMap<String,Object> fieldValues=new HashMap<String,Object>();
		fieldValues.put("downlaodurl", downloadInfo.getDownlaodurl());
		if (downloadInfo.getReqHeadLen()>0) {
			fieldValues.put("reqHeadLen", downloadInfo.getReqHeadLen());
		}
		fieldValues.put("startPos", downloadInfo.getStartPos());
		fieldValues.put("progress", downloadInfo.getProgress());	
		fieldValues.put("downloadstate", downloadInfo.getDownloadstate());	
		if (downloadInfo.getDownloadSuccessTime()>0) {
			fieldValues.put("downloadSuccessTime", downloadInfo.getDownloadSuccessTime());
		}			
		return fieldValues;
	}
	
	public Object executeUpdata(int sqlType, Object data) {
		WhereArg whereArg;
		switch (sqlType) {
		case 19:
			// 按包名将升级数据的签名类型更新为0
			if (data instanceof String) {
				String pkName = (String) data;
				if (!TextUtils.isEmpty(pkName)) {
					ArrayList<WhereArg> whereArgs=new ArrayList<WhereArg>();
					whereArg=new WhereArg();
					whereArg.fieldName="pkname";
					whereArg.compareType=1;
					whereArg.value=pkName;
					WhereArg whereArg2=new WhereArg();
					whereArg2.fieldName="isupgrade";
					whereArg2.compareType=1;
					whereArg2.value=1;
					whereArgs.add(whereArg);
					whereArgs.add(whereArg2);
					// Matches records by package name that are flagged as upgrades, then sets
					// signatureType to 0 and isupgrade to 0.
					DbUtils.updateList(downloadInfos, getSignatureTypeFieldValue(0), whereArgs);
				}
			}
			break;
		case 11:
			// 按包名将下载状态为2的数据更新为3，并记录时间
			if (data instanceof String) {
				String pkName = (String) data;
				if (!TextUtils.isEmpty(pkName)) {
					ArrayList<WhereArg> conditionArgs=new ArrayList<WhereArg>();
					whereArg=new WhereArg();
					whereArg.fieldName="pkname";
					whereArg.compareType=1;
					whereArg.value=pkName;
					WhereArg whereArg2=new WhereArg();
					whereArg2.fieldName="downloadstate";
					whereArg2.compareType=1;
					whereArg2.value=2;
					conditionArgs.add(whereArg);
					conditionArgs.add(whereArg2);
					// Only records in state 2 for that package move to state 3, and each gets the
					// current time as its success time.
					DbUtils.updateList(downloadInfos, getDownloadStateAndTimeFieldValue(3), conditionArgs);
				}
			}
			break;
		case 15:
			// 更新多条数据下载状态数据
			if (data instanceof ArrayList) {
				ArrayList<DownloadAppBean> downloadAppBeans=(ArrayList<DownloadAppBean>)data;
				if(downloadAppBeans!=null&&downloadAppBeans.size()>0){
					ArrayList<DownloadAppBean> copyData=new ArrayList<DownloadAppBean>();
					for(Object object:downloadAppBeans){
						if (object!=null) {
							DownloadAppBean downloadAppBean=(DownloadAppBean)object;
							whereArg=new WhereArg();
							whereArg.fieldName="appid";
							whereArg.compareType=1;
							whereArg.value=downloadAppBean.getId();
							// Each bean's id is matched against appid and set to state 1. The
							// clones collected here become the queued write's data.
							DbUtils.updateList(downloadInfos, getDownloadStateFieldValue(1), whereArg );
							copyData.add((DownloadAppBean)downloadAppBean.clone());
						}
					}
					this.copySqlData=copyData;					
				}
			}
			break;
		case 17:
			// 更新一条数据所有字段
			if (data!=null) {
				DownloadInfo downloadInfo=(DownloadInfo)data;
				whereArg=new WhereArg();
				whereArg.fieldName="appid";
				whereArg.compareType=1;
				whereArg.value=downloadInfo.getAppid();
				// Field values come from a clone, and a second clone goes to the async write, so
				// the list and the database receive the same state even if the caller keeps
				// changing its object.
				DbUtils.updateList(downloadInfos, getAllFieldValues(downloadInfo.clone()), whereArg );
				this.copySqlData=downloadInfo.clone();				
			}
			break;
		case 18:
			// 更新多条数据所有字段数据
			if (data instanceof ArrayList) {
				// The local list hides the downloadInfos field, so the update below must name
				// this.downloadInfos to reach the cache.
				ArrayList<DownloadInfo> downloadInfos = (ArrayList<DownloadInfo>) data;
				if (downloadInfos != null && downloadInfos.size() > 0) {
					ArrayList<DownloadInfo> copyData = new ArrayList<DownloadInfo>();
					for (Object object : downloadInfos) {
						if (object != null) {
							DownloadInfo downloadInfo = (DownloadInfo) object;
							whereArg = new WhereArg();
							whereArg.fieldName="appid";
							whereArg.compareType=1;
							whereArg.value=downloadInfo.getAppid();
							DbUtils.updateList(this.downloadInfos,getAllFieldValues(downloadInfo.clone()), whereArg);
							copyData.add((DownloadInfo) downloadInfo.clone());
						}
					}
					this.copySqlData = copyData;
				}
			}
			break;
		case 2:
			// 更新一条下载数据
			if (data!=null) {
				DownloadInfo downloadInfo=(DownloadInfo)data;
				whereArg=new WhereArg();
				whereArg.fieldName="appid";
				whereArg.compareType=1;
				whereArg.value=downloadInfo.getAppid();
				// Uses getUpdateFieldValues, which leaves fields such as the name, version and
				// signature untouched.
				DbUtils.updateList(downloadInfos, getUpdateFieldValues(downloadInfo.clone()), whereArg );
				this.copySqlData=downloadInfo.clone();				
			}
			break;
		case 6:
			// 将指定appid的下载状态更新为1
			if (data instanceof Integer) {
				// Despite the variable's name, the Integer is used as an appid. Values of 0 or
				// below are ignored.
				Integer downloadstate = (Integer) data;
				if (downloadstate!=null&&downloadstate>0) {
					whereArg=new WhereArg();
					whereArg.fieldName="appid";
					whereArg.compareType=1;
					whereArg.value=downloadstate;
					DbUtils.updateList(downloadInfos, getDownloadStateFieldValue(1), whereArg );
				}		
			}
			break;
		case 8:
			// 将多条数据的下载状态更新为-1
			if (data instanceof ArrayList) {
				// Again hides the field; this.downloadInfos is the cache that gets changed.
				ArrayList<DownloadInfo> downloadInfos = (ArrayList<DownloadInfo>) data;
				if (downloadInfos != null && downloadInfos.size() > 0) {
					ArrayList<DownloadInfo> copyData = new ArrayList<DownloadInfo>();
					for (Object object : downloadInfos) {
						if (object != null) {
							DownloadInfo downloadInfo = (DownloadInfo) object;
							
							whereArg=new WhereArg();
							whereArg.fieldName="appid";
							whereArg.compareType=1;
							whereArg.value=downloadInfo.getAppid();
							// Every listed record is set to state -1 by appid, and clones of the
							// listed objects go to the queued database write.
							DbUtils.updateList(this.downloadInfos,getDownloadStateFieldValue(-1), whereArg);							
							copyData.add((DownloadInfo) downloadInfo.clone());
						}
					}
					this.copySqlData = copyData;
				}
			}
			break;
		case 7: {
			// 按下载状态条件批量将下载状态更新为1
			ArrayList<WhereArg> conditionArgs=new ArrayList<WhereArg>();
			whereArg=new WhereArg();
			whereArg.fieldName="downloadstate";
			whereArg.compareType=3;
			whereArg.value=2;
			WhereArg whereArg2=new WhereArg();
			whereArg2.fieldName="downloadstate";
			whereArg2.compareType=2;
			whereArg2.value=-2;
			conditionArgs.add(whereArg);
			conditionArgs.add(whereArg2);
			DbUtils.updateList(downloadInfos,getDownloadStateFieldValue(1), conditionArgs);
			break;
		}
		default:
			break;
		}
		return null;
	}

}
