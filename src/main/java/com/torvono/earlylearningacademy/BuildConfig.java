package com.torvono.earlylearningacademy;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    @Deprecated
    public static final String FLAVOR_locale = "china";
    @Deprecated
    public static final String FLAVOR_market = "wandoujia";
    public static final String APPLICATION_ID = "mobi.callerel.wandoujia.china";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "wandoujiaChina";
    public static final int VERSION_CODE = 40208;
    public static final String VERSION_NAME = "4.2.3.08";
}
