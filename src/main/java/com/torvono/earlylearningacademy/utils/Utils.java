package com.torvono.earlylearningacademy.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.print.PrintHelper;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;
import android.webkit.CookieManager;
import android.webkit.URLUtil;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.login.CookieDTO;
import com.torvono.earlylearningacademy.popups.PopupMessage;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	public static final String EMPTY = "";
	public static final String NULL = "null";
	public static final String DEL_COMMA = ",";
	public static final String DEL_COLON = ";";

	public static final String DATE_FORMAT_SHORT = "yyyy-MM-dd";

	private static final String TAG = Utils.class.getName();
	/**
	 * Resolved once when Utils is first loaded, so the application instance must already exist
	 * before any member of this class is touched.
	 */
	private static Context mAppContext = CalleRelApplication.getInstance().getApplicationContext();
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
	/**
	 * Checks if the given email address string is a valid email.
	 *
	 * @param target Email address to verify
	 *
	 * @return boolean True if valid, otherwise false
	 */
	public static boolean isValidEmail(CharSequence target) {
		if (target == null) {
			return false;
		}
		return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	/**
	 * Returns true if int number in string
	 *
	 * @param number
	 * @return
	 */
	public static boolean isValidInt(final String number) {
		boolean b = false;
		try {
			Integer.parseInt(number);
			b = true;
		} catch (final NumberFormatException e) {
		}
		return b;
	}

	/**
	 * Checks if the given string is empty.
	 *
	 * @param string
	 *            String to verify
	 *
	 * @return boolean True if valid, otherwise false
	 */
	public static boolean isEmpty(final String string) {
		// A literal "null" also counts as empty, but only when it is exact: " null " is not
		// trimmed for this check and is treated as non-empty.
		return string == null || EMPTY.equals(string.trim()) || NULL.equals(string);
	}

	/**
	 * Checks if the given object to check is null or not.
	 *
	 * @param objectToCheck
	 *            Object to check for null
	 *
	 * @return boolean True if null, otherwise false
	 */
	public static <T> boolean checkIfNull(final T objectToCheck) {
		return objectToCheck == null;
	}

	/**
	 * Gets the current timestamp according to hours minutes and seconds.
	 *
	 * @return String Timestamp stamp.
	 */
	public static String getTimeStamp() {
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd - HH:mm:ss:S");
		return sdf.format(new Date());
	}

	/**
	 * Get a formatted date string for the specified date, relative to the supplied format.
	 *
	 * @param seconds Date in seconds
	 * @param format Format to adjust the date to
	 * @return
	 */
	public static String getFormattedDate(long seconds, String format) {
		String formattedDate = EMPTY;
		// Zero or negative input yields an empty string rather than the epoch date.
		if (seconds > 0) {
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			// Input is seconds and Date wants milliseconds; in UTC, 86400 with "yyyy-MM-dd" gives
			// "1970-01-02".
			formattedDate = formatter.format(new Date(seconds * 1000));
		}
		return formattedDate;
	}

	/**
	 * Generate a number between min and max.
	 * @param min minimum integer value
	 * @param max maximum integer value
	 * @return Number in between max and min.
	 */
	public static int randInt(int min, int max) {
		// The given range should be inclusive.
		Random rand = new Random();
		// Both ends are inclusive, e.g. randInt(3, 5) returns 3, 4 or 5; max must be at least min
		// or nextInt throws IllegalArgumentException.
		int randomNum = rand.nextInt((max - min) + 1) + min;
		return randomNum;
	}

	/**
	 * Get a random string of up to a given maximum length.
	 * @param maxLength Maximum length to use
	 * @return Random string
	 */
	public static String randomString(int maxLength) {
		Random generator = new Random();
		StringBuilder randomStringBuilder = new StringBuilder();
		// maxLength must be positive or nextInt throws; the length is 0 to maxLength - 1, so the
		// result can be empty and never reaches maxLength.
		int randomLength = generator.nextInt(maxLength);
		char tempChar;
		for (int i = 0; i < randomLength; i++) {
			// Picks from codes 32 to 127, printable ASCII from space up to and including the DEL
			// control character.
			tempChar = (char) (generator.nextInt(96) + 32);
			randomStringBuilder.append(tempChar);
		}
		return randomStringBuilder.toString();
	}

	/**
	 * Get a random string of the maxlength, from a given array of characters.
	 * @param maxLength Maximum length to use
	 * @return Random string
	 */
	public static String randomStringWithAllowedChars(int maxLength) {
		Random generator = new Random();
		StringBuilder randomStringBuilder = new StringBuilder();
		char tempChar;
		String allowedChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		int len = allowedChars.length();
		for (int i = 0; i < maxLength; i++) {
			int index = generator.nextInt(len);
			tempChar = allowedChars.charAt(index);
			randomStringBuilder.append(tempChar);
		}
		return randomStringBuilder.toString();
	}

	/**
	 * Almost like MySQL's IFNULL()
	 *
	 * If option is empty it returns default
	 * @param option the string to check
	 * @param default_ the string to return if option is empty
	 * @return
	 */
	public static String getDefaultOption(String option, String default_) {
		// An option of "null" or whitespace also falls back to the default.
		if(!isEmpty(option)) {
			default_ = option;
		}
		return default_;
	}

	/**
	 * Format the given int to the current locale
	 * @param value int to format
	 * @return Formatted string
	 */
	public static String format(int value) {
		return NumberFormat.getIntegerInstance().format(value);
	}

	/**
	 * Get the network type name, such as "WIFI" or "MOBILE"
	 * @return
	 */
	public static String getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) CalleRelApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return (networkInfo == null) ? EMPTY : networkInfo.getTypeName();
	}

	/**
	 * Return a formatted stack trace of the calling method.
	 * @return
	 */
	public static String getStackTrace() {
		StringBuilder sb = new StringBuilder("***StackTrace content***");
		boolean isUseful = false;
		for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
			// Skips the leading frames whose text contains "StackTrace" (the thread's own call and
			// this method); once one frame is kept, every later frame is kept even if it matches.
			if (e.toString().contains("StackTrace") && !isUseful) {
				continue;
			} else {
				isUseful = true;
			}
			sb.append("\n").append(e);
		}
		return sb.toString();
	}

	/**
	 * Check whether a given cookie has expired
	 *
	 * @param cookie
	 * @return
	 */
	public static boolean hasCookieExpired(CookieDTO cookie) {
		Date currentDate = new Date();
		// expire is read as seconds since the epoch.
		Date expiredDate = new Date(cookie.expire * 1000);
		return expiredDate.before(currentDate);
	}

	/**
	 * Converts a JSONObject to a map
	 * @param jObj
	 * @return
	 */
	public static Map<String, Object> JsonToMap(JSONObject jObj) {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = jObj.keys();
		while(keys.hasNext()) {
			String key = keys.next();
			try {
				// getString turns non-string values into text, so numbers and nested objects are
				// stored as their string form; a key whose read fails is left out of the map.
				map.put(key, jObj.getString(key));
			} catch (JSONException e) {
			}
		}
		return map;
	}

	public static Map<String, String> JsonToMapStr(JSONObject jObj) {
		Map<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = jObj.keys();
		while(keys.hasNext()) {
			String key = keys.next();
			try {
				map.put(key, jObj.getString(key));
			} catch (JSONException e) {
			}
		}
		return map;
	}

	/**
	 * Get a JSON object from given URU by accessing the assets directory.
	 *
	 * @param jsonUri JSON file URl
	 * @return JSON Object
	 */
	@SuppressLint("NewApi")
	public static JSONObject getJSONFromAsset(String jsonUri) {
		JSONObject object = null;
		final String jsonString = getStringFromAsset(jsonUri);
		if (jsonString != null) {
			try {
				object = new JSONObject(jsonString);
			} catch (JSONException e) {
				Logger.d(TAG, e.getMessage());
			}
		}
		return object;
	}

	/**
	 * Get a String from a given URU by accessing the assets directory only.
	 * @param uri JSON file URl
	 * @return String
	 */
	@SuppressLint("NewApi")
	public static String getStringFromAsset(String uri) {
		String json = null;
		if (!Utils.isEmpty(uri)) {
			try {
				// Returns null for an empty name or when the asset cannot be opened or read; the
				// stream is closed by try-with-resources either way.
				try(InputStream is = CalleRelApplication.getInstance().getAssets().open(uri)){
					int size = is.available();
					byte[] buffer = new byte[size];
					is.read(buffer);
					json = new String(buffer, "UTF-8");
				}
			} catch (IOException ex) {
				Logger.d(TAG, ex.getMessage());
			}
		}
		return json;
	}

	/**
	 * Convert a Base64 encoded String to a Bitmap
	 * @param s
	 * @return
	 */
	public static Bitmap stringToBitmap(String s) {
		byte[] encodeByte;
		Bitmap bitmap = null;
		try {
			encodeByte = Base64.decode(s, Base64.DEFAULT);
			// Returns null if the data is not valid Base64 or does not decode to an image.
			bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
		} catch (Exception e) {
			Logger.d(TAG, "stringToBitmap() e: " + e.toString());
		}
		return bitmap;
	}

	// expand a view, by default use an animation direction of vertical.
	public static void expand(final View v) {
		expand(v, 0);
	}

	// custom animation duration.
	public static void expand(final View v, final int duration) {
		expand(v, duration, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	// custom animation direction.
	public static void expand(final View v, Enum direction) {
		expand(v, direction, null);
	}

	public static void expand(final View v, Enum direction, AnimationListener listener) {
		expand(v, 0, ViewGroup.LayoutParams.WRAP_CONTENT, direction, listener);
	}

	// custom animation duration and height.
	public static void expand(final View v, final int duration, final int size) {
		expand(v, duration, size, AnimationDirection.VERTICAL, null);
	}

	// custom duration, animation direction and a listener.
	public static void expand(final View v, final int duration, final int size, final Enum direction, AnimationListener listener) {
		Animation a;
		if (direction == AnimationDirection.VERTICAL) {
			if (size > 0){
				// With an explicit size the target is that size, not the measured one, and it
				// stays as a fixed height at the end.
				v.measure(0, size);
			} else {
				v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			final int targetHeight = (size > 0) ? size : v.getMeasuredHeight();
			a = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					// On the last frame the height becomes WRAP_CONTENT when no size was given, so
					// the view can still resize with its content afterwards.
					v.getLayoutParams().height = (interpolatedTime == 1) ? ((size > 0) ? size : ViewGroup.LayoutParams.WRAP_CONTENT) : (int)(targetHeight * interpolatedTime);
					v.requestLayout();
				}

				@Override
				public boolean willChangeBounds() {
					return true;
				}
			};
			// Expansion speed of 1dp/ms
			v.getLayoutParams().height = 0;
			// Default duration gives 1dp per ms: 300px at density 2.0 takes 150 ms.
			a.setDuration((duration > 0) ? duration : (int)(targetHeight / v.getContext().getResources().getDisplayMetrics().density));
		} else {
			if(size > 0) {
				v.measure(size, 0);
			} else {
				v.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
			final int targetWidth = (size > 0) ? size : v.getMeasuredWidth();
			a = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					v.getLayoutParams().width = (interpolatedTime == 1) ? ((size > 0) ? size : ViewGroup.LayoutParams.WRAP_CONTENT) : (int)(targetWidth * interpolatedTime);
					v.requestLayout();
				}
				@Override
				public boolean willChangeBounds() {
					return true;
				}
			};
			// Expansion speed of 1dp/ms
			v.getLayoutParams().width = 0;
			a.setDuration((duration > 0) ? duration : (int)(targetWidth / v.getContext().getResources().getDisplayMetrics().density));
		}
		// The view is made visible only after its height was set to 0, so it grows from nothing
		// instead of showing at full size first.
		a.setAnimationListener(listener);
		v.setVisibility(View.VISIBLE);
		v.startAnimation(a);
	}

	public static void collapse(final View v) {
		collapse(v, 0);
	}
	
	public static void collapse(final View v, final int duration) {
		collapse(v, duration, AnimationDirection.VERTICAL, null);
	}
	
	public static void collapse(final View v, Enum direction) {
		collapse(v, direction, null);
	}
	
	public static void collapse(final View v, final Enum direction, AnimationListener listener) {
		collapse(v, 0, direction, listener);
	}
	
	public static void collapse(final View v, final int duration, final Enum direction, AnimationListener listener) {
		final int initialSize;
		if (direction == AnimationDirection.VERTICAL) {
			// Uses the last measured size, so the view should have been laid out before
			// collapsing; a size of 0 gives a zero-length animation.
			initialSize = v.getMeasuredHeight();	
		} else {
			initialSize = v.getMeasuredWidth();
		}
	
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// On the last frame the view is hidden instead of being set to size 0.
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					if (direction == AnimationDirection.VERTICAL) {
						v.getLayoutParams().height = initialSize - (int)(initialSize * interpolatedTime);
					} else {
						v.getLayoutParams().width = initialSize - (int)(initialSize * interpolatedTime);
					}
					v.requestLayout();
				}
			}
			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		// Collapse speed of 1dp/ms
		a.setDuration((duration > 0) ? duration : (int)(initialSize / v.getContext().getResources().getDisplayMetrics().density));
		a.setAnimationListener(listener);
		v.startAnimation(a);
	}

	public enum AnimationDirection {
		VERTICAL, HORIZONTAL
	}

	/**
	 * Filled by numberToText(Context, int); the int-only overload reads these and needs that call
	 * to have run first.
	 */
	public static String[] nttSubTwenty;
	public static String[] nttTens;
	/**
	 * Converts a number to text
	 * @param con
	 * @param n
	 * @return
	 */
	public static String numberToText(Context con, int n) {
		Resources res = con.getResources();
		// Rebuilt on every call so the words follow the current resources and locale.
		nttSubTwenty = new String[] { res.getString(R.string.ntt_one), res.getString(R.string.ntt_two),
				res.getString(R.string.ntt_three), res.getString(R.string.ntt_four),
				res.getString(R.string.ntt_five), res.getString(R.string.ntt_six),
				res.getString(R.string.ntt_seven), res.getString(R.string.ntt_eight),
				res.getString(R.string.ntt_nine), res.getString(R.string.ntt_ten),
				res.getString(R.string.ntt_eleven), res.getString(R.string.ntt_twelve),
				res.getString(R.string.ntt_thirteen), res.getString(R.string.ntt_fourteen),
				res.getString(R.string.ntt_fifteen), res.getString(R.string.ntt_sixteen),
				res.getString(R.string.ntt_seventeen), res.getString(R.string.ntt_eighteen),
				res.getString(R.string.ntt_nineteen) };
		nttTens = new String[] { res.getString(R.string.ntt_twenty), res.getString(R.string.ntt_thirty),
				res.getString(R.string.ntt_fourty), res.getString(R.string.ntt_fifty),
				res.getString(R.string.ntt_sixty), res.getString(R.string.ntt_seventy),
				res.getString(R.string.ntt_eighty), res.getString(R.string.ntt_ninety) };
		return numberToText(n);
	}
	// Converts a number to text
	public static String numberToText(int n) {
		if ( n < 0){
			return "Minus " + numberToText(-n);
		}
		// Zero yields an empty string, which also lets lower parts vanish, e.g. 40 gives
		// nttTens[2] + " " + "".
		if ( n == 0){
			return ""; 
		} 
		else if (n <= 19){
			// Index is n - 1 because the array starts at one: 7 reads nttSubTwenty[6].
			return nttSubTwenty[n-1] + " ";  
		} 
		else if (n <= 99) {
			// Index is tens digit minus 2 because the array starts at twenty: 45 reads nttTens[2]
			// then recurses on 5.
			return nttTens[n/10 - 2] + " " + numberToText(n % 10);  
		} 
		else if (n <= 199){
			return "One Hundred " + numberToText(n % 100);  
		} 
		else if (n <= 999){
				// Recurses on the hundreds digit and the remainder: 345 becomes words(3) +
				// "Hundred " + words(45); every word ends with a trailing space.
				return numberToText(n / 100) + "Hundred " + numberToText(n % 100);  
		} 
		else if (n <= 1999){
			return "One Thousand " + numberToText(n % 1000);  
		} 
		else if (n <= 999999){
			return numberToText(n / 1000) + "Thousand " + numberToText(n % 1000);  
		} 
		else if (n <= 1999999){
			return "One Million " + numberToText(n % 1000000);  
		} 
		else if (n <= 999999999){
			return numberToText(n / 1000000) + "Million " + numberToText(n % 1000000);  
		} 
		else if (n <= 1999999999){
			return "One Billion " + numberToText(n % 1000000000);  
		} 
		else {
			return numberToText(n / 1000000000) + "Billion " + numberToText(n % 1000000000);  
		}
	}

	/**
	 * Returns the applications domain URL
	 * @return
	 */
	public static String getDomainUrl(){
		return CalleRelApplication.getInstance().getApplicationContext().getString(R.string.domain_url);
	}

	/**
	 * Returns the cookie URL
	 * @return
	 */
	public static String getCookieUrl() {
		// The leading dot gives a domain cookie that also covers subdomains.
		return "." + getDomainUrl();
	}

	/**
	 * Get a file path from the given resource
	 * @param con the context
	 * @param rId the resource identifier
	 * @return the path
	 */
	public static String resourceIdToFilePath(Context con, int rId) {
		String path = String.format("android.resource://%s/%d", con.getPackageName(), rId);
		return Uri.parse(path).toString();
	}

	/**
	 * Checks whether or not we are running on a Tablet device,
	 * this is used with Android Resources for different levels of UI
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isTablet(Context context) {
		return context.getResources().getBoolean(R.bool.isTablet);
	}

	/**
	 * Return a Bundle object with query parameters of the provided URL as bundle arguments
	 *
	 * @param uri
	 * @return
	 */
	public static Bundle getAllUriQueryParameters(Uri uri) {
		Bundle b = new Bundle();
		Set<String> params = uri.getQueryParameterNames();
		for (String param : params) {
			// getQueryParameter returns only the first value of a repeated parameter.
			b.putString(param, uri.getQueryParameter(param));
		}
		// Callers get null, never an empty Bundle, when the URI has no query parameters.
		if (b.isEmpty()) {
			b = null;
		}
		return b;
	}

	/**
	 * Return a HashMap String:String key:value query parameters of the provided URL
	 *
	 * @param url
	 * @return
	 */
	public static HashMap<String, String> urlQueryParametersToMap(String url) {
		HashMap<String, String> map = new HashMap<>();
		Uri uri = Uri.parse(url);
		Set<String> params = uri.getQueryParameterNames();
		for (String param : params) {
			// Repeated parameters keep only their first value.
			map.put(param, uri.getQueryParameter(param));
		}
		return map;
	}

	/**
	 * Return the file type extension part when given a filepath, from the end of the filepath.
	 * @param filePath file path (/person/documents/homework.pdf)
	 * @return file type (pdf)
	 */
	public static String getFileTypeFromFilePath(String filePath) {
		// Get the file type by splitting the path at the extension, then grab the last part of the extension array
		String extension = "";
		// Only the last path segment is examined, so "/dir.v2/file" gives "" and "archive.tar.gz"
		// gives "gz"; ".bashrc" gives "bashrc".
		String[] pathSplit = filePath.split("\\/");
		String[] extentionSplit = (pathSplit[pathSplit.length - 1]).split("\\.");
		if (extentionSplit.length > 1) {
			extension = extentionSplit[extentionSplit.length - 1];
		}
		return extension;
	}

	/**
	 * Find and replace the file extension. e.g. Given a url with extension .mp3 you could replace with .mp4
	 * @param source Original URL, e.g. myfile.mp3
	 * @param newExtension The file type you would like to replace with (and the extension you are adding), e.g. mp4
	 * @return the new string, e.g. myfile.mp4
	 */
	public static String renameFileExtension(String source, String newExtension) {
		String target;
		String currentExtension = getFileTypeFromFilePath(source);
		if (currentExtension.equals("")) {
			// A path with no extension gets one appended: "song" with "mp4" becomes "song.mp4".
			target = source + "." + newExtension;
		} else {
			// Terminates the string with the suffix, precedes the suffix with a period and "regexp escapes" the string so that it may be used regularly with replaceFirst()
			String sourceRegex =  Pattern.quote("." + currentExtension) + "$";
			// Escapes the $ and \ to ensure it won't be interpreted later on during replaceFirst() .
			String targetRegex =  Matcher.quoteReplacement("." + newExtension);
			// For testing purposes myfile.mp3 should = -> myfile.mp4
			target = source.replaceFirst(sourceRegex, targetRegex);
		}
		return target;
	}

	/**
	 * Converts a string of key-value to a Hashtable.
	 *
	 * @param argumentString the key-value string
	 * @return the Hashtable
	 */
	public static Hashtable<String, String> convertToHashtable(String argumentString) {
		return convertToHashtable(argumentString, DEL_COMMA);
	}
	
	/**
	 * Converts a string of key-value to a Hashtable.
	 *
	 * @param argumentString the key-value string
	 * @param delimiter
	 * @return the Hashtable
	 */
	public static Hashtable<String, String> convertToHashtable(String argumentString, String delimiter) {
		Hashtable<String, String> arguments = new Hashtable<>();
		if (!Utils.isEmpty(argumentString)) {
			// The delimiter is a regular expression; DEL_COLON holds ";" despite its name.
			final String pairs[] = argumentString.split(delimiter);
			for (final String argument : pairs) {
				// Splits on the first "=" only, so "b=2=3" stores key "b" with value "2=3"; a pair
				// without "=" stores an empty value.
				final String[] keyValuePair = argument.split("=", 2);
				// Keys are trimmed so "a=1; b=2" yields key "b"; values keep their spaces, and a
				// later duplicate key replaces an earlier one.
				final String name = keyValuePair[0].trim();
				int kvpLength = keyValuePair.length;
				final String value = (kvpLength > 1) ? keyValuePair[1] : Utils.EMPTY;
				arguments.put(name, value);
			}
		}
		return arguments;
	}

	/**
	 * Convert xml resources array into normal array object
	 *
	 * @param arrayId
	 * @return array of integer with resource ids
	 */
	public static int[] getResourceArray(final int arrayId) {
		TypedArray resArray = mAppContext.getResources().obtainTypedArray(arrayId);
		int[] resIds = new int[resArray.length()];
		for (int i = 0; i < resIds.length; i++) {
			// Entries that are not resource references come back as 0.
			resIds[i] = resArray.getResourceId(i, 0);
		}
		resArray.recycle();
		return resIds;
	}

	/**
	 * Find resource id of given drawable file name
	 *
	 * @return Resource id of drawable file, 0 of none found.
	 */
	public static int getDrawableResourceId(final String name) {
		return getResourceId(name, "drawable");
	}

    /**
     * Find resource id of a given string by name
     *
     * @param name
     * @return Resource id of the string, 0 of none found.
     */
    public static int getStringResourceId(final String name) {
        return getResourceId(name, "string");
    }

	/**
	 * Find resource id of a given integer by name
	 *
	 * @param name
	 * @return Resource id of the integer, 0 of none found.
	 */
	public static int getIntegerResourceId(final String name) {
		return getResourceId(name, "integer");
	}

	/**
	 * Find resource id of a given raw resource file name
	 *
	 * @return Resource id of raw file, 0 of none found.
	 */
	public static int getRawResourceId(final String name) {
		return getResourceId(name, "raw");
	}

	/**
	 * Find resource id using resource name and resource type
	 *
	 * @param name
	 * @param type
	 * @return Resource id, 0 of none found.
	 */
	private static int getResourceId(final String name, final String type) {
		int resId = 0;
		// Empty names, including "null", return 0 without a lookup.
		if (!Utils.isEmpty(name)) {
			final Resources res = mAppContext.getResources();
			resId = res.getIdentifier(name, type, mAppContext.getPackageName());
		}
		return resId;
	}


    /**
     * Generate a value suitable for use in {@link View#setId(int)}.
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public static int generateViewId() {
		int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			result = View.generateViewId();
        } else {
			// Retries until the compare-and-set wins, so threads racing here never get the same
			// ID; the value returned is the one before the increment.
			for (;;) {
				result = sNextGeneratedId.get();
				// aapt-generated IDs have the high byte nonzero; clamp to the range under that.
				int newValue = result + 1;
				// 0x00FFFFFF is the largest ID with the high byte still zero.
				if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
				if (sNextGeneratedId.compareAndSet(result, newValue)) {
					break;
				}
			}
        }
		return result;
	}

	/**
	 * Replaces the default domain with the configured domain in any url containing "aofl"
	 * @param url - the url to format
	 * @return formatted url
     */
	public static String formatAoflUrl(String url){
		if (isEmpty(url)) {
			url = EMPTY;
		} else if (url.contains("aofl")) {
			// Only URLs containing "aofl" get the domain replaced; empty input, including "null",
			// comes back as "".
			url = url.replace("learning-app.example", mAppContext.getString(R.string.domain_url));
		}

		return url;
	}

	public static String withForwardSlash(String relativeUrl){
		// "foo" becomes "/foo"; URLs already starting with "/" or with an http or https scheme are
		// returned unchanged.
		return (!isEmpty(relativeUrl) && !relativeUrl.startsWith("/") && !URLUtil.isNetworkUrl(relativeUrl)) ? "/" + relativeUrl : relativeUrl;
	}

	/**
	 * Check to see if the app has been granted a specific permission
	 * @param permissionString
	 * @return
     */
	public static boolean hasPermission(String permissionString){
		return ((mAppContext.checkCallingOrSelfPermission(permissionString)) == PackageManager.PERMISSION_GRANTED);
	}


	/**
	 * Constructs and returns a CookieDTO object with the given params.
	 *
	 * @param t cookie type
	 * @param v cookie value
	 *
	 * @return a CookieDTO object with the given params
	 */
	public static CookieDTO constructCookie(String t, String v) {
		CookieDTO c = new CookieDTO();
		// encode the cookie value
		try {
			// Stored URL-encoded so spaces and separators in the value cannot break the cookie
			// string.
			c.value = URLEncoder.encode(v, "UTF-8");
		} catch (Exception e) {
			c.value = "";
			Logger.d(TAG, "constructCookie() cookie.value e: " + e.toString());
		}
		try {
			c.type = URLEncoder.encode(t, "UTF-8");
		} catch (Exception e) {
			c.type = "";
			c.value = "";
			Logger.d(TAG, "constructCookie() cookie.type e: " + e.toString());
		}
		// Every cookie built here is secure, site-wide on path "/" and scoped to the domain with a
		// leading dot.
		c.secure = "true";
		c.path = "/";
		c.domain = Utils.getCookieUrl();
		return c;
	}

	/**
	 * Constructs the cookie for resource quality
	 *
	 * @return the speed setting cookie
	 */
	public static CookieDTO constructResourceQualityCookie() {
		// Get the resource quality preference from shared preferences
		SharedPref sp = new SharedPref(mAppContext, SharedPref.DEFAULT_FILE);
		// Cookie value defaults to "normal"
		String cookieValue = sp.getStringPref(Config.RESOURCE_QUALITY, Config.RESOURCE_QUALITY_NORMAL);
		return Utils.constructCookie("speedsetting", cookieValue);
	}

	/**
	 * Gets a cookie based on its cookie type
	 *
	 * @param cookieType
	 * @return
	 */
	public static String getCookie(String cookieType) {
		String cookie = "";
		CookieManager cm = CookieManager.getInstance();
		String cookieStr = cm.getCookie(Utils.getCookieUrl());
		// Cookie pairs are separated by ";" and split on the first "="; the string is split
		// before decoding, so an encoded ";" or "=" stays inside its value.
		Hashtable<String, String> cookieArr = Utils.convertToHashtable(cookieStr, Utils.DEL_COLON);
		cookie = cookieArr.get(cookieType);
		if (cookie == null) {
			cookie = "";
		}
		// decode the cookie value
		try {
			// A bad escape in the value ends in the catch and the method returns an empty string.
			cookie = URLDecoder.decode(cookie, "UTF-8");
		} catch (Exception e) {
			Logger.d(TAG, "getCookie() e: " + e.toString());
			return "";
		}
		return cookie;
	}

    /**
     * Clears the last activity area cookie
	 */
	public static void clearLastActivityAreaCookie() {
		Logger.d(TAG, "clearLastActivityAreaCookie()");
		// Clearing means writing the cookie again with an empty value.
		CookieDTO c = Utils.constructCookie("lastactivityarea", "");
		CookieManager cm = CookieManager.getInstance();
		cm.setCookie(Utils.getCookieUrl(), c.toString());
	}

	/**
	 * Sets a cookie item
	 *
	 * @param cookie
	 */
	public static void setCookie(CookieDTO cookie) {
		CookieManager.getInstance().setCookie(Utils.getCookieUrl(), cookie.toString());
	}

	/**
	 * Append international_school cookie to url string
	 *
	 * @param url the url to be appended to
	 * @return a url with international_school cookie
	 */
	public static String withInternationalCookie(String url) {
		String internationalCookieValue = Utils.getCookie("international_school");
		// Skipped if the URL already carries the parameter or no cookie value exists, so repeated
		// calls do not add it twice.
		if (!isEmpty(url) && !url.contains("international_school=") && !isEmpty(internationalCookieValue)) {
			// Uses "&" when a query already exists: "page?x=1" becomes
			// "page?x=1&international_school=" plus the value.
			url += (url.contains("?")) ? "&" : "?";
			url += "international_school=" + internationalCookieValue;
		}
		return url;
	}

	/**
	 * Splits string by size, returns a list with string parts
	 *
	 * @param text
	 * @param size
	 * @return
	 */
	public static List<String> splitBySize(String text, int size) {
		List<String> strings = new ArrayList<>();
		if (!isEmpty(text)) {
			// size must be positive; "abcdefg" with size 3 gives "abc", "def", "g", and empty
			// input gives an empty list.
			for (int i = 0; i < text.length(); i += size) {
				int lower = i;
				int upper = Math.min(text.length(), lower + size);
				strings.add(text.substring(lower, upper));
			}
		}
		return strings;
	}

	/**
	 * Prints the given Base64 bitmap or the image at the given url,
	 * or shows a popup if the system doesn't support printing
	 */
	public static void print(final FragmentActivity activity, final String data, final boolean isBitmap) {
		// Nothing is printed or shown once the activity is finishing, since a popup needs a live
		// fragment manager.
		if (!activity.isFinishing()) {
			if (PrintHelper.systemSupportsPrint()) {
				Logger.d(TAG, "system supports Print");
				if (isBitmap) {
					// Undecodable data gives a null bitmap, and printBitmap then does nothing.
					Utils.printBitmap(activity, Utils.stringToBitmap(data));
				} else {
					ImageRequest ir = new ImageRequest(Config.getInstance().constructUrl(data),
							new Response.Listener<Bitmap>() {
								@Override
								public void onResponse(Bitmap bitmap) {
									Utils.printBitmap(activity, bitmap);
								}
							}, 0, 0, null,
							new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									Logger.d(TAG, (error.getMessage() != null) ? error.getMessage() : "Something went wrong while fetching the image");
								}
							});
					VolleySingleton.getInstance().getRequestQueue().add(ir);
				}
			} else {
				Logger.d(TAG, "system doesn't support Print");
				String title = activity.getString(R.string.popup_print_not_supported_title);
				String body = activity.getString(R.string.popup_print_not_supported_body);
				PopupMessage.newInstance(title, body, true).show(activity.getSupportFragmentManager(), null);
			}
		}
	}

	private static void printBitmap(Context context, Bitmap bitmap) {
		// A null bitmap is skipped silently; print failures are only logged.
		if (bitmap != null) {
			try {
				PrintHelper photoPrinter = new PrintHelper(context);
				photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
				photoPrinter.printBitmap("ELA print", bitmap);
			} catch (Exception e) {
				Logger.d(TAG, "printBitmap() e: " + e);
			}
		}
	}
}
