/*
 * Buffers log text in memory and writes it to a log file as encrypted blocks, each a 4-byte
 * big-endian length followed by the ciphertext from the TlogController log controller. open() must
 * run first: it reads the size limit, allocates the 50000-byte buffer and opens the file, writing
 * a header when the file is new or its header does not match. writeLog fills the buffer and spills
 * it through writeBytes when the next entry would not fit. flushBuffer and flushBufferWhenBack
 * push whatever is buffered. archiveCurrentFile renames the file with a timestamp, hands it to
 * LogArchive and starts a fresh file at the original path.
 */
package com.alibaba.sdk.android.tlog.file;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.tlog.util.LogFileRepository;
import com.alibaba.sdk.android.tlog.collect.LogHeader;
import com.alibaba.sdk.android.tlog.collect.TlogController;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 用于管理新创建的log文件
 */
public final class LogFileManager {
    /**
     * Static, so every instance shares the limit last read by open(); it stays 0 until open()
     * succeeds.
     */
    private static long maxFileSize = 0;
    /**
     * Holds plaintext not yet encrypted; position() is the fill level, and rewind() discards
     * content by resetting it to 0 without clearing the bytes.
     */
    private ByteBuffer buffer;
    private String filePath;
    private File currentFile;
    private FileOutputStream stream;
    private FileChannel fc;

    /**
     * 传入的文件路径需要是完整的路径，也就是需要包含名称。
     *
     * @param filePath 需要写入的文件名
     */
    public LogFileManager(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Header layout: the magic bytes, version byte 4, then a one-byte length and the app key bytes
     * (omitted entirely when there is no app key), then bytes 1 and 2. The length is cast to a
     * byte, so only its low 8 bits are stored. open() checks only the first 5 bytes.
     */
    private static void writeFileHeader(FileChannel fc) {
        try {
            fc.write(ByteBuffer.wrap(LogHeader.MAGIC_BYTES));
            fc.write(ByteBuffer.wrap(new byte[]{4}));
            String appKey = TlogController.getAppKey();
            if (appKey != null) {
                int length = appKey.getBytes().length;
                byte[] appKeyBytes = appKey.getBytes();
                fc.write(ByteBuffer.wrap(new byte[]{(byte) length}));
                fc.write(ByteBuffer.wrap(appKeyBytes));
            }
            fc.write(ByteBuffer.wrap(new byte[]{1, 2}));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void writeBytes(byte[] data) {
        if (data == null) {
            return;
        }
        try {
            long timeTemp = System.currentTimeMillis();
            // Once the roll time has passed, the file is closed and reopened under a new path
            // built from the base name of the current file, a header is written, and the next roll
            // time is reloaded. An empty path returns with the data unwritten.
            if (TlogController.getNextRollTime() < timeTemp) {
                fc.close();
                stream.close();
                String tmpName = LogFileRepository.getBaseName(currentFile.getName());
                String filePath = LogFileRepository.createLogFilePath(TlogController.getLogDir(), tmpName);
                if (TextUtils.isEmpty(filePath)) {
                    return;
                }
                currentFile = new File(filePath);
                if (!currentFile.exists()) {
                    createFile(currentFile);
                }
                LogFileRepository.saveFileName(tmpName);
                stream = new FileOutputStream(currentFile, true);
                fc = stream.getChannel();
                writeFileHeader(fc);
                TlogController.setNextRollTime(LogFileRepository.getNextRollTime());
            }
            // Size limit: a file at or past maxFileSize is deleted rather than archived, so its
            // contents are discarded before a new file with a header takes over.
            if (currentFile != null && currentFile.length() >= maxFileSize) {
                fc.close();
                stream.close();
                currentFile.delete();
                String tmpName = LogFileRepository.getBaseName(currentFile.getName());
                String filePath = LogFileRepository.createLogFilePath(TlogController.getLogDir(), tmpName);
                if (TlogController.isDebug()) {
                    Log.i("TLog.LogFileManager", "Create new File and the new file name is : " + filePath);
                }
                if (TextUtils.isEmpty(filePath)) {
                    return;
                }
                currentFile = new File(filePath);
                createFile(currentFile);
                LogFileRepository.saveFileName(tmpName);
                stream = new FileOutputStream(currentFile, true);
                fc = stream.getChannel();
                writeFileHeader(fc);
                int len = data.length;
                // The position is recorded so that a short write can be truncated back, leaving no
                // partial block in the file.
                long position = fc.position();
                if (len != fc.write(ByteBuffer.wrap(data))) {
                    fc.truncate(position);
                }
            } else {
                int len = data.length;
                // Same short-write guard as above, for the normal path that appends to the current
                // file.
                long position = fc.position();
                if (len != fc.write(ByteBuffer.wrap(data))) {
                    fc.truncate(position);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true only when the parent directory exists or was created and createNewFile made a
     * new file. It returns false for null, for an existing file, or on IOException.
     */
    private static boolean createFile(File file) {
        boolean rst = false;
        if (null != file) {
            File parentFile = file.getParentFile();
            rst = true;
            if (!parentFile.exists()) {
                // Because the left side is true, this is just the result of mkdirs().
                rst = true & parentFile.mkdirs();
            }
            if (rst) {
                try {
                    Log.i("TLog.LogFileManager", "createFile path is : " + file.getAbsolutePath());
                    rst = rst & file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    rst = false;
                }
            }
        }
        return rst;
    }

    /**
     * Big-endian encoding used for block lengths, e.g. 300 = 0x0000012C gives {0, 0, 1, 44}.
     */
    private static byte[] intToBytes(int value) {
        byte[] src = new byte[4];
        src[0] = (byte) ((value >> 24) & 0xFF);
        src[1] = (byte) ((value >> 16) & 0xFF);
        src[2] = (byte) ((value >> 8) & 0xFF);
        src[3] = (byte) (value & 0xFF);
        return src;
    }

    /**
     * 向日志文件缓冲区写内容
     */
    public final void writeLog(String logContent) {
        // Null or empty content is ignored.
        if (TextUtils.isEmpty(logContent)) {
            return;
        }
        byte[] data = logContent.getBytes();
        // Without a controller there is nothing to encrypt with, so the entry is dropped before
        // the buffer is touched.
        if (TlogController.getLogController() == null) {
            Log.e("TLog.LogFileManager", "The TLogControler can not be null!");
            return;
        }
        // Example: with 49990 bytes buffered and a 20-byte entry, 50010 > 50000, so the 49990
        // bytes are encrypted and written as one block, the buffer is rewound, and the entry is
        // then buffered on its own.
        if (buffer.position() + data.length > 50000) {
            byte[] bytesFill = new byte[buffer.position()];
            System.arraycopy(buffer.array(), 0, bytesFill, 0, buffer.position());
            byte[] encrypt = TlogController.getLogController().encrypt(bytesFill);
            if (null != encrypt) {
                // Frames the block as the 4-byte length plus ciphertext, the same layout
                // flushBuffer writes directly.
                writeBytes(ByteBuffer.allocate(4 + encrypt.length).put(intToBytes(encrypt.length)).put(encrypt).array());
            } else if (TlogController.isDebug()) {
                Log.e("TLog.LogFileManager", "日志加密失败");
            }
            buffer.rewind();
            // After the rewind, the position is 0, so this fails only for an entry over 50000
            // bytes. Such an entry is encrypted as its own block, bypassing the buffer, and the
            // error line is logged in either case.
            if (buffer.position() + data.length <= 50000) {
                try {
                    buffer.put(data);
                } catch (BufferOverflowException e) {
                }
            } else {
                encrypt = TlogController.getLogController().encrypt(data);
                if (null != encrypt) {
                    writeBytes(ByteBuffer.allocate(4 + encrypt.length).put(intToBytes(encrypt.length)).put(encrypt).array());
                } else if (TlogController.isDebug()) {
                    Log.e("TLog.LogFileManager", "日志加密失败");
                }
                Log.e("TLog.LogFileManager", "the log is too large and can not write to file");
            }
        } else {
            // Encodes with the platform default charset again, which gives the same bytes as data.
            buffer.put(logContent.getBytes());
        }
    }

    /**
     * 打开文件
     *
     * @return 打开文件的结果
     */
    public final boolean open() {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        try {
            // A non-positive limit makes open() fail before the buffer is allocated.
            maxFileSize = LogFileRepository.getMaxFileSize(TlogController.getLogDir());
            if (maxFileSize <= 0) {
                return false;
            }
            // The capacity matches the 50000-byte threshold that writeLog checks.
            buffer = ByteBuffer.allocate(50000);
            currentFile = new File(filePath);
            // New file: it is created, its base name is recorded in LogFileRepository, it is
            // opened in append mode, and a header is written.
            if (!currentFile.exists()) {
                createFile(currentFile);
                String tempName = currentFile.getName();
                if (!TextUtils.isEmpty(tempName)) {
                    LogFileRepository.saveFileName(LogFileRepository.getBaseName(tempName));
                }
                stream = new FileOutputStream(currentFile, true);
                fc = stream.getChannel();
                writeFileHeader(fc);
            } else {
                FileInputStream fis = new FileInputStream(currentFile);
                BufferedInputStream bis = new BufferedInputStream(fis);
                // 校验文件头：前4字节为文件标识，第5字节应为4
                byte[] head = new byte[5];
                bis.read(head);
                boolean wrong = false;
                for (int i = 0; i < 5; i++) {
                    if (i < 4) {
                        if (LogHeader.MAGIC_BYTES[i] != head[i]) {
                            wrong = true;
                            break;
                        }
                    } else {
                        if (head[i] != 4) {
                            wrong = true;
                            break;
                        }
                    }
                }
                bis.close();
                fis.close();
                // A mismatched header means the file is deleted and recreated with a fresh header,
                // discarding its contents. A valid file is appended to without a new header.
                if (wrong) {
                    currentFile.delete();
                    createFile(currentFile);
                    stream = new FileOutputStream(currentFile, true);
                    fc = stream.getChannel();
                    writeFileHeader(fc);
                } else {
                    stream = new FileOutputStream(currentFile, true);
                    fc = stream.getChannel();
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 刷新缓冲区到当前的日志文件
     *
     * @return 刷新缓冲区的结果
     */
    public final boolean flushBuffer() {
        // Writes straight to the channel, bypassing the roll-time and size checks in writeBytes,
        // and force(true) syncs data and metadata to storage. It returns true only when a block
        // was written. On encryption failure or IOException the buffer is kept, and an empty
        // buffer or a missing channel or controller returns false.
        try {
            if (fc != null && TlogController.getLogController() != null) {
                if (TlogController.isDebug()) {
                    Log.i("TLog.LogFileManager", "flushBuffer and the length of bytebuffer is : " + buffer.position());
                }
                if (buffer.position() > 0) {
                    byte[] desBuffer = new byte[buffer.position()];
                    System.arraycopy(buffer.array(), 0, desBuffer, 0, buffer.position());
                    byte[] encrypt = TlogController.getLogController().encrypt(desBuffer);
                    if (null != encrypt) {
                        byte[] head = intToBytes(encrypt.length);
                        fc.write(ByteBuffer.wrap(head));
                        fc.write(ByteBuffer.wrap(encrypt));
                        fc.force(true);
                        buffer.rewind();
                        return true;
                    } else {
                        if (TlogController.isDebug()) {
                            Log.i("TLog.LogFileManager", "日志加密失败");
                        }
                        return false;
                    }
                }
                return false;
            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 后台时刷新缓冲区到日志文件
     *
     * @return 刷新缓冲区到文件的结果
     */
    public final boolean flushBufferWhenBack() {
        // Goes through writeBytes, so rolling and the size limit apply, with no force().
        // writeBytes swallows its own IOException, so the result is true once encryption succeeds.
        // An encryption failure leaves the result false whether or not debug is on.
        boolean flushRst = false;
        if (fc != null && TlogController.getLogController() != null) {
            if (TlogController.isDebug()) {
                Log.i("TLog.LogFileManager", "flushBufferWhenBack and the length of bytebuffer is : " + buffer.position());
            }
            if (buffer.position() > 0) {
                byte[] desBuffer = new byte[buffer.position()];
                System.arraycopy(buffer.array(), 0, desBuffer, 0, buffer.position());
                byte[] encrypt = TlogController.getLogController().encrypt(desBuffer);
                if (null != encrypt) {
                    writeBytes(ByteBuffer.allocate(4 + encrypt.length).put(intToBytes(encrypt.length)).put(encrypt).array());
                    buffer.rewind();
                    flushRst = true;
                } else if (TlogController.isDebug()) {
                    Log.i("TLog.LogFileManager", "日志加密失败");
                    return false;
                }
            }
        }
        return flushRst;
    }

    /**
     * 获取当前写入的文件名
     *
     * @return 当前写入文件名称
     */
    public final String getCurrentFileName() {
        // Returns null until open() has set currentFile.
        if (currentFile != null) {
            return currentFile.getName();
        } else {
            return null;
        }
    }

    /**
     * 归档当前文件
     */
    public final void archiveCurrentFile() {
        // The path must contain ".tlog", or substring throws. Example: /logs/a.tlog at time 12345
        // becomes /logs/a_12345.tlog. The rename happens before the flush, so the still-open
        // channel writes the buffered block into the renamed file.
        String path = currentFile.getAbsolutePath();
        String newPath = path.substring(0, path.lastIndexOf(".tlog"))
                + "_" + System.currentTimeMillis() + ".tlog";
        File newFile = new File(newPath);
        currentFile.renameTo(newFile);

        try {
            if (null != fc) {
                flushBuffer();
                fc.close();
            }
            if (null != stream) {
                stream.close();
            }
        } catch (IOException e) {
            Log.i("TLog.LogFileManager", "Close the outputStream failed!");
        }

        try {
            // After a successful rename, the original path no longer exists, so a fresh file with
            // a header is started and the archived path is registered. If the rename failed,
            // writing resumes on the same file and nothing is archived.
            if (!currentFile.exists()) {
                createFile(currentFile);
                LogFileRepository.saveFileName(LogFileRepository.getBaseName(currentFile.getName()));
                stream = new FileOutputStream(currentFile, true);
                fc = stream.getChannel();
                // The position is nonzero here only when flushBuffer above did not write the
                // buffered content.
                if (buffer.position() != 0) { //buffer中的数据缓存在内存中，不落盘，两次日志这里会有串，需要清零
                    buffer.rewind();
                }

                writeFileHeader(fc);
                LogArchive.getInstance(TlogController.getLogDir()).addArchivedFile(newPath);
            } else {
                stream = new FileOutputStream(currentFile, true);
                fc = stream.getChannel();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // When reopening fails, the current path itself is registered as archived.
            LogArchive.getInstance(TlogController.getLogDir()).addArchivedFile(currentFile.getAbsolutePath());
        }
    }

    @Override
    protected final void finalize() {
        try {
            if (null != fc) {
                fc.close();
            }
            if (null != stream) {
                stream.close();
            }
            super.finalize();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();

        }
    }

}
