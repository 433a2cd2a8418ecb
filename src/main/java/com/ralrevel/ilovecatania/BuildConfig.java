package com.ralrevel.ilovecatania;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
