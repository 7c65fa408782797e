package com.vungle.ads;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String BUILD_TYPE = "release";

  public static final String LIBRARY_PACKAGE_NAME = "com.vungle.ads";

  public static final String OMSDK_PARTNER_NAME = "Vungle";

  public static final String VERSION_NAME = "7.4.2";

  public static final int VERSION_CODE = 70402;
}
