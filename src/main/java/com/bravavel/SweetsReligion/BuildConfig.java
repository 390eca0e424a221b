package com.bravavel.SweetsReligion;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
