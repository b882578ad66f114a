package com.evnetor.Packaging;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evnetor";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "6.6.0";
  public static final int VERSION_CODE = 363;
}
