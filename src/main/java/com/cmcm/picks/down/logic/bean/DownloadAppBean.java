/*
 * Holds one app's catalog and download metadata: identity, current and new versions, signature
 * hashes, URLs for the full and patch package, byte sizes and a cached progress percentage. It
 * also turns those byte sizes into megabyte figures rounded to one decimal for display. When
 * signatureType is 4, the remaining-size math in getNeedDownloadSize uses patchSize instead of
 * size. There are two copying paths, the copy constructor and clone(), and they copy different
 * sets of fields. DownloadInfo's constructor reads this bean to build its own download record.
 */
package com.cmcm.picks.down.logic.bean;

import com.cmcm.picks.down.file.BaseQueue;
import com.cmcm.picks.down.logic.basic.DownloadProgressListener;

public class DownloadAppBean implements BaseQueue {

    /**
     * Public status codes for callers. The values are not contiguous (5, 6 and 8 are absent), so
     * compare against the named constants rather than testing numeric ranges.
     */
    public static final int DOWNLOAD_BEGIN = 0;
    public static final int DOWNLOAD_SUCCESS = 1;
    public static final int DOWNLOAD_CANCEL = 2;
    public static final int DOWNLOAD_INSTALLED = 3;
    public static final int DOWNLOAD_FAIL = 4;
    public static final int DOWNLOAD_FROM_OTHER = 7;

    public static final int DOWNLOAD_CLICK_INSTALL = 10;
    public static final int DOWNLOAD_STOP = 11;
    public static final int DOWNLOAD_STOP_BY_NET = 12;
    public static final int DOWNLOAD_STOP_TO_DOWNLOAD = 13;
    public static final int DOWNLOAD_STOP_TO_DOWNLOAD1 = 14;

    public static final int INSTALL_FAILED = 9;

    private static final long serialVersionUID = 7851841833477137423L;

    /**
     * downLoadType starts at -2 and signatureType at -1 until a setter runs. Within these files,
     * signatureType is only ever tested for the value 4.
     */
    private int downLoadType = -2;
    private int signatureType = -1;
    /**
     * The size helpers read this value as a percentage from 0 to 100, using the expression 100
     * minus this value. In getPatchCurSize, the exact value 100 switches to the full rounded patch
     * size.
     */
    private int tempprogressdata = 0;//缓存下载进度的临时变量
    private boolean isUpgradeListbean = false;//是否是升级列表的标记

    private int id;
    private String name;
    private String pkname = "";
    private String signatureSha1 = "";
    private String officialSigSha1;
    private String version;
    private String newversion;
    private long versioncode;
    private long newversioncode;
    /**
     * Raw byte count. getSize returns it as rounded megabytes with a 0.1 floor, while getSizeInt
     * returns the bytes unchanged.
     */
    private long size;
    private boolean isSysApp = false;
    private String downloadUrl;
    private String logoUrl;
    private int action = -1;
    private int position = -1;
    private int subCatalog = -1;
    private int catalog = -1;
    private short mMinsdkVersion;
    private int mMarketAppId;
    private String marketname = "";
    private String patchLoadUrl = "";//补丁包下载url
    private String soureApkUrl = "";//源apk下载路径

    private String mMD5 = "";
    private int union;

    private String mPath;

    private String mTab1;

    /**
     * clone() hands the same listener reference to the copy, whereas the copy constructor leaves
     * it null.
     */
    private DownloadProgressListener progressListener = null;//下载进度Listener

    private long oldSize;
    private long patchSize;//补丁包大小

    private long downloadSuccessTime;

    private boolean isstop = false; //表示暂停下载

    private long mDownloadTime = 0;

    public DownloadAppBean() {
    }

    // 克隆函数
    public DownloadAppBean(DownloadAppBean info) {
        this.id = info.id;
        this.name = info.name;
        this.size = info.size;
        this.pkname = info.pkname;
        this.signatureSha1 = info.signatureSha1;
        this.officialSigSha1 = info.officialSigSha1;
        this.version = info.version;
        this.newversion = info.newversion;
        this.versioncode = info.versioncode;
        this.newversioncode = info.newversioncode;
        this.downloadUrl = info.downloadUrl;
        this.logoUrl = info.logoUrl;
        this.downLoadType = info.downLoadType;
        this.isstop = info.isstop;
        this.tempprogressdata = info.tempprogressdata;
        this.isUpgradeListbean = info.isUpgradeListbean;
        this.catalog = info.catalog;
        this.marketname = info.marketname;

        this.mTab1 = info.mTab1;
        this.mPath = info.mPath;
        this.mDownloadTime = info.mDownloadTime;
    }

    /**
     * Builds the copy through the no-arg constructor, field by field. Fields not listed, such as
     * isstop, tempprogressdata, action, position, subCatalog, union and downloadSuccessTime, stay
     * at their defaults, so a clone always starts at progress 0 and unpaused.
     */
    public DownloadAppBean clone() {
        DownloadAppBean info = new DownloadAppBean();
        info.id = id;
        info.name = name;
        info.oldSize = oldSize;
        info.size = size;
        info.patchSize = patchSize;
        info.patchLoadUrl = patchLoadUrl;
        info.pkname = pkname;
        info.signatureSha1 = signatureSha1;
        info.officialSigSha1 = officialSigSha1;
        info.version = version;
        info.newversion = newversion;
        info.versioncode = versioncode;
        info.newversioncode = newversioncode;
        info.downloadUrl = downloadUrl;
        info.logoUrl = logoUrl;
        info.downLoadType = downLoadType;
        info.isUpgradeListbean = isUpgradeListbean;
        info.catalog = catalog;
        info.mMarketAppId = mMarketAppId;
        info.signatureType = signatureType;
        info.catalog = catalog;
        info.marketname = marketname;
        info.mTab1 = mTab1;
        info.mPath = mPath;
        info.mDownloadTime = mDownloadTime;
        info.isSysApp = isSysApp;
        info.mMD5 = mMD5;
        info.progressListener = progressListener;
        return info;
    }

    public int getAction() {
        return this.action;
    }

    public int getCatalog() {
        return this.catalog;
    }

    public int getDownLoadType() {
        return this.downLoadType;
    }

    public DownloadProgressListener getDownloadProgressListener() {
        return progressListener;
    }

    public long getDownloadSuccessTime() {
        return downloadSuccessTime;
    }

    public long getDownloadTime() {
        return mDownloadTime;
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public int getId() {
        return this.id;
    }

    public String getLogoUrl() {
        return this.logoUrl;
    }

    public String getMD5() {
        return mMD5;
    }

    public String getMarketname() {
        return this.marketname;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Megabytes still to fetch, rounded to one decimal. Example: size 5,242,880 bytes at 40
     * percent gives 60 × 5,242,880 / 100 = 3,145,728 bytes, which is 3.0 MB. There is no 0.1 floor
     * here, so a finished download returns 0.0.
     */
    public double getNeedDownloadSize() {
        double needDownloadSize;
        if (this.signatureType == 4) {
            needDownloadSize = (100 - this.tempprogressdata) * patchSize / 100d / 1024 / 1024;
        } else {
            needDownloadSize = (100 - this.tempprogressdata) * size / 100d / 1024 / 1024;
        }
        // Multiplying by 10, rounding and dividing by 10 keeps one decimal. For example, 2.96
        // becomes 3.0.
        return Math.round(needDownloadSize * 10) / 10d;
    }

    public String getNewversion() {
        return newversion;
    }

    public long getNewversioncode() {
        return newversioncode;
    }

    public String getOfficialSigSha1() {
        return officialSigSha1;
    }

    public long getOldSize() {
        return oldSize;
    }

    /**
     * Megabytes of the patch fetched so far. Example: patchSize 2,097,152 bytes at 25 percent
     * gives 2 MB × 25 / 100 = 0.5. The result stays 0 when patchSize is not positive or progress
     * is 0 or below.
     */
    public double getPatchCurSize() {
        double curDownloadSize = 0;
        if (patchSize > 0 && tempprogressdata > 0) {
            curDownloadSize = Math.round((double) patchSize * getTempprogressdata() / 1024d / 1024d / 100d * 10) / 10d;
        }

        // At exactly 100 percent, the value is replaced by getPatchSize2, so the current size
        // equals the displayed total, including its 0.1 minimum.
        if (patchSize > 0 && tempprogressdata == 100) {
            curDownloadSize = getPatchSize2();
        }

        return curDownloadSize;
    }

    public String getPatchLoadUrl() {
        return patchLoadUrl;
    }

    public long getPatchSize() {
        return this.patchSize;
    }

    /**
     * Patch size in megabytes, rounded to one decimal. Example: 1,572,864 bytes gives 1.5. Zero,
     * negative or tiny sizes (for example 30,000 bytes, which rounds to 0.0) are raised to 0.1.
     */
    public double getPatchSize2() {
        double psize = patchSize > 0 ? Math.round(patchSize / 1024d / 1024d * 10) / 10d : 0d;
        if (psize <= 0) {
            psize = 0.1;// 最小显示0.1
        }

        return psize;
    }

    public String getPath() {
        return this.mPath;
    }

    public String getPkname() {
        return this.pkname;
    }

    public int getPosition() {
        return this.position;
    }

    public String getSignatureSha1() {
        return signatureSha1;
    }

    public int getSignatureType() {
        return signatureType;
    }

    /**
     * Same rounding and 0.1 floor as getPatchSize2, but applied to the full size. Example:
     * 10,590,617 bytes is about 10.1 MB.
     */
    public double getSize() {
        double filesize = size > 0 ? Math.round(size / 1024d / 1024d * 10) / 10d : 0d;
        if (filesize <= 0) {
            filesize = 0.1;// 最小显示0.1
        }

        return filesize;
    }

    /**
     * Raw bytes. DownloadInfo's constructor uses this form for fileSize and allSize.
     */
    public long getSizeInt() {
        return this.size;
    }

    public String getSoureApkUrl() {
        return soureApkUrl;
    }

    public int getSubCatalog() {
        return this.subCatalog;
    }

    public String getTab1() {
        return this.mTab1;
    }

    public int getTempprogressdata() {
        return tempprogressdata;
    }

    public int getUnion() {
        return this.union;
    }

    public String getVersion() {
        return version;
    }

    public long getVersioncode() {
        return versioncode;
    }

    public int getmMarketAppId() {
        return mMarketAppId;
    }

    public short getmMinsdkVersion() {
        return mMinsdkVersion;
    }

    public boolean isUpgradeListbean() {
        return isUpgradeListbean;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setCatalog(int p) {
        this.catalog = p;
    }

    public void setDownLoadType(int downLoadType) {
        this.downLoadType = downLoadType;
    }

    public void setDownloadProgressListener(DownloadProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setDownloadSuccessTime(long downtime) {
        this.downloadSuccessTime = downtime;
    }

    public void setDownloadTime(long downloadTime) {
        this.mDownloadTime = downloadTime;
    }

    public void setDownloadUrl(String url) {
        this.downloadUrl = url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setMD5(String md5) {
        this.mMD5 = md5;
    }

    public void setMarketname(String marketname) {
        this.marketname = marketname;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNewversion(String newversion) {
        this.newversion = newversion;
    }

    public void setNewversioncode(long newversioncode) {
        this.newversioncode = newversioncode;
    }

    public void setOfficialSigSha1(String officialSigSha1) {
        this.officialSigSha1 = officialSigSha1;
    }

    public void setOldSize(long oldSize) {
        this.oldSize = oldSize;
    }

    public void setPatchLoadUrl(String patchLoadUrl) {
        this.patchLoadUrl = patchLoadUrl;
    }

    public void setPatchSize(long patchSize) {
        this.patchSize = patchSize;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public void setPkname(String pkname) {
        this.pkname = pkname;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSignatureSha1(String signatureSha1) {
        this.signatureSha1 = signatureSha1;
    }

    public void setSignatureType(int signatureType) {
        this.signatureType = signatureType;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setSoureApkUrl(String soureApkUrl) {
        this.soureApkUrl = soureApkUrl;
    }

    public void setSubCatalog(int subCatalog) {
        this.subCatalog = subCatalog;
    }

    public void setTab1(String tab1) {
        this.mTab1 = tab1;
    }

    public void setTempprogressdata(int tempprogressdata) {
        this.tempprogressdata = tempprogressdata;
    }

    public void setUnion(int union) {
        this.union = union;
    }

    public void setUpgradeListbean(boolean isUpgradeListbean) {
        this.isUpgradeListbean = isUpgradeListbean;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * The int overload widens to long, so both overloads store the same field.
     */
    public void setVersioncode(int versioncode) {
        this.versioncode = (long) versioncode;
    }

    public void setVersioncode(long versioncode) {
        this.versioncode = versioncode;
    }

    public void setmMarketAppId(int mMarketAppId) {
        this.mMarketAppId = mMarketAppId;
    }

    public void setmMinsdkVersion(short mMinsdkVersion) {
        this.mMinsdkVersion = mMinsdkVersion;
    }

}
