/*
 * Uploads one byte range of a local file to the uploadv2.do endpoint of a given host with a POST,
 * and reports the outcome through an UploadCallback. Callers set the task up with chained setters
 * (offset, host, sizes, file context, Android context) and then call run(). run() builds the query
 * string, opens the connection, streams the range with writeBody, and reads the result from the
 * X-Error-Code, X-Error-Msg and X-Data response headers. A thrown exception starts another
 * attempt, and only the last failed attempt reports NETWORK_ERROR.
 */
package com.alibaba.sdk.android.upload;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.trace.AliSDKLogger;
import com.alibaba.sdk.android.util.HttpDNSUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * 功能描述 文件上传任务
 * 
 */
final class UploadTask implements Runnable {

    /**
     * The tag is the UploadComponent class name, so this task's log lines share that component's
     * tag.
     */
    private static final String logTag = UploadComponent.class.getName();

    /**
     * run() loops while i <= retryTimes, so the default of 3 allows up to four attempts. When the
     * value is positive it is also sent as the retrytimes query parameter.
     */
    private int retryTimes = 3;// 重试次数

    // 文件
    private File file;

    // 文件上传开始位置
    private long offset = 0;

    // 授权码token
    private String token;

    // 本次上传的长度
    private long contentLength;

    // 文件总长度
    private long totalSize;

    // Http连接
    private HttpURLConnection connection;

    // 上传的域名
    private String host;

    // 上传的额外参数
    private Map<String, String> extraParams;

    // 上传结果回调接口
    private UploadCallback callback;

    /**
     * Handed back unchanged to onSuccess; setting it also copies its HTTPS flag into useHttps.
     */
    private UploadFileContext fileContext;

    // 是否使用httpdns
    private boolean useHttpDns = true;

    /**
     * When non-null and useHttpDns is true, the connection is opened through HttpDNSUtils instead
     * of a plain URL.
     */
    private Context context;

    /**
     * Chooses the URL scheme; it changes only through setFileContext.
     */
    private boolean useHttps = false;

    /**
     * 
     * 上传构造器
     * 
     * @param file
     *            上传的文件
     * @param extraParams
     *            上传的额外参数
     * @param token
     *            上传授权码
     * @param callback
     *            上传结果回调接口
     */
    UploadTask(File file, Map<String, String> extraParams, String token, UploadCallback callback) {
        this.file = file;
        this.token = token;
        this.extraParams = extraParams;
        this.callback = callback;
    }

    /**
     * Restores the default budget so a reused task gets its full set of attempts again; returns
     * this for chaining.
     */
    UploadTask resetRetryTimes() {
        this.retryTimes = 3;
        return this;
    }

    /**
     * Start byte within the file: writeBody seeks here, it is sent as the offset query parameter,
     * and progress is computed from it.
     */
    UploadTask setOffset(long offset) {
        this.offset = offset;
        return this;
    }

    UploadTask setContext(Context context) {
        this.context = context;
        return this;
    }

    UploadTask setFileContext(UploadFileContext fileContext) {
        this.fileContext = fileContext;
        useHttps = fileContext.isUseHttps();
        return this;
    }

    UploadTask setHost(String host) {
        this.host = host;
        return this;
    }

    UploadTask setTotalSize(long totalSize) {
        this.totalSize = totalSize;
        return this;
    }

    /**
     * A value of 0 means the whole file, since run() replaces it with totalSize before setting
     * Content-Length.
     */
    UploadTask setContentLength(long contentLength) {
        this.contentLength = contentLength;
        return this;
    }

    @Override
    public final void run() {
        int i = 0;
        while (i <= this.retryTimes) {
            boolean isSucc = false;
            AliSDKLogger.i(logTag, "upload [" + file.getAbsolutePath() + "][offset:" + offset + "][retry:" + i + "]");

            OutputStream outputStream = null;
            try {
                Map<String, String> queryParams = new HashMap<String, String>();
                // The configured budget is sent, not the attempt index i, so every attempt carries
                // the same value.
                if (retryTimes > 0) {
                    queryParams.put("retrytimes", String.valueOf(retryTimes));
                }
                queryParams.put("token", token);
                queryParams.put("offset", String.valueOf(offset));
                // Extra parameters are added last, so a key equal to token or offset replaces the
                // built-in value.
                queryParams.putAll(extraParams);

                String protocol =  "http";
                if(useHttps){
                    protocol = "https";
                }
                
                String url = buildUrl(String.format("%s://%s/%s", protocol, host, "uploadv2.do"), queryParams);

                AliSDKLogger.d(logTag, "callResult---->url[" + url + "]");

                if (context != null && useHttpDns) {
                    connection = HttpDNSUtils.getHttpURLConnection(url, context);
                } else {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                }

                connection.setUseCaches(false);
                connection.setRequestMethod("POST");

                connection.setConnectTimeout(10000);
                connection.setReadTimeout(20000);

                connection.setDoOutput(true);
                connection.setDoInput(true);

                connection.setRequestProperty("Content-Type", "application/octet-stream");
                // The field itself is overwritten, so later attempts and writeBody use totalSize
                // as the range length.
                if(contentLength == 0){
                    contentLength = totalSize;
                }
                // The header must match the bytes sent; writeBody caps what it writes at
                // contentLength, and it writes fewer bytes if the file ends first.
                connection.setRequestProperty("Content-Length", String.valueOf(contentLength));
                connection.setRequestProperty("User-Agent", "bc-upload");
                connection.connect();
                outputStream = connection.getOutputStream();

                writeBody(outputStream);
                outputStream.close();

                // The outcome is taken from the status and headers only; the response body is
                // never read.
                int responseCode = connection.getResponseCode();

                AliSDKLogger.d(logTag, "callResult---->[responseCode:" + responseCode + "]");

                if (responseCode < 0) {
                    if (-2 == responseCode) {
                        callback.onError("ANDROID_SYS_NO_NETWORK", "network error");
                    } else {
                        callback.onError("NETWORK_ERROR", "network connect failed");
                    }
                } else if (HttpURLConnection.HTTP_OK == responseCode) {

                    Map<String, List<String>> headers = connection.getHeaderFields();

                    AliSDKLogger.d(logTag, "callResult---->[responseHeaders:" + headers.toString() + "]");

                    String qnErrorCode = getErrorCode(headers);
                    String qnErroMsg = getErrorMessage(headers);

                    // Case-insensitive match. A non-empty X-Data means the upload is finished and
                    // goes to onSuccess; otherwise the chunk was accepted and only progress is
                    // reported.
                    if ("SUCCESS".equalsIgnoreCase(qnErrorCode)) {
                        String xData = getData(headers);
                        if (!TextUtils.isEmpty(xData)) {
                            callback.onSuccess(fileContext, xData);
                        } else {
                            long _offset = offset;
                            long _totalSize = totalSize;
                            if (callback != null && _totalSize > 0) {
                                // Progress uses the start offset of this chunk. For example,
                                // offset 512 of totalSize 2048 gives 0.25 × 100 = 25, and the
                                // result is capped at 100.
                                callback.onProgress(Math
                                        .min(Math.abs(Math.round((((float) _offset / _totalSize)) * 100)), 100));
                            }
                        }
                    } else {
                        // onError
                        callback.onError(qnErrorCode, qnErroMsg);
                    }
                } else {
                    callback.onError("NETWORK_ERROR", "network connect failed");
                }

                // Set whenever the request finished without throwing, including error responses
                // already passed to the callback, so those are not retried.
                isSucc = true;

            } catch (Throwable e) {
                // 失败后进入下一次重试
            } finally {
                // Runs on every attempt: the stream is closed again (it may already be closed) and
                // the connection is dropped before any retry.
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (Throwable e) {
                    AliSDKLogger.e(logTag, "outputStream close exception", e);
                }

                try {
                    if (connection != null) {
                        connection.disconnect();
                    }

                } catch (Throwable e) {
                    AliSDKLogger.e(logTag, "http disconnect exception", e);
                }
            }

            if (isSucc) {
                break;
            }

            // Only the final attempt's exception reaches the callback; earlier failures are silent
            // retries.
            if (i == retryTimes) {
                AliSDKLogger.e(logTag, "upload [" + file.getAbsolutePath() + "][" + i + "]onError");
                callback.onError("NETWORK_ERROR", "network connect failed");
            }
            i++;
        }
    }

    /**
     * Copies at most contentLength bytes from offset in 4096-byte reads. For contentLength 10000,
     * reads give 4096, 4096, then 1808 after capping, and the short write ends the loop. An offset
     * at or past the file length writes nothing.
     */
    private void writeBody(OutputStream os) throws IOException {

        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
        long length = raf.length();
        if (offset >= length)
            return;

        raf.seek(offset);
        int readSize = 0;
        int readLen;

        byte[] buf = new byte[4096];

        while ((readLen = raf.read(buf)) != -1) {

            if ((readSize + readLen) > contentLength) {
                readLen = (int) (contentLength - readSize);
            }

            os.write(buf, 0, readLen);

            readSize += readLen;

            os.flush();

            // A short read (end of file or capped) ends the loop. If contentLength is an exact
            // multiple of 4096, the next read is capped to 0, writes nothing, and stops here.
            if (readLen < 4096) {
                break;
            }
        }

        } finally {
            raf.close();
        }
    }

    /**
     * A missing header falls back to a default text; either value is then URL-decoded as UTF-8.
     */
    private static String getErrorMessage(Map<String, List<String>> headers) throws UnsupportedEncodingException {

        String v = getHeaderValue(headers, "X-Error-Msg");
        if (TextUtils.isEmpty(v)) {
            v = "文件上传失败";
        }
        return URLDecoder.decode(v, "utf-8");
    }

    /**
     * Not decoded. The fallback text never equals SUCCESS, so a missing code is treated as an
     * error.
     */
    private static String getErrorCode(Map<String, List<String>> headers) {

        String v = getHeaderValue(headers, "X-Error-Code");
        if (TextUtils.isEmpty(v)) {
            v = "文件上传失败";
        }
        return v;
    }

    /**
     * Returns null or an empty string when the header is absent, which run() treats as "chunk
     * accepted, not finished".
     */
    private static String getData(Map<String, List<String>> headers) throws UnsupportedEncodingException {

        String v = getHeaderValue(headers, "X-Data");
        if (!TextUtils.isEmpty(v)) {
            v = URLDecoder.decode(v, "utf-8");
        }

        return v;
    }

    /**
     * Header names are matched case-insensitively and the first value is returned. The status-line
     * entry has a null key, which never matches.
     */
    private static String getHeaderValue(Map<String, List<String>> headers, String key) {
        if (headers == null || headers.isEmpty() || TextUtils.isEmpty(key))
            return null;

        for (Map.Entry<String, List<String>> entry : headers.entrySet())
            if (key.equalsIgnoreCase(entry.getKey()))
                return entry.getValue().get(0);

        return null;
    }

    /**
     * Appends URL-encoded key=value pairs joined by &. For example, {token=a b} gives u?token=a+b.
     * A non-null empty map still appends a bare ?, and an entry that fails to encode is logged and
     * left out.
     */
    private static String buildUrl(String u, Map<String, String> params) {

        if (TextUtils.isEmpty(u)) {
            AliSDKLogger.e(logTag, "[initUrl]  uri is blank, initUrl error");
            return null;
        }

        StringBuilder sb = new StringBuilder(u);
        if (params != null) {
            StringBuilder paramSb = new StringBuilder(64);

            Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
            while (it.hasNext()) {
                try {
                    Map.Entry<String, String> item = it.next();
                    String key = URLEncoder.encode(item.getKey(), "utf-8");
                    String value = URLEncoder.encode(item.getValue(), "utf-8");
                    paramSb.append(key).append("=").append(value);
                    if (it.hasNext()) {
                        paramSb.append("&");
                    }
                } catch (Throwable ex) {
                    AliSDKLogger.e(logTag, "[createParamQueryStr]getQueryStr error", ex);
                }
            }
            sb.append("?").append(paramSb);
        }
        return sb.toString();
    }

    /**
     * 
     * 功能描述 上传回调接口
     * 
     */
    interface UploadCallback {

        /**
         * 
         * 功能描述 上传出错
         * 
         * @param errorCode
         *            出错码
         * @param message
         *            出错消息
         */
        void onError(String errorCode, String message);

        /**
         * 
         * 功能描述 上传成功
         * 
         * @param fileContext
         *            文件上下文
         * @param fileUrl
         *            服务端返回的 X-Data 数据
         */
        void onSuccess(UploadFileContext fileContext, String fileUrl);

        /**
         * 
         * 功能描述 上传进度
         * 
         * @param percent
         *            进度
         */
        void onProgress(int percent);
    }
}
