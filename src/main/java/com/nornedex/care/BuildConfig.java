package com.nornedex.care;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
