/*
 * Base for models kept in a database table. load and save record the table name and then hand off
 * to the subclass's loadDbData and saveDbData, while the stream and reset hooks inherited from
 * IDBModel do nothing. A static helper checks which given column names appear in a table's stored
 * CREATE statement.
 */
package com.cmcm.picks.down.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

public abstract class IDatabaseModel extends IDBModel {
	public static final String TAG = "IDatabaseModel";
	
	protected boolean isLoaded;
	protected String  mainTableName;
	
	public IDatabaseModel(){
		isLoaded    = false;
		mainTableName= "";
	}
	/**
	 * Reads the table's CREATE text from sqlite_master and sets a key to true when that text
	 * contains it as a plain substring, so "size" also matches inside "appsize". Keys are never
	 * set to false, so callers fill the map with false beforehand. On any exception the map is
	 * left as it was.
	 */
	static void isColumnExist(SQLiteDatabase db, String tablename, Map<String, Boolean> columnNames){
		if(columnNames==null || columnNames.size()<=0 || db==null || db.isOpen()==false){
			return;
		}
		StringBuilder sql = new StringBuilder();
    	sql.append("Select sql From sqlite_master Where name = '");
    	sql.append(tablename);
    	sql.append("' and type = 'table'");
        Cursor cursor = null;
        try {
	        cursor = db.rawQuery(sql.toString(), null);
	        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
	        	String sqltext=cursor.getString(cursor.getColumnIndex("sql"));
	        	if(sqltext!=null && sqltext.length()>0){
	        		for(String key : columnNames.keySet()){
	        			int index=sqltext.indexOf(key);
	        			if(index>=0){
	        				columnNames.put(key, true);
	        			}
	        		}
	        	}
	        }
        } catch (Exception e) {
        	// 查询失败时忽略
        } finally {
            if (cursor != null) {
            	cursor.close();
            }
        }
	}
	protected abstract boolean loadDbData();
	protected abstract void saveDbData();
	protected abstract Object handleSQL(int operate, Object data, short arg);
	
	@Override
    public void WriteDataToStream(DataOutputStream os) throws IOException{
	}
	
	@Override
    public void ReadDataFromStream(DataInputStream is) throws IOException{
		
	}
	
	@Override
	public void reset() {
	}
	
	/**
	 * A null or empty name returns false without changing mainTableName; otherwise the result is
	 * loadDbData's.
	 */
	public boolean load(String tablename){
		if(tablename==null || tablename.length()<=0){
			return false;
		}
		this.mainTableName= tablename;
		return loadDbData();
	}
	
	public boolean isLoaded(){
		return this.isLoaded;
	}
	
	protected void setLoaded(boolean value){
		this.isLoaded = value;
	}
	
	/**
	 * A null or empty name is ignored; otherwise the name is recorded before saveDbData runs, so
	 * the subclass can read it from mainTableName.
	 */
	public void save(String tablename){
		if(tablename==null || tablename.length()<=0){
			return;
		}
		this.mainTableName = tablename;
		saveDbData();
	}
}
