package welderex.hub;

import android.util.Log;

/**
 * Stand-in for the upload SDK's logger (not identified, can't be had): errors go to the Android
 * log and results to the listener that was set.
 */
public class Logger2 {
    private static UploadThrottle.UploadListener listener;

    public static void logError(Exception e) {
        Log.e("Logger2", "upload failed", e);
    }

    public static void setListener(UploadThrottle.UploadListener l) {
        listener = l;
    }

    static void report(String result) {
        if (listener != null) {
            listener.onUploadResult(result);
        }
    }
}
