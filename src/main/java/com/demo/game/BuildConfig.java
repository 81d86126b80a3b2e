package com.demo.game;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.asjd.ljtxl";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ljtxl";
  public static final int VERSION_CODE = 10000;
  public static final String VERSION_NAME = "1.0.0";
}
