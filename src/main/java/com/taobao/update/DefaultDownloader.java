/*
 * Downloads one file over HTTP into a given directory on a background AsyncTask, resuming a
 * partial transfer when one exists. download() cancels any running task and starts a DownloadTask.
 * Its onPreExecute checks connectivity and free space on the main thread. doInBackground then
 * streams the response into a name.download temp file, appending at its current length, and
 * renames it to the final name once its length equals the expected size. Progress, completion and
 * failures go to the one OnDownloaderListener set through setListener, which the outer class and
 * the task share; errors arrive as negative codes.
 */
package com.taobao.update;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * 默认下载器，使用HttpClient
 */
public class DefaultDownloader implements Downloader {
    private final int BUFFER_SIZE = 8 * 1024;
    /**
     * The space check requires the file size plus this margin, 2,097,152 bytes, to be free.
     */
    private final long FOR_ENOUGH_SAPCE = 2 * 1024 * 1024;// 预留2MB空间作为其余作用
    /**
     * Bytes go to name + this suffix while downloading; the plain name appears only after the
     * final rename.
     */
    private static final String TEMP_SUFFIX = ".download";

    /**
     * Codes passed to onDownloadError take -3 to -7, apart from the listener's own -2 for lack of
     * space.
     */
    public static final int ERROR_NO_NETWORK = -3;
    public static final int ERROR_NO_SD_CARD = -4;
    public static final int ERROR_URL = -5;
    public static final int ERROR_IO = -6;
    public static final int ERROR_NETWORK = -7;

    /**
     * Results from doInBackground: 0 means the pre-checks failed and the error was already
     * reported, 1 means success, and negative values are the ERROR_ codes above.
     */
    private final int DOWNLOAD_NOT_STARTED = 0, DOWNLOAD_SUCCESS = 1;
    private Context mContext;
    private OnDownloaderListener mListener;
    private DownloadTask mDownloadTask;

    public DefaultDownloader(Context context) {
        // Keeps the application context rather than the passed one, so the downloader's lifetime
        // is not tied to the caller's context.
        mContext = context.getApplicationContext();
    }

    /**
     * 判断网络状态
     * 
     * @return true为有网络连接
     */
    private boolean isNetworkAvailable() {
        // True as soon as any network is connected or connecting; false when the manager or its
        // info array is null.
        boolean result = false;
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo[] infos = manager.getAllNetworkInfo();
            if (infos != null) {
                for (int i = 0; i < infos.length; i++) {
                    NetworkInfo.State tmp = infos[i].getState();
                    if (tmp == NetworkInfo.State.CONNECTED || tmp == NetworkInfo.State.CONNECTING) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void cancelDownload() {
        Log.d("DefaultDownloader", "cancel download");
        if (mDownloadTask != null) {
            // Goes through the task's cancelDownload so the copy loop's interrupt flag is set as
            // well as the AsyncTask cancel.
            mDownloadTask.cancelDownload(true);
        }
    }

    @Override
    public void setListener(OnDownloaderListener listener) {
        mListener = listener;
    }

    @Override
    public void download(String resourceURL, String filePath, long fileSize) {
        // Only one task runs at a time: an earlier one is cancelled through AsyncTask.cancel
        // before it is replaced.
        if (mDownloadTask != null)
            mDownloadTask.cancel(true);
        mDownloadTask = new DownloadTask(filePath, fileSize);
        // Above API level 11 the thread-pool executor is requested explicitly, so the task can run
        // in parallel with other AsyncTasks; older levels use execute.
        if (Build.VERSION.SDK_INT > 11) {
            mDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, resourceURL);
        } else {
            mDownloadTask.execute(resourceURL);
        }
    }

    /**
     * The parameter is the URL string, progress values are pairs of (bytes held, expected bytes),
     * and the result is a status code.
     */
    class DownloadTask extends AsyncTask<String, Long, Integer> {
        private long mFileSize;
        private AndroidHttpClient mClient;
        private String mFileStorePath;
        private String mFilePath;
        private HttpResponse mResponse;
        private HttpGet mHttpGet;
        /**
         * Set by cancelDownload or at end of stream; the copy loop checks it before each read.
         */
        private boolean mInterrupt = false;
        /**
         * Becomes true only when a network is present and space suffices; doInBackground does
         * nothing without it.
         */
        private boolean mPreCheck = false; // 预检查

        public DownloadTask(String filePath, long fileSize) {
            mFileStorePath = filePath;
            mFileSize = fileSize;
        }

        /**
         * Runs on the main thread before doInBackground; any failure is reported here and leaves
         * mPreCheck false.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isNetworkAvailable()) {
                if (mListener != null)
                    mListener.onDownloadError(ERROR_NO_NETWORK, "网络异常，请稍后再试");
            } else {
                // 处理目录
                File dir = new File(mFileStorePath);
                // mFileStorePath is the target directory; creating it first gives StatFs and the
                // temp file an existing path.
                if (!dir.exists())
                    dir.mkdirs();

                // 检查存储空间是否够用
                long usableSpace = 0;
                StatFs statfs;
                try {
                    statfs = new StatFs(dir.getAbsolutePath());
                } catch (Exception e) {
                    statfs = null;
                    e.printStackTrace();
                }
                if (statfs != null) {
                    // The cast to long comes before the multiply: 1,000,000 blocks of 4096 bytes
                    // is 4,096,000,000, beyond int range. If StatFs threw, usableSpace stays 0 and
                    // the check below fails.
                    usableSpace = statfs.getAvailableBlocks() * (long) statfs.getBlockSize();
                }
                // For example, a 10 MiB file needs at least 12 MiB free.
                if (usableSpace < mFileSize + FOR_ENOUGH_SAPCE) {
                    if (mListener != null)
                        mListener.onDownloadError(OnDownloaderListener.ERROR_NOT_ENOUGH_SPACE, OnDownloaderListener.ERROR_NOT_ENOUGH_SPACE_STR);
                    return;
                } else {// 可以下载
                    mPreCheck = true;
                }
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Returning 0 makes onPostExecute report nothing more, since onPreExecute already did.
            if (!mPreCheck) {
                return DOWNLOAD_NOT_STARTED;
            }
            Log.d("DefaultDownloader", "start download");
            URL uri;
            try {
                uri = new URL(params[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return ERROR_URL;
            }
            // The saved name is the last path segment of the URL: /a/b/app.apk becomes app.apk,
            // with temp file app.apk.download.
            File path = new File(uri.getFile());
            String dirName = path.getName();
            File file = new File(mFileStorePath, dirName);
            File tmpFile = new File(mFileStorePath, dirName + TEMP_SUFFIX);
            mFilePath = file.getAbsolutePath();

            long start = 0;
            int result = DOWNLOAD_SUCCESS;

            // 已存在, 检查大小
            if (file.exists() && mFileSize == file.length()) {
                publishProgress(mFileSize, mFileSize);
                return result;
            }
            mClient = AndroidHttpClient.newInstance("DefaultDownloader");
            mHttpGet = new HttpGet(params[0]);

            // A temp file longer than expected is discarded and the download restarts from 0. A
            // shorter one asks only for the rest: 400 of 1000 bytes sends bytes=400-. An equal
            // length needs nothing fetched.
            if (tmpFile.exists()) {
                start = tmpFile.length();
                if (start > mFileSize) {
                    tmpFile.delete();
                    start = 0;
                } else if (start < mFileSize) {
                    // http包的range类型
                    mHttpGet.addHeader("Range", "bytes=" + start + "-");
                }
            }
            publishProgress(start, mFileSize);
            // 如果已经下完就不需要再建立连接
            if (start != mFileSize) {
                InputStream inputStream;
                try {
                    mResponse = mClient.execute(mHttpGet);
                    int status = mResponse.getStatusLine().getStatusCode();
                    // 200 is a full body; 206 is the partial content answering the Range header.
                    if (status != 200 && status != 206) {
                        mClient.close();
                        mClient = null;
                        return ERROR_NETWORK;
                    }
                    // A 200 reply ignores any Range, so the partial temp file is deleted and the
                    // whole body is written from offset 0; appending would duplicate bytes.
                    if (status == 200 && tmpFile.exists()) {
                        tmpFile.delete();
                    }
                    HttpEntity entity = mResponse.getEntity();
                    inputStream = entity.getContent();

                } catch (Exception e) {
                    e.printStackTrace();
                    mClient.close();
                    mClient = null;
                    return ERROR_NETWORK;
                }
                RandomAccessFile output;
                try {
                    // Mode rw creates the temp file if it is missing.
                    output = new RandomAccessFile(tmpFile, "rw");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    mClient.close();
                    mClient = null;
                    return ERROR_IO;
                }
                result = copy(inputStream, output);

            } else {
                mClient.close();
                mClient = null;
            }
            if (result == DOWNLOAD_SUCCESS) {
                // Only success renames the temp file; on failure it stays for a later resume.
                tmpFile.renameTo(file);
            }
            return result;
        }

        /**
         * 拷贝
         */
        private int copy(InputStream input, RandomAccessFile output) {
            // Null streams yield ERROR_IO.
            int result = ERROR_IO;
            if (input == null || output == null) {
                return result;
            }
            byte[] buffer = new byte[BUFFER_SIZE];
            // 保存缓冲区
            BufferedInputStream bufferedInput = new BufferedInputStream(input, BUFFER_SIZE);
            FileChannel channel = null;
            try {
                // 利用FileChannel实现文件的断点续传
                channel = output.getChannel();
                ByteBuffer bytBuffer = null;
                // 定位到需要写的起始地址
                try {
                    // Seeking to the current length makes new bytes append, continuing where the
                    // Range request began.
                    channel.position(output.length());
                } catch (IOException e) {
                    e.printStackTrace();
                    return ERROR_IO;
                }
                // Each pass reads up to 8 KiB, writes it and reports the channel size as progress.
                // The loop ends at end of stream or when cancelDownload sets the flag.
                while (!mInterrupt) {
                    int readSize = -1;
                    try {
                        readSize = bufferedInput.read(buffer, 0, BUFFER_SIZE);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return ERROR_NETWORK;
                    }
                    if (readSize == -1) {// 已经读完
                        mInterrupt = true;
                        break;
                    }
                    // 向输出中写
                    try {
                        bytBuffer = ByteBuffer.wrap(buffer, 0, readSize);
                        channel.write(bytBuffer);
                        long fileSize = channel.size();
                        publishProgress(fileSize, mFileSize);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return ERROR_IO;
                    }
                }
                // 验证文件大小
                boolean success = true;
                try {
                    // A cancelled or cut-short transfer fails this length check and returns
                    // ERROR_NETWORK, keeping the temp file.
                    if (mFileSize != output.length())
                        success = false;
                } catch (IOException e) {
                    e.printStackTrace();
                    success = false;
                }
                if (success) {
                    result = DOWNLOAD_SUCCESS;
                } else {
                    result = ERROR_NETWORK;
                }
            } finally {
                // 资源关闭
                mClient.close();
                // The finally block closes the client, file and streams on every return path,
                // including the early returns inside the try.
                mClient = null;
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    bufferedInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (channel != null) {
                    try {
                        channel.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }

        /**
         * 手动取消下载
         * 
         * @param b
         */
        public void cancelDownload(boolean b) {
            // The flag is set before cancel so the copy loop stops at its next check even if the
            // thread is not interrupted.
            mInterrupt = true;
            cancel(b);
        }

        /**
         * Builds the status code plus all Via header values, joined with "||", for error
         * descriptions. Without a response, as for a URL error before any request, it returns
         * placeholder text.
         */
        private String getHeadInfoForCDN() {
            if (mResponse == null) {
                return "HttpResponse is empty!";
            }
            StringBuilder sb = new StringBuilder();
            sb.append(" statusCode-->" + mResponse.getStatusLine().getStatusCode());
            sb.append(" Via-->");
            StringBuilder valueSb = new StringBuilder();
            if (mResponse.containsHeader("Via")) {
                Header[] headers = mResponse.getHeaders("Via");
                for (Header header : headers) {
                    valueSb.append(header.getValue()).append("||");
                }
                sb.append(valueSb.toString());
            } else {
                sb.append("is empty!");
            }

            Log.d("DefaultDownloader", sb.toString());
            return sb.toString();
        }

        /**
         * Runs on the main thread. After cancel, AsyncTask calls onCancelled instead, so a
         * cancelled download reports nothing here.
         */
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (result == DOWNLOAD_NOT_STARTED) {
                return;
            } else if (result == DOWNLOAD_SUCCESS) {
                if (mListener != null)
                    mListener.onDownloadFinsh(mFilePath);
            } else {
                if (mListener == null) {
                    return;
                }
                // Codes not listed fall to default and report nothing.
                switch (result) {
                case ERROR_NETWORK:
                    mListener.onDownloadError(ERROR_NETWORK, "网络错误 CDN HEAD INFO: " + getHeadInfoForCDN());
                    break;
                case ERROR_IO:
                    mListener.onDownloadError(ERROR_IO, "文件读写错误 CDN HEAD INFO: " + getHeadInfoForCDN());
                    break;
                case ERROR_URL:
                    mListener.onDownloadError(ERROR_URL, "url错误 CDN HEAD INFO: " + getHeadInfoForCDN());
                    break;
                default:
                    break;
                }
            }
        }

        /**
         * 参数0为下载的长度，参数1为目标长度
         */
        @Override
        protected void onProgressUpdate(Long... values) {
            // values[0] is bytes held and values[1] the expected total: 5,000 of 20,000 gives 25.
            // The cap at 100 covers a file that grows past the expected size.
            int percent = (int) (values[0] * 100 / values[1]);
            if (percent > 100)
                percent = 100;
            if (mListener != null)
                mListener.onDownloadProgress(percent);
        }
    }
}
