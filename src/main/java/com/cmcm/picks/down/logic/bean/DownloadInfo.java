/*
 * Describes one download job as a record: URL, byte sizes, progress, start offset, state, version
 * and signature data, plus a progress listener. Instances are usually built from a
 * DownloadAppBean. For upgrade-list beans whose signatureType is 4, the constructor switches to
 * the patch URL and patch size and keeps the full size in allSize. clone() copies the plain fields
 * but never the listener. getStorageLocationType folds the stored location code into the range 100
 * to 102.
 */
package com.cmcm.picks.down.logic.bean;

import com.cmcm.picks.down.file.BaseQueue;
import com.cmcm.picks.down.logic.basic.DownloadProgressListener;

public class DownloadInfo implements BaseQueue {

	private static final long serialVersionUID = 6500848749692292582L;

	/**
	 * Bytes this job fetches. For the signatureType 4 upgrade case this is the patch size, while
	 * allSize holds the full app size.
	 */
	public long fileSize = 0;

	private long allSize = 0;

	public boolean hasError;

	/**
	 * Percentage read by getNeedDownloadSize through the expression 100 minus progress.
	 */
	private int progress = 0;

	private String downlaodurl;

	private long startPos = 0;

	public int appid;

	private String appname;

	private int isupgrade = 0;

	private String logoUrl = null;

	private String pkname = null;

	private int downloadstate = -1;

	/**
	 * Marked transient, so Java serialization skips the listener. clone() also leaves it null.
	 */
	public transient DownloadProgressListener dpl = null;

	public String versionName;

	private int isSend;

	public int signatureType = -1;

	/**
	 * Default 100. setIsUseBackupApkPath and setStorageLocationType both write this field, but
	 * only getStorageLocationType clamps it.
	 */
	private int isUseBackupApkPath = 100;

	public long versionCode;

	public String signatureSha1;

	public String marketName;

	private int mMarketAppId;

	public long reqHeadLen;

	private long downloadSuccessTime;

	public DownloadInfo() {

	}

	/**
	 * Resets progress, startPos, reqHeadLen and success time, and sets downloadstate to -1, so the
	 * job starts from the beginning.
	 */
	public DownloadInfo(DownloadAppBean appInfo) {
		this.appid = appInfo.getId();
		this.appname = appInfo.getName();
		this.pkname = appInfo.getPkname();
		this.downlaodurl = appInfo.getDownloadUrl();
		this.downloadstate = -1;
		this.fileSize = appInfo.getSizeInt();
		this.progress = 0;
		this.startPos = 0;
		this.reqHeadLen = 0L;
		this.downloadSuccessTime = 0;
		// The new version wins only when newversioncode is positive. A bean with newversioncode 0
		// and versioncode 12 yields versionCode 12 with the matching current version name.
		if (appInfo.getNewversioncode() > 0) {
			this.versionCode = appInfo.getNewversioncode();
			this.versionName = appInfo.getNewversion();
		} else {
			this.versionCode = appInfo.getVersioncode();
			this.versionName = appInfo.getVersion();
		}
		this.signatureSha1 = appInfo.getSignatureSha1();
		this.signatureType = appInfo.getSignatureType();
		this.marketName = appInfo.getMarketname();
		this.mMarketAppId = appInfo.getmMarketAppId();
		// Only upgrade-list beans set isupgrade to 1. Among those, signatureType 4 replaces
		// fileSize and downlaodurl with the patch values, and allSize stays 0 in every other case.
		if (appInfo.isUpgradeListbean()) {
			this.isupgrade = 1;
			if (appInfo.getSignatureType() == 4) {
				this.fileSize = appInfo.getPatchSize();
				this.allSize = appInfo.getSizeInt();
				this.downlaodurl = appInfo.getPatchLoadUrl();
			}
		}
		this.logoUrl = appInfo.getLogoUrl();
		this.dpl = appInfo.getDownloadProgressListener();
	}

	/**
	 * Returns null when appid is 0, so callers must check the result. dpl and hasError are not
	 * carried over to the copy.
	 */
	public DownloadInfo clone() {
		if (this.appid == 0)
			return null;
		DownloadInfo info = new DownloadInfo();

		info.fileSize = fileSize;
		info.allSize = allSize;
		info.progress = progress;
		info.downlaodurl = downlaodurl;
		info.startPos = startPos;
		info.appid = appid;
		info.appname = appname;
		info.isupgrade = isupgrade;
		info.logoUrl = logoUrl;
		info.pkname = pkname;
		info.downloadstate = downloadstate;
		info.versionCode = versionCode;
		info.versionName = versionName;
		info.signatureSha1 = signatureSha1;
		info.signatureType = signatureType;
		info.marketName = marketName;
		info.downloadSuccessTime = downloadSuccessTime;
		info.mMarketAppId = mMarketAppId;
		info.reqHeadLen = reqHeadLen;
		info.isUseBackupApkPath = isUseBackupApkPath;
		info.isSend = isSend;
		return info;
	}

	public long getAllSize() {
		return allSize;
	}

	public int getAppid() {
		return appid;
	}

	public String getAppname() {
		return appname;
	}

	public String getDownlaodurl() {
		return downlaodurl;
	}

	public DownloadProgressListener getDownloadProgressListener() {
		return this.dpl;
	}

	public long getDownloadSuccessTime() {
		return downloadSuccessTime;
	}

	public int getDownloadstate() {
		return downloadstate;
	}

	public long getFileSize() {
		return fileSize;
	}

	public int getIsSend() {
		return isSend;
	}

	public int getIsUseBackupApkPath() {
		return isUseBackupApkPath;
	}

	public int getIsupgrade() {
		return isupgrade;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public String getMarketName() {
		return this.marketName;
	}

	/**
	 * No 0.1 floor applies here. Example: fileSize 20,971,520 bytes at 75 percent gives 25 ×
	 * 20,971,520 / 100 = 5,242,880 bytes, which is 5.0 MB.
	 */
	public double getNeedDownloadSize() {
		double needDownloadSize = (100 - this.progress) * fileSize / 100d
				/ 1024 / 1024;
		return Math.round(needDownloadSize * 10) / 10d;
	}

	public String getPkname() {
		return pkname;
	}

	public int getProgress() {
		return progress;
	}

	public long getReqHeadLen() {
		return this.reqHeadLen;
	}

	public String getSignatureSha1() {
		return signatureSha1;
	}

	public int getSignatureType() {
		return this.signatureType;
	}

	public long getStartPos() {
		return startPos;
	}

	// 只接受 100 ~ 102, 其余按 100 处理
	public int getStorageLocationType() {
		// For example, 99 or 103 read as 100, and 101 is returned unchanged. getIsUseBackupApkPath
		// returns the raw stored value without this mapping.
		return isUseBackupApkPath < 100 || isUseBackupApkPath > 102 ? 100
				: isUseBackupApkPath;
	}

	public long getVersionCode() {
		return this.versionCode;
	}

	public String getVersionName() {
		return this.versionName;
	}

	public int getmMarketAppId() {
		return mMarketAppId;
	}

	public void setAllSize(long allsize) {
		this.allSize = allsize;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public void setDownlaodurl(String downlaodurl) {
		this.downlaodurl = downlaodurl;
	}

	public void setDownloadProgressListener(
			DownloadProgressListener downloadprogress) {
		this.dpl = downloadprogress;
	}

	public void setDownloadSuccessTime(long downloadSuccessTime) {
		this.downloadSuccessTime = downloadSuccessTime;
	}

	public void setDownloadstate(int downloadstate) {
		this.downloadstate = downloadstate;
	}

	public void setFileSize(long filesize) {
		this.fileSize = filesize;
	}

	public void setIsSend(int isSend) {
		this.isSend = isSend;
	}

	public void setIsUseBackupApkPath(int isUseBackupApkPath) {
		this.isUseBackupApkPath = isUseBackupApkPath;
	}

	public void setIsupgrade(int isupgrade) {
		this.isupgrade = isupgrade;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public void setMarketName(String marketName) {
		this.marketName = marketName;
	}

	public void setPkname(String pkname) {
		this.pkname = pkname;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setReqHeadLen(long len) {
		this.reqHeadLen = len;
	}

	public void setSignatureSha1(String signatureSha1) {
		this.signatureSha1 = signatureSha1;
	}

	public void setSignatureType(int signatureType) {
		this.signatureType = signatureType;
	}

	public void setStartPos(long p) {
		this.startPos = p;
	}

	public void setStorageLocationType(int type) {
		this.isUseBackupApkPath = type;
	}

	public void setVersionCode(long versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setmMarketAppId(int mMarketAppId) {
		this.mMarketAppId = mMarketAppId;
	}

	@Override
	public String toString() {
		// Includes hasError but leaves out dpl and isSend.
		return "DownloadInfo [fileSize=" + fileSize + ", allSize=" + allSize
				+ ", progress=" + progress + ", downlaodurl=" + downlaodurl
				+ ", startPos=" + startPos + ", appid=" + appid + ", appname="
				+ appname + ", isupgrade=" + isupgrade + ", logoUrl="
				+ logoUrl + ", pkname=" + pkname + ", downloadstate="
				+ downloadstate + ", hasError=" + hasError + ", versionCode="
				+ versionCode + ", versionName=" + versionName
				+ ", signatureSha1=" + signatureSha1 + ", signatureType="
				+ signatureType + ", marketName=" + marketName
				+ ", downloadSuccessTime=" + downloadSuccessTime
				+ ", mMarketAppId=" + mMarketAppId + ", reqHeadLen="
				+ reqHeadLen + ", isUseBackupApkPath=" + isUseBackupApkPath
				+ "]";
	}

}
