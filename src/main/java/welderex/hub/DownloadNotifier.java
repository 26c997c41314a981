package welderex.hub;

import android.content.Intent;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.downloadnew.OffLineCiku;

/**
 * Tells the app's screens how an offline dictionary's download goes: a broadcast of ACTION with
 * the package, the status (SliceDownloader's MSG_ codes), the progress and the file's path.
 */
public class DownloadNotifier {

    public static final String ACTION = "welderex.hub.action.OFFLINE_DICT_DOWNLOAD";

    private static final DownloadNotifier INSTANCE = new DownloadNotifier();

    public static DownloadNotifier instance() {
        return INSTANCE;
    }

    /**
     * ciku must not be null, since its package name and type are read.
     */
    public void dispatch(int status, int progress, int threadIndex, String path, DownloadPackageInfo task,
                         OffLineCiku ciku, SliceDownloader downloader) {
        // setPackage limits the broadcast to this app, so only the app's own receivers get it.
        Intent intent = new Intent(ACTION)
                .setPackage(DigitizeApplication.getAppContext().getPackageName())
                .putExtra("package_name", ciku.package_name)
                .putExtra("package_type", ciku.package_type)
                .putExtra("status", status)
                .putExtra("progress", progress)
                .putExtra("path", path);
        DigitizeApplication.getAppContext().sendBroadcast(intent);
    }
}
