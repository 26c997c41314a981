/*
 * Imports an encrypted offline word-list file into the word table of the database from WordDb.
 * importFile reads a 17-byte header to get the entry count and a seed, then checks the whole file
 * with an XOR checksum. It derives a key stream from the seed with generateKey, and importWords
 * decrypts the records one by one, inserting them in batched transactions and sending progress to
 * the Handler. The open file is held in a field between these steps and is closed when importFile
 * ends. cancel sets a flag that the import loop checks before each record.
 */
package welderex.hub;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.RandomAccessFile;

import net.sqlcipher.database.SQLiteConstraintException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDiskIOException;

public class OfflineDictImporter {

    public static final int RESULT_OK = 0;
    public static final int RESULT_CANCELLED = 1;
    /** 文件不存在、读取异常或数据库不可用 */
    public static final int RESULT_OPEN_FAILED = 2;
    /** 进度更新 (发送给Handler，不作为返回码) */
    public static final int RESULT_PROGRESS = 3;
    public static final int RESULT_DB_UNAVAILABLE = 4;

    public static final int RESULT_INVALID_HEADER = 11;
    /** 数据库I/O错误 */
    public static final int RESULT_DB_IO_ERROR = 12;
    /** 解密或数据损坏 */
    public static final int RESULT_CORRUPT_FILE = 13;

    /**
     * 打开的数据库路径，未初始化时为 null
     */
    public String databasePath = null;

    private static final String LOG_TAG = "OffLineCikuInstall";

    /**
     * Constants of the recurrence in generateKey. KEY_LENGTH is both the key size and the point
     * where every decryption index wraps.
     */
    private static int LCG_MULTIPLIER = 23691;
    private static int LCG_INCREMENT = 16430;
    private static int LCG_MODULUS_BASE = 24729;
    private static int KEY_LENGTH = 9041;
    /**
     * Open only during importFile; closeFile sets it back to null, so repeat calls do nothing.
     */
    private RandomAccessFile dictFile = null;

    private Handler handler = null;
    private String progressKey = null; // 进度key
    /**
     * Parsed from header bytes 5-8 as an unsigned hex value and cast to int, so values at or above
     * 0x80000000 become negative.
     */
    private int seedValue = 0; // 离线包内部解密种子
    /**
     * Expected number of entries. It is 0 when parsing failed, which keeps reported progress at 0.
     */
    private int wordCount = 0; // 词条数量

    private boolean cancelled = false;
    /**
     * Counts processed records, including ones the database rejected. It drives both transaction
     * batching and progress.
     */
    private int insertedCount = 0;

    public OfflineDictImporter(Handler handler, String progressKey) {
        this.handler = handler;
        this.progressKey = progressKey;
    }


    /**
     * Two uppercase hex digits per byte; for example, {0x0A, 0xFF} gives "0AFF". Callers parse the
     * result back as a big-endian number.
     */
    public static String toHex(byte[] bytes) {
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String tmp = Integer.toHexString(bytes[i] & 0XFF);
            if (tmp.length() == 1) {
                tmp = "0" + tmp;
            }
            str.append(tmp.toUpperCase());
        }
        return str.toString();
    }


    /**
     * XORs in place and returns the same array. The key is read at (offset + i) % KEY_LENGTH, so a
     * key shorter than KEY_LENGTH works only while offset + d.length stays within its length.
     */
    public byte[] xorWithKey(byte[] d, byte[] key, int offset) {
        for (int i = 0; i < d.length; i++)
            d[i] = (byte) ((d[i] & 0xFF) ^ (key[(offset + i) % KEY_LENGTH] & 0xFF));
        return d;
    }


    public int importFile(String fileName) {
        int ret = RESULT_OK;
        try {
            File dictFile = new File(fileName);
            // A missing file fails before anything is opened.
            if (!dictFile.exists()) {
                return RESULT_OPEN_FAILED;
            }
            this.dictFile = new RandomAccessFile(dictFile, "r");

            // 读取文件头 17字节
            byte[] headFbuff = new byte[17];
            int readLen = this.dictFile.read(headFbuff);
            // A file shorter than the 17-byte header counts as corrupt.
            if (readLen < headFbuff.length)
                return RESULT_CORRUPT_FILE;

            // 第1-4字节：与校验字节异或后得到词条数量
            byte[] key = new byte[4];
            key[0] = headFbuff[1];
            key[1] = headFbuff[2];
            key[2] = headFbuff[3];
            key[3] = headFbuff[4];

            // 第5-8字节：种子 起始递推密钥
            byte[] seed = new byte[4];
            seed[0] = headFbuff[5];
            seed[1] = headFbuff[6];
            seed[2] = headFbuff[7];
            seed[3] = headFbuff[8];

            // 第9-16字节：校验字节
            byte[] dictCount = new byte[8];
            System.arraycopy(headFbuff, 9, dictCount, 0, 8);

            // The XOR key for the count comes from check bytes 2, 1, 7 and 4, in that order. It
            // must be copied before verifyKey runs, because verifyKey overwrites dictCount.
            byte[] xkey = new byte[4];
            xkey[0] = dictCount[2];
            xkey[1] = dictCount[1];
            xkey[2] = dictCount[7];
            xkey[3] = dictCount[4];

            byte[] d = xorWithKey(key, xkey, 0);

            try {
                String s = toHex(d);
                // Big-endian parse of the decoded count. Values above Integer.MAX_VALUE throw and
                // leave the count at 0.
                wordCount = Integer.parseInt(s, 16);
            } catch (Exception e2) {
                wordCount = 0;
            }

            try {
                String s = toHex(seed);
                seedValue = (int) Long.parseLong(s, 16);
            } catch (Exception e2) {
                seedValue = 0;
            }

            // verifyKey reads from offset 17 to the end of the file, which is why importWords
            // seeks back before reading records.
            if (!verifyKey(dictCount))
                return RESULT_CORRUPT_FILE; // 校验失败：记作解密/数据损坏

            Logger.debug("OffLineCikuInstall", "count = " + wordCount);
            Logger.debug("OffLineCikuInstall", "Aseed = " + seedValue);

            byte[] genKey = generateKey(seedValue);

            // The finally block still closes the file after this return.
            return importWords(genKey);

        } catch (Exception e) {
            Logger.error("OffLineCikuInstall", e);
            // Any read failure outside the guarded parses is reported as an open failure.
            ret = RESULT_OPEN_FAILED;
        } finally {
            closeFile();
        }

        return ret;
    }

    /*
     * 校验：文件头第9-16字节与其后所有字节按位置循环异或，
     * 结果8个字节都为0才说明文件正确
     */
    public boolean verifyKey(byte[] key) throws Exception {
        // Byte n of the body folds into check slot n % 8, so the file passes only when each check
        // byte equals the XOR of all body bytes in its slot. For example, a body of 0x12 0x34
        // needs check bytes 0x12, 0x34 and six zeros.
        byte[] cbuff = new byte[65536];
        int buff_len = 0, p2 = 0;
        while ((buff_len = dictFile.read(cbuff)) != -1) {
            for (int i = 0; i < buff_len; i++) {
                key[p2 % 8] = (byte) ((key[p2 % 8] & 0xFF) ^ (cbuff[i] & 0xFF));
                p2++;
            }
        }

        int verfiyIndex = 0;
        for (int i = 0; i < 8; i++) {
            if (key[i] == 0)
                verfiyIndex++;
        }

        // 前8个字节都是0才正确
        if (verfiyIndex == 8) {
            return true;
        }

        return false;
    }


    public void closeFile() {
        if (dictFile != null) {
            try {
                dictFile.close();
            } catch (Exception e) {
                Logger.error(LOG_TAG, e);
            }
            dictFile = null;
        }
    }


    public int importWords(byte[] key) {
        int ret;
        // String literals are interned, so every instance locks the same object and only one
        // import writes at a time.
        synchronized ("dict_lock") {
            SQLiteDatabase db = null;
            try {
                db = WordDb.getDatabase();
                // With no database, the import stops here; importFile still closes the file.
                if (db == null) {
                    return RESULT_OPEN_FAILED;
                }
                // 记录实际打开的数据库路径
                databasePath = db.getPath();

                // Jumps back past the header to the first record, since verifyKey left the file at
                // its end.
                this.dictFile.seek(17);
                byte[] wbuff = new byte[13];

                byte[] dlen;
                String uwid = null;
                String dictVersion = null;

                int word_len = 0;
                int explan_len = 0;

                String key1 = null;
                // Key-stream position shared by record headers, words, explanations and end
                // markers. Decryption therefore continues across records, wrapping at KEY_LENGTH.
                int decPtr = 0; // 词条数据读取解密位置指针

                while (!cancelled) {
                    int buff_len = this.dictFile.read(wbuff);
                    // The loop is entered while data remains, and also on end of file before any
                    // insert. That case fails the 13-byte check below, so a file with no records
                    // reads as corrupt.
                    if (buff_len != -1 || insertedCount <= 0) {
                        // 如果没有完成全部，则继续
                        if (buff_len < wbuff.length) {
                            return RESULT_CORRUPT_FILE;
                        }

                        for (int i = 0; i < wbuff.length; i++, decPtr++) {
                            wbuff[i] = (byte) ((wbuff[i] & 0xFF) ^ (key[decPtr % KEY_LENGTH] & 0xFF));
                        }

                        // 词条key长度2字节
                        dlen = new byte[2];
                        dlen[0] = wbuff[0];
                        dlen[1] = wbuff[1];
                        String keys = toHex(dlen);
                        // The decrypted record header holds a 2-byte word length, a 3-byte
                        // explanation length, a 4-byte uwid and a 4-byte version, all big-endian.
                        // For example, length bytes 00 05 give a 5-byte word.
                        word_len = Integer.parseInt(keys, 16);

                        // 词条解释长度3字节
                        dlen = new byte[3];
                        for (int i = 0; i < 3; i++)
                            dlen[i] = wbuff[2 + i];

                        String line = toHex(dlen);
                        explan_len = Integer.parseInt(line, 16);

                        // 读取uwid 4字节
                        // 词库id
                        dlen = new byte[4];
                        for (int i = 0; i < 4; i++)
                            dlen[i] = wbuff[5 + i];
                        uwid = toHex(dlen);
                        // uwid and version are stored as decimal strings of their unsigned values.
                        uwid = Long.parseLong(uwid, 16) + "";

                        // 词库版本4字节
                        for (int i = 0; i < 4; i++)
                            dlen[i] = wbuff[9 + i];

                        String dictVersionInt = toHex(dlen);
                        dictVersion = Long.parseLong(dictVersionInt, 16) + "";

                        //======================  读入单词和解释=============
                        byte[] word = new byte[word_len];
                        int wordlen = this.dictFile.read(word);
                        if (wordlen < word.length)
                            return RESULT_CORRUPT_FILE;

                        for (int i = 0; i < wordlen; i++, decPtr++)
                            word[i] = (byte) ((word[i] & 0xFF) ^ (key[decPtr % KEY_LENGTH] & 0xFF));
                        // The word is stored as UTF-8 text, while the explanation stays as
                        // decrypted bytes in the data column.
                        key1 = new String(word, "UTF-8");


                        byte[] explan = new byte[explan_len];
                        int explanlen = this.dictFile.read(explan);
                        if (explanlen < explan.length)
                            return RESULT_CORRUPT_FILE;

                        for (int i = 0; i < explanlen; i++, decPtr++)
                            explan[i] = (byte) ((explan[i] & 0xFF) ^ (key[decPtr % KEY_LENGTH] & 0xFF));

                        //======================  读入单词和解释=============


                        // 词条结尾的四个字节应为“DICT”，用于验证词条是否完整
                        byte[] verifyEndDict = new byte[4];
                        int endLen = this.dictFile.read(verifyEndDict);
                        if (endLen < verifyEndDict.length)
                            return RESULT_CORRUPT_FILE;

                        for (int i = 0; i < endLen; i++, decPtr++)
                            verifyEndDict[i] = (byte) ((verifyEndDict[i] & 0xFF) ^ (key[decPtr % KEY_LENGTH] & 0xFF));

                        String dictEnd = new String(verifyEndDict, "utf-8");
                        // Each record must end with the decrypted marker DICT, which catches a
                        // wrong key or a shifted record boundary.
                        if (!"DICT".equals(dictEnd))
                            return RESULT_CORRUPT_FILE; // 结束标记异常记为损坏

                        // 分批提交
                        if (insertedCount == 0) {
                            // The first record opens a transaction, and every 1000th record
                            // commits it and opens the next. At most 999 inserts therefore wait
                            // for the final commit.
                            db.beginTransaction();
                        }

                        try {
                            Object[] insertValues = new Object[]{
                                    uwid,
                                    key1,
                                    explan,
                                    0,
                                    dictVersion,
                                    System.currentTimeMillis(),
                                    1
                            };
                            // 字段顺序: uwid, key, data, gzip, dataver, cachetime, resv1
                            db.execSQL("insert into word (uwid,key,data,gzip,dataver,cachetime,resv1) VALUES (?,?,?,?,?,?,?);", insertValues);
                        } catch (SQLiteConstraintException e) {
                        }

                        // A row rejected by a constraint is skipped but still counted here.
                        insertedCount++;

                        if (insertedCount % 1000 == 0) {
                            db.setTransactionSuccessful();
                            db.endTransaction();
                            db.beginTransaction();
                        }

                        int progress = 0;
                        if (wordCount > 0) {
                            // Percent of expected entries; for example, 250 of 1000 gives 25. It
                            // is capped at 100 when the file holds more records than the header
                            // count.
                            progress = (insertedCount * 100) / wordCount;
                        }
                        if (progress > 100) {
                            progress = 100;
                        }
                        if (handler != null) {
                            Message msg = new Message();
                            msg.what = OfflineDictImporter.RESULT_PROGRESS;
                            msg.arg1 = progress;
                            // Each progress message carries the progressKey given to the
                            // constructor.
                            msg.obj = progressKey; // 包含进度key
                            handler.sendMessage(msg);
                        }
                    } else {
                        break;
                    }
                }

                // After a full read, the open transaction is marked successful;
                // endTransactionSafely is called in finally for every outcome.
                if (!cancelled) {
                    // 已读到文件末尾，提交剩余事务
                    db.setTransactionSuccessful();
                    ret = 1;
                } else {
                    ret = 4;
                }

            } catch (SQLiteDiskIOException e) {
                Logger.error(LOG_TAG, e);
                // Database disk I/O errors get their own code. Any other failure, including bad
                // lengths or bad text, is reported as a corrupt file.
                ret = RESULT_DB_IO_ERROR;
            } catch (Exception e) {
                Logger.error(LOG_TAG, e);
                ret = RESULT_CORRUPT_FILE;
            } finally {
                DatabaseTool.closeCursor(null);
                DatabaseTool.endTransactionSafely(db);
            }
        }
        return ret;
    }

    /**
     * 离线包内部解密密钥生成逻辑
     */
    public byte[] generateKey(int seed) throws Exception {
        // Each step keeps only the low 16 bits of the previous value, and the modulus grows by one
        // per byte. For example, seed 0 gives (23691*0 + 16430) % 24729 = 16430, whose low byte
        // 0x2E is the first key byte.
        byte[] key = new byte[KEY_LENGTH];

        for (int i = 0; i < key.length; i++) {
            /** 此处逻辑不能变更，将导致校验与解密不通过 */
            // N = (a * N + b) % (c + i)
            seed = (LCG_MULTIPLIER * (seed & 0xFFFF) + LCG_INCREMENT) % (LCG_MODULUS_BASE + i);
            key[i] = (byte) (seed & 0xFF);
        }

        return key;
    }

    public OfflineDictImporter() {
    }

    public void cancel() {
        // The flag is checked before each record, so a record already being read finishes before
        // the loop stops.
        cancelled = true;
    }
}
