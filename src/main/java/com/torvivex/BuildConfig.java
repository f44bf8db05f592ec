package com.torvivex;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.torvivex.paid";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "appPaid";
  public static final int VERSION_CODE = 50;
  public static final String VERSION_NAME = "2.2.1";
}
