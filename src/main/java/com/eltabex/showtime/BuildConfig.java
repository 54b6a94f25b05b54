package com.eltabex.showtime;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
