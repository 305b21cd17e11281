package com.renrivik.beta;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renrivik";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ga";
  public static final int VERSION_CODE = 3031000;
  public static final String VERSION_NAME = "3.31.000";
  // Fields from build type: release
  public static final String GIT_SHA = "0218b633f";
}
