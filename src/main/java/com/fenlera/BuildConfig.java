package com.fenlera;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
