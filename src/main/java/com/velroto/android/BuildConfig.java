package com.velroto.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.velroto.android";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 125;

  public static final String VERSION_NAME = "1.5.30";

  public static final String WORKER_API_BASE_URL = "https://worker.example/api/v1";
}
