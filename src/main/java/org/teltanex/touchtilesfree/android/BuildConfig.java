package org.teltanex.touchtilesfree.android;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "org.teltanex.touchtilesfree.android";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "4.0";
    public static final int VERSION_CODE = 5;
}
