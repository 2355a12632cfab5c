package com.sec.android.app.mv.player;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.sec.android.app.mv.player";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String FLAVOR = "universal";
  public static final int VERSION_CODE = 0;
  public static final String VERSION_NAME = "";
}
