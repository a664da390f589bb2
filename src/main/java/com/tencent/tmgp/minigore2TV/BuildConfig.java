package com.tencent.tmgp.minigore2TV;

public final class BuildConfig {
	  public static final boolean DEBUG = false;

}
