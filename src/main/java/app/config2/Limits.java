/*
 * Holds fixed compile-time settings: two levels, a mode, a flag level, four false booleans,
 * several identifying strings, three zero-length string arrays and a group of boxed overrides that
 * are all null. The int, boolean and String constants are inlined into any class that reads them,
 * so a changed value only takes effect once those readers are recompiled. The boxed fields are not
 * compile-time constants and are read at run time.
 */
package app.config2;

public final class Limits {
	public static final String NULL_LITERAL = "null";

	public static final boolean BASE_LEVEL = false;

	public static final int SCAN_LEVEL = 2;

	public static final int CHECK_LEVEL = 3;

	public static final int ACTIVE_MODE = 1;

	public static final String FRAMEWORK_NAME = "Cordova";

	public static final boolean DEBUG_ENABLED = false;

	public static final int FLAG_LEVEL = 0;

	public static final boolean RELEASE_FLAG = false;

	public static final boolean SKIP_FLAG = false;

	/**
	 * Boxed types let these overrides be null; unboxing one into an int or long throws
	 * NullPointerException.
	 */
	public static final Integer OVERRIDE_NULL = null;

	public static final Integer LIMIT_OVERRIDE = null;

	public static final Integer RETRY_OVERRIDE = null;

	public static final Integer TIMEOUT_OVERRIDE = null;

	public static final Integer CACHE_OVERRIDE = null;

	/**
	 * Zero length means no element can ever be stored in these arrays.
	 */
	public static final String[] EMPTY_ARRAY_A = new String[0];

	public static final String[] EMPTY_ARRAY_B = new String[0];

	public static final String[] EMPTY_ARRAY_C = new String[0];

	public static final Integer MAX_SDK_OVERRIDE = null;

	public static final Integer HASH_OVERRIDE = null;

	public static final Long VERSION_OVERRIDE = null;

	public static final String PACKAGE_NAME = "com.zallador.talsec_security";

	public static final String SCAN_MODE = "full";

	public static final String BUILD_TYPE = "release";

	public static final String SDK_VERSION = "8.0.3";

	public static final Integer TOKEN_OVERRIDE = null;

	/**
	 * Fixed expiry instant, 2026-08-01T00:00:00Z in epoch milliseconds, read by the start and by
	 * the shared instance. It has no setter.
	 */
	public static final Long expiryTime = 1785542400000L;
}
