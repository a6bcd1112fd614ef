package com.renvinex.groove.global;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
