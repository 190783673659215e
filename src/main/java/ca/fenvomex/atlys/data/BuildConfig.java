package ca.fenvomex.atlys.data;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "ca.fenvomex.atlys.data";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String mb = "YOUR_MAPBOX_ACCESS_TOKEN";
  public static final String LIBRARY_PACKAGE_NAME = "ca.fenvomex.atlys.data";
}
