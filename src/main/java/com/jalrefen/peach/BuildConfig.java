package com.jalrefen.peach;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalrefen.peach";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 230328;
  public static final String VERSION_NAME = "1.2.13";
}
