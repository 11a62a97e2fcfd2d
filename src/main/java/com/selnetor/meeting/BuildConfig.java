package com.selnetor.meeting;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
