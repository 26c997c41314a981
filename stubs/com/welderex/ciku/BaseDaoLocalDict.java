/*
 * Stand-in for the dictionary engine (a native library of the framework's, which can't be had
 * here). It keeps no dictionaries: a conversion copies the source file to the lexicon path, a
 * load succeeds when that file exists, and every lookup finds nothing. The app's dictionary code
 * runs through it, and its screens show no entries.
 */
package com.welderex.ciku;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Lookups return null, or 0 for the uwid search, and each batch search returns an array as long as
 * its input with every slot null. A conversion ignores the flag and the mask key and gives -1 when
 * the copy fails. The mask key is the String hash of the user id followed by the key. Freeing,
 * releasing and closing do nothing, and the first two report 0.
 */
public abstract class BaseDaoLocalDict {

    public abstract boolean prepareDict();

    public void close() {
    }

    protected static byte[] hddictSearchHtml(String key) {
        return null;
    }

    protected static int loadHddict(String path) {
        return new File(path).isFile() ? 0 : -1;
    }

    protected static int freeHddict() {
        return 0;
    }

    protected static int getMaskKey(String userId, String key) {
        return (userId + key).hashCode();
    }

    protected int convertADict(int isShangdi, String srcPath, String lexiconPath, int maskKey) {
        try {
            Files.copy(new File(srcPath).toPath(), new File(lexiconPath).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    protected int loadADict(int isFromAssets, int dictId, String lexiconPath, int maskKey) {
        return new File(lexiconPath).isFile() ? 0 : -1;
    }

    protected int releaseADict(int dictId) {
        return 0;
    }

    protected byte[] getDescription(int dictId) {
        return null;
    }

    protected byte[] searchByKey(int dictId, String key) {
        return null;
    }

    protected byte[] searchByKeyForPrefix(int dictId, String key) {
        return null;
    }

    protected int searchByKeyForUwid(int dictId, String key) {
        return 0;
    }

    protected String searchForSameKeys(int dictId, String key) {
        return null;
    }

    protected String searchByKeyForIndex(int dictId, String key) {
        return null;
    }

    protected byte[] searchForKeys(int dictId) {
        return null;
    }

    protected byte[] searchByUwid(int dictId, int uwid) {
        return null;
    }

    protected byte[] searchByUwidForKey(int dictId, int uwid) {
        return null;
    }

    protected byte[] getChapter(int chapterId, int dictId) {
        return null;
    }

    protected byte[] getChapterSlice(int chapterId, int start, int end, int dictId) {
        return null;
    }

    protected String getChapterShiwen(int chapterId, int start, int end, int dictId) {
        return null;
    }

    protected String getChapterSegitems(int chapterId, int start, int end, int dictId) {
        return null;
    }

    protected String getChapterJu(int chapterId, int start, int end, int dictId) {
        return null;
    }

    protected String getChapterDuan(int chapterId, int start, int end, int dictId) {
        return null;
    }

    protected String getChapterHighlightItems(int chapterId, int start, int end, int dictId) {
        return null;
    }

    protected String getChapterAudioHighlightitems(int chapterId, int start, int end, int dictId) {
        return null;
    }

    protected byte[] getHighlightStructure(int dictId) {
        return null;
    }

    protected byte[] searchBySegid(int segid, int dictId) {
        return null;
    }

    protected String querySplit(int dictId, String query) {
        return null;
    }

    protected byte[] clickCnMatch(int dictId, String first, String last) {
        return null;
    }

    protected byte[][] searchByUwidBatch(int dictId, int[] uwids) {
        return new byte[uwids.length][];
    }

    protected byte[][] searchByKeyBatch(int dictId, String[] keys) {
        return new byte[keys.length][];
    }

    protected byte[][] searchByUwidForKeyBatch(int dictId, int[] uwids) {
        return new byte[uwids.length][];
    }
}
