package com.selretix.app.DrivingRecord;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.selretix.app.DrivingRecord";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.5.5";
  public static final int VERSION_CODE = 56;
}
