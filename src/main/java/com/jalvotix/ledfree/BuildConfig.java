package com.jalvotix.ledfree;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
