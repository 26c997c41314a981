/*
 * Mutable record with public fields for one row of a package download.
 */
package welderex.hub;

/**
 * A package being downloaded, as stored in package_info.
 */
public class DownloadPackageInfo {
    public int id;
    public String packageName;
    public int downloadType;
    public String extension;
    public long size;
    public String tempPath;
    public String downloadUrl;
    public String dsdUrl;
    public String md5;
    public String crc;
    public int packageType;

    /**
     * Only the package name and the download URL are required; size, checksums and paths are not
     * checked.
     */
    public boolean isValid() {
        return !StringUtil.isEmpty(packageName) && !StringUtil.isEmpty(downloadUrl);
    }
}
