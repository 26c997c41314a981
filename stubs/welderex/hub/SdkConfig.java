package welderex.hub;

import android.content.Context;

/**
 * Stand-in for the upload SDK's configuration (the SDK behind UploadThrottle is not identified
 * and can't be had): it keeps the application context it is given.
 */
public class SdkConfig {
    private static final SdkConfig INSTANCE = new SdkConfig();
    private Context context;

    public static SdkConfig getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
