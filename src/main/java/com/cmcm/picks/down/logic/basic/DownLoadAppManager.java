/*
 * Downloads app package files one at a time and reports their progress, keeping each download's
 * state in a DownloadInfo record persisted through DbUtils. Public methods create or reuse records
 * and hand them to the base class's queue; its doAction override reloads a record and runs a
 * DownloadTask on the calling thread until the task finishes, pauses, fails or is deleted. The
 * task fetches the file with HTTP Range requests, resuming from the bytes already on disk. It
 * retries, switches to alternate hosts after repeated server errors, and passes a finished file to
 * installation. The control methods and the running task share isdownloadpause, Download_AppId,
 * curDownLoad and mCurrentDownloadTask, while appIdCache and onlyWifiDownloadCache hold records
 * parked for resumeAllDownloadTask to queue again.
 */
package com.cmcm.picks.down.logic.basic;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.PowerManager;
import android.text.TextUtils;

import com.cmcm.picks.down.application.DownloadJarApplication;
import com.cmcm.picks.down.db.DbUtils;
import com.cmcm.picks.down.file.BaseQueue;
import com.cmcm.picks.down.file.BaseQueueManager;
import com.cmcm.picks.down.logic.bean.DownloadAppBean;
import com.cmcm.picks.down.logic.bean.DownloadInfo;
import com.cmcm.picks.down.util.CConstant;
import com.cmcm.picks.down.util.NetWorkUtil;
import com.cmcm.picks.down.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A single instance comes from getInstance; the private constructor registers it with
 * DownloadJarApplication, so network changes arrive through NetworkChangeNotify.
 */
public class DownLoadAppManager extends BaseQueueManager implements DownloadJarApplication.NetworkListener {
    /**
     * Holds one download's retry counters and stop flags. execute loops until one of them ends the
     * run. tryToPause and delete set flags from other callers under the task's own lock, while
     * execute reads them between rounds without locking.
     */
    private class DownloadTask {
        /**
         * Caps the rounds that fail without receiving data. A round that reads any bytes sets
         * mRetryTimes to -1, and execute's increment brings it back to 0, so only consecutive
         * empty rounds use up the three tries.
         */
        private static final int MAX_RETRY_TIMES = 3;
        private boolean mDeleted;
        private DownloadInfo mDownloadInfo;
        private boolean mFinished;
        private boolean mNotRetryShouldPaused;
        private int mRetryTimes;
        /**
         * Counts code-1 failures; at 3, execute tries another URL. A successful read sets it to
         * -1, so the next code-1 failure brings it to 0, not 1. HTTP error codes jump it straight
         * to 3.
         */
        private int mServerExceptionTimes;
        private boolean mShouldPaused;
        private boolean mShouldRefreshUrl;
        /**
         * Set by a 404 response; a new URL from switchDownloadUrl clears it.
         */
        private boolean mUrlExpired;

        public DownloadTask(DownloadInfo info) {
            this.mRetryTimes = 0;
            this.mShouldPaused = false;
            this.mDeleted = false;
            this.mFinished = false;
            this.mServerExceptionTimes = 0;
            this.mUrlExpired = false;
            this.mShouldRefreshUrl = false;
            this.mNotRetryShouldPaused = false;
            this.mDownloadInfo = info;
        }

        /**
         * Runs just before a partial file is discarded and progress is reset to zero. When some
         * progress exists and the network type is anything other than 3 or 4, the task is flagged
         * to stop instead of restarting from byte zero. On types 3 and 4, or with no progress yet,
         * execute keeps retrying.
         */
        private void checkNotRetryShouldPaused() {
            int type = NetWorkUtil.getNetworkState(DownloadJarApplication.mContext);
            if (this.mDownloadInfo.getProgress() > 0
                    && 3 != type
                    && 4 != type) {
                this.mNotRetryShouldPaused = true;
                if (4 == this.mDownloadInfo.getSignatureType()) {
                }
            }
        }

        /**
         * Holds a partial wake lock (level 1) so the device stays awake while getContent runs. The
         * finally block releases it even when getContent throws. The isHeld check avoids releasing
         * a lock that was never acquired, which would throw.
         */
        private void downloadApkFile() throws Exception {
            PowerManager.WakeLock wakeLock = null;
            try {
                PowerManager powerManager = (PowerManager) DownloadJarApplication.mContext.getSystemService("power");
                if (powerManager != null) {
                    wakeLock = powerManager.newWakeLock(1, "downloadsdk wakelock");
                }
                if (wakeLock != null) {
                    wakeLock.acquire();
                }
                getContent(this.mDownloadInfo);
            } finally {
                if (wakeLock != null && wakeLock.isHeld()) {
                    try {
                        wakeLock.release();
                    } catch (Exception e) {
                    }
                }
            }
        }

        /**
         * Downloads the rest of the file into its local path through one or more ranged requests,
         * updating the record as bytes arrive. Every failure leaves as a DownloadException whose
         * code tells handleDownloadException how to react. A normal return means either the whole
         * file arrived or a pause was requested.
         */
        private void getContent(DownloadInfo downloadsqlbean) throws Exception {
            InputStream inStream = null;
            HttpURLConnection urlConnection = null;
            FileOutputStream fileOutputStream = null;
            int readLen = 0;
            System.currentTimeMillis();
            try {
                // Marks the record as state 0, persists it and broadcasts it before any network
                // work, so listeners see the download start even if the first request fails.
                downloadsqlbean.setDownloadstate(0);
                DbUtils.getInstance().handleSQL(2, downloadsqlbean, (short) 3, 2);
                DownLoadAppManager.updateDownLoadStatus(downloadsqlbean.getAppid(), 0, downloadsqlbean.getProgress());
                File apkfile = DownloadUtil.openFile(downloadsqlbean, false);
                // A null file means no usable directory. Code 6 stops the task instead of
                // retrying.
                if (apkfile == null) {
                    throw new DownloadException(6, "download error : file dir not exist");
                }
                boolean append = false;
                // Decides whether to resume. reqHeadLen is the expected total and falls back to
                // the stored file size. Example: with reqHeadLen 5,000,000 and 1,200,000 bytes on
                // disk, writing appends from offset 1,200,000. An empty file, or one of 5,000,000
                // bytes or more, is overwritten from offset 0.
                if (apkfile.exists()) {
                    if (downloadsqlbean.reqHeadLen <= 0) {
                        downloadsqlbean.reqHeadLen = downloadsqlbean.getFileSize();
                    }
                    if (apkfile.length() <= 0 || apkfile.length() >= downloadsqlbean.reqHeadLen) {
                        downloadsqlbean.setStartPos(0);
                    } else {
                        downloadsqlbean.setStartPos(apkfile.length());
                        append = true;
                    }
                } else {
                    downloadsqlbean.setStartPos(0);
                }
                try {
                    // Append mode keeps the bytes already on disk when resuming; otherwise the
                    // file is truncated.
                    fileOutputStream = new FileOutputStream(apkfile, append);
                } catch (FileNotFoundException e5) {
                    throw new DownloadException(6, "download error :  apkfile open fail" + e5.toString());
                }
                System.currentTimeMillis();
                // progressdata is the next byte offset to fetch. alllength stays -1 until the
                // first response reports a total, so the loop always makes at least one request.
                long progressdata = downloadsqlbean.getStartPos();
                long alllength = -1;
                URL url = new URL(downloadsqlbean.getDownlaodurl());
                // Each pass makes one ranged request and reads its body. Passes repeat until the
                // offset reaches the total, which may take many passes when the range is capped.
                while (progressdata != alllength) {
                    // The manager-wide pause flag is checked before each request. Returning here
                    // leaves progress below 100, and execute then finishes the run as paused.
                    if (DownLoadAppManager.this.shouldPause()) {
                        return;
                    }
                    urlConnection = HttpConnector.getHttpURLConnection(url);
                    // A null connection ends the round without an exception, so execute counts it
                    // as an ordinary retry.
                    if (urlConnection == null) {
                        if (inStream != null) {
                            inStream.close();
                            inStream = null;
                        }
                        return;
                    }
                    urlConnection.setConnectTimeout(30000);
                    urlConnection.setReadTimeout(30000);
                    // On mobile networks the file is requested in limited ranges
                    int nettype = NetWorkUtil.getNetworkState(DownloadJarApplication.mContext);
                    // Example for type 1: at offset 1,000,000 of 1,100,000, length is min(307200,
                    // 100000) = 100000, giving the header "bytes=1000000-1099999". On the first
                    // pass alllength is still -1, so a full 307,200-byte range is asked for. Type
                    // 2 works the same with 1,024,000 bytes, and other types ask for everything
                    // from the offset.
                    if (nettype == 1) {
                        long length = 307200L;
                        if (alllength > 0) {
                            length = Math.min(307200L, alllength - progressdata);
                        }
                        urlConnection.setRequestProperty("Range", String.format("bytes=%s-%s", Long.valueOf(progressdata), Long.valueOf(length + progressdata - 1)));
                    } else if (nettype == 2) {
                        long f2len = 1024000L;
                        if (alllength > 0) {
                            f2len = Math.min(1024000L, alllength - progressdata);
                        }
                        urlConnection.setRequestProperty("Range", String.format("bytes=%s-%s", Long.valueOf(progressdata), Long.valueOf(f2len + progressdata - 1)));
                    } else {
                        urlConnection.setRequestProperty("Range", String.format("bytes=%s-", Long.valueOf(progressdata)));
                    }
                    System.currentTimeMillis();
                    int responseCode = urlConnection.getResponseCode();
                    // Only 200 and 206 are accepted. Any other status raises code 2 and carries
                    // the HTTP code, which handleDownloadException uses to decide whether to
                    // switch hosts.
                    if (responseCode != 200 && responseCode != 206) {
                        throw new DownloadException(2, responseCode, "download error : reponseCode error!");
                    }
                    long totalSize = DownloadUtil.getTotalSize(urlConnection);
                    // At offset 0 the server's reported total wins and overwrites a different
                    // stored file size, falling back to the stored size when none is reported.
                    // That value fixes reqHeadLen for later resumes. When resuming, the reported
                    // total is used, else reqHeadLen.
                    if (progressdata <= 0) {
                        if (totalSize <= 0) {
                            alllength = downloadsqlbean.getFileSize();
                        } else {
                            alllength = totalSize;
                            if (totalSize != downloadsqlbean.getFileSize()) {
                                downloadsqlbean.setFileSize(totalSize);
                            }
                        }
                        downloadsqlbean.reqHeadLen = alllength;
                    } else {
                        alllength = totalSize;
                        if (totalSize <= 0) {
                            alllength = downloadsqlbean.reqHeadLen;
                        }
                    }
                    // A zero total, or one that differs from the length the partial file was
                    // started against, means the bytes on disk cannot be continued. Code 4 makes
                    // handleDownloadException delete the file and reset progress so the next round
                    // starts over.
                    if (alllength <= 0 || alllength != downloadsqlbean.reqHeadLen) {
                        throw new DownloadException(4, "download error : cannot resume download alllength:" + alllength + " info.reqHeadLen:" + downloadsqlbean.reqHeadLen + " startPos:" + progressdata);
                    }
                    inStream = urlConnection.getInputStream();
                    byte[] buffer;
                    // The buffer size comes from NetWorkUtil. If that allocation runs out of
                    // memory, a 1 KB buffer is used instead.
                    int downLenth = NetWorkUtil.getApkDownloadBufferSize(DownloadJarApplication.mContext);
                    try {
                        buffer = new byte[downLenth];
                    } catch (OutOfMemoryError e2) {
                        buffer = new byte[1024];
                    }
                    // Declared inside the pass, so the first read of every ranged response is
                    // inspected, not only the first read of the download.
                    boolean checkFile = true;
                    long lasttime = System.currentTimeMillis();
                    try {
                        while (true) {
                            readLen = inStream.read(buffer);
                            if (readLen == -1 || DownLoadAppManager.this.shouldPause()) {
                                break;
                            }
                            // The start of the first chunk is decoded as UTF-8 and trimmed. If it
                            // begins like an HTML or XML document, the server sent a page instead
                            // of the file. Code 1 counts this toward the host switch.
                            if (checkFile) {
                                byte[] temp = new byte[1024];
                                System.arraycopy(buffer, 0, temp, 0, temp.length);
                                String fc = new String(temp, "UTF-8").trim();
                                if (fc.toLowerCase().startsWith("<html>") || fc.toLowerCase().startsWith("<head>") || fc.toLowerCase().startsWith("<?xml")) {
                                    throw new DownloadException(1, "download error : download content is not apk---" + fc.substring(0, Math.min(100, fc.length())));
                                }
                                checkFile = false;
                            }
                            // Any byte received proves the host works. Both counters drop to -1 so
                            // execute's increment and later failures count from a fresh start, and
                            // the next round skips the backoff sleep.
                            this.mServerExceptionTimes = -1;
                            this.mRetryTimes = -1;
                            // Percent after this read. Example: 2,000,000 bytes done plus a
                            // 500,000-byte read of 5,000,000 gives 50.0. Going over 100 means the
                            // server sent more than expected, which is handled like a length
                            // mismatch with code 4.
                            double progress1 = ((double) (readLen + progressdata)) / alllength * 100.0d;
                            if (progress1 > 100.0d) {
                                throw new DownloadException(4, "download error : progress > 100   progressdata = " + progressdata + " readLen = " + readLen + " fileTotalLength = " + alllength);
                            }
                            // Truncated to a whole percent; this is what is stored as the record's
                            // progress, so isDownloadFinished only holds once every byte is
                            // counted.
                            int nowtime = (int) progress1;
                            // The file was removed during the download; code 7 stops the task
                            // rather than writing into a deleted path.
                            if (!apkfile.exists()) {
                                throw new DownloadException(7, "download error : file dir deleted");
                            }
                            fileOutputStream.write(buffer, 0, readLen);
                            // Offset and percent change in memory after every read, but reach the
                            // database only inside the throttled block below.
                            progressdata += readLen;
                            downloadsqlbean.setStartPos(progressdata);
                            downloadsqlbean.setProgress(nowtime);
                            downloadsqlbean.setDownloadstate(0);
                            // Persists, recomputes the rate, calls the listener and refreshes the
                            // notification at most once per MIN_PROGRESS_TIME milliseconds, and
                            // always at 100 so the final state is saved. The callbacks are skipped
                            // once a pause is requested, so no progress is reported after pausing.
                            if (System.currentTimeMillis() - lasttime > MIN_PROGRESS_TIME || nowtime == 100) {
                                long currentTime = System.currentTimeMillis();
                                DbUtils.getInstance().handleSQL(2, downloadsqlbean, (short) 3, 2);
                                lasttime = currentTime;
                                if (!DownLoadAppManager.this.shouldPause()) {
                                    DownLoadAppManager.this.updateAppDownloadRateStr(progressdata, downloadsqlbean.getFileSize());
                                    if (downloadsqlbean.dpl != null) {
                                        downloadsqlbean.dpl.onProgress(downloadsqlbean.getAppid(), 0, nowtime, downloadsqlbean.getPkname());
                                    }
                                    DownloadJarApplication.getInstance().sendDownloadNotification(downloadsqlbean);
                                }
                            }
                            // A 10 ms pause after every read limits how fast the loop runs.
                            Thread.sleep(10);
                        }
                    } catch (Throwable th) {
                        DownLoadAppManager.this.closeHttpConn(inStream, urlConnection, null);
                        throw th;
                    }
                    // Each ranged response gets its own connection, so it is closed before the
                    // next pass opens another.
                    DownLoadAppManager.this.closeHttpConn(inStream, urlConnection, null);
                    // A full pass that produced no bytes and was not paused is a server failure
                    // (code 1).
                    if (progressdata == 0 && !DownLoadAppManager.this.shouldPause()) {
                        throw new DownloadException(1, "download error : downlad content is null");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // DownloadExceptions pass through unchanged. An IOException is first checked
                // against free storage, since a full disk should stop the task (code 3) rather
                // than be retried. Everything else becomes code 1.
                if (e instanceof DownloadException) {
                    throw e;
                }
                if (e instanceof IOException) {
                    if (!DownloadUtil.isStorageEnough(downloadsqlbean, readLen)) {
                        throw new DownloadException(3, "download error : sdcard size not enough. type=" + downloadsqlbean.getStorageLocationType());
                    }
                    throw new DownloadException(1, e.toString());
                }
                throw new DownloadException(1, e.toString());
            } finally {
                DownLoadAppManager.mDownloadStartTime = -1;
                DownLoadAppManager.this.mDownloadRate = "0K/s";
                DownLoadAppManager.mRateList = null;
                DownLoadAppManager.this.closeHttpConn(inStream, urlConnection, fileOutputStream);
            }
        }

        private int getDownloadProgress() {
            return this.mDownloadInfo.getProgress();
        }

        /**
         * Turns an error code into counter and flag changes that execute reads after the round.
         * Code 1 adds one server failure. Code 2 with HTTP 300-600, 701 or -1 forces an immediate
         * host switch, and a 404 also marks the URL expired. Codes 3, 5, 6 and 7 stop without
         * retrying. Code 4 deletes the partial file and restarts from zero. Any other exception
         * only costs a retry.
         */
        private void handleDownloadException(Exception exception) {
            if (exception instanceof DownloadException) {
                switch (((DownloadException) exception).code) {
                    case 1:
                        this.mServerExceptionTimes++;
                        return;
                    case 2:
                        int httpResponseCode = ((DownloadException) exception).httpReponseCode;
                        if ((httpResponseCode >= 300 && httpResponseCode <= 600) || httpResponseCode == 701 || httpResponseCode == -1) {
                            this.mServerExceptionTimes = 3;
                            if (httpResponseCode == 404) {
                                this.mUrlExpired = true;
                                return;
                            }
                            return;
                        }
                        return;
                    case 3:
                        this.mNotRetryShouldPaused = true;
                        return;
                    case 4:
                        checkNotRetryShouldPaused();
                        this.mDownloadInfo.setStartPos(0);
                        this.mDownloadInfo.setProgress(0);
                        DownloadUtil.delFile(this.mDownloadInfo);
                        return;
                    case 5:
                        this.mNotRetryShouldPaused = true;
                        return;
                    case 6:
                        this.mNotRetryShouldPaused = true;
                        return;
                    case 7:
                        this.mNotRetryShouldPaused = true;
                        return;
                    default:
                        return;
                }
            }
        }

        /**
         * Finished means the stored percent is exactly 100, set by getContent only after the last
         * byte is counted.
         */
        private boolean isDownloadFinished() {
            return getDownloadProgress() == 100;
        }

        /**
         * Saves state 2 and the success time before installing, so the record shows as complete
         * even when installation is skipped. Returns false without installing if the task was
         * deleted. It also returns false when a patch cannot be combined or lacks space, and true
         * after installApk has been called.
         */
        private boolean onDownloadFinished(Context context, long usedTime) {
            this.mDownloadInfo.setDownloadstate(2);
            this.mDownloadInfo.setDownloadSuccessTime(System.currentTimeMillis());
            DbUtils.getInstance().handleSQL(2, this.mDownloadInfo, (short) 3, 2);
            if (DownloadJarApplication.getInstance().isRootAuthoerized()) {
                sendProgressBroadcast(8, 100);
            }
            if (!this.mDeleted) {
                // Signature type 4 downloads are patches and must be combined with the existing
                // package before installing. Storage type 102 skips the space check. Other
                // locations need free space larger than the value StringUtil.getSize gives for
                // twice the total size.
                if (this.mDownloadInfo.signatureType == 4) {
                    if (102 == this.mDownloadInfo.getStorageLocationType()) {
                        if (!DownLoadAppManager.this.synthesizePatchToApk(context, this.mDownloadInfo)) {
                            return false;
                        }
                        DownLoadAppManager.this.installApk(this.mDownloadInfo);
                    } else {
                        int needSize = (int) StringUtil.getSize(this.mDownloadInfo.getAllSize() * 2L);
                        if (DownloadUtil.freeSpaceOnSd(this.mDownloadInfo) > needSize) {
                            if (!DownLoadAppManager.this.synthesizePatchToApk(context, this.mDownloadInfo)) {
                                return false;
                            }
                            DownLoadAppManager.this.installApk(this.mDownloadInfo);
                        } else {
                            return false;
                        }
                    }
                } else {
                    DownLoadAppManager.this.installApk(this.mDownloadInfo);
                }
                // The completion broadcast with status 2 is sent only when the status-8 broadcast
                // above was not, and only if no delete arrived during installation.
                if (!(DownloadJarApplication.getInstance().isRootAuthoerized() || this.mDeleted)) {
                    sendProgressBroadcast(2, 100);
                }
                return true;
            }
            return false;
        }

        /**
         * Passes a status to the listener attached to the record, if there is one. Broadcasts go
         * out separately through sendProgressBroadcast.
         */
        private void onProgress(int downloadStatus, int progress) {
            DownloadProgressListener downloadProgressListener;
            if (this.mDownloadInfo == null) {
                downloadProgressListener = null;
            } else {
                downloadProgressListener = this.mDownloadInfo.getDownloadProgressListener();
            }
            if (downloadProgressListener != null && this.mDownloadInfo != null) {
                downloadProgressListener.onProgress(this.mDownloadInfo.getAppid(), downloadStatus, progress, this.mDownloadInfo.getPkname());
            }
        }

        private void sendProgressBroadcast(int downloadStatus, int progress) {
            DownLoadAppManager.updateDownLoadStatus(this.mDownloadInfo.getAppid(), downloadStatus, progress);
        }

        /**
         * Moves to the next host after repeated server errors. The original URL moves to the
         * BACK_URL host, a BACK_URL or BACK_URL2 URL moves to the direct-IP host, and a direct-IP
         * URL cannot move, so it returns false and execute stops. Records without a market name or
         * market app id, and patch downloads, are never switched.
         */
        private boolean switchDownloadUrl() {
            if (TextUtils.isEmpty(this.mDownloadInfo.marketName) || this.mDownloadInfo.getmMarketAppId() <= 0 || this.mDownloadInfo.signatureType == 4) {
                return false;
            }
            String downloadUrl = this.mDownloadInfo.getDownlaodurl();
            if (downloadUrl.startsWith(DownLoadAppManager.BACK_URL) || downloadUrl.startsWith(DownLoadAppManager.DIRECT_IP_URL) || downloadUrl.startsWith(DownLoadAppManager.BACK_URL2)) {
                if (downloadUrl.startsWith(DownLoadAppManager.DIRECT_IP_URL)) {
                    if (this.mUrlExpired) {
                        this.mShouldRefreshUrl = false;
                    }
                    return false;
                }
                switchToDirectIPUrl();
            } else {
                switchToBackupUrl();
            }
            // A new host may serve different bytes, so the partial file is discarded. If progress
            // existed and the network type calls for it, checkNotRetryShouldPaused stops the task
            // instead.
            checkNotRetryShouldPaused();
            this.mDownloadInfo.setStartPos(0);
            this.mDownloadInfo.setProgress(0);
            DownloadUtil.delFile(this.mDownloadInfo);
            // With retries at -1 and server errors at 0, the new host starts with a full set of
            // retries and no initial backoff.
            this.mRetryTimes = -1;
            this.mServerExceptionTimes = 0;
            this.mUrlExpired = false;
            return true;
        }

        private void switchToBackupUrl() {
            this.mDownloadInfo.setDownlaodurl(DownLoadAppManager.this.getBackupUrl(this.mDownloadInfo, DownLoadAppManager.BACK_URL));
        }

        private void switchToDirectIPUrl() {
            this.mDownloadInfo.setDownlaodurl(DownLoadAppManager.this.getBackupUrl(this.mDownloadInfo, DownLoadAppManager.DIRECT_IP_URL));
        }

        public void delete() {
            synchronized (this) {
                this.mDeleted = true;
            }
        }

        /**
         * Runs the download to an end state on the calling thread and reports it. It returns true
         * after a delete, pause or failure, since the record has been stored, and otherwise
         * returns what onDownloadFinished returns. The finally block sets mFinished in every case,
         * so isDownloading turns false.
         */
        public boolean execute(Context context) {
            try {
                long startTime = System.currentTimeMillis();
                sendProgressBroadcast(0, this.mDownloadInfo.getProgress());
                while (true) {
                    // Example with code-1 failures that get no data: after round one the count is
                    // 1, with a 1000 ms sleep and retries at 1. Round two brings it to 2, with a
                    // 2000 ms sleep and retries at 2. After round three the count is 3, so
                    // switchDownloadUrl runs before the retry limit can end the loop.
                    if (this.mRetryTimes >= MAX_RETRY_TIMES || this.mShouldPaused || this.mDeleted || this.mNotRetryShouldPaused
                            || isDownloadFinished()) {
                        break;
                    }
                    // Without a network the task is treated as paused and parked in appIdCache, so
                    // a later resumeAllDownloadTask queues it again.
                    if (!NetWorkUtil.isNetworkAvailable(DownloadJarApplication.mContext)) {
                        this.mShouldPaused = true;
                        DownLoadAppManager.this.appIdCache.put(this.mDownloadInfo.getAppid(), this.mDownloadInfo);
                        break;
                    }
                    try {
                        downloadApkFile();
                    } catch (Exception e) {
                        handleDownloadException(e);
                    }
                    if (this.mShouldPaused || this.mDeleted || this.mNotRetryShouldPaused || isDownloadFinished()) {
                        break;
                    }
                    if (this.mServerExceptionTimes >= 3) {
                        // A successful switch continues without sleeping or counting a retry. A
                        // failed switch ends the loop, and the run is reported as failed.
                        if (switchDownloadUrl()) {
                            continue;
                        }
                        break;
                    }
                    if (this.mRetryTimes != -1) {
                        try {
                            Thread.sleep(DownLoadAppManager.this.getSleepTime(this.mRetryTimes));
                        } catch (InterruptedException e) {
                        }
                    }
                    this.mRetryTimes++;
                }
                // Deletion takes priority over any other outcome. Listeners get -2 and the
                // notification is removed, but nothing is written to the database.
                if (this.mDeleted) {
                    sendProgressBroadcast(-2, 0);
                    DownloadJarApplication.getInstance().cancelDownloadNotification(this.mDownloadInfo.getAppid(), 0);
                    onProgress(-2, 0);
                    return true;
                }
                if (!isDownloadFinished()) {
                    // A pause stores state 1, which isPaused reads. Any other stop before 100
                    // percent stores -3. Either way the record is persisted so a later run can
                    // resume from its saved offset.
                    if (this.mShouldPaused) {
                        this.mDownloadInfo.setDownloadstate(1);
                        sendProgressBroadcast(1, getDownloadProgress());
                        onProgress(1, getDownloadProgress());
                    } else {
                        if (this.mServerExceptionTimes >= 3 && !this.mUrlExpired) {
                        }
                        this.mDownloadInfo.setDownloadstate(-3);
                        sendProgressBroadcast(-3, this.mDownloadInfo.getProgress());
                        onProgress(-3, getDownloadProgress());
                    }
                    DbUtils.getInstance().handleSQL(2, this.mDownloadInfo, (short) 3, 2);
                    return true;
                }
                // Non-patch files get their final file name suffix before install; patch files
                // keep theirs for synthesizePatchToApk.
                if (isDownloadFinished() && 4 != this.mDownloadInfo.getSignatureType()) {
                    DownloadUtil.updateFileSuffixOnDownloadFinish(this.mDownloadInfo);
                }
                boolean finished = onDownloadFinished(context, (System.currentTimeMillis() - startTime) / 1000L);
                DownloadJarApplication.getInstance().cancelDownloadNotification(this.mDownloadInfo.getAppid(), 100);
                onProgress(2, 100);
                return finished;
            } finally {
                this.mFinished = true;
            }
        }

        public boolean isDeleted() {
            return this.mDeleted;
        }

        public boolean isFinished() {
            return this.mFinished;
        }

        /**
         * Reads the record's stored state, which execute sets to 1 only after the loop ends. A
         * pause that has been requested but has not yet taken effect still reads as not paused.
         */
        public boolean isPaused() {
            return this.mDownloadInfo.getDownloadstate() == 1;
        }

        boolean isSameAsCurDownloadTask(int appid) {
            return this.mDownloadInfo.appid == appid;
        }

        public void tryToPause() {
            synchronized (this) {
                this.mShouldPaused = true;
            }
        }
    }

    /**
     * Gets the number of downloads waiting plus the one running, or 0 when doFinish runs.
     */
    public interface DownloadingListener {
        void notifyDownloading(int i);
    }

    /**
     * These host prefixes let switchDownloadUrl tell which host a URL points at and let
     * getBackupUrl build a new one. BACK_URL2 is only recognised, never built.
     */
    public static final String BACK_URL = "http://backup1.example/apk";
    public static final String BACK_URL2 = "http://backup2.example/apk";
    public static final String CMD_RESULT = "cmd_result";
    public static final String DIRECT_IP_URL = "http://203.0.113.45/apk";
    public static final String DOWNLOAD_APP_ACTION = "download.app.SDK.DOWNLOAD_APP";
    public static final String DOWNLOAD_APP_ID = "id";
    public static String DOWNLOAD_APP_PAUSE = "download_pause";
    public static final String DOWNLOAD_APP_PKNAME = "pkname";
    public static final String DOWNLOAD_APP_PROGRESS = "progress";
    public static final String DOWNLOAD_APP_RESUME = "download_resume";
    public static String DOWNLOAD_APPBEAN = "downloadAppBean";
    public static String DOWNLOAD_PAUSEDATA = "pauseData";
    public static String DOWNLOAD_RESUMEDATA = "resumeData";
    public static final String DOWNLOAD_STATUS = "download_status";
    public static final int MIN_PROGRESS_STEP = 4096;
    /**
     * Minimum milliseconds between progress writes and callbacks in getContent.
     */
    public static final long MIN_PROGRESS_TIME = 750;
    private static final int MULTIPLE_OF_SYNTHESIZE_PATCH_SAPCE_NEED = 2;
    public static final String NETWORK_CHANGE_ACTION = "download.app.SDK.NETWORK_CHANGE";
    /**
     * Number of recent speed samples that updateAppDownloadRateStr averages.
     */
    private static final int RATE_INFO_MAX_NUM = 5;
    private static final String TAG = DownLoadAppManager.class.getSimpleName();
    /**
     * 1,800,000 ms is 30 minutes, the time after which isDownloadOnMobile withdraws permission to
     * download on a mobile network.
     */
    private static final int VALID_TIME_ON_MOBILE = 1800000;
    private static DownLoadAppManager appManager;
    /**
     * These static fields are shared by every download's rate calculation. getContent's finally
     * block resets them after each download.
     */
    private static double mAppSizeInStartDownload = 0.0d;
    private static long mDownloadStartTime = -1;
    private static ArrayList<Double> mRateList = null;
    boolean bRet = false;
    /**
     * Records set aside when the network drops or changes, keyed by app id, until
     * resumeAllDownloadTask queues them again. It is written both by the running task and by the
     * control methods.
     */
    private ConcurrentHashMap<Integer, DownloadInfo> appIdCache;
    private DownloadInfo curDownLoad;
    /**
     * Last network type seen, so NetworkChangeNotify reacts only to real changes.
     */
    private int curNetType = 0;
    /**
     * App id of the record doAction is running, and -1 once it returns or the download is deleted.
     * The add methods compare against it to avoid queueing the running app twice unless it is
     * paused.
     */
    private int Download_AppId;
    private Dialog dialog;
    private ArrayList<DownloadingListener> downloadingListeners = new ArrayList<>();
    private boolean isDownloadOnMobile = false;
    /**
     * Volatile because getContent polls it inside its read loop while pauseCurrentTask sets it
     * from elsewhere. doAction clears it before each new download.
     */
    private volatile boolean isdownloadpause;
    public String mDownloadRate = "0K/s";
    private DownloadTask mCurrentDownloadTask = null;
    /**
     * Records added in the stopped state by the OfStopToDB methods. resumeAllDownloadTask(true)
     * moves them into appIdCache.
     */
    private HashMap<Integer, DownloadInfo> onlyWifiDownloadCache;
    private DownloadResultReport mResultReporter = null;
    /**
     * When isDownloadOnMobile was last set; the 30-minute expiry is measured from here.
     */
    private long timeOfOnMobile = System.currentTimeMillis();
    public static DecimalFormat DF = new DecimalFormat("#.00");

    /**
     * Registers for network changes and takes the current type, so the first notification counts
     * as a change only if the type really differs.
     */
    private DownLoadAppManager() {
        this.appIdCache = new ConcurrentHashMap<>();
        this.onlyWifiDownloadCache = new HashMap<>();
        this.curNetType = 0;
        this.mCurrentDownloadTask = null;
        this.mResultReporter = null;
        this.curDownLoad = null;
        this.Download_AppId = 0;
        this.isdownloadpause = false;
        DownloadJarApplication.registerNetworkListener(this);
        this.curNetType = NetWorkUtil.getNetworkState(DownloadJarApplication.mContext);
    }

    /**
     * Picks the record to queue from the stored one. With no stored record, a new one is inserted
     * starting at 0. A stored record below state 2 is reused with its progress, set to -1 and
     * updated. A stored record at state 2 or above is replaced by a new record from appBean.
     * tempprogressdata keeps the starting percent for the caller's broadcast.
     */
    private DownloadInfo addDownloadInfoToDB(DownloadAppBean appBean, DownloadInfo bean) {
        DownloadInfo downloadInfo;
        if (bean == null || bean.getAppid() <= 0) {
            downloadInfo = new DownloadInfo(appBean);
            DbUtils.getInstance().handleSQL(1, downloadInfo, (short) 1, 2);
            appBean.setTempprogressdata(0);
        } else if (bean.getDownloadstate() < 2) {
            appBean.setTempprogressdata(bean.getProgress());
            downloadInfo = bean;
            downloadInfo.setDownloadProgressListener(appBean.getDownloadProgressListener());
            downloadInfo.setDownloadstate(-1);
            DbUtils.getInstance().handleSQL(2, downloadInfo, (short) 3, 2);
        } else {
            // A patch with no patch URL of its own takes the replaced record's download URL.
            if (appBean.getSignatureType() == 4 && TextUtils.isEmpty(appBean.getPatchLoadUrl())) {
                appBean.setPatchLoadUrl(bean.getDownlaodurl());
            }
            downloadInfo = new DownloadInfo(appBean);
            DbUtils.getInstance().handleSQL(17, downloadInfo, (short) 3, 2);
            appBean.setTempprogressdata(0);
        }
        return downloadInfo;
    }

    /**
     * Moves the running record and every queued record into appIdCache and broadcasts state 1 for
     * the queued ones. pauseDownloadingTask calls it before clearing the queue, so those records
     * survive the clear. It locks this first, then queryObjects.
     */
    private void cacheDownloadAppId() {
        synchronized (this) {
            if (this.Download_AppId > 0 && this.curDownLoad != null) {
                this.appIdCache.put(Integer.valueOf(this.curDownLoad.getAppid()), this.curDownLoad);
            }
            synchronized (this.queryObjects) {
                Iterator it = this.queryObjects.iterator();
                while (it.hasNext()) {
                    DownloadInfo tmpBase = (DownloadInfo) ((BaseQueue) it.next());
                    if (tmpBase != null) {
                        this.appIdCache.put(Integer.valueOf(tmpBase.getAppid()), tmpBase);
                        updateDownLoadStatus(tmpBase.getAppid(), 1, tmpBase.getProgress());
                    }
                }
            }
        }
    }

    /**
     * Each resource is closed on its own, and any exception is swallowed so one failing close does
     * not stop the others. Null arguments are skipped.
     */
    private void closeHttpConn(InputStream inputStream, HttpURLConnection urlConn, FileOutputStream fop) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {
            }
        }
        if (fop != null) {
            try {
                fop.close();
            } catch (Exception e) {
            }
        }
        if (urlConn != null) {
            try {
                urlConn.disconnect();
            } catch (Exception e) {
            }
        }
    }

    private void deleteCurrentTask() {
        if (this.mCurrentDownloadTask != null) {
            this.mCurrentDownloadTask.delete();
        }
    }

    /**
     * Builds prefix/market name/(market app id mod 500)/package.versionCode.fileSize.apk. Example:
     * market app id 1234 gives the directory segment 234.
     */
    private String getBackupUrl(DownloadInfo info, String prefix) {
        StringBuilder downloadUrl = new StringBuilder();
        downloadUrl.append(prefix);
        downloadUrl.append("/");
        downloadUrl.append(info.marketName);
        downloadUrl.append("/");
        downloadUrl.append(info.getmMarketAppId() % 500);
        downloadUrl.append("/");
        downloadUrl.append(info.getPkname());
        downloadUrl.append(".").append(info.versionCode);
        downloadUrl.append(".").append(info.fileSize);
        downloadUrl.append(".apk");
        return downloadUrl.toString();
    }

    /**
     * Creates the singleton lazily under the class lock, so concurrent first callers share one
     * instance and one network-listener registration.
     */
    public static DownLoadAppManager getInstance() {
        DownLoadAppManager downLoadAppManager;
        synchronized (DownLoadAppManager.class) {
            if (appManager == null) {
                appManager = new DownLoadAppManager();
            }
            downLoadAppManager = appManager;
        }
        return downLoadAppManager;
    }

    private double getNeedDownloadSize() {
        if (this.appIdCache == null || this.appIdCache.size() <= 0) {
            return 0.0d;
        }
        double sizeAll = 0.0d;
        for (DownloadInfo downloadinfo : this.appIdCache.values()) {
            sizeAll += downloadinfo.getNeedDownloadSize();
        }
        return ((double) Math.round(sizeAll * 10.0d)) / 10.0d;
    }

    /**
     * Backoff before the next round: 1000 ms after the first empty round (retry count 0) and 2000
     * ms for counts 1 to 3.
     */
    private int getSleepTime(int retryTimes) {
        switch (retryTimes) {
            case 1:
                return 2000;
            case 2:
                return 2000;
            case 3:
                return 2000;
            default:
                return 1000;
        }
    }

    private boolean installApk(DownloadInfo downloadinfo) {
        return DownloadJarApplication.getInstance().installApk(downloadinfo);
    }

    /**
     * getPackageInfo throws when the package is missing, and that exception is the "not installed"
     * answer.
     */
    public static boolean isInstalled(String pkname) {
        try {
            DownloadJarApplication.mContext.getPackageManager().getPackageInfo(pkname, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void notifyDownloading(int tasksize) {
        Iterator it = this.downloadingListeners.iterator();
        while (it.hasNext()) {
            DownloadingListener downloadingListener = (DownloadingListener) it.next();
            if (downloadingListener != null) {
                downloadingListener.notifyDownloading(tasksize);
            }
        }
    }

    /**
     * Reports failure (-3) with progress 0 to the record's listener. No broadcast is sent.
     */
    private void onError(DownloadInfo downloadinfo) {
        if (downloadinfo != null) {
            DownloadProgressListener dpl = downloadinfo.getDownloadProgressListener();
            if (dpl != null) {
                dpl.onProgress(downloadinfo.getAppid(), -3, 0, downloadinfo.getPkname());
            }
        }
    }

    /**
     * Does nothing when there is no task or its record is already in state 1. Otherwise it sets
     * both flags: the manager flag ends getContent's loops, and the task flag ends execute's retry
     * loop.
     */
    private void pauseCurrentTask() {
        if (!isDownloadPaused() && this.mCurrentDownloadTask != null) {
            this.isdownloadpause = true;
            this.mCurrentDownloadTask.tryToPause();
        }
    }

    private void removeAllFromDownloadQueue() {
        synchronized (this.queryObjects) {
            this.queryObjects.clear();
        }
    }

    /**
     * Removes only the first record with a matching id.
     */
    private void removeFromDownloadQueueForAppId(int appId) {
        synchronized (this.queryObjects) {
            int i = 0;
            while (i < this.queryObjects.size()) {
                if (((DownloadInfo) this.queryObjects.get(i)).getAppid() != appId) {
                    i++;
                } else {
                    this.queryObjects.remove(i);
                    return;
                }
            }
        }
    }

    private boolean shouldPause() {
        return this.isdownloadpause;
    }

    private void startAllDownload(Collection<DownloadInfo> collection) {
        super.handelQueue(collection, DownloadJarApplication.mContext);
    }

    /**
     * Finds the source package: the path from the app bean if one is set, else the installed
     * package's sourceDir. Returns false when neither exists and true once a source path is found.
     */
    private boolean synthesizePatchToApk(Context ctx, DownloadInfo downloadInfo) {
        String srcApk = null;
        DownloadAppBean app = DownloadJarApplication.getInstance().getApp(downloadInfo.getPkname());
        if (app != null) {
            srcApk = app.getSoureApkUrl();
        }
        if (TextUtils.isEmpty(srcApk)) {
            PackageInfo packageInfo;
            try {
                packageInfo = ctx.getPackageManager().getPackageInfo(downloadInfo.getPkname(), 0);
            } catch (Exception e) {
                return false;
            }
            if (packageInfo == null) {
                return false;
            }
            srcApk = packageInfo.applicationInfo.sourceDir;
        }
        CConstant.getFilePathByName(downloadInfo, CConstant.EnumSuffixType.GET_TEM_SUFFIX, false);
        downloadInfo.getAllSize();
        downloadInfo.getFileSize();
        return true;
    }

    /**
     * Broadcasts status and progress for an app id. Nothing is sent before DownloadJarApplication
     * has a context.
     */
    public static void updateDownLoadStatus(int id, int status, int progress) {
        if (DownloadJarApplication.mContext != null) {
            Intent intent = new Intent();
            intent.setAction(DOWNLOAD_APP_ACTION);
            intent.putExtra(DOWNLOAD_APP_PROGRESS, progress);
            intent.putExtra(DOWNLOAD_APP_ID, id);
            intent.putExtra(DOWNLOAD_STATUS, status);
            DownloadJarApplication.mContext.sendBroadcast(intent);
        }
    }

    public static void updateDownLoadStatus(String pkname, int status, int progress) {
        if (DownloadJarApplication.mContext != null) {
            Intent intent = new Intent();
            intent.setAction(DOWNLOAD_APP_ACTION);
            intent.putExtra(DOWNLOAD_APP_PROGRESS, progress);
            intent.putExtra("pkname", pkname);
            intent.putExtra(DOWNLOAD_STATUS, status);
            DownloadJarApplication.mContext.sendBroadcast(intent);
        }
    }

    /**
     * Types 4, 1, 2 and 5 pause everything, parking the running and queued records in appIdCache;
     * nothing is resumed here. Type 3 calls notifyCollectResult(true). Any other type is only
     * recorded.
     */
    @Override
    public void NetworkChangeNotify(int type) {
        if (this.curNetType != type) {
            this.curNetType = type;
            if (type == 4) {
                pauseDownloadingTask();
            } else if (type == 1 || type == 2 || type == 5) {
                pauseDownloadingTask();
            } else if (type == 3) {
                DownloadJarApplication.getInstance().notifyCollectResult(true);
            }
        }
    }

    /**
     * Saves a batch of apps in the stopped state (1) and parks them in onlyWifiDownloadCache
     * without queueing them. Stored records are read once (operation 0) and matched by id. New
     * records go in with operation 12, reused ones are updated through their app beans with
     * operation 15, and replacements for finished records use operation 18.
     */
    public void addAllDownloadInfoOfStopToDB(ArrayList<DownloadAppBean> appbeans, boolean flag) {
        if (appbeans != null && appbeans.size() != 0) {
            int k;
            ArrayList<DownloadInfo> getDownloadsqlbeans = (ArrayList) DbUtils.getInstance().handleSQL(0, null, (short) 5, 2);
            ArrayList<DownloadAppBean> updatedownloadsqlArraybeans = new ArrayList<>();
            ArrayList<DownloadInfo> insertdownloadsqlArraybeans_appCard = new ArrayList<>();
            ArrayList<DownloadInfo> onlyWifiDownloadlist = new ArrayList<>();
            ArrayList<DownloadAppBean> addedDownloadlist = new ArrayList<>();
            ArrayList<DownloadInfo> insertdownloadsqlArraybeans = new ArrayList<>();
            for (int m = 0; m < appbeans.size(); m++) {
                DownloadAppBean appBean = appbeans.get(m);
                // Skips apps already queued, apps with a non-positive id, and the app currently
                // running unless a pause is in progress.
                if (!isContainsInQueueById(appBean.getId()) && appBean.getId() > 0 && (appBean.getId() != this.Download_AppId || shouldPause())) {
                    k = 1;
                    if (getDownloadsqlbeans != null) {
                        for (int n = 0; n < getDownloadsqlbeans.size(); n++) {
                            DownloadInfo bean = getDownloadsqlbeans.get(n);
                            if (appBean.getId() == bean.getAppid()) {
                                DownloadInfo newbean;
                                if (bean.getDownloadstate() < 2) {
                                    updatedownloadsqlArraybeans.add(appBean);
                                    bean.setDownloadstate(1);
                                    updateDownLoadStatus(bean.getAppid(), 1, bean.getProgress());
                                    newbean = bean;
                                } else {
                                    newbean = new DownloadInfo(appBean);
                                    newbean.setDownloadstate(1);
                                    insertdownloadsqlArraybeans.add(newbean);
                                    addedDownloadlist.add(appBean);
                                    updateDownLoadStatus(newbean.getAppid(), 1, 0);
                                }
                                onlyWifiDownloadlist.add(newbean);
                                k = 0;
                                break;
                            }
                        }
                    }
                    if (k != 0) {
                        DownloadInfo downloadsqlbean = new DownloadInfo(appBean);
                        // With flag false, only brand-new records are marked with isSend 1. Reused
                        // and replacement records keep their value.
                        if (!flag) {
                            downloadsqlbean.setIsSend(1);
                        }
                        downloadsqlbean.setDownloadstate(1);
                        appBean.setTempprogressdata(0);
                        appBean.setDownloadTime(System.currentTimeMillis() / 1000);
                        addedDownloadlist.add(appBean);
                        insertdownloadsqlArraybeans_appCard.add(downloadsqlbean);
                        onlyWifiDownloadlist.add(downloadsqlbean);
                        updateDownLoadStatus(downloadsqlbean.getAppid(), 1, downloadsqlbean.getProgress());
                    }
                }
            }
            if (onlyWifiDownloadlist.size() > 0) {
                Iterator it = onlyWifiDownloadlist.iterator();
                while (it.hasNext()) {
                    DownloadInfo tmp = (DownloadInfo) it.next();
                    if (!(tmp == null || tmp.getAppid() == 0)) {
                        this.onlyWifiDownloadCache.put(Integer.valueOf(tmp.getAppid()), tmp);
                    }
                }
            }
            if (insertdownloadsqlArraybeans_appCard.size() > 0) {
                DbUtils.getInstance().handleSQL(12, insertdownloadsqlArraybeans_appCard, (short) 1, 2);
            }
            if (updatedownloadsqlArraybeans.size() > 0) {
                DbUtils.getInstance().handleSQL(15, updatedownloadsqlArraybeans, (short) 3, 2);
            }
            if (insertdownloadsqlArraybeans.size() > 0) {
                DbUtils.getInstance().handleSQL(18, insertdownloadsqlArraybeans, (short) 3, 2);
            }
        }
    }

    /**
     * Saves a batch of apps and queues them all. It matches and writes records like
     * addAllDownloadInfoOfStopToDB, but reused records are updated with operation 8 and marked -1.
     * o counts apps accepted so far: the first gets status 0 if nothing is running, and the rest
     * get -1. Example: nothing running, three new apps gives 0, -1, -1.
     */
    public void addAllDownloadInfoToDBAndQueue(ArrayList<DownloadAppBean> appbeans) {
        if (appbeans != null && appbeans.size() != 0) {
            int k;
            int o = 0;
            ArrayList<DownloadInfo> getDownloadsqlbeans = (ArrayList) DbUtils.getInstance().handleSQL(0, null, (short) 5, 2);
            ArrayList<DownloadInfo> updatedownloadsqlArraybeans = new ArrayList<>();
            ArrayList<DownloadInfo> insertdownloadsqlArraybeans_appCard = new ArrayList<>();
            ArrayList<DownloadInfo> onlyWifiDownloadlist = new ArrayList<>();
            ArrayList<DownloadAppBean> addedDownloadlist = new ArrayList<>();
            ArrayList<DownloadInfo> insertdownloadsqlArraybeans = new ArrayList<>();
            for (int m = 0; m < appbeans.size(); m++) {
                DownloadAppBean appBean = appbeans.get(m);
                if (!isContainsInQueueById(appBean.getId()) && appBean.getId() > 0 && (appBean.getId() != this.Download_AppId || shouldPause())) {
                    k = 1;
                    if (getDownloadsqlbeans != null) {
                        for (int n = 0; n < getDownloadsqlbeans.size(); n++) {
                            DownloadInfo bean = getDownloadsqlbeans.get(n);
                            if (appBean.getId() == bean.getAppid()) {
                                DownloadInfo newbean;
                                if (bean.getDownloadstate() < 2) {
                                    updatedownloadsqlArraybeans.add(bean);
                                    bean.setDownloadstate(-1);
                                    if (isDownloading() || o != 0) {
                                        updateDownLoadStatus(bean.getAppid(), -1, bean.getProgress());
                                    } else {
                                        updateDownLoadStatus(bean.getAppid(), 0, bean.getProgress());
                                    }
                                    newbean = bean;
                                } else {
                                    newbean = new DownloadInfo(appBean);
                                    insertdownloadsqlArraybeans.add(newbean);
                                    addedDownloadlist.add(appBean);
                                    if (isDownloading() || o != 0) {
                                        updateDownLoadStatus(newbean.getAppid(), -1, 0);
                                    } else {
                                        updateDownLoadStatus(newbean.getAppid(), 0, 0);
                                    }
                                }
                                o++;
                                onlyWifiDownloadlist.add(newbean);
                                k = 0;
                                break;
                            }
                        }
                    }
                    if (k != 0) {
                        DownloadInfo downloadsqlbean = new DownloadInfo(appBean);
                        appBean.setTempprogressdata(0);
                        appBean.setDownloadTime(System.currentTimeMillis() / 1000);
                        addedDownloadlist.add(appBean);
                        insertdownloadsqlArraybeans_appCard.add(downloadsqlbean);
                        onlyWifiDownloadlist.add(downloadsqlbean);
                        int o4 = o + 1;
                        if (isDownloading() || o != 0) {
                            updateDownLoadStatus(downloadsqlbean.getAppid(), -1, 0);
                        } else {
                            updateDownLoadStatus(downloadsqlbean.getAppid(), 0, 0);
                        }
                        o = o4;
                    }
                }
            }
            if (addedDownloadlist.size() > 0) {
            }
            // Records are handed to the queue before the database writes below run.
            if (onlyWifiDownloadlist.size() > 0) {
                startAllDownload(onlyWifiDownloadlist);
            }
            if (insertdownloadsqlArraybeans_appCard.size() > 0) {
                DbUtils.getInstance().handleSQL(12, insertdownloadsqlArraybeans_appCard, (short) 1, 2);
            }
            if (updatedownloadsqlArraybeans.size() > 0) {
                DbUtils.getInstance().handleSQL(8, updatedownloadsqlArraybeans, (short) 3, 2);
            }
            if (insertdownloadsqlArraybeans.size() > 0) {
                DbUtils.getInstance().handleSQL(18, insertdownloadsqlArraybeans, (short) 3, 2);
            }
        }
    }

    /**
     * Single-app version of addAllDownloadInfoOfStopToDB, run under the queue lock. It follows
     * addDownloadInfoToDB's three cases, but always stores state 1. It parks the record in
     * onlyWifiDownloadCache and broadcasts state 1 with the starting percent.
     */
    public void addDownloadInfoOfStopToDB(DownloadAppBean appBean, boolean flag) {
        if (appBean != null && appBean.getId() > 0) {
            synchronized (this.queryObjects) {
                if (isContainsInQueueById(appBean.getId()) || appBean.getId() <= 0 || (appBean.getId() == this.Download_AppId && !shouldPause())) {
                    return;
                }
                DownloadInfo bean = (DownloadInfo) DbUtils.getInstance().handleSQL(4, appBean.getId(), (short) 5, 2);
                if (bean == null || bean.getAppid() <= 0) {
                    bean = new DownloadInfo(appBean);
                    if (!flag) {
                        bean.setIsSend(1);
                    }
                    bean.setDownloadstate(1);
                    DbUtils.getInstance().handleSQL(1, bean, (short) 1, 2);
                    appBean.setTempprogressdata(0);
                } else if (bean.getDownloadstate() < 2) {
                    appBean.setTempprogressdata(bean.getProgress());
                    bean.setDownloadstate(1);
                    DbUtils.getInstance().handleSQL(2, bean, (short) 3, 2);
                } else {
                    DownloadInfo newbean = new DownloadInfo(appBean);
                    if (!flag) {
                        newbean.setIsSend(1);
                    }
                    newbean.setDownloadstate(1);
                    DbUtils.getInstance().handleSQL(17, newbean, (short) 3, 2);
                    appBean.setTempprogressdata(0);
                    bean = newbean;
                }
                this.onlyWifiDownloadCache.put(Integer.valueOf(bean.getAppid()), bean);
                updateDownLoadStatus(appBean.getId(), 1, appBean.getTempprogressdata());
            }
        }
    }

    /**
     * Returns false only for a null bean or non-positive id. An app already queued or running
     * returns true without changes. A new record is announced as 0 when nothing runs or it is the
     * running app, else as -1 (waiting), and is queued while the queue lock is held.
     */
    public boolean addDownloadInfoToDBAndQueue(DownloadAppBean appBean) {
        if (appBean == null || appBean.getId() <= 0) {
            return false;
        }
        synchronized (this.queryObjects) {
            if (isContainsInQueueById(appBean.getId()) || appBean.getId() <= 0 || (appBean.getId() == this.Download_AppId && !shouldPause())) {
                return true;
            }
            DownloadInfo res = addDownloadInfoToDB(appBean, (DownloadInfo) DbUtils.getInstance().handleSQL(4, appBean.getId(), (short) 5, 2));
            if (!isDownloading() || isSameAsCurDownloadTask(appBean.getId())) {
                updateDownLoadStatus(appBean.getId(), 0, appBean.getTempprogressdata());
            } else {
                updateDownLoadStatus(appBean.getId(), -1, appBean.getTempprogressdata());
            }
            super.handelQueue(res, DownloadJarApplication.mContext);
            return true;
        }
    }

    public void changeToNormalDownload(DownloadInfo bean, boolean flag) {
    }

    public void delDownloadTask(DownloadAppBean appBean) {
        delDownloadTask(appBean, true);
    }

    /**
     * Removes an app everywhere. If it is running, the task is paused and then flagged deleted, so
     * getContent returns and execute takes its delete branch. The caches and queue entry, the
     * file, the database row (operation 3) and the notification are all removed.
     */
    public void delDownloadTask(DownloadAppBean appBean, boolean flag) {
        if (appBean != null) {
            if (3 == appBean.getDownLoadType() || 2 == appBean.getDownLoadType()) {
            }
            this.onlyWifiDownloadCache.remove(Integer.valueOf(appBean.getId()));
            this.appIdCache.remove(Integer.valueOf(appBean.getId()));
            if (this.Download_AppId == appBean.getId()) {
                pauseCurrentTask();
                deleteCurrentTask();
                this.Download_AppId = -1;
            }
            updateDownLoadStatus(appBean.getId(), -2, 0);
            removeFromDownloadQueueForAppId(appBean.getId());
            DownloadUtil.delFile(appBean);
            DbUtils.getInstance().handleSQL(3, appBean.getId(), (short) 2, 2);
            DownloadJarApplication.getInstance().cancelDownloadNotification(appBean.getId(), 0);
        }
    }

    /**
     * Same removal as delDownloadTask for each bean, but the database rows are deleted together
     * with operation 14 after the loop.
     */
    public void delDownloadTaskByOnetime(ArrayList<DownloadAppBean> appBeans) {
        for (int i = 0; i < appBeans.size(); i++) {
            DownloadAppBean appBean = appBeans.get(i);
            if (appBean != null) {
                this.onlyWifiDownloadCache.remove(Integer.valueOf(appBean.getId()));
                this.appIdCache.remove(Integer.valueOf(appBean.getId()));
                if (this.Download_AppId == appBean.getId()) {
                    pauseCurrentTask();
                    deleteCurrentTask();
                    this.Download_AppId = -1;
                }
                updateDownLoadStatus(appBean.getId(), -2, 0);
                removeFromDownloadQueueForAppId(appBean.getId());
                DownloadUtil.delFile(appBean);
                DownloadJarApplication.getInstance().cancelDownloadNotification(appBean.getId(), 0);
            }
        }
        DbUtils.getInstance().handleSQL(14, appBeans, (short) 2, 2);
    }

    public void deleteDownloadTask(DownloadInfo bean) {
        deleteDownloadTask(bean, true);
    }

    /**
     * Same removal as delDownloadTask, keyed by the record's app id. The database row is deleted
     * before the file.
     */
    public void deleteDownloadTask(DownloadInfo bean, boolean flag) {
        if (bean != null) {
            int appId = bean.getAppid();
            if (3 != bean.getDownloadstate() && 2 != bean.getDownloadstate() && bean.getIsSend() == 0) {
            }
            this.onlyWifiDownloadCache.remove(Integer.valueOf(appId));
            this.appIdCache.remove(Integer.valueOf(appId));
            if (this.Download_AppId == appId) {
                pauseCurrentTask();
                deleteCurrentTask();
                this.Download_AppId = -1;
            }
            updateDownLoadStatus(bean.getAppid(), -2, 0);
            removeFromDownloadQueueForAppId(bean.getAppid());
            DbUtils.getInstance().handleSQL(3, appId, (short) 2, 2);
            DownloadUtil.delFile(bean);
            DownloadJarApplication.getInstance().cancelDownloadNotification(appId, 0);
        }
    }

    /**
     * Runs one queued record to the end. It rejects invalid records and, when offline, parks the
     * record as paused in appIdCache. Otherwise it reloads the record from the database (operation
     * 4) so the task works on the stored offset and URL, and runs the task synchronously. The
     * current-download fields are cleared afterwards so isDownloading and Download_AppId show that
     * nothing is running.
     */
    @Override
    public boolean doAction(Object obj, Context ctx) {
        this.mResultReporter = new DownloadResultReport();
        DownloadInfo bean = (DownloadInfo) obj;
        if (bean == null || bean.getAppid() <= 0) {
            onError(bean);
            return false;
        }
        // Counts the queue plus this record, since the record has already left the queue.
        notifyDownloading(this.queryObjects.size() + 1);
        if (!NetWorkUtil.isNetworkAvailable(DownloadJarApplication.mContext)) {
            this.appIdCache.put(Integer.valueOf(bean.getAppid()), bean);
            bean.setDownloadstate(1);
            updateDownLoadStatus(bean.getAppid(), 1, bean.getProgress());
            DbUtils.getInstance().handleSQL(2, bean, (short) 3, 2);
            onError(bean);
            return false;
        }
        // Clears any earlier pause before the new download starts; otherwise getContent would
        // return straight away.
        this.isdownloadpause = false;
        this.Download_AppId = bean.getAppid();
        this.onlyWifiDownloadCache.remove(Integer.valueOf(this.Download_AppId));
        this.appIdCache.remove(Integer.valueOf(this.Download_AppId));
        DownloadInfo sqlDownLoadBean = (DownloadInfo) DbUtils.getInstance().handleSQL(4, this.Download_AppId, (short) 5, 2);
        if (sqlDownLoadBean == null || bean.getAppid() != sqlDownLoadBean.getAppid() || TextUtils.isEmpty(sqlDownLoadBean.getDownlaodurl())) {
            onError(bean);
            return false;
        }
        // Copies the caller's progress listener onto the reloaded record so callbacks reach it.
        if (bean.getDownloadProgressListener() != null) {
            sqlDownLoadBean.setDownloadProgressListener(bean.getDownloadProgressListener());
        }
        this.curDownLoad = sqlDownLoadBean;
        this.mCurrentDownloadTask = new DownloadTask(sqlDownLoadBean);
        boolean ret = this.mCurrentDownloadTask.execute(ctx);
        this.Download_AppId = -1;
        this.curDownLoad = null;
        this.mResultReporter = null;
        this.mCurrentDownloadTask = null;
        return ret;
    }

    @Override
    public void doFinish() {
        notifyDownloading(0);
    }

    /**
     * Network types 4 and 0 store the app as stopped. Types 1 and 2 queue it only while mobile
     * downloading is allowed, otherwise they show the dialog if one is set. Every other type
     * queues it.
     */
    public void downloadFromNotify(DownloadAppBean appBean, int logic) {
        if (appBean != null && appBean.getId() > 0) {
            appBean.setDownloadTime(System.currentTimeMillis() / 1000);
            int netType = NetWorkUtil.getNetworkState(DownloadJarApplication.mContext);
            if (netType == 4 || netType == 0) {
                addDownloadInfoOfStopToDB(appBean, false);
            } else if (netType == 1 || netType == 2) {
                if (isDownloadOnMobile()) {
                    addDownloadInfoToDBAndQueue(appBean);
                } else if (this.dialog != null) {
                    this.dialog.show();
                }
            } else {
                addDownloadInfoToDBAndQueue(appBean);
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        DownloadJarApplication.unregisterNetworkListener(this);
    }

    /**
     * Searches waiting records first and then the running one, returning null when the id matches
     * neither.
     */
    public DownloadInfo getBeanFromQueueById(int appId) {
        synchronized (this.queryObjects) {
            for (int j = 0; j < this.queryObjects.size(); j++) {
                DownloadInfo bean = (DownloadInfo) this.queryObjects.get(j);
                if (!(bean == null || bean.getAppid() != appId)) {
                    return bean;
                }
            }
            if (this.curDownLoad == null || this.Download_AppId != appId) {
                return null;
            }
            DownloadInfo downloadInfo = this.curDownLoad;
            return downloadInfo;
        }
    }

    public int getDownloadingQueueNum() {
        if (this.queryObjects != null) {
            return this.queryObjects.size();
        }
        return 0;
    }

    /**
     * Waiting records plus the running one, or 0 when no task is running even if records are
     * queued.
     */
    public int getdownloadingNum() {
        if (isDownloading()) {
            return this.queryObjects.size() + 1;
        }
        return 0;
    }

    public boolean isContainsInQueueById(int appId) {
        synchronized (this.queryObjects) {
            int i = 0;
            while (i < this.queryObjects.size()) {
                if (((DownloadInfo) this.queryObjects.get(i)).getAppid() != appId) {
                    i++;
                } else {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Permission to use a mobile network expires 30 minutes after it was set. The expiry resets
     * the flag and the timestamp.
     */
    boolean isDownloadOnMobile() {
        if (this.isDownloadOnMobile && System.currentTimeMillis() - this.timeOfOnMobile > 1800000) {
            setDownloadOnMobile(false);
        }
        return this.isDownloadOnMobile;
    }

    public boolean isDownloadPaused() {
        return this.mCurrentDownloadTask != null && this.mCurrentDownloadTask.isPaused();
    }

    /**
     * True only while a task exists and has neither been deleted nor finished execute.
     */
    public boolean isDownloading() {
        return (this.mCurrentDownloadTask == null || this.mCurrentDownloadTask.isDeleted() || this.mCurrentDownloadTask.isFinished()) ? false : true;
    }

    public boolean isSameAsCurDownloadTask(int appid) {
        return this.mCurrentDownloadTask != null && this.mCurrentDownloadTask.isSameAsCurDownloadTask(appid);
    }

    /**
     * Order matters: records are parked in appIdCache before the queue is cleared, then the
     * running task is paused. Operation 7 then updates the stored records.
     */
    public void pauseDownloadingTask() {
        cacheDownloadAppId();
        removeAllFromDownloadQueue();
        pauseCurrentTask();
        DbUtils.getInstance().handleSQL(7, null, (short) 3, 2);
    }

    public void registerDownloadingListener(DownloadingListener listener) {
        if (!this.downloadingListeners.contains(listener)) {
            this.downloadingListeners.add(listener);
        }
    }

    /**
     * With isOnlyWifi, the two putAll calls merge both caches into appIdCache, and for an id in
     * both the appIdCache record wins. An empty appIdCache is filled with every stored record.
     * Each record then gets a notification, a -1 broadcast and a batch update (operation 8), and
     * all are queued before the cache is emptied.
     */
    public void resumeAllDownloadTask(boolean isOnlyWifi) {
        if (isOnlyWifi) {
            this.onlyWifiDownloadCache.putAll(this.appIdCache);
            this.appIdCache.putAll(this.onlyWifiDownloadCache);
            this.onlyWifiDownloadCache.clear();
        }
        if (this.appIdCache == null || this.appIdCache.size() == 0) {
            int i;
            Object obj = DbUtils.getInstance().handleSQL(0, null, (short) 5, 2);
            ArrayList<DownloadInfo> mList = null;
            if (obj instanceof ArrayList) {
                mList = (ArrayList) obj;
            }
            if (mList == null) {
                return;
            }
            for (i = 0; i < mList.size(); i++) {
                DownloadInfo bean = mList.get(i);
                this.appIdCache.put(Integer.valueOf(bean.getAppid()), bean);
            }
        }
        ArrayList<DownloadInfo> needUpdateList = new ArrayList<>();
        for (DownloadInfo bean2 : this.appIdCache.values()) {
            if (bean2 != null) {
                DownloadJarApplication.getInstance().sendDownloadNotification(bean2);
                needUpdateList.add(bean2);
                updateDownLoadStatus(bean2.getAppid(), -1, bean2.getProgress());
            }
        }
        if (needUpdateList.size() > 0) {
            DbUtils.getInstance().handleSQL(8, needUpdateList, (short) 3, 2);
        }
        startAllDownload(this.appIdCache.values());
        this.appIdCache.clear();
    }

    /**
     * Records the time as well, which starts the 30-minute window.
     */
    public void setDownloadOnMobile(boolean isDownloadOnMobile) {
        this.isDownloadOnMobile = isDownloadOnMobile;
        this.timeOfOnMobile = System.currentTimeMillis();
    }

    /**
     * Refuses to start on network types 4 and 0. Otherwise it stamps the request time and queues
     * through addDownloadInfoToDBAndQueue.
     */
    public boolean startDownloadTask(DownloadAppBean appBean) {
        if (appBean == null || appBean.getId() <= 0) {
            return false;
        }
        appBean.setDownloadTime(System.currentTimeMillis() / 1000);
        int netType = NetWorkUtil.getNetworkState(DownloadJarApplication.mContext);
        if (netType == 4 || netType == 0) {
            return false;
        }
        return addDownloadInfoToDBAndQueue(appBean);
    }

    /**
     * Unlike pauseDownloadingTask, records are not parked in appIdCache before the queue is
     * cleared, and registered listeners are dropped.
     */
    public void stopAllDownloadTask() {
        pauseCurrentTask();
        removeAllFromDownloadQueue();
        DbUtils.getInstance().handleSQL(7, null, (short) 3, 2);
        this.downloadingListeners.clear();
    }

    /**
     * A running app is paused through its task, which persists state 1 itself. A waiting app is
     * removed from the queue and updated directly with operation 6. Both broadcast state 1.
     */
    public void stopDownloadTask(DownloadAppBean appBean) {
        if (appBean != null) {
            removeFromDownloadQueueForAppId(appBean.getId());
            if (this.Download_AppId == appBean.getId()) {
                pauseCurrentTask();
            } else {
                DbUtils.getInstance().handleSQL(6, appBean.getId(), (short) 3, 2);
            }
            updateDownLoadStatus(appBean.getId(), 1, appBean.getTempprogressdata());
        }
    }

    /**
     * The running app gets no broadcast here, since its task reports the pause when execute ends.
     * All beans are then updated together with operation 15.
     */
    public void stopDownloadTaskByOnetime(ArrayList<DownloadAppBean> appbeans) {
        int m = 0;
        while (m < appbeans.size()) {
            DownloadAppBean bean = appbeans.get(m);
            if (bean != null) {
                removeFromDownloadQueueForAppId(bean.getId());
                this.appIdCache.remove(Integer.valueOf(bean.getId()));
                if (this.Download_AppId == bean.getId()) {
                    pauseCurrentTask();
                } else {
                    updateDownLoadStatus(bean.getId(), 1, bean.getTempprogressdata());
                }
            }
            m++;
        }
        DbUtils.getInstance().handleSQL(15, appbeans, (short) 3, 2);
    }

    public void unregisterDownloadingListener(DownloadingListener listener) {
        if (this.downloadingListeners.contains(listener)) {
            this.downloadingListeners.remove(listener);
        }
    }

    /**
     * Gives a smoothed speed text. progressdata is clamped to between 0.1 and the total. The first
     * call after a reset only records a starting point and returns "0K/s". Later calls add a KB/s
     * sample, keep the last 5 and format their average. When no new sample can be taken, the last
     * text is returned.
     */
    public String updateAppDownloadRateStr(double progressdata, double fileTotalLength) {
        if (progressdata >= fileTotalLength) {
            progressdata = fileTotalLength;
        }
        if (progressdata <= 0.0d) {
            progressdata = 0.1d;
        }
        if (mDownloadStartTime == -1) {
            mRateList = new ArrayList<>();
            mDownloadStartTime = System.currentTimeMillis();
            mAppSizeInStartDownload = progressdata;
            this.mDownloadRate = "0K/s";
            return this.mDownloadRate;
        }
        long current = System.currentTimeMillis();
        double diffSize = progressdata - mAppSizeInStartDownload;
        double diffTime = (current - mDownloadStartTime) / 1000.0d;
        if (progressdata >= mAppSizeInStartDownload && current > mDownloadStartTime) {
            // Example: 3,072,000 more bytes over 2 seconds is 3000 KB / 2 = 1500 KB/s. An average
            // above 1000 shows as "1.50M/s", below 1 as "<1K/s", otherwise as whole K/s.
            double rateSpeed = (diffSize / 1024.0d) / diffTime;
            if (!(mRateList == null || mRateList.size() < RATE_INFO_MAX_NUM)) {
                mRateList.remove(0);
            }
            if (mRateList != null) {
                mRateList.add(Double.valueOf(rateSpeed));
            }
            mAppSizeInStartDownload = progressdata;
            mDownloadStartTime = current;
        }
        if (!(mRateList == null || mRateList.size() <= 0)) {
            double tmpRate = 0.0d;
            Iterator it = mRateList.iterator();
            while (it.hasNext()) {
                tmpRate += ((Double) it.next()).doubleValue();
            }
            StringBuffer rate = new StringBuffer();
            tmpRate /= (double) mRateList.size();
            if (tmpRate < 1.0d) {
                rate.append("<1K/s");
            } else if (tmpRate > 1000.0d) {
                rate.append(DF.format(tmpRate / 1000.0d)).append("M/s");
            } else {
                rate.append((int) tmpRate).append("K/s");
            }
            this.mDownloadRate = rate.toString();
        }
        return this.mDownloadRate;
    }
}
