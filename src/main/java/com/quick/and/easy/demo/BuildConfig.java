package com.quick.and.easy.demo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.quick.n.easy.max_burgers";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "max_burgers";
  public static final int VERSION_CODE = 25;
  public static final String VERSION_NAME = "2.0.2";
}
