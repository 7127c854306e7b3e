package pl.solsano.cepe;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "pl.solsano.cepe";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "cepeprod";
    public static final int VERSION_CODE = 131;
    public static final String VERSION_NAME = "1.3.1";
    public static final String BUILD_VARIANT = "prod";
}
