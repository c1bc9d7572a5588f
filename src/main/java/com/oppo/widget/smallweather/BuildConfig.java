package com.oppo.widget.smallweather;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
