package com.dorbenia.rywebshell;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dorbenia.ryshell";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 604;
  public static final String VERSION_NAME = "6.04";
}
