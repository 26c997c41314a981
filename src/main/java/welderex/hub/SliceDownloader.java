/*
 * Downloads one package to a temporary file and then moves it to its final path. The file comes
 * either as checksummed slices, fetched in parallel from several server URLs, or as a single
 * resumable stream. For type 4 packages it is then unpacked and imported as a dictionary. start2
 * works on a background thread: it resumes a package record already in DownloadDao, or else
 * fetches slice metadata and falls back to a plain URL when none comes back. SliceWorker instances
 * share the slices list (guarded by sliceLock), completeSize, stopped and verified with this
 * object, and report each outcome through notifyStatus, which goes silent once stopDownload sets
 * stopped.
 */
package welderex.hub;

import android.content.ContentValues;
import android.text.TextUtils;

import cn.telleto.android.digitize.downloadnew.OffLineCiku;

import com.welderex.framework.api.WelderexAppRequestApi;
import com.welderex.log.api.WelderexLogApi;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class SliceDownloader {

    public static final String TAG = "DownLoadTask";

    /**
     * Status codes passed to notifyStatus and on to DownloadNotifier; MSG_START through
     * MSG_PROGRESS report the normal flow of a download.
     */
    public static final int MSG_START = 0;
    public static final int MSG_COMPLETE = 1;
    public static final int MSG_PROGRESS = 2;

    /**
     * Codes 3 to 11 report failures, a pause, the rename of a type 4 package and a dsd status
     * error; for example MSG_NO_SPACE is sent when the bytes still needed exceed the free space.
     */
    public static final int MSG_PREPARE_FAILED = 3;
    public static final int MSG_CONNECT_FAILED = 4;
    public static final int MSG_NO_SPACE = 5;
    public static final int MSG_DOWNLOAD_FAILED = 6;
    public static final int MSG_PAUSED = 7;
    public static final int MSG_VERIFY_FAILED = 8;
    public static final int MSG_RENAMED = 9;
    public static final int MSG_INSTALL_FAILED = 10;
    public static final int MSG_DSD_ERROR = 11;


    /**
     * Upper bound on slice workers: startSliceDownload creates a pool of this size and starts no
     * more workers than this, even when more server URLs are listed.
     */
    private static final int THREAD_COUNT = 4;

    /**
     * Read buffer size of 10,240 bytes, used for network reads and by verifyFile.
     */
    private static int BUFFER_SIZE = 1024 * 10;


    /**
     * Connect timeout in milliseconds (15 seconds), applied by openConnection2.
     */
    public static final int CONNECT_TIMEOUT = 15 * 1000;

    /**
     * Package record being downloaded, loaded from or saved to DownloadDao in start2; its size is
     * the denominator of every progress percentage.
     */
    private DownloadPackageInfo task = null;

    /**
     * Slices still to download. Entries leave the list once verified and recorded, so an empty
     * list means every slice is done. Changes go through sliceLock.
     */
    private List<DownloadSlice> slices = null;

    /**
     * Server entries whose url a worker prefixes to each slice name; the worker's index picks its
     * entry.
     */
    private List<ServerInfo> serverSlices = null;

    private ExecutorService threadPool = null;

    /**
     * Monitor object for the slices list and for slice state changes.
     */
    private String sliceLock = "sliceList_lock";

    /**
     * Bytes written so far. In slice mode it starts from the sum read from DownloadDao and grows
     * by each completed slice. In single mode it is the resume offset plus bytes read, and it is
     * also the Range start for downloadWhole.
     */
    private long completeSize = 0;

    /**
     * Set by stopDownload. Workers check it between steps, and notifyStatus forwards nothing once
     * it is true.
     */
    private boolean stopped = false;

    /**
     * Makes the whole-file check run once: it is read and set inside the sliceLock block, so only
     * the first worker to find the list empty does it.
     */
    private boolean verified = false;

    private OffLineCiku ciku;


    /**
     * Only stores the package descriptor; nothing is fetched until start2 is called.
     */
    public SliceDownloader(OffLineCiku ciku) {

        this.ciku = ciku;

    }


    /**
     * One download thread. Callers set mode (0 slices, 1 whole file), url, file and threadIndex
     * before handing it to a thread, and each worker owns its own RandomAccessFile on the shared
     * temp path.
     */
    class SliceWorker implements Runnable {

        public int mode = -1;

        public String url = null;

        public RandomAccessFile file = null;

        public int threadIndex = 0;


        public SliceWorker() {
        }

        /**
         * Fetches one slice from url plus slice.name, writes it at slice.ppos in the temp file and
         * checks it with the XOR key and the salted MD5. On success it marks the slice done in the
         * database, adds its size to completeSize, reports progress and removes it from slices. A
         * failed check or database update sets state 3, and an exception counts a retry through
         * updateSliceRetry.
         */
        private void downloadSlice(DownloadSlice slice) {


            Logger.debug(TAG, "线程" + threadIndex + "\t开始下载切片：" + slice.name);

            InputStream is = null;

            HttpURLConnection conn = null;

            try {

                byte[] data = new byte[BUFFER_SIZE];

                // Decoded copy of the slice key; XOR-ing every slice byte into it must leave all
                // zeros for the slice to pass.
                byte[] realKey = StringUtil.hexToBytes(slice.crc);

                int keyLen = realKey.length;

                MessageDigest md5 = MessageDigest.getInstance("MD5");

                long t0 = System.currentTimeMillis();


                if (!stopped) {

                    // No Range header is sent here; the slice's place inside the response is
                    // reached by skipping slice.pos bytes instead.
                    conn = openConnection2(url + slice.name, null);


                    is = conn.getInputStream();

                    // slice.pos is the slice's offset within the server response, while slice.ppos
                    // is its offset within the local temp file.
                    is.skip(slice.pos);

                    file.seek(slice.ppos);
                }


                Logger.debug(TAG,
                        "线程" + threadIndex + "\t打开连接耗时: " + (System.currentTimeMillis() - t0) + "ms");


                // The response code is only logged; the read below runs whatever the code is.
                if (conn.getResponseCode() == 200) {

                    WelderexLogApi.INSTANCE.uLog(url + "true");

                } else {

                    WelderexLogApi.INSTANCE.uLog(url + "false");
                }


                long t1 = System.currentTimeMillis();

                int size = 0;

                int len = -1;

                // Reads until the slice's byte count is reached, the stream ends or a stop is
                // requested.
                while (!stopped && size < slice.size) {

                    if (!stopped) {

                        len = is.read(data, 0, BUFFER_SIZE);
                    }

                    if (len != -1) {

                        // 取出字节数组data中可以写入文件的有效数据

                        if ((slice.size - size) < len) {

                            // Trims the last read so bytes past the slice end are neither written
                            // nor checked. For a 25,000-byte slice, two full reads of 10,240 leave
                            // 4,520, so a third full read is cut to 4,520.
                            len = (int) (slice.size - size);
                        }


                        if (!stopped) {

                            file.write(data, 0, len);
                        }


                        if (!stopped) {

                            // crc校验
                            for (int i = 0; i < len; i++) {

                                // size counts from the slice start, so slice byte n folds into key
                                // position n mod keyLen; with a 4-byte key, bytes 0, 4 and 8 all
                                // land in realKey[0].
                                realKey[size % keyLen] = (byte) ((realKey[size % keyLen] & 0xFF ^ data[i] & 0xFF) & 0xFF);

                                size++;
                            }


                            //md5校验
                            md5.update(data, 0, len);
                        }

                    } else {

                        break;
                    }
                }


                Logger.debug(TAG,
                        "线程" + threadIndex + "\t读取数据及校验耗时: " + (System.currentTimeMillis() - t1) + "ms");

                long t2 = System.currentTimeMillis();


                // Closes the stream before the checks; nulling it keeps the finally block from
                // closing it again.
                if (is != null) {

                    is.close();

                    is = null;
                }

                conn.disconnect();


                if (!stopped) {

                    boolean crcOk = true;

                    // An all-zero key means each key byte equalled the XOR of the slice bytes at
                    // its positions. For example, key byte 0x0F with data 0x0A then 0x05 gives
                    // 0x0F^0x0A=0x05, then 0x05^0x05=0.
                    for (int i = 0; i < keyLen; i++) {

                        if (realKey[i] != 0) {

                            crcOk = false;

                            break;
                        }
                    }

                    if (crcOk) {

                        // A fixed string is fed in after the data, so slice.md5 must be the digest
                        // of the slice bytes followed by that string.
                        md5.update("YOUR_MD5_SALT".getBytes("utf-8"));

                        String tempMd5 = StringUtil.bytesToHex(md5.digest());

                        if (tempMd5.equalsIgnoreCase(slice.md5)) {

                            if (!stopped) {

                                ContentValues values = new ContentValues();

                                // slice_stat 1 records the slice as finished in the database.
                                values.put("slice_stat", Integer.valueOf(1));


                                boolean dbOk = DownloadDao.updateSlice(slice.name, slice.packageName, slice.packageType, values);

                                if (dbOk) {

                                    completeSize += size;

                                    Logger.debug(TAG,
                                            "线程" + threadIndex + "\t切片下载完成：" + slice.name + ", completeSize: " + completeSize);

                                    // 更新进度
                                    int progress = (int) (completeSize * 100 / task.size);

                                    notifyStatus(MSG_PROGRESS, progress, threadIndex, null);


                                    // Removing finished slices is what lets run eventually see an
                                    // empty list and start whole-file verification.
                                    removeSlice(slice);

                                } else {

                                    Logger.debug(TAG, "线程" + threadIndex + "\t更新数据库中切片的状态失败：" + slice.name);

                                    // State 3 keeps the slice in the list, but pollIdleSlice no
                                    // longer hands it out.
                                    setSliceState(slice, 3);
                                }


                                Logger.debug(TAG, "线程" + threadIndex + "\t其它耗时: " + (System.currentTimeMillis() - t2) + "ms");

                            } else {

                                Logger.debug(TAG, "线程" + threadIndex + "\t被暂停：" + slice.name);
                            }


                        } else {

                            Logger.debug(TAG, "线程" + threadIndex + "\tmd5校验不通过：" + slice.name);

                            if (!stopped) {

                                setSliceState(slice, 3);
                            }
                        }


                    } else {

                        Logger.debug(TAG, "线程" + threadIndex + "\tcrc校验不通过：" + slice.name);

                        if (!stopped) {

                            setSliceState(slice, 3);
                        }
                    }

                } else {

                    Logger.debug(TAG, "线程" + threadIndex + "\t被暂停：" + slice.name);
                }

            } catch (Exception e) {

                Logger.debug(TAG, "线程" + threadIndex + "\t切片下载异常：" + slice.name);
                Logger.error(TAG, e);

                // An exception does not fail the slice at once: updateSliceRetry returns it to
                // idle until its third failure.
                updateSliceRetry(slice, true);

            } finally {

                if (is != null) {

                    try {
                        is.close();
                    } catch (Exception e) {

                        // Do Nothing
                    }
                }

                if (conn != null) {

                    try {

                        conn.disconnect();

                    } catch (Exception e) {

                        // Do Nothing
                    }
                }
            }

        }


        /**
         * Streams the file from completeSize onward with a Range header and writes it at that
         * offset. Returns true only when the stream ends with completeSize equal to task.size. A
         * stop returns false without a status, a short file reports MSG_DOWNLOAD_FAILED, and a
         * null connection or an exception reports MSG_CONNECT_FAILED. The file is closed on every
         * path.
         */
        private boolean downloadWhole() {


            InputStream is = null;

            HttpURLConnection conn = null;

            try {

                byte[] data = new byte[BUFFER_SIZE];

                // Open-ended byte range that resumes after the bytes already written; with 40,000
                // bytes on disk this is bytes=40000-.
                String startStr = "bytes=" + completeSize + "-";

                // A package of type 1 with an sdk_durl is fetched from that URL instead of the
                // worker url; getRemoteFileSize applies the same switch, so size and content come
                // from one source.
                if (1 == ciku.package_type && !StringUtil.isEmpty(ciku.sdk_durl)) {

                    Logger.info(TAG, "sdk apk download : " + ciku.sdk_durl);

                    conn = openConnection2(ciku.sdk_durl, startStr);

                } else {

                    Logger.info(TAG, url);

                    conn = openConnection2(url, startStr);
                }


                if (conn == null) {

                    Logger.debug(TAG, "打开连接失败: " + ciku.package_name);

                    notifyStatus(MSG_CONNECT_FAILED, 0, threadIndex, null);


                    WelderexLogApi.INSTANCE.uLog(url + "false");

                    return false;
                }

                is = conn.getInputStream();

                // Writing resumes at the offset the Range asked for, so the bytes already on disk
                // are kept.
                file.seek(completeSize);

                int progressBak = 0;


                int len = -1;


                while (!stopped && (len = is.read(data, 0, BUFFER_SIZE)) != -1) {

                    if (!stopped) {

                        file.write(data, 0, len);

                        completeSize += len;
                    }

                    // 更新进度

                    int progress = (int) (completeSize * 100 / task.size);

                    // Throttles progress reports: after a report of 10, the next is sent only at
                    // 16 or more.
                    if (progress > progressBak + 5) {

                        notifyStatus(MSG_PROGRESS, progress, threadIndex, null);

                        progressBak = progress;
                    }
                }


                if (stopped) {

                    Logger.debug(TAG, "线程" + threadIndex + "\t被暂停：" + ciku.package_name + ", totalSize = " + task.size);

                } else {

                    // An exact size match is the only completion check in this mode; direct
                    // downloads carry an empty md5 and crc.
                    if (completeSize == task.size) {

                        Logger.debug(TAG, "下载完成: " + ciku.package_name + ", totalSize = " + task.size);

                        WelderexLogApi.INSTANCE.uLog(url + "true");

                        return true;

                    } else {

                        Logger.debug(TAG, "下载失败: " + ciku.package_name +
                                ", completeSize = " + completeSize + " , totalSize = " + task.size);

                        notifyStatus(MSG_DOWNLOAD_FAILED, 0, threadIndex, null);
                    }
                }

            } catch (Exception e) {

                Logger.debug(TAG, "下载异常: " + ciku.package_name);
                Logger.error(TAG, e);

                notifyStatus(MSG_CONNECT_FAILED, 0, threadIndex, null);

            } finally {

                closeFile(file);

                if (is != null) {

                    try {

                        is.close();

                    } catch (Exception e) {

                        // Do Nothing
                    }
                }

                if (conn != null) {

                    try {

                        conn.disconnect();

                    } catch (Exception e) {

                        // Do Nothing
                    }
                }
            }


            return false;
        }


        /**
         * In mode 0, the worker loops taking idle slices under sliceLock until none remain; the
         * first worker to notice then runs the whole-file check and the finishing steps. In mode 1
         * it downloads the file in one stream and renames it. Any other mode does nothing.
         */
        @Override
        public void run() {

            // openFile returns null on failure; the worker then exits without sending a status.
            if (file == null) return;

            Logger.debug(TAG, "线程" + threadIndex + "\t开始下载文件：" + ciku.package_name + ", sURL: " + url);

            if (mode == 0) {

                while (!stopped) {

                    DownloadSlice slice = null;

                    synchronized (sliceLock) {


                        // Taking a slice and marking it busy happen under one lock, so two workers
                        // never get the same slice.
                        slice = pollIdleSlice();

                        if (slice == null) {

                            // 如果没有可用分片，看是否是因为全部都已经下载完成

                            if (!hasSlices()) {

                                Logger.debug(TAG, "线程" + threadIndex + "\t检测到队列中没有切片，说明全部下载完成：" + ciku.package_name);

                                // Workers that find the list empty after this flag is set skip
                                // straight to break.
                                if (!verified) {

                                    // The finished temp file is checked against the package key
                                    // and md5 before it is moved. The check and the rename run
                                    // while sliceLock is held.
                                    verified = true;

                                    // 检验文件是否正确

                                    if (verifyFile(file, task.crc, task.md5)) {

                                        Logger.debug(TAG, "线程" + threadIndex + "\t整体校验文件成功：" + ciku.package_name);

                                        // 关闭文件
                                        closeFile(file);

                                        String pkgFilePath = null;

                                        // Only package_type 0 gets a final path; for other types
                                        // pkgFilePath stays null, replaceFile returns false, and
                                        // MSG_PREPARE_FAILED is sent.
                                        if (ciku.package_type == 0) {

                                            pkgFilePath = DbPathUtil.buildFilePath(ciku.package_name, ciku.extension, false);
                                        }

                                        // 将临时文件替换为真实文件
                                        if (replaceFile(pkgFilePath, task.tempPath)) {

                                            Logger.debug(TAG, "线程" + threadIndex + "\t重命名成功：" + pkgFilePath);

                                            // Type 4 packages are unpacked and imported after the
                                            // rename: MSG_RENAMED is sent first, then MSG_COMPLETE
                                            // or MSG_INSTALL_FAILED.
                                            if (ciku.type == 4) {
                                                notifyStatus(MSG_RENAMED, 0, threadIndex, null);

                                                ciku.packagePath = pkgFilePath;

                                                if (installDict(ciku)) {
                                                    notifyStatus(MSG_COMPLETE, 0, threadIndex, pkgFilePath);
                                                } else {
                                                    notifyStatus(MSG_INSTALL_FAILED, 0, threadIndex, null);
                                                }
                                            } else {

                                                notifyStatus(MSG_COMPLETE, 0, threadIndex, pkgFilePath);
                                            }

                                        } else {

                                            Logger.debug(TAG, "线程" + threadIndex + "\t重命名失败：" + pkgFilePath);

                                            notifyStatus(MSG_PREPARE_FAILED, 0, threadIndex, null);
                                        }


                                    } else {

                                        Logger.debug(TAG, "线程" + threadIndex + "\t整体校验文件失败：" + ciku.package_name);

                                        // 关闭文件
                                        closeFile(file);

                                        notifyStatus(MSG_PREPARE_FAILED, 0, threadIndex, null);
                                    }
                                }

                                // Both the finishing worker and any later worker leave the loop
                                // here.
                                break;

                            } else {

                                //如果产品所有的切片状态都是下载失败，那么也退出

                                if (!hasFailedSlice()) {

                                    // hasFailedSlice is true while any slice has state 2, the
                                    // state of a slice handed to a worker. When none has, and no
                                    // idle slice was found above, no worker can make further
                                    // progress, so the download is reported as failed.
                                    Logger.debug(TAG, "线程" + threadIndex + "\t检测到队列中切片的状态均为\"下载失败\"，说明下载失败：" + ciku.package_name);

                                    // 关闭文件
                                    closeFile(file);

                                    notifyStatus(MSG_DOWNLOAD_FAILED, 0, threadIndex, null);

                                    break;
                                }
                            }
                        }
                    }

                    // The download itself runs outside the lock, so workers fetch their slices in
                    // parallel.
                    if (slice != null) {

                        downloadSlice(slice);

                    } else {

                        // 其它线程仍在下载切片，稍后再检查

                        Logger.info(TAG, "线程" + threadIndex + "\t检测到队列中存在正在下载的切片,sleep 200 ms" + ciku.package_name);

                        try {

                            // Another worker still holds a slice; after 200 ms the loop polls
                            // again, which picks up a slice returned by a retry or sees the list
                            // emptied.
                            Thread.sleep(200);

                        } catch (InterruptedException e) {

                            e.printStackTrace();
                        }
                    }


                }

            } else if (mode == 1) {

                // Mode 1 skips checksum verification; success means only that the byte count
                // matched.
                boolean success = downloadWhole();

                if (success) {

                    String pkgFilePath = null;

                    if (ciku.package_type == 0) {

                        pkgFilePath = DbPathUtil.buildFilePath(ciku.package_name, ciku.extension, false);
                    }

                    if (replaceFile(pkgFilePath, task.tempPath)) {

                        notifyStatus(MSG_COMPLETE, 0, threadIndex, pkgFilePath);

                    } else {

                        notifyStatus(MSG_PREPARE_FAILED, 0, threadIndex, null);
                    }
                }
            }

        }
    }


    /**
     * Sizes the temp file and starts one worker per usable server entry, capped by the slice count
     * and by THREAD_COUNT. completeSize starts from the sizes DownloadDao sums, so progress
     * resumes where it stopped. Any exception here reports MSG_DOWNLOAD_FAILED.
     */
    private void startSliceDownload(int mode) {

        if (stopped) return;

        try {

            threadPool = Executors.newFixedThreadPool(THREAD_COUNT);

            completeSize = DownloadDao.sumSliceSize(task.packageName, task.packageType);


            // 临时文件

            RandomAccessFile raf = openFile(task.tempPath);

            // Sizing the file up front lets workers write their slices at any offset and in any
            // order.
            raf.setLength(task.size);

            raf.close();


            // With 6 servers and 3 slices this gives 3 workers; with 2 servers and 10 slices, 2
            // workers.
            int threadCount = serverSlices.size();

            if (threadCount > slices.size()) {

                threadCount = slices.size();
            }


            for (int i = 0; i < THREAD_COUNT; ++i) {

                if (i < threadCount) {


                    String sURL = serverSlices.get(i).url;

                    // Each worker opens its own handle, so one worker's seeks do not move
                    // another's file position.
                    RandomAccessFile file = openFile(task.tempPath);

                    // An entry with an empty url, or a file that fails to open, is skipped,
                    // leaving fewer workers.
                    if (!StringUtil.isEmpty(sURL) && file != null) {

                        SliceWorker thread = new SliceWorker();

                        thread.mode = mode;

                        thread.file = file;

                        thread.url = sURL;

                        thread.threadIndex = i;

                        threadPool.execute(thread);
                    }
                }
            }

        } catch (Exception e) {


            Logger.error(TAG, e);

            notifyStatus(MSG_DOWNLOAD_FAILED, 0, 0, null);
        }


    }

    /**
     * Starts one mode-1 worker on a plain thread outside the pool, resuming at completeSize bytes
     * into the temp file. Its status calls carry thread index 99. stopDownload reaches this thread
     * only through the stopped flag. If the file cannot be opened it reports MSG_DOWNLOAD_FAILED.
     */
    private void startSingleDownload(long completeSize, int mode, String durl) {

        if (stopped) return;

        this.completeSize = completeSize;

        // 临时文件

        RandomAccessFile file = openFile(task.tempPath);

        if (file != null) {

            SliceWorker thread = new SliceWorker();

            thread.mode = mode;

            thread.file = file;

            thread.url = durl;

            thread.threadIndex = 99;

            new Thread(thread).start();

        } else {

            notifyStatus(MSG_DOWNLOAD_FAILED, 0, 0, null);
        }

    }


    /**
     * Opens the path for reading and writing, creating an empty file when it is absent. Returns
     * null for an empty path or on any error.
     */
    private RandomAccessFile openFile(String filePath) {

        if (StringUtil.isEmpty(filePath)) return null;

        RandomAccessFile file = null;

        try {

            // 临时文件

            File tempFile = new File(filePath);

            if (!tempFile.exists()) {

                tempFile.createNewFile();
            }

            file = new RandomAccessFile(new File(filePath), "rw");

        } catch (Exception e) {

            Logger.error(TAG, e);
        }
        return file;
    }

    /**
     * Closes without throwing: a null file is ignored and close errors are only logged.
     */
    private void closeFile(RandomAccessFile file) {

        if (file == null) return;

        try {

            file.close();

        } catch (Exception e) {

            Logger.error(TAG, e);
        }
    }


    /**
     * Returns the URL's Content-Length, or -1 when the url is empty or the request throws.
     * getContentLength also gives -1 when the server sends no length, and start2 treats any value
     * of zero or below as a connection failure.
     */
    private long getRemoteFileSize(String url) {

        if (StringUtil.isEmpty(url)) return -1;

        if (1 == ciku.package_type && !StringUtil.isEmpty(ciku.sdk_durl)) {

            Logger.info(TAG, "sdk apk download getFileSize: " + ciku.sdk_durl);

            url = ciku.sdk_durl;
        }


        HttpURLConnection conn = null;

        try {

            conn = (HttpURLConnection) new URL(url).openConnection();

            conn.setRequestProperty("User-Agent", "Internet Explorer");

            int length = conn.getContentLength();


            if (conn.getResponseCode() == 200) {

                WelderexLogApi.INSTANCE.uLog(url + "true");

            } else {

                WelderexLogApi.INSTANCE.uLog(url + "false");
            }


            return (long) length;

        } catch (Exception e) {

            Logger.error(TAG, e);

        } finally {

            if (conn != null) {

                try {
                    conn.disconnect();
                } catch (Exception e) {

                    // Do Nothing
                }
            }

        }

        return -1;
    }

    /**
     * Configures a connection with a timeout and an optional Range header, then calls
     * getResponseCode, which sends the request and waits for the status line. Returns null when
     * any of this throws; a non-200 response is still returned and only logged.
     */
    private HttpURLConnection openConnection2(String url, String start) {

        HttpURLConnection conn = null;

        try {

            conn = (HttpURLConnection) new URL(url).openConnection();

            conn.setRequestProperty("User-Agent", "Internet Explorer");

            conn.setConnectTimeout(SliceDownloader.CONNECT_TIMEOUT);

            if (!StringUtil.isEmpty(start)) {

                // start is a complete header value such as bytes=1024-; a null or empty value
                // leaves the request without a range.
                conn.setRequestProperty("RANGE", start);
            }


            if (conn.getResponseCode() == 200) {

                WelderexLogApi.INSTANCE.uLog(url + "true");

            } else {

                WelderexLogApi.INSTANCE.uLog(url + "false");
            }


        } catch (Exception e) {

            Logger.error(TAG, e);

            conn = null;
        }

        return conn;
    }


    /**
     * Unpacks the downloaded archive into the dictionary directory for ciku.id and imports the
     * .dict file named after the package. It returns true only when the import reports 1.
     */
    private boolean installDict(OffLineCiku ciku) {

        boolean success = false;

        File dir = null;

        try {

            // Fixed one-second pause before the files are touched.
            Thread.sleep(1000L);

            String dirPath = DbPathUtil.getDictDir() + ciku.id + "/";

            dir = new File(dirPath);

            // Makes dirPath a directory: it is created when missing, and a plain file of that name
            // is deleted and replaced.
            if (!dir.exists()) {

                dir.mkdir();

            } else if (!dir.isDirectory()) {

                dir.delete();

                dir.mkdir();
            }

            DbPathUtil.clearDir(dir);

            if (ZipUtils.unzip(ciku.packagePath, dirPath)) {

                String packageName = ciku.package_name;

                // For package_name abc.zip this gives abc.dict. A name with no dot, or with a dot
                // only at index 0 such as .zip, is kept whole, giving abc.dict or .zip.dict.
                int lastIndexOf = packageName.lastIndexOf(".");

                // 词典文件名为去掉扩展名的包名加上 .dict
                String dictName = (lastIndexOf > 0 ? ciku.package_name.substring(0, lastIndexOf) : packageName) + ".dict";

                String dictPath = dirPath + dictName;

                // Only an import result of 1 counts as success.
                if (1 == new OfflineDictImporter().importFile(dictPath)) {

                    success = true;
                }
            }

        } catch (Exception e) {

            Logger.warn(TAG, e);
        }

        // Cleanup runs whatever the result: the package record, the downloaded file and
        // ciku.tempPath are removed, and on failure the unpacked directory is emptied too.
        DownloadDao.deletePackage(ciku.package_name, ciku.package_type);

        DbPathUtil.deleteFile(ciku.packagePath);

        DbPathUtil.deleteFile(ciku.tempPath);

        if (!success) {

            DbPathUtil.clearDir(dir);
        }

        return success;
    }


    /**
     * Returns the first slice in state 0 after marking it 2, or null if there is none. The check
     * and the update are not atomic on their own, so callers hold sliceLock, as run does.
     */
    public DownloadSlice pollIdleSlice() {

        for (int i = 0; i < slices.size(); i++) {

            DownloadSlice slice = slices.get(i);

            if (slice.state == 0) {

                slice.state = 2;

                return slice;
            }
        }

        return null;
    }

    /**
     * Returns true when any slice has state 2, the state pollIdleSlice gives a slice it hands out.
     */
    public boolean hasFailedSlice() {

        for (int i = 0; i < slices.size(); i++) {

            DownloadSlice slice = slices.get(i);

            if (slice.state == 2) {

                return true;
            }
        }

        return false;
    }


    /**
     * Removes a package's database record and its temp file; a null task is ignored.
     */
    public void cleanTask(DownloadPackageInfo task) {

        if (task == null) return;

        DownloadDao.deletePackage(task.packageName, task.packageType);

        DbPathUtil.deleteFile(task.tempPath);
    }


    /**
     * Moves the temp file to its final path by deleting any file already there and renaming.
     * Returns false for an empty path, for identical paths, when the rename fails or when it
     * throws.
     */
    private boolean replaceFile(String renameFilePath, String sourceFilePath) {

        if (StringUtil.isEmpty(renameFilePath) || StringUtil.isEmpty(sourceFilePath))
            return false;

        if (renameFilePath.equals(sourceFilePath)) return false;

        DbPathUtil.deleteFile(renameFilePath);

        try {

            File sourceFile = new File(sourceFilePath);

            return sourceFile.renameTo(new File(renameFilePath));

        } catch (Exception e) {

            Logger.error(TAG, e);
        }

        return false;
    }


    /**
     * Requests url and returns the dsd field of the JSON reply, which fetchSliceInfo uses as the
     * slice-metadata URL for type 4 packages. A status of "2" also sends MSG_DSD_ERROR, and the
     * dsd field is still returned.
     */
    private String fetchDsd(String url) {

        if (StringUtil.isEmpty(url)) return null;


        String result = WelderexAppRequestApi.Companion.stringRequest(url, null, true);

        JSONObject object = JsonUtils.parseObject(result);

        String status = JsonUtils.getString(object, "status");


        if (!StringUtil.isEmpty(result)) {

            WelderexLogApi.INSTANCE.uLog(url + "true");

        } else {

            WelderexLogApi.INSTANCE.uLog(result + "false");

        }

        if (status.equals("2")) {

            notifyStatus(SliceDownloader.MSG_DSD_ERROR, 0, 0, null);
        }

        return JsonUtils.getString(object, "dsd");
    }


    /**
     * Downloads the slice description and hands it to DsdParser to get slices, servers, total
     * size, key and md5. A null result means no slice info: a null task, an empty URL, or no body
     * after up to three attempts. start2 then falls back to a direct download.
     */
    private ServerSliceInfo fetchSliceInfo(OffLineCiku task) {

        if (task == null || StringUtil.isEmpty(task.dsdUrl)) return null;

        String url = task.dsdUrl;

        if (task.type == 4) {

            url = fetchDsd(url);
        }

        if (TextUtils.isEmpty(url)) return null;

        String json = null;

        // Up to three tries: a null result ends the loop at once, an empty body tries again, and a
        // stop request ends it early.
        for (int i = 0; !stopped && i < 3; i++) {

            byte[] data = WelderexAppRequestApi.Companion.downloadFileRequest(url);

            if (data == null) break;

            json = new String(data);

            if (!StringUtil.isEmpty(json)) break;
        }


        if (StringUtil.isEmpty(json)) {

            WelderexLogApi.INSTANCE.uLog(url + "false");

            return null;

        } else {

            WelderexLogApi.INSTANCE.uLog(json + "true");
        }

        return DsdParser.parse(json, task.package_name, task.package_type);
    }


    /**
     * Sends MSG_START, then on a new thread either resumes a saved package or sets up a new one. A
     * saved record with downloadType 0 resumes its slices from the database, and type 1 resumes
     * the single stream from the temp file's length. Otherwise slice info is fetched and saved
     * before a slice download starts. When no slice info is available, the remote size is read and
     * a direct download starts at 0.
     */
    public void start2() {

        notifyStatus(MSG_START, ciku.progress, 0, null);

        new Thread() {

            @Override
            public void run() {

                task = DownloadDao.queryPackage(ciku.package_name, ciku.package_type);

                if (task != null) {

                    if (task.downloadType == 0) { //进行二次下载，即分切片下载

                        slices = DownloadDao.querySlices(ciku.package_name, ciku.package_type, 0);

                        serverSlices = DownloadDao.queryServerInfos(ciku.package_name, ciku.package_type);

                        // Resuming slices needs pending slices, server entries and the temp file;
                        // if any is missing the package is reported as not prepared rather than
                        // restarted.
                        if (StringUtil.isEmptyList(slices) || StringUtil.isEmptyList(serverSlices) || !DbPathUtil.fileExists(task.tempPath)) {

                            Logger.info(TAG, "切片下载: sliceList、serverList以及临时文件不全存在");

                            notifyStatus(MSG_PREPARE_FAILED, 0, 0, null);

                            return;
                        }

                        startSliceDownload(task.downloadType);

                        return;

                    } else if (task.downloadType == 1) { //直接下载

                        if (!DbPathUtil.fileExists(task.tempPath)) {

                            Logger.info(TAG, "直接下载: 临时文件不存在");

                            notifyStatus(MSG_PREPARE_FAILED, 0, 0, null);

                            return;
                        }

                        long availableSize = DbPathUtil.getFreeSpace();

                        long hasDownLen = DbPathUtil.getFileLength(task.tempPath);

                        // Example: a 100 MB package with 40 MB on disk and 50 MB free needs 60 MB,
                        // which is more than is free, so MSG_NO_SPACE is sent.
                        if ((task.size - hasDownLen) > availableSize) {

                            notifyStatus(MSG_NO_SPACE, 0, 0, null);

                            return;
                        }

                        // The temp file's current length becomes the resume offset and the Range
                        // start.
                        startSingleDownload(hasDownLen, task.downloadType, task.downloadUrl);

                        return;

                    }

                }


                // 这一步判断是否存在任务等相关文件，如果不存在，则获取位置包信息下载

                String cTempPath = null;

                // Only package_type 0 gets a temp path; other types stop here with
                // MSG_PREPARE_FAILED.
                if (ciku.package_type == 0) {

                    cTempPath = DbPathUtil.buildFilePath(ciku.package_name, ciku.extension, true);
                }

                if (StringUtil.isEmpty(cTempPath)) {

                    Logger.info(TAG, "直接下载：临时文件不存在");

                    notifyStatus(MSG_PREPARE_FAILED, 0, 0, null);

                    return;
                }


                long availableSize = DbPathUtil.getFreeSpace();


                ServerSliceInfo serverSlice = fetchSliceInfo(ciku);

                // fetchSliceInfo can make several requests; a stop during them ends setup without
                // a status.
                if (stopped) return;

                if (serverSlice != null) {

                    if (serverSlice.totalSize > availableSize) {

                        notifyStatus(MSG_NO_SPACE, 0, 0, null);

                        return;
                    }


                    slices = serverSlice.slices;

                    serverSlices = serverSlice.servers;


                    task = new DownloadPackageInfo();

                    task.packageName = ciku.package_name;

                    // downloadType 0 marks the saved record as a slice download, so a later start2
                    // resumes it through querySlices.
                    task.downloadType = 0;

                    task.extension = ciku.extension;

                    task.size = serverSlice.totalSize;

                    task.tempPath = cTempPath;

                    task.downloadUrl = ciku.durl;

                    task.dsdUrl = ciku.dsdUrl;

                    task.md5 = serverSlice.md5;

                    task.crc = serverSlice.key;

                    task.packageType = ciku.package_type;

                    // 这一步将切片信息、位置信息及任务信息保存进数据库

                    if (task.isValid() && DownloadDao.saveAll(task, slices, serverSlices)) {

                        // Slice download starts only after the task, slices and servers are saved,
                        // so an interrupted run can be resumed from the database.
                        startSliceDownload(task.downloadType);

                    } else {

                        Logger.info(TAG, "切片下载: 保存数据库失败");

                        notifyStatus(MSG_PREPARE_FAILED, 0, 0, null);
                    }

                } else {


                    long fileSize = getRemoteFileSize(ciku.durl);

                    if (fileSize <= 0) {

                        notifyStatus(MSG_CONNECT_FAILED, 0, 0, null);

                        return;

                    } else if (fileSize > availableSize) {

                        notifyStatus(MSG_NO_SPACE, 0, 0, null);

                        return;
                    }


                    task = new DownloadPackageInfo();

                    task.packageName = ciku.package_name;

                    task.downloadType = 1;

                    task.extension = ciku.extension;

                    task.size = fileSize;

                    task.tempPath = cTempPath;

                    task.downloadUrl = ciku.durl;

                    task.dsdUrl = ciku.dsdUrl;

                    // Direct downloads carry no checksums; completion is judged by size alone.
                    task.md5 = "";

                    task.crc = "";

                    task.packageType = ciku.package_type;

                    if (task.isValid() && DownloadDao.insertPackage(task)) {

                        startSingleDownload(0, task.downloadType, task.downloadUrl);

                    } else {

                        Logger.info(TAG, "直接下载：保存数据库失败");

                        notifyStatus(MSG_PREPARE_FAILED, 0, 0, null);
                    }
                }

            }
        }.start();
    }

    /**
     * The pause notice goes out before stopped is set, because notifyStatus drops everything once
     * stopped is true, so a second call sends nothing. shutdown does not interrupt running pool
     * workers; they exit when they next see stopped. The single-download thread is not in the pool
     * and stops only through the flag.
     */
    public void stopDownload(boolean isBackgroud) {

        if (isBackgroud && !stopped) {

            notifyStatus(MSG_PAUSED, 0, 113, null);
        }

        stopped = true;

        Logger.info(TAG, "stopDownLoad(): isBackgroud=" + isBackgroud);
        Logger.info(TAG, "下载任务被停止");

        if (threadPool != null) {

            threadPool.shutdown();
        }


    }

    /**
     * Reads the file from offset 0 and applies the same XOR-key and salted-MD5 checks as
     * downloadSlice, with positions counted from the file start. Returns false for a null file, an
     * empty key, a mismatch or a read error. The file pointer is left at the end.
     */
    private boolean verifyFile(RandomAccessFile file, String key, String md5) {

        if (file == null) return false;

        if (StringUtil.isEmpty(key)) return false;

        try {

            byte[] realKey = StringUtil.hexToBytes(key);

            int keyLen = realKey.length;

            byte[] data = new byte[BUFFER_SIZE];

            MessageDigest md5Digest = MessageDigest.getInstance("MD5");

            file.seek(0);

            int size = 0;

            int len = -1;

            while ((len = file.read(data)) != -1) {

                // crc校验

                for (int i = 0; i < len; i++) {

                    realKey[size % keyLen] = (byte) ((realKey[size % keyLen] & 0xFF ^ data[i] & 0xFF) & 0xFF);

                    size++;
                }


                //md5校验

                md5Digest.update(data, 0, len);
            }


            boolean crcOk = true;

            for (int i = 0; i < keyLen; i++) {

                if (realKey[i] != 0) {

                    crcOk = false;

                    break;
                }
            }

            if (crcOk) {

                md5Digest.update("YOUR_MD5_SALT".getBytes("utf-8"));

                String fileMd5 = StringUtil.bytesToHex(md5Digest.digest());

                if (fileMd5.equalsIgnoreCase(md5)) {

                    return true;

                } else {

                    Logger.debug(TAG, "所下载文件md5校验不通过：" + task.packageName);
                }

            } else {

                Logger.debug(TAG, "所下载文件crc校验不通过：" + task.packageName);
            }

        } catch (Exception e) {

            Logger.error(TAG, e);
        }

        return false;
    }

    /**
     * Forwards a status to the DownloadNotifier singleton together with the task, the package and
     * this downloader. Once stopped is set nothing is forwarded, so workers that finish after a
     * stop report nothing.
     */
    private void notifyStatus(int status, int progress, int threadIndex, String packageFilePath) {

        if (stopped) return;

        DownloadNotifier.instance().dispatch(status, progress, threadIndex, packageFilePath, task, ciku, this);
    }

    /**
     * Removal is locked because workers finish slices concurrently while run scans the list.
     */
    public boolean removeSlice(DownloadSlice slice) {

        synchronized (sliceLock) {

            return slices.remove(slice);
        }
    }

    /**
     * On failure, increments retryCount and puts the slice back to idle (0), or sets state 3 from
     * the third failure on; counts 1 and 2 return it to the pool, and count 3 retires it. With
     * isFailed false nothing changes. It always returns true.
     */
    public boolean updateSliceRetry(DownloadSlice slice, boolean isFailed) {

        synchronized (sliceLock) {

            if (isFailed) {

                slice.retryCount++;

                if (slice.retryCount >= 3) {

                    slice.state = 3;

                } else {

                    slice.state = 0;
                }
            }

        }

        return true;
    }

    /**
     * Locked so a state change cannot interleave with pollIdleSlice's check-and-mark in run.
     */
    public boolean setSliceState(DownloadSlice slice, int state) {

        synchronized (sliceLock) {

            slice.state = state;
        }

        return true;
    }

    public OffLineCiku getCiku() {

        return ciku;
    }

    /**
     * Not locked itself; run calls it inside its sliceLock block.
     */
    public boolean hasSlices() {

        return slices.size() > 0;
    }
}
