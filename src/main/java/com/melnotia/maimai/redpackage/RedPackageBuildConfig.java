/*
 * Compile-time build constants: a release build of the kito flavor with debugging off, version
 * code 1 and version name 1.0.
 */
package com.melnotia.maimai.redpackage;

public final class RedPackageBuildConfig {
  /**
   * Being static final, this is inlined wherever it is read.
   */
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melnotia.maimai.redpackage";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "kito";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // This field is deprecated.
  @Deprecated
  public static final String DEPRECATED_APPLICATION_ID = "com.melnotia.maimai.redpackage";
}
