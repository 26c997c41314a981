package welderex.hub;

/**
 * One slice of a package download, as stored in download_info_slice.
 */
public class DownloadSlice {
    public int id;
    public String packageName;
    public String name;
    public String crc;
    public String md5;
    public long size;
    public long completeSize;
    public long ppos;
    /**
     * ppos is where the slice goes in the package and pos is the bytes to skip in its file, both
     * as given by the DSD.
     */
    public long pos;
    public int state;
    public int packageType;
    /** How many times the download of this slice failed. */
    public int retryCount;

    /** A slice names its package and itself and has a size. */
    public boolean isValid() {
        return !StringUtil.isEmpty(packageName) && !StringUtil.isEmpty(name) && size > 0;
    }
}
