package com.syveria.android.webcams;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
