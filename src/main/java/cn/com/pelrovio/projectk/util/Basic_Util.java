/*
 * Collects unrelated helpers. MD5 hashing and format checks are instance methods reached through a
 * lazily created singleton. Checks for blank text, CJK characters and connectivity, HTML stripping
 * and device and screen values are static. Nothing keeps state apart from the singleton reference.
 */
package cn.com.pelrovio.projectk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.security.MessageDigest;
import java.util.regex.Pattern;

/** Small string, network and device helpers. */
public class Basic_Util {
	private static Basic_Util instance;

	public static synchronized Basic_Util getInstance() {
		if (instance == null) {
			instance = new Basic_Util();
		}
		return instance;
	}

	/** Lower-case hex MD5 of the UTF-8 bytes. */
	public String MD5_Encryption(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				// b & 0xff turns the signed byte into 0–255 so %02x prints two digits, e.g. byte
				// -1 becomes ff, not ffffffff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Java requires MD5 and UTF-8 support, so this catch mostly sees a null s, whose
			// NullPointerException is rethrown here as IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	/** 11 digits starting with 1. */
	public boolean isMobileNO(String mobile) {
		// matches must cover the whole string, so "12345678901" passes, while a leading + or any
		// spaces make it fail.
		return mobile != null && Pattern.matches("1\\d{10}", mobile);
	}

	public boolean isEmail(String email) {
		return email != null && Pattern.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+", email);
	}

	public static boolean isChinese(char c) {
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		// Besides CJK ideographs, this also accepts CJK punctuation, full-width forms and general
		// punctuation such as em dashes or curly quotes.
		return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION;
	}

	public static boolean isEmpty(String s) {
		// Text of only whitespace, such as "  ", counts as empty.
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The text of an HTML fragment: tags removed, common entities decoded. */
	public static String htmlRemoveTag(String html) {
		if (html == null) {
			return "";
		}
		// The order matters. Script and style blocks are removed with their contents first, then
		// any other tags. &amp; is decoded last, so "&amp;lt;" becomes "&lt;" rather than "<".
		return html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "").replaceAll("<[^>]*>", "").replace("&nbsp;", " ")
				.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&").trim();
	}

	/** The device id sent as "sn" with check-ins. */
	public static String getSN(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
