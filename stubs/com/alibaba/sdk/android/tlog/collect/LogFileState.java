/* Stands in for the TLog SDK's LogFileState: which log file is being written now. */
package com.alibaba.sdk.android.tlog.collect;

import com.alibaba.sdk.android.tlog.util.LogFileRepository;

import java.io.File;

public class LogFileState {

	private static final LogFileState INSTANCE = new LogFileState();

	public static LogFileState getInstance() {
		return INSTANCE;
	}

	/** Name of today's file for the base name LogFileManager saved last; null before any was saved. */
	public String getCurrentFileName() {
		String base = LogFileRepository.getSavedFileName();
		if (base == null || TlogController.getLogDir() == null) {
			return null;
		}
		return new File(LogFileRepository.createLogFilePath(TlogController.getLogDir(), base)).getName();
	}
}
