package info.bridarex.android;

public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "info.bridarex.android.free";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "free";
	public static final int VERSION_CODE = 10313;
	public static final String VERSION_NAME = "1.3.13";
	public static final Boolean DEBUG_MODE = false;
	public static final String MARKET_URL = "market://details?id=info.bridarex.android.free";
	public static final boolean PAID_VERSION = false;
	public static final String FLURRI_API_KEY = "YOUR_FLURRY_API_KEY";
}
