package com.melnotia.maimai.bigwinner;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melnotia.maimai.bigwinner";
  public static final String BUILD_TYPE = "release";
  @Deprecated
  public static final String LEGACY_APPLICATION_ID = "com.melnotia.maimai.bigwinner";
  public static final String FLAVOR = "kito";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
