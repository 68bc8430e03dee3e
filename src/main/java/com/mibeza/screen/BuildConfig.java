package com.mibeza.screen;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.mibeza.screen.prod";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 61;
  public static final String VERSION_NAME = "1.16.2.19";
  public static final String auth_url = "https://service-host.example/MonitorService/api/";
  public static final String java_web_service_main = "android-app://com.mibeza.screen.prod/http/host/path";
  public static final String staticurl = "https://service-host.example/MonitorService/api/";
}
