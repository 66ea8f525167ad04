package com.platform.uc;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
