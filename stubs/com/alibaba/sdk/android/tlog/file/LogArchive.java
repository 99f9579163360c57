/* Stands in for the TLog SDK's LogArchive: the archived log files of one log folder that wait for upload. */
package com.alibaba.sdk.android.tlog.file;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LogArchive {

	private static final Map<String, LogArchive> ARCHIVES = new HashMap<String, LogArchive>();

	private final List<String> archivedFiles = new ArrayList<String>();

	public static synchronized LogArchive getInstance(String logDir) {
		LogArchive archive = ARCHIVES.get(logDir);
		if (archive == null) {
			archive = new LogArchive();
			ARCHIVES.put(logDir, archive);
		}
		return archive;
	}

	public synchronized void addArchivedFile(String path) {
		archivedFiles.add(path);
	}

	/** After an upload ends, well or not, the list starts again empty. */
	public synchronized void resetState() {
		archivedFiles.clear();
	}
}
