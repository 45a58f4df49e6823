package com.cysato;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
