package welderex.hub;

public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.welderex.viewpager.indicator";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
}
