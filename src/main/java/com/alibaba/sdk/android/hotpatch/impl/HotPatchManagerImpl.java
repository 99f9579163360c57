/*
 * Manages hot patches for the app. init opens the private preference file, wipes stored patch
 * records and files when the stored SDK version differs, schedules cleanup of stray files in the
 * hotpatch folder, and may arm a wake-up alarm. A server response given to
 * onHotPatchUpdateResponse fills a queue of patch descriptors, and nextPatch takes them one at a
 * time: it either refreshes an already installed record or starts a download. The download's
 * finish or error task resumes the queue under this object's lock. apply reads the stored patch
 * list ("hot_patch_list", group names joined by "|", each with name-prefixed keys) and loads those
 * whose pri equals the given version. The preferences, patchInfos, the queue and currentPatch are
 * shared state guarded by synchronizing on the single instance.
 */
package com.alibaba.sdk.android.hotpatch.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.app.AppContext;
import com.alibaba.sdk.android.hotpatch.HotPatchManager;
import com.alibaba.sdk.android.hotpatch.PatchDownloadListener;
import com.alibaba.sdk.android.hotpatch.PatchInitHandler;
import com.alibaba.sdk.android.hotpatch.util.PatchUtils;
import com.alibaba.sdk.android.initialization.InitializationHandler;
import com.alibaba.sdk.android.plugin.config.PluginConfigurations;
import com.alibaba.sdk.android.security.SecurityGuardService;
import com.alibaba.sdk.android.trace.ActionTraceLogger;
import com.alibaba.sdk.android.trace.TraceLoggerManager;
import com.alibaba.sdk.android.ut.UserTrackerService;
import com.taobao.android.dexposed.XposedBridge;
import com.taobao.hotpatch.patch.PatchMain;
import com.taobao.hotpatch.patch.PatchResult;
import com.taobao.update.DefaultDownloader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.Serializable;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotPatchManagerImpl implements HotPatchManager {
	/**
	 * Sole instance; the constructor is private, so every caller shares this object's state and
	 * its monitor, which the methods and tasks lock on.
	 */
	public static final HotPatchManagerImpl INSTANCE = new HotPatchManagerImpl();
	/**
	 * Set by init and used to fetch SecurityGuardService and UserTrackerService, so loadPatch and
	 * reportResult need init to have run first.
	 */
	public AppContext appContext ;
	/**
	 * Preference key; init treats only the stored string "T" as disabled, and then apply returns
	 * at once.
	 */
	public static final String DISABLE_HOTPATCH = "DISABLE_HOTPATCH";
	private boolean hotPatchDisabled = false;
	/**
	 * Static flag set by startAlarm and cleared by stopAlarm, so the alarm is armed at most once
	 * until it is stopped.
	 */
	private final static AtomicBoolean alarmActive = new AtomicBoolean(false);
    public final static String DISABLE_ALARM = "disable_alarm";
    /**
     * Preference key holding the alarm delay in seconds, read with getInt in startAlarm with a
     * default of 120.
     */
    public final static String ALARM_DELAY_SECOND = "alarm_delay_seconds";

    /**
     * The "onesdk_hotpatch" private preferences, null until init; only saveProperties and
     * isHotPatchQueryRequired check for null, and the other methods expect init to have set it.
     */
    SharedPreferences prefs;
    
	/**
	 * Patches loaded, or deliberately unhooked, in this process, keyed by group name in insertion
	 * order; getInstalledPatchList reports them, and apply and downloadCurrentPatch use them to
	 * skip a version already present.
	 */
	Map<String, HotPatchInfo> patchInfos = new LinkedHashMap<String, HotPatchInfo>();
	private Context context;
	/**
	 * Filled by onHotPatchUpdateResponse and drained one entry per call by nextPatch.
	 */
	private Queue<HotPatchInfo> pendingPatches = new LinkedList<HotPatchInfo>();
	/**
	 * The patch being downloaded; download tasks ignore a callback whose name does not match it.
	 */
	HotPatchInfo currentPatch;
	boolean busy=false;
	/**
	 * Passed unchanged to PatchMain.load; nothing in this class adds entries.
	 */
	private HashMap<String, Object> loadOptions = new HashMap<String, Object>();
	/**
	 * Compared with the stored "sdk_version" in init to decide whether to wipe old patches, and
	 * with a patch's pri to decide whether a fresh download is loaded at once.
	 */
	private String sdkVersion = AlibabaSDK.getVersion().toString();
	
	

	private HotPatchManagerImpl() {
	}

	/**
	 * Describes one patch group, built either from a server patchList entry or from the preference
	 * keys prefixed by its name. pri holds the version string that apply and DownloadFinishTask
	 * compare against, and useSupport false means the group's hooks are removed instead of loaded.
	 */
	static class HotPatchInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String name;
		public String packageUrl;
		public String version;
		public int size;
		public String pri;
		public String md5;
		/**
		 * Stays true only for records built from preferences; the server parser uses optBoolean,
		 * which yields false when the key is absent.
		 */
		public boolean useSupport = true;
		/**
		 * Filled only after a download finishes or when the record is read back from preferences.
		 */
		public String apkLocalPath;

		public JSONObject toJSONObject() {
			return null;
		}

		@Override
		public String toString() {
			// Used in the log lines apply writes for skipped or failing patches.
			return "PatchGroupInfo [name=" + name + ", packageUrl="
					+ packageUrl + ", version=" + version + ", size=" + size
					+ ", pri=" + pri + ", md5=" + md5 + ", useSupport="
					+ useSupport + ", apkLocalPath=" + apkLocalPath + "]";
		}

	}

    /**
     * Writes each entry with the put matching its runtime type, removes the key for a null value,
     * and skips other types; all changes go out in one commit, so if any step throws nothing is
     * committed. Example: {"disable_alarm":"true"} stores a string that init no longer equals to
     * "false", so the next init does not start the alarm.
     */
    public synchronized void saveProperties(Map<String, Object> pluginConfig) {
        if(prefs==null){
            return;
        }
        try{
            Editor editor = prefs.edit();
            for(Map.Entry<String,Object> entry:pluginConfig.entrySet()){
                String key = entry.getKey();
                Object value = entry.getValue();
                if(value==null){
                    editor.remove(key);
                }else{
                    if(value instanceof String){
                        editor.putString(key, (String)value);
                    }else if(value instanceof Integer){
                        editor.putInt(key, (Integer)value);
                    }else if(value instanceof Boolean){
                        editor.putBoolean(key, (Boolean)value);
                    }else if(value instanceof Long){
                        editor.putLong(key, (Long)value);
                    }else if(value instanceof Float){
                        editor.putFloat(key,(Float)value);
                    }
                }
            }
            editor.commit();
        }catch(Exception e){

        }
    }

	public void onDownloadProgress(String apkName, String apkHash,
			int downloadProgress) {
	}

	public synchronized void onDownloadError(String apkName,
			String packageUrl, int errorCode, String msg) {
		 // Deferred to a task that re-acquires this object's lock and drops the error unless
		 // apkName still names currentPatch.
		 PatchUtils.execute(new DownloadErrorTask(this, apkName, packageUrl, errorCode,
				msg));
	}

	public synchronized void onDownloadFinsh(String apkName, String md5,
			String apkLocalPath, String packageUrl) {
		// The task's constructor takes md5 before apkLocalPath and apkName, unlike this method's
		// parameter order.
		PatchUtils.execute(new DownloadFinishTask(this, md5, apkLocalPath,
				apkName, packageUrl));
	}

    /**
     * Returns false only when both stored values exist and the window has not passed; expireIn is
     * added to a millisecond timestamp, so it is read as milliseconds. Example: lastQueryTime
     * 1,000,000 and expireIn 600,000 give false until the clock passes 1,600,000. A false result
     * also cancels the alarm.
     */
    public boolean isHotPatchQueryRequired(){
        boolean ret = true;
        if(prefs==null){
            return ret;
        }
        long lastQueryTime = prefs.getLong("lastQueryTime",-1);
        long expireTime = prefs.getLong("expireIn",-1);
        if(expireTime!=-1 && lastQueryTime!=-1){
            long currentTime = System.currentTimeMillis();
            if(currentTime>lastQueryTime+expireTime){
                ret = true;
            }else{
                stopAlarm();
                ret = false;
            }
        }
        return ret;
    }

	/**
	 * Replaces the queue with the response's patches. Only code 1 is processed. expireIn,
	 * certVersion and the certificate's public key are persisted, and each patchList object
	 * becomes a queued HotPatchInfo. An exception is logged, and any entries queued before it stay
	 * queued.
	 */
	public synchronized void onHotPatchUpdateResponse(JSONObject json) {
		// Clearing here means a callback for a download started from an earlier response is
		// dropped, unless the new current patch happens to share its name.
		pendingPatches.clear();
		currentPatch = null;
        try {
            int code = json.optInt("code", -1);
            if (code != 1) {
                Log.e("hotpatch", "Fail to update hotpatch info, the error code "
                        + code + ", the message is " + json.optString("message"));
            } else {
                JSONObject dataObj = json.optJSONObject("data");
                if (dataObj == null) {
                    Log.i("hotpatch", "No hotpatch update data");
                } else {
                    Editor editor = prefs.edit();
                    // optLong yields 0 when the key is absent, so a response without expireIn
                    // keeps the earlier timing values.
                    long expireTime = dataObj.optLong("expireIn");
                    if(expireTime!=0){
                        long lastQueryTime = System.currentTimeMillis();
                        editor.putLong("expireIn", expireTime);
                        editor.putLong("lastQueryTime",lastQueryTime);
                    }
                    // Kept so getInstalledPatchList can send it back on the next query.
                    String certVersion = dataObj.optString("certVersion","");
                    if(!TextUtils.isEmpty(certVersion)) {
                        editor.putString("certVersion", certVersion);
                    }
                    editor.commit();
                    String certContent = dataObj.optString("certContent","");
                    if (!TextUtils.isEmpty(certContent)) {
                        // Only a certificate that parses is stored; parsePublicKey returns null on
                        // failure and that case is skipped.
                        byte[] pubKeyCode = parsePublicKey(certContent);
                        if(pubKeyCode!=null){
                            SecurityGuardService service = appContext.getService(SecurityGuardService.class);
                            service.putValueInDynamicDataStore("hotpatch.certContents",pubKeyCode);
                        }
                    }
                    JSONArray patchList = dataObj.optJSONArray("patchList");
                    if (patchList.length() == 0) {
                        Log.i("hotpatch", "No hotpatch update info");
                    } else {
                        int len = patchList.length();
                        HotPatchInfo patchGroupInfo;
                        for (int i = 0; i < len; i++) {
                            JSONObject patchObj = patchList.optJSONObject(i);
                            if (patchObj != null) {
                                patchGroupInfo = new HotPatchInfo();
                                patchGroupInfo.name = patchObj.optString("group");
                                patchGroupInfo.packageUrl = patchObj.optString("url");
                                patchGroupInfo.version = patchObj.optString("version");
                                patchGroupInfo.size = patchObj.optInt("size");
                                patchGroupInfo.pri = patchObj.optString("pri");
                                patchGroupInfo.md5 = patchObj.optString("md5");
                                // optBoolean yields false when "useSupport" is absent, so such a
                                // patch is treated as one to unhook.
                                patchGroupInfo.useSupport = patchObj
                                        .optBoolean("useSupport");
                                pendingPatches.add(patchGroupInfo);
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {
            Log.e("hotpatch", "Fail to process patch info, the error message is "
                    + ex.getMessage() + " " + json.toString(), ex);
        }

        // With nothing queued the alarm is cancelled here; otherwise nextPatch starts the download
        // chain, which cancels it once the queue drains.
        if (pendingPatches.size() == 0) {
            stopAlarm();
        } else {
            nextPatch();
        }

	}

    /**
     * Builds the description sent with a query: certVersion when one is stored, plus an
     * installedPatchList with one object per patchInfos entry, with useSupport written as the
     * string "true" or "false". An exception part way returns the object built so far.
     */
    public JSONObject getInstalledPatchList(){
        synchronized (this) {
            JSONObject result = new JSONObject();
            try{
                String certVersion = prefs.getString("certVersion","");
                if(!TextUtils.isEmpty(certVersion)){
                    result.put("certVersion",certVersion);
                }
                JSONArray installedPatchs = new JSONArray();
                result.put("installedPatchList",installedPatchs);
                for(HotPatchInfo patch:patchInfos.values()){
                    JSONObject patchObj = new JSONObject();
                    patchObj.put("group",patch.name);
                    patchObj.put("version",patch.version);
                    patchObj.put("priority",patch.pri);
                    patchObj.put("useSupport",String.valueOf(patch.useSupport));
                    installedPatchs.put(patchObj);
                }
            }catch(Exception ex){

            }
            return result;
        }
    }
	/**
	 * Reads the text as UTF-8 bytes, parses it as an X.509 certificate and returns the public
	 * key's encoded form; any failure is logged and yields null.
	 */
	private static byte[] parsePublicKey(String certificateContents) {
		try {
			CertificateFactory fact = CertificateFactory
					.getInstance("X.509");
			ByteArrayInputStream bais = new ByteArrayInputStream(
					certificateContents.getBytes("UTF-8"));
			Certificate cer = fact.generateCertificate(bais);

			PublicKey publicKey = cer.getPublicKey();
			return publicKey.getEncoded();
		} catch (Exception ex) {
			Log.e("hotpatch", "Fail to parse the public key, the error message is "
					+ ex.getMessage());
		}
		return null;
	}

	/**
	 * Invoked by nextPatch once the queue is empty.
	 */
	private HotPatchManager.HotPatchQueryListener queryListener;

    /**
     * Routes global property changes to saveProperties through a PluginConfigListener.
     */
    public void registerPropertyChangeListener(PluginConfigurations pluginConfigurations){
        PluginConfigListener pluginConfigListener = new PluginConfigListener(this);
        pluginConfigurations.registerGlobalPropertyChangeListener(pluginConfigListener);
    }

	@Override
	public void init(AppContext context) {
		// Must run before the other methods, since it sets context, appContext and prefs. When hot
		// patching is disabled it returns before registering the init handler and before arming
		// the alarm.
		synchronized (this) {
            this.context = context.getAndroidContext();
            this.appContext = context;
			prefs = this.context.getSharedPreferences("onesdk_hotpatch",
					Context.MODE_PRIVATE);
			hotPatchDisabled = "T".equals(prefs.getString(DISABLE_HOTPATCH,"F"));
			if (hotPatchDisabled) {
				return;
			}
            PatchInitHandler patchInitHandler = new PatchInitHandler(true);
            context.registerService(new Class[]{InitializationHandler.class},patchInitHandler,null);
            try {
                // On first run the stored value is "", so this branch also runs for a fresh
                // install.
                final String oldSdkVersion = prefs.getString("sdk_version", "");
                if (!oldSdkVersion.equals(sdkVersion)) {
                    String patchListStr = prefs.getString("hot_patch_list", "");
                    if (!TextUtils.isEmpty(patchListStr)) {
                        //remove the old patches
                        String[] patchGroupNameArray = patchListStr.split("[|]");
                        // Paths are gathered before the clear below, which would otherwise remove
                        // the keys that hold them.
                        List<String> localPathList = new ArrayList<String>(
                                patchGroupNameArray.length);
                        for (String patchGroup : patchGroupNameArray) {
                            String localPath = prefs.getString(patchGroup
                                    + ".apkLocalPath", "");
                            if (!TextUtils.isEmpty(localPath)) {
                                localPathList.add(localPath);
                            }
                        }
                        PatchUtils.execute(new OldPatchRemoveTask(this, localPathList));
                    }

				// These values are read out so they survive the clear; other keys, such as
				// hot_patch_list, the per-patch keys, DISABLE_HOTPATCH and alarm_delay_seconds,
				// are dropped.
				String disableAlarm = prefs.getString(DISABLE_ALARM,"false");
				long expireTime = prefs.getLong("expireIn",-1);
				long lastQueryTime = prefs.getLong("lastQueryTime",-1);
				String certVersion = prefs.getString("certVersion","");
                        Editor editor = prefs.edit();
				editor.clear();
				editor.putString("sdk_version", sdkVersion);
				if(expireTime!=-1){
					editor.putLong("expireIn",expireTime);
				}
				if(lastQueryTime!=-1){
					editor.putLong("lastQueryTime",lastQueryTime);
				}
				if(!TextUtils.isEmpty(certVersion)){
					editor.putString("certVersion",certVersion);
				}
                        editor.putString(DISABLE_ALARM, disableAlarm);
                        editor.commit();
                }
                // Runs after a possible clear, so after an SDK change the stored list is empty and
                // every older file in the folder becomes a cleanup candidate.
                loadLocalPatches();
            } catch (Exception ex) {

            }
            // The alarm is armed only when PatchUtils does not skip it and the stored flag is
            // exactly the string "false".
            if(!PatchUtils.shouldSkipAlarm(this.context) && prefs.getString(DISABLE_ALARM,"false").equals("false")) {
				startAlarm();
			}

		}

	}
    /**
     * Collects the base name of each stored patch path, the text between the last "/" and the last
     * ".". For example, ".../files/hotpatch/abc.apk" gives "abc". It then hands the names and the
     * current time to PatchDirCleanTask, so files changed after this moment, such as a download in
     * progress, are kept.
     */
    private void loadLocalPatches() {
            File patchDir = new File(context.getFilesDir(), "hotpatch");
            if (!patchDir.exists()) {
                return;
            }
            String patchListStr = prefs.getString("hot_patch_list", "");
            List<String> localPathNameList;
            if (!TextUtils.isEmpty(patchListStr)) {
                String[] patchGroupNameArray = patchListStr.split("[|]");
                localPathNameList = new ArrayList<String>(
                        patchGroupNameArray.length);
                for (String patchGroup : patchGroupNameArray) {
                    String localPath = prefs.getString(patchGroup + ".apkLocalPath", "");
                    if (!TextUtils.isEmpty(localPath)) {
                        int start = localPath.lastIndexOf("/");
                        int end = localPath.lastIndexOf(".");
                        if (start != -1 && end != -1) {
                            localPathNameList.add(localPath.substring(start + 1, end));
                        }
                    }
                }
            } else {
                localPathNameList = Collections.emptyList();
            }
            long currentTime = System.currentTimeMillis();
            PatchUtils.execute(new PatchDirCleanTask(this, patchDir, localPathNameList, currentTime));

    }

	@Override
	public void apply(String currentVersion) {
		// Each stored patch is tried in its own try block, so one failing patch does not stop the
		// others.
		synchronized (this) {
				if (hotPatchDisabled) {
					return;
				}
  		        if (!PatchUtils.isDeviceSupported(this.context)) {
					Log.d("hotpatch", "device is not support");
					return;
				}
				String patchListStr = prefs.getString("hot_patch_list", "");
				List<HotPatchInfo> applyPatchList;
				if (!TextUtils.isEmpty(patchListStr)) {
					String[] patchGroupNameArray = patchListStr.split("[|]");
					List<HotPatchInfo> patchInfoList = new ArrayList<HotPatchInfo>(
							patchGroupNameArray.length);
					for (String patchGroup : patchGroupNameArray) {
						String useSupportVersion = prefs.getString(patchGroup
								+ ".pri", "");
						// Entries stored for another version are skipped before anything else, so
						// even an unhook only happens for patches targeting currentVersion.
						if(!currentVersion.equals(useSupportVersion)){
							continue;
						}
						HotPatchInfo patchInfo = new HotPatchInfo();
						patchInfo.name = patchGroup;
						patchInfo.apkLocalPath = prefs.getString(patchGroup
								+ ".apkLocalPath", "");
						patchInfo.version = prefs.getString(patchGroup
								+ ".version", "");
						patchInfo.md5 = prefs.getString(patchGroup + ".md5", "");
						patchInfo.pri = prefs.getString(patchGroup + ".pri", "");
						patchInfo.useSupport = prefs.getBoolean(
								patchGroup + ".useSupport", true);
						patchInfoList.add(patchInfo);
					}
					applyPatchList = patchInfoList;
				} else {
					applyPatchList = Collections.emptyList();
				}
				for (HotPatchInfo applyPatchInfo : applyPatchList) {
					try {
						// A patch marked useSupport false has its group's hooks removed and is
						// recorded as handled without loading.
						if (!applyPatchInfo.useSupport) {
							try {
								XposedBridge.unhookGroupMethods(applyPatchInfo.name);
							} catch (Throwable e) {

							}
							patchInfos.put(applyPatchInfo.name, applyPatchInfo);
							continue;
						}
						if (!currentVersion.equals(applyPatchInfo.pri)) {
							continue;
						}
						HotPatchInfo installedPatchInfo = patchInfos.get(applyPatchInfo.name);
						// Comparing versions lets a second apply call with the same version skip
						// patches already loaded in this process.
						boolean isSamePatch = (installedPatchInfo!=null && installedPatchInfo.version.equals(applyPatchInfo.version));

						if (isSamePatch) {
							continue;
						}
						int result = loadPatch(applyPatchInfo.name,
								applyPatchInfo.apkLocalPath,
								applyPatchInfo.version, applyPatchInfo.md5);
						if (result != 0) {
							// For codes 50 or 51 the stored record and file are deleted; other
							// failures leave the record, so a later apply tries again.
							if (result == 50 || result == 51) {
								removePatch(applyPatchInfo);
								Log.e("hotpatch",
										"The current patch is skipped "
												+ applyPatchInfo);
							}
							continue;
						}
						patchInfos.put(applyPatchInfo.name, applyPatchInfo);
					} catch (Throwable e) {
						Log.e("hotpatch",
								"Fail to apply the patch "+applyPatchInfo+", the error message is"
										+ e.getMessage(), e);
					}
				}
		}
	}

	/**
	 * Called with this object's lock held. It appends the name to the stored list only if the name
	 * is absent, then overwrites the name's five keys. Example: with list "a|b", saving "c" gives
	 * "a|b|c", while saving "b" keeps the list and rewrites b's keys. An empty list splits to a
	 * single "", which matches no name, so the new name is stored without a leading "|".
	 */
	final void savePatch(HotPatchInfo patchInfo) {
		String patchListStr = prefs.getString("hot_patch_list", "");
		String[] patchGroupNameArray = patchListStr.split("[|]");
		boolean isNewPatch = true;
		for (String patchGroup : patchGroupNameArray) {
			if (patchGroup.equals(patchInfo.name)) {
				isNewPatch = false;
				break;
			}
		}
		Editor editor = prefs.edit();
		String name = patchInfo.name;
		if (isNewPatch) {
			if (!TextUtils.isEmpty(patchListStr)) {
				patchListStr += "|";
			}
			patchListStr += name;
			editor.putString("hot_patch_list", patchListStr);
		}
		String apkLocalPathKey = name + ".apkLocalPath";
		editor.putString(apkLocalPathKey, patchInfo.apkLocalPath);
		editor.putString(name + ".version", patchInfo.version);
		editor.putString(name + ".md5", patchInfo.md5);
		editor.putString(name + ".pri", patchInfo.pri);
		editor.putBoolean(name + ".useSupport", patchInfo.useSupport);
		editor.commit();
	}

	/**
	 * Rebuilds the list without the patch's name, deletes the file at its stored path, and removes
	 * its five keys in one commit. Example: removing "b" from "a|b|c" stores "a|c".
	 */
	private void removePatch(HotPatchInfo patchInfo) {
		String patchListStr = prefs.getString("hot_patch_list", "");
		if (TextUtils.isEmpty(patchListStr)) {
			return;
		}
		String[] patchGroupNameArray = patchListStr.split("[|]");
		StringBuilder patchListBuilder = new StringBuilder();
		for (String patchName : patchGroupNameArray) {
			if (patchName.equals(patchInfo.name)) {
				continue;
			} else {
				if (patchListBuilder.length() > 0) {
					patchListBuilder.append("|");
				}
				patchListBuilder.append(patchName);
			}
		}
		String apkLocalPathKey = patchInfo.name
				+ ".apkLocalPath";
		String localPath = prefs.getString(
				apkLocalPathKey, "");
		if (!TextUtils.isEmpty(localPath)) {
			File f = new File(localPath);
			if (f.exists()) {
				f.delete();
			}
		}
		Editor editor = prefs.edit();
		editor.putString("hot_patch_list",
				patchListBuilder.toString());
		editor.remove(patchInfo.name + ".apkLocalPath");
		editor.remove(patchInfo.name + ".version");
		editor.remove(patchInfo.name + ".md5");
		editor.remove(patchInfo.name + ".pri");
		editor.remove(patchInfo.name + ".useSupport");
		editor.commit();
	}

    /**
     * Verifies and loads a patch package; returns 0 on success, otherwise the error code.
     */
    final int loadPatch(String groupName, String apkLocalPath, String version, String md5) {
        // The trace action times the attempt; its case time is passed to every reportResult call
        // below, and each path marks it failed or succeeded. A missing file returns before any
        // report.
        ActionTraceLogger action = TraceLoggerManager.INSTANCE
                .action(3, "hotpatch_sdk", "loadPatch")
                .begin();
        try {
            if (TextUtils.isEmpty(apkLocalPath))
                return PatchResult.FILE_NOT_FOUND;

            File file = new File(apkLocalPath);
            if (!file.exists()) {
                return PatchResult.FILE_NOT_FOUND;
            }

            SecurityGuardService service = appContext.getService(SecurityGuardService.class);
            // The package is checked with the digest and the security service before any native
            // code or patch code is loaded.
            int result = PatchUtils.verifyPackage(apkLocalPath, md5, service);
            if (result != 0) {
                Log.w("hotpatch", "package verify failed, please check sign, the error code = " + result);
                this.reportResult(groupName, version, action.getCaseTime(), result, null);
                action.failed();
                return result;
            }


            PatchResult patchResult = PatchUtils.loadSoFiles(this.context);
            if (!patchResult.isSuccess()) {
                Log.e("hotpatch", "Fail to load so files, the error message is " + patchResult.getErrorInfo());
                this.reportResult(groupName, version, action.getCaseTime(), patchResult.getErrocode(), patchResult);
                action.failed();
                return patchResult.getErrocode();
            }
            // Removing the group's hooks before setting the group discards hooks from an earlier
            // version of this group and tags the new ones with groupName.
            XposedBridge.unhookGroupMethods(groupName);
            XposedBridge.setGroup(groupName);
            patchResult = PatchMain.load(this.context, apkLocalPath, loadOptions);
            this.reportResult(groupName, version, action.getCaseTime(), patchResult.getErrocode(), patchResult);
            if (patchResult.isSuccess()) {
                action.success();
                return 0;
            }
            Log.e("hotpatch", "Fail to apply the patch, the error code is " +
                    patchResult.getErrocode() + ", the error message is " + patchResult.getErrorInfo());
            action.failed();
            return patchResult.getErrocode();
        } catch (Throwable t) {
            Log.e("hotpatch", "Fail to load the patch, the error message is " + t.getMessage());
            // Any throwable, including errors, is turned into code 52 and reported like other
            // failures.
            PatchResult patchResult = new PatchResult(false, 52, t.getMessage());
            this.reportResult(groupName, version, action.getCaseTime(), 52, patchResult);
            action.failed();
            return 52;
        }
    }

	final void downloadCurrentPatch() {
		// Requires currentPatch to be non-null, as nextPatch ensures. When the same version is
		// already recorded, only useSupport and pri are synced and saved, by loading or unhooking
		// as needed, and the queue moves on without downloading.
		HotPatchInfo patch = patchInfos.get(currentPatch.name);
		if (patch != null && patch.version.equals(currentPatch.version)) {
			if(patch.useSupport!=currentPatch.useSupport){
				patch.useSupport = currentPatch.useSupport;
				if(patch.useSupport){
                    loadPatch(patch.name,patch.apkLocalPath,patch.version,patch.md5);
				}else{
					try {
						String group = patch.name;
						XposedBridge.unhookGroupMethods(group);
					}catch(Throwable e){

					}
				}
			}
			patch.pri = currentPatch.pri;
			savePatch(patch);
			nextPatch();
			return;
		}
		// Otherwise the patch is downloaded into files/hotpatch, creating the folder when missing;
		// the listener is given the patch's name, version and md5.
		DefaultDownloader dl = new DefaultDownloader(this.context);
		dl
				.setListener(new PatchDownloadListener(currentPatch.name,
						currentPatch.version, currentPatch.md5));
		File patchDir = new File(context.getFilesDir(), "hotpatch");
		if (!patchDir.exists()) {
			patchDir.mkdirs();
		}
		Log.d("hotPatch", "start download the patch from url " + currentPatch.packageUrl+" path = "+patchDir.getAbsolutePath());
		dl.download(currentPatch.packageUrl, patchDir.getAbsolutePath(),
				currentPatch.size);
	}

	/**
	 * Takes the next queued patch. When none is left it cancels the alarm and calls the query
	 * listener.
	 */
	final void nextPatch() {
		currentPatch = pendingPatches.poll();
		busy=false;
		if (currentPatch == null) {
			stopAlarm();
			if (queryListener != null) {
				queryListener.query();
			}
			return;
		}
		downloadCurrentPatch();
	}


	@Override
	public void setHotPatchQueryListener(HotPatchManager.HotPatchQueryListener listener) {
		synchronized (this) {
			queryListener = listener;
		}

	}

    @Override
    public void startAlarm() {
        //start alarm
        if (!alarmActive.compareAndSet(false, true)) {
            return;
        }
        try {

            Intent intent = new Intent(
                    "com.alibaba.sdk.android.hotpatch.action.HOT_PATCH");
            // Limiting the broadcast to this app's package keeps the alarm's intent from reaching
            // other apps.
            intent.setPackage(this.context.getPackageName());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    this.context.getApplicationContext(), 0, intent, 0);

            AlarmManager am = (AlarmManager) this.context
                    .getSystemService("alarm");

            // Cancelling first drops any alarm left for the same intent before setting a fresh
            // one-shot.
            am.cancel(pendingIntent);
            int delay = prefs.getInt(ALARM_DELAY_SECOND,120);
            // With the default delay of 120 the alarm fires at now plus 120,000 ms and can wake
            // the device.
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay
                    * 1000, pendingIntent);
        } catch (Exception ex) {
            // Resetting the flag lets a later call try to arm the alarm again.
            alarmActive.set(false);

        }
    }

    @Override
    public void stopAlarm() {
        // Returns at once when no alarm was armed by startAlarm.
        if (!alarmActive.get()) {
            return;
        }
        try {
            Intent intent = new Intent(
                    "com.alibaba.sdk.android.hotpatch.action.HOT_PATCH");
            intent.setPackage(context.getPackageName());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context.getApplicationContext(), 0, intent, 0);

            AlarmManager am = (AlarmManager) context.getSystemService("alarm");
            am.cancel(pendingIntent);
            // The flag is cleared only after the cancel succeeds.
            alarmActive.set(false);
        } catch (Exception ex) {
            Log.e("hotpatch", ex.getMessage());
        }
    }

    /**
     * Sends a "sdk_hotpatch_result" hit with type hotpatchSuccess for code 0 and hotpatchFailed
     * otherwise, adding "msg" only when the result carries error text. Nothing is sent when no
     * tracking service is available.
     */
    private void reportResult(String group, String version, long spend, int errorCode, PatchResult result) {
        Map<String, String> map = new HashMap();
        String type;
        if (errorCode == 0) {
            type = "hotpatchSuccess";
        } else {
            type = "hotpatchFailed";
        }

        map.put("type", type);
        map.put("code", String.valueOf(errorCode));
        if ((result != null) && (!TextUtils.isEmpty(result.getErrorInfo()))) {
            map.put("msg", result.getErrorInfo());
        }
        map.put("name", group);
        map.put("version", version);

        UserTrackerService userTrackService = this.appContext.getService(UserTrackerService.class);
        if (userTrackService != null) {
            userTrackService.sendCustomHit("sdk_hotpatch_result", spend, type, map);
        }
    }

	/** Verifies the downloaded patch, keeps it when it passes (loading it when it is for this SDK version), then goes on. */
	static class DownloadFinishTask implements Runnable {
		private final HotPatchManagerImpl owner;
		private final String md5;
		private final String apkLocalPath;
		private final String apkName;
		private final String packageUrl;

		DownloadFinishTask(HotPatchManagerImpl owner, String md5, String apkLocalPath, String apkName, String packageUrl) {
			this.owner = owner;
			this.md5 = md5;
			this.apkLocalPath = apkLocalPath;
			this.apkName = apkName;
			this.packageUrl = packageUrl;
		}

		@Override
		public void run() {
			// Locks the owner so this runs exclusive of the synchronized callbacks and queue
			// updates.
			synchronized (owner) {
				HotPatchInfo patch = owner.currentPatch;
				// A finish for a patch that is no longer current is dropped, and the queue is not
				// advanced for it.
				if (patch == null || !patch.name.equals(apkName)) {
					return;
				}
				patch.apkLocalPath = apkLocalPath;
				// A patch for another SDK version is only verified and kept; apply() loads it for that version.
				boolean load = patch.useSupport && owner.sdkVersion.equals(patch.pri);
				int result = load ? owner.loadPatch(patch.name, apkLocalPath, patch.version, md5)
						: PatchUtils.verifyPackage(apkLocalPath, md5, owner.appContext.getService(SecurityGuardService.class));
				// A digest mismatch or invalid signature deletes the file and saves nothing; any
				// other result is saved so a later apply can try again.
				if (result == PatchUtils.MD5_MISMATCH || result == PatchUtils.SIGNATURE_INVALID) {
					Log.e("hotpatch", "Refused the patch from " + (packageUrl != null ? packageUrl : patch.packageUrl) + ", code " + result);
					new File(apkLocalPath).delete();
				} else {
					owner.savePatch(patch);
					// The patch is recorded as installed only on success, and only when it was
					// loaded here or is meant to be unhooked.
					if (result == 0 && (load || !patch.useSupport)) {
						owner.patchInfos.put(patch.name, patch);
					}
				}
				// The queue always advances, whether the patch was refused or kept.
				owner.nextPatch();
			}
		}
	}

	/** Reports a failed patch download and goes on with the next patch. */
	static class DownloadErrorTask implements Runnable {
		private final HotPatchManagerImpl owner;
		private final String apkName;
		private final String packageUrl;
		private final int errorCode;
		private final String msg;

		DownloadErrorTask(HotPatchManagerImpl owner, String apkName, String packageUrl, int errorCode, String msg) {
			this.owner = owner;
			this.apkName = apkName;
			this.packageUrl = packageUrl;
			this.errorCode = errorCode;
			this.msg = msg;
		}

		@Override
		public void run() {
			synchronized (owner) {
				HotPatchInfo patch = owner.currentPatch;
				if (patch == null || !patch.name.equals(apkName)) {
					return;
				}
				Log.e("hotpatch", "Fail to download the patch from " + (packageUrl != null ? packageUrl : patch.packageUrl) + ": " + msg);
				// The spend time is 0 because no attempt was timed.
				owner.reportResult(apkName, patch.version, 0, errorCode, new PatchResult(false, errorCode, msg));
				owner.nextPatch();
			}
		}
	}

	/** Deletes the patch files of an older SDK version. */
	static class OldPatchRemoveTask implements Runnable {
		private final HotPatchManagerImpl owner;
		private final List<String> localPaths;

		OldPatchRemoveTask(HotPatchManagerImpl owner, List<String> localPaths) {
			this.owner = owner;
			this.localPaths = localPaths;
		}

		@Override
		public void run() {
			// The result of each delete is not checked.
			for (String path : localPaths) {
				new File(path).delete();
			}
		}
	}

	/** Deletes files in the patch folder that no stored patch names and that are older than the clean's start. */
	static class PatchDirCleanTask implements Runnable {
		private final HotPatchManagerImpl owner;
		private final File patchDir;
		private final List<String> keepNames;
		private final long startTime;

		PatchDirCleanTask(HotPatchManagerImpl owner, File patchDir, List<String> keepNames, long startTime) {
			this.owner = owner;
			this.patchDir = patchDir;
			this.keepNames = keepNames;
			this.startTime = startTime;
		}

		@Override
		public void run() {
			// listFiles returns null when the folder is missing or unreadable, so there is nothing
			// to clean.
			File[] files = patchDir.listFiles();
			if (files == null) {
				return;
			}
			for (File f : files) {
				String name = f.getName();
				int dot = name.lastIndexOf(".");
				// Strips the last extension to compare with the stored base names: "abc.apk" gives
				// "abc", and "abc" stays "abc".
				String baseName = dot == -1 ? name : name.substring(0, dot);
				// A file survives if a stored patch names it or if it was modified at or after the
				// clean's start time.
				if (!keepNames.contains(baseName) && f.lastModified() < startTime) {
					f.delete();
				}
			}
		}
	}

	/** Stores the hot-patch plugin's changed properties (e.g. disable_alarm) in the hot-patch preferences. */
	static class PluginConfigListener implements PluginConfigurations.PropertyChangeListener {
		private final HotPatchManagerImpl owner;

		PluginConfigListener(HotPatchManagerImpl owner) {
			this.owner = owner;
		}

		@Override
		public void propertyChanged(Map<String, Object> changed) {
			// Each change map is passed whole to saveProperties, which writes it in one commit.
			owner.saveProperties(changed);
		}
	}

}
