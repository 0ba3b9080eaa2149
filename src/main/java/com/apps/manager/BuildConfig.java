package com.apps.manager;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
