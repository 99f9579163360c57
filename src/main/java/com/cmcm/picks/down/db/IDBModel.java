/*
 * Base for models that can be written to and read from data streams and reset, each tagged with
 * where its data came from and what kind of model it is.
 */
package com.cmcm.picks.down.db;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class IDBModel {
	public enum InputType {
		Input_Unknown,
		Input_From_Resource,
		Input_From_File,
		Input_From_Database,
	}
	
	public enum ModelType {
		Model_DownloadApk,	//下载的文件之模型
		Model_AppReport,
	}
	private InputType mInputType;
	protected ModelType mModelType;
	
	/**
	 * The input type stays Input_Unknown until setInputType is called; mModelType stays null
	 * unless a subclass assigns it.
	 */
	public IDBModel() {
		mInputType = InputType.Input_Unknown;
	}
	
	public abstract void WriteDataToStream(DataOutputStream os) throws IOException;
	public abstract void ReadDataFromStream(DataInputStream is) throws IOException;
	public abstract void reset();
	
	public void setInputType(InputType t){
		mInputType = t;
	}
	
	public InputType getInputType(){
		return mInputType;
	}
	
	public ModelType getModelType(){
		return mModelType;
	}
	
}
