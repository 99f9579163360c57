/*
 * Receives upload callbacks for a log file. onStart and onProgress only log. onError removes the
 * "tmp" entry in the upload directory and resets LogArchive state. onFinish deletes the uploaded
 * copy from the upload directory unless its name matches the file LogFileState reports as current,
 * removes "tmp", resets state, and then reports the returned url through an RPC. setFileName must
 * be called before onFinish, because onFinish builds a File from fileName.
 */
package com.alibaba.sdk.android.tlog.file;

import com.alibaba.sdk.android.ConfigManager;
import com.alibaba.sdk.android.rpc.RpcService;
import com.alibaba.sdk.android.rpc.model.RpcRequest;
import com.alibaba.sdk.android.tlog.util.LogFileRepository;
import com.alibaba.sdk.android.tlog.collect.LogFileState;
import com.alibaba.sdk.android.tlog.collect.TlogController;
import com.alibaba.sdk.android.tlog.service.TlogContext;
import com.alibaba.sdk.android.tlog.service.TlogServiceImpl;
import com.alibaba.sdk.android.upload.UploadFileContext;
import com.alibaba.sdk.android.upload.UploadService;
import com.taobao.tae.sdk.log.SdkCoreLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class TlogFileUploadListener implements UploadService.FileUploadHandler {
    private static String TAG = "Tlog.TlogFileUploadListener";
    /**
     * The path of the uploaded file; new File(null) throws NullPointerException, so it must be set
     * before onFinish.
     */
    private String fileName;

    @Override
    public void onProgress(int percentage) {
        if (ConfigManager.DEBUG) {
            SdkCoreLog.d(TAG, "TlogFileUploadListener upload tlog file onProgress: "
                    + " percentage: " + percentage);
        }

        TlogServiceImpl.INSTANCE.logi("BaichuanTLOG", "TlogFileUploadListener upload tlog file onProgress(): "
                + " percentage: " + percentage);
    }

    @Override
    public void onError(String code, String message) {
        if (ConfigManager.DEBUG) {
            SdkCoreLog.d(TAG, "TlogFileUploadListener upload tlog file onError: " +
                    " errCode: " + code + " errMsg: " + message);
        }
        TlogServiceImpl.INSTANCE.loge("BaichuanTLOG", "TlogFileUploadListener upload tlog file onError():  errCode: " + code + " errMsg: " + message);

        // 上传失败，删除临时文件
        LogFileRepository.deleteFile(new File(TlogController.getUploadDir() + File.separator + "tmp"));
        // 重新设置日志的状态
        LogArchive.getInstance(TlogController.getLogDir()).resetState();
    }

    @Override
    public void onFinish(UploadFileContext fileContext, String url) {
        if (ConfigManager.DEBUG) {
            SdkCoreLog.d(TAG, "TlogFileUploadListener upload tlog file finish url: " + url);
        }
        TlogServiceImpl.INSTANCE.logi("BaichuanTLOG", "TlogFileUploadListener upload tlog file onFinish():  url: " + url);

        // 删除已上传成功的日志文件（当前正在写入的文件除外）
        File fileTemp = new File(fileName);
        // A substring test on the absolute path, so only files whose path contains the upload
        // directory are cleaned up, and "tmp" is removed only inside this branch.
        if (fileTemp.getAbsolutePath().contains(TlogController.getUploadDir())) {
            String name = fileTemp.getName();
            String logStateName = LogFileState.getInstance().getCurrentFileName();
            // With no current file name known, nothing is deleted. Otherwise the file is deleted
            // by name inside the upload directory, not at the path given in fileName.
            if (logStateName != null && !logStateName.equals(name)) {
                fileTemp = new File(TlogController.getUploadDir() + File.separator + name);
                if (fileTemp.exists()) {
                    fileTemp.delete();
                    if (ConfigManager.DEBUG) {
                        SdkCoreLog.d(TAG, "TlogFileUploadListener delete the uploaded temp tlog file: " + fileTemp.getAbsolutePath());
                    }

                    TlogServiceImpl.INSTANCE.logi("BaichuanTLOG", "TlogFileUploadListener.onFinish() delete the uploaded temp tlog file: " + fileTemp.getAbsolutePath());
                }
            }

            // 上传之后删除临时文件
            LogFileRepository.deleteFile(new File(TlogController.getUploadDir() + File.separator + "tmp"));
        }

        // 重新设置日志的状态
        LogArchive.getInstance(TlogController.getLogDir()).resetState();

        // 上传完成以后，需要远程绑定TLOG日志
        try {
            // A JSONException is only printed, so a failed bind does not undo the cleanup above.
            remoteBindTlogAndFeedback(url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        if (ConfigManager.DEBUG) {
            SdkCoreLog.d(TAG, "TlogFileUploadListener upload tlog file onStart");
        }
        TlogServiceImpl.INSTANCE.logi("BaichuanTLOG", "TlogFileUploadListener upload tlog file onStart()");
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * 远程反馈并绑定TLOG日志
     */
    public void remoteBindTlogAndFeedback(String resTFS) throws JSONException {
        // Builds an RPC to a fixed target with the app key, the user tracker id as deviceId, a
        // fixed userNick, remoteCommandId 2, and a logFileInfo map naming the file appKey+"BCTlog"
        // with the upload url as tfsPatch.
        RpcService rpcService = TlogContext.rpcService;
        RpcRequest request = new RpcRequest();
        request.target = "taobao-wireless-motu-remote";
        Map<String,Object> params = new HashMap();
        params.put("appKey", TlogContext.appContext.getAppKey());
        params.put("deviceId", TlogContext.appContext.getUserTrackerId());
        //userNick 传默认值
        params.put("userNick", "baichuanOnesdkAndroidTlog");
        params.put("remoteCommandId", 2);
        Map<String, String> fileInfo = new HashMap();
        fileInfo.put("fileName", TlogContext.appContext.getAppKey() + "BCTlog");
        fileInfo.put("tfsPatch", resTFS);
        params.put("logFileInfo", fileInfo);

        request.params = params;
        // The returned string is only logged; nothing here checks it for success.
        String result = rpcService.invoke(request);
        TlogServiceImpl.INSTANCE.logi("BaichuanTLOG", "TlogFileUploadListener.remoteBindTlogAndFeedback() call rpc:" + "taobao-wireless-motu-remote" + " after upload tlog file: " + "result: " + result);
    }
}
