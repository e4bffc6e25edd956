package fr.dalrolix.lec;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "fr.dalrolix.lec";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 57;
  public static final String VERSION_NAME = "3.3.2";
  public static final Boolean IS_DEBUG_MODE = Boolean.parseBoolean("false");
}
