/*
 * Fixed build values for the month card module: debug off, release build type, empty flavor,
 * version 1 named "1.0"; PACKAGE_NAME is deprecated and equals APPLICATION_ID.
 */
package com.melnotia.maimai.monthcard;

public final class MonthCardConstants {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melnotia.maimai.monthcard";
  public static final String BUILD_TYPE = "release";
  @Deprecated
   public static final String PACKAGE_NAME = "com.melnotia.maimai.monthcard";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
