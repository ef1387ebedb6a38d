package net.youmi.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.GregorianCalendar;

/**
 * Holds the SDK's app ID, app secret, user ID and test mode settings.
 * 
 */
public class AdManager
{
	/**
	 * SDK_VERSION = sdkDate + buildId.
	 */
	protected static final String SDK_VERSION = "20100301-ANDROID-3312276cc1406347";

	/**
	 * The date of this SDK release, with the format YYYYMMDD.
	 */
	static final String sdkDate = "20100301";

	/**
	 * The sample app ID, accepted only in the sample applications.
	 */
	static final String sampleAppId = "SAMPLE_APP_ID";

	/**
	 * The tag used for all of the SDK's logging.
	 */
	static final String logTag = "UmAd SDK";

	// ====== CONSTANTS ======

	/**
	 * buildId (MD5 checksum without the date) of the SDK release.
	 */
	private static final String buildId = "3312276cc1406347";

	/**
	 * Cache timeout in milliseconds.
	 */
	private static final long cacheTimeoutMillis = 15 * 60 * 1000;

	// ====== PRIVATE FIELDS ======

	/**
	 * Stores the App ID associated with the application receiving advertisements.
	 */
	private static String appId;

	/**
	 * Stores the App Secret associated with the application receiving advertisements.
	 */
	private static String appSecret;

	/**
	 * The user agent string.
	 */
	private static String userAgent;

	/**
	 * The user's ID, stored as an MD5 hash.
	 */
	private static String userId;

	/**
	 * Whether the app is in test mode and should request test or live ads.
	 */
	private static boolean inTestMode;

	/**
	 * A GregorianCalendar to be used to access date-related parameters.
	 */
	private static GregorianCalendar calendar;

	/**
	 * The gender of the user if known.
	 */
	private static Gender gender;

	/**
	 * The user's location.
	 */
	private static Location location;

	/**
	 * The last known time that location was set.
	 */
	private static long lastLocationTime;

	/**
	 * An enumeration of the possible genders.
	 */
	public static enum Gender
	{
		/**
		 * For a Gender value of MALE.
		 */
		MALE,

		/**
		 * For a Gender value of FEMALE.
		 */
		FEMALE
	}

	/**
	 * Calculates the MD5 hash of the supplied string.
	 */
	private static String md5(String string)
	{
		String result = null;

		// Null or empty input skips hashing and returns null; getUserId relies on that null to
		// choose its model-based fallback.
		if (string != null && string.length() > 0)
		{
			try
			{
				// Hash
				MessageDigest digest = MessageDigest.getInstance("MD5");
				// The byte count passed is the character count, so for multi-byte characters only
				// part of the encoded bytes is hashed.
				digest.update(string.getBytes(), 0, string.length());

				// Format
				String format = "%032x"; // Length of 32 hex digits total
				// Signum 1 reads the digest bytes as a non-negative number, so the hex output
				// never carries a minus sign.
				BigInteger bigInt = new BigInteger(1, digest.digest()); // 1 specifies 'positive'
				// Zero-padding to 32 digits keeps the leading zero nibbles of the 16-byte digest,
				// so every hash has the same length.
				result = String.format(format, bigInt);
			}
			catch (Exception e)
			{
				Log.d(logTag, "Could not generate hash of " + string, e);
				result = null;
			}
		}

		return result;
	}

	/**
	 * Terminates the ad request for client errors including an invalid or sample app ID.
	 */
	protected static void clientError(String message)
	{
		// Logs before throwing so the setup error is visible even where callers catch the
		// exception.
		Log.e(logTag, message);

		throw new IllegalArgumentException(message);
	}

	/**
	 * Returns the App ID associated with this application, reading it from the app manifest's meta-data the first
	 * time. The sample app ID is only accepted in the sample applications.
	 */
	protected static String getAppId(Context context)
	{
		// The manifest is read only while appId is null; after any successful set, later calls
		// return the cached value.
		if (appId == null)
		{
			// Read App ID from AndroidManifest
			try
			{
				PackageManager packageManager = context.getPackageManager();
				String packageName = context.getPackageName();
				int flags = PackageManager.GET_META_DATA;
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, flags);
				if (applicationInfo != null)
				{
					// Throws if the manifest has no meta-data or no UmAd_APP_ID entry; the catch
					// below logs it and appId stays null.
					String appIdFound = applicationInfo.metaData.getString("UmAd_APP_ID");
					Log.d(logTag, "App ID read from AndroidManifest.xml is " + appIdFound);

					// Don't allow sample app ID except in sample apps
					if (appIdFound.equals(sampleAppId)
							&& (context.getPackageName().equals("com.UmAd.android.test") || context.getPackageName()
									.equals("com.example.UmAd.lunarlander")))
					{
						// Allow the sampleAppId
						Log.i(logTag, "This is a sample application so allowing sample app ID.");
						// Assigned directly so the sample check in setAppId, which would reject
						// this value, is bypassed for the listed sample packages.
						AdManager.appId = appIdFound;
					}
					else
					{
						// Set app ID
						setAppId(appIdFound);
					}
				}
			}
			catch (Exception e)
			{
				// This catch also swallows the IllegalArgumentException from setAppId, so a
				// rejected sample ID only logs and returns null here.
				Log.e(logTag, "Could not read UmAd_APP_ID meta-data from AndroidManifest.xml.", e);
			}
		}

		return appId;
	}

	protected static String getAppSec(Context context)
	{
		// Like getAppId, the secret is read once and cached; a null result is retried on the next
		// call.
		if (appSecret == null)
		{
			// Read App Sec from AndroidManifest
			try
			{
				PackageManager packageManager = context.getPackageManager();
				String packageName = context.getPackageName();
				int flags = PackageManager.GET_META_DATA;
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, flags);
				if (applicationInfo != null)
				{
					String appSecFound = applicationInfo.metaData.getString("UmAd_APP_SEC");
					// The secret itself is deliberately not logged, unlike the App ID.
					Log.d(logTag, "App Sec read from AndroidManifest.xml");

					// Set app Sec
					setAppSec(appSecFound);
				}
			}
			catch (Exception e)
			{
				Log.e(logTag, "Could not read UmAd_APP_SEC meta-data from AndroidManifest.xml.", e);
			}
		}

		return appSecret;
	}

	/**
	 * Returns an MD5 hash of the ANDROID_ID. Without one (simulator), falls back to a hash of the device model and
	 * App ID and switches to test mode.
	 */
	protected static String getUserId(Context context)
	{
		if (userId == null)
		{
			String androidId = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
			userId = androidId;

			// Hash
			userId = md5(userId);
		}

		// Reached when ANDROID_ID is missing or empty, since md5 returns null for both; the
		// fallback also forces test mode on.
		if (userId == null)
		{
			// Calls getAppId, so the fallback hash depends on the App ID already being readable
			// from the manifest or init.
			userId = md5(android.os.Build.MODEL + getAppId(context));
			AdManager.setInTestMode(true);
			Log.i(logTag, "The client is simulator!");
		}

		return userId;
	}

	protected static int Dis_width = 320;

	protected static int Dis_height = 480;

	protected static int View_height = 48;

	/**
	 * Sets the application's App ID, App Secret and test mode.
	 */
	public static void init(String appId, String appSec, boolean isTest)
	{
		// setAppId runs first and may throw, in which case the secret and test mode are left
		// unchanged.
		setAppId(appId);
		setAppSec(appSec);
		setInTestMode(isTest);

		Log.d(logTag, "App ID is set to " + appId);
		Log.d(logTag, "App Sec is set");
	}

	/**
	 * Whether the app is in test mode and should request test or live ads.
	 */
	public static boolean isInTestMode()
	{
		return inTestMode;
	}

	/**
	 * Sets the application's App ID. This can be used as an alternative to setting it in AndroidManifest.xml. The
	 * sample app ID is rejected with a client error.
	 */
	protected static void setAppId(String appId)
	{
		// Check if appId is sampleAppId
		if (appId.equalsIgnoreCase(sampleAppId))
		{
			// Throws, so the assignment below is skipped; the match ignores case. A null appId
			// throws NullPointerException before this.
			clientError("SETUP ERROR:  Cannot use the sample app ID (" + AdManager.sampleAppId
					+ ").  Yours is available on www.adportal.example.");
		}

		AdManager.appId = appId;
	}

	/**
	 * Sets the application's App Secret. This can be used as an alternative to setting it in AndroidManifest.xml.
	 */
	protected static void setAppSec(String appSecret)
	{
		AdManager.appSecret = appSecret;
	}

	/**
	 * Sets whether the app is in test mode and should request test or live ads.
	 */
	public static void setInTestMode(boolean isTest)
	{
		inTestMode = isTest;
	}
}
