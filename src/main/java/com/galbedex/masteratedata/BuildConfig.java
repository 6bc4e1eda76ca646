package com.galbedex.masteratedata;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
