package com.velbetor.apc;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
