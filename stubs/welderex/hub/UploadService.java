package welderex.hub;

import android.content.Context;

/**
 * Stand-in for the upload SDK's upload service (not identified, can't be had): there is nowhere
 * to upload to, so starting it only tells the listener so.
 */
public class UploadService {
    public static void start(Context context) {
        Logger2.report("no upload service");
    }
}
