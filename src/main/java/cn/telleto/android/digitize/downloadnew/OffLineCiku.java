package cn.telleto.android.digitize.downloadnew;

/**
 * An offline dictionary to download: its package, where it is fetched from (whole, or in slices
 * that its slice description lists) and where it is kept.
 */
public class OffLineCiku {
    public String id;
    public String package_name;
    public int package_type;
    public int type;
    public String extension;
    public String durl;
    public String sdk_durl;
    public String dsdUrl;
    public String packagePath;
    public String tempPath;
    public int progress;
}
