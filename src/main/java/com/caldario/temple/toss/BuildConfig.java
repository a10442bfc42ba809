package com.caldario.temple.toss;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
