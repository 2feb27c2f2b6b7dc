/*
 * Gathers the SDK's shared helpers: resource lookup by name, language choice, toasts and dialogs,
 * device facts, input rules, request signing and answer checks, and account and file storage.
 * Request signing and answer checking both hash with the app key from Preferences but place it
 * differently, and file encryption uses a key that fileCipher creates and stores on first use.
 * Account helpers forward to Preferences, so their rules live there. The progress tracker, alert
 * manager, giftcode url and captcha bitmap are static, one copy for the whole process.
 */
package com.soldavex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.soldavex.account.Preferences;
import com.soldavex.manager.SoldaVex;
import com.soldavex.model.IGSession;
import com.soldavex.ui.Dialog.AlertDialogManager;
import com.soldavex.ui.Dialog.IGProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Static helpers shared by the whole SDK. Helpers that take no context use the activity held by
 * SoldaVex.
 */
public class SdkUtils {
	private static final String TAG = SdkUtils.class.getSimpleName();

	/** Tracks the one progress dialog on screen (see IGProgressDialog). */
	private static IGProgressDialog progressDialog;
	/** Holds at most one alert dialog (see AlertDialogManager). */
	private static final AlertDialogManager dialogManager = new AlertDialogManager();
	/** The giftcode page url; "" when the server sent none. */
	private static String giftcodeUrl = "";
	/** The last captcha image. */
	private static Bitmap bitmap;

	/**
	 * Looks a resource up by "type_name": the part before the first '_' is the resource type, e.g.
	 * "id_login_btnLogin" is the id login_btnLogin. Returns 0 when there is no such resource.
	 */
	public static int getResourceId(Context context, String typeAndName) {
		// Only the first '_' splits, so the name may hold more. Example:
		// "drawable_ingame_menu_button1_selector" splits at index 8 into type "drawable" and name
		// "ingame_menu_button1_selector". With no '_', split is -1 and substring(0, -1) throws
		// StringIndexOutOfBoundsException.
		int split = typeAndName.indexOf('_');
		return context.getResources().getIdentifier(typeAndName.substring(split + 1),
				typeAndName.substring(0, split), context.getPackageName());
	}

	/**
	 * True (Vietnamese texts) unless the stored language is English. Before the settings are
	 * ready the language is Vietnamese.
	 */
	public static boolean isVietnamese() {
		Preferences preferences = Preferences.getInstance();
		// prefs is tested first so getLanguage is not called while it is null; any stored language
		// other than LANG_EN gives Vietnamese.
		return preferences.prefs == null || !SdkConstants.LANG_EN.equals(preferences.getLanguage());
	}

	public static int dpToPx(Context context, int dp) {
		// Rounded to the nearest pixel: 10 dp at density 1.5 gives 15, and 3 dp gives 4.5, which
		// rounds to 5.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows the "please wait" dialog unless one is already showing.
	 */
	public static void showProgressDialog(Context context) {
		// Created on the first call and reused after, so later calls only hand the current context
		// to showProgress.
		if (progressDialog == null) {
			// The tracker itself is never shown, so it need not hold the activity.
			progressDialog = new IGProgressDialog(context.getApplicationContext());
		}
		progressDialog.showProgress(context);
	}

	/**
	 * Shows a progress dialog with message, replacing the tracked one.
	 */
	public static void showProgressMessage(Context context, String message) {
		if (progressDialog == null) {
			progressDialog = new IGProgressDialog(context.getApplicationContext());
		}
		progressDialog.showProgressWithMessage(context, message);
	}

	public static void dismissProgressDialog() {
		// Does nothing when no progress dialog was ever shown.
		if (progressDialog != null) {
			progressDialog.dismissProgress();
		}
	}

	/**
	 * One-button alert under the default notification title; OK finishes activity when isFinish
	 * is set. The title argument is not shown: the dialog always uses the default title.
	 */
	public static void showDialog(Activity activity, String title, String message, boolean cancelable,
			boolean isFinish) {
		dialogManager.showAlertDialog(activity, message, cancelable, isFinish);
	}

	/**
	 * The transaction information dialog for a payment answer; OK closes activity unless it is
	 * the task root. The title and last argument are not used: this type has its own title and
	 * always closes.
	 */
	public static void showTransactionInfo(Activity activity, String title, String message, boolean cancelable,
			boolean isFinish) {
		dialogManager.showTransactionInfo(activity, message, cancelable);
	}

	/**
	 * The bank payment dialog for transRef (confirm or cancel the payment).
	 */
	public static void showPaymentDialog(Activity activity, String transRef, boolean cancelable) {
		dialogManager.showPaymentDialog(activity, transRef, cancelable);
	}

	/**
	 * Starts cls from activity and closes activity, unless it is the task root (the game).
	 */
	public static void restartActivity(Activity activity, Class cls) {
		// The new activity is started in every case; only the closing depends on isTaskRoot.
		activity.startActivity(new Intent(activity, cls));
		if (!activity.isTaskRoot()) {
			activity.finish();
		}
	}

	public static void openUrl(String url) {
		// Uses SoldaVex's current activity to start whichever app handles ACTION_VIEW for url.
		SoldaVex.getInstance().getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Hides the status and navigation bars.
	 */
	public static void setFullScreen(Activity activity) {
		// The window flag hides the status bar; the decor view flags also hide navigation, and
		// IMMERSIVE_STICKY lets a swipe show the bars for a moment before they hide again.
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	@SuppressWarnings("deprecation")
	public static Display getDisplay(Context context) {
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	}

	/**
	 * Large and extra large screens are tablets.
	 */
	public static boolean isTablet(Context context) {
		// The mask keeps only the size bits: NORMAL fails, while LARGE and XLARGE are at least
		// LARGE and pass.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * False only when the network is known to be down; with no activity yet it cannot be told,
	 * and the request itself reports a failure.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isNetworkConnected() {
		Activity activity = SoldaVex.getInstance().getActivity();
		if (activity == null) {
			return true;
		}
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null, which counts as disconnected.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Loads the raw font resource id: it is copied once into the cache directory, since a
	 * Typeface is made from a file. Returns null (the default font) when that fails.
	 */
	public static Typeface loadTypeface(Context context, int id) {
		File file = null;
		try {
			// The cache file is named after the resource entry plus ".ttf", so each font is copied
			// on the first call and read from the cache after that.
			file = new File(context.getCacheDir(), context.getResources().getResourceEntryName(id) + ".ttf");
			if (!file.exists()) {
				InputStream in = context.getResources().openRawResource(id);
				OutputStream out = new FileOutputStream(file);
				copy(in, out);
				in.close();
				out.close();
			}
			return Typeface.createFromFile(file);
		} catch (Exception e) {
			Log.e(TAG, "Cannot load typeface: " + e.getMessage());
			if (file != null) {
				// A failed copy may leave a partial file; deleting it makes the next call copy
				// again instead of reusing a broken font.
				file.delete();
			}
			return null;
		}
	}

	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * The game's version code, "" when it cannot be read.
	 */
	@SuppressWarnings("deprecation")
	public static String getAppVersionCode() {
		Activity activity = SoldaVex.getInstance().getActivity();
		try {
			// Needs SoldaVex's activity; the package read is that activity's own.
			return String.valueOf(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * The Android SDK level of the device, sent as its OS.
	 */
	public static String getSdkId() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	/**
	 * A stable id for this device: its ANDROID_ID.
	 */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * "10000" gives "10,000". A value that is not a number is returned as given.
	 */
	public static String formatNumber(String number) {
		try {
			// Trimmed before parsing, and US symbols keep ',' as the separator on any device
			// locale. Example: " 1234567 " gives "1,234,567" and "-1500" gives "-1,500"; "12.5"
			// fails to parse and comes back unchanged. A null number throws NullPointerException,
			// which is not caught.
			return new DecimalFormat("#,###", new DecimalFormatSymbols(Locale.US)).format(Long.parseLong(number.trim()));
		} catch (NumberFormatException e) {
			return number;
		}
	}

	/**
	 * The string under key, "" when it is missing.
	 */
	public static String getJsonString(JSONObject json, String key) {
		return json.optString(key, "");
	}

	/**
	 * Only a-z and 0-9, at least one character.
	 */
	public static boolean isAlphanumeric(String text) {
		// matches needs the whole string to fit: "abc1" passes, while "Abc1" and "ab c" fail.
		return text.matches("[a-z0-9]+");
	}

	public static boolean isValidEmail(String email) {
		// The platform pattern must match the whole text; "a@mail" fails because its domain has no
		// dot.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * 10 or 11 digits.
	 */
	public static boolean isValidPhone(String phone) {
		// Example: "0912345678" and "09123456789" pass, "09123" is too short, and "+84912345678"
		// fails on the '+'.
		return phone.matches("[0-9]{10,11}");
	}

	/**
	 * MD5 of the values of every pair but "sign", ordered by name, followed by the app key.
	 */
	public static String generateSign(List pairs) {
		List sorted = new ArrayList();
		for (Iterator iterator = pairs.iterator(); iterator.hasNext(); ) {
			BasicNameValuePair pair = (BasicNameValuePair) iterator.next();
			// The incoming "sign" pair is skipped, so a list that already carries one signs the
			// same as without it.
			if (!pair.getName().equals("sign")) {
				sorted.add(pair);
			}
		}
		// Collections.sort is stable, so pairs with the same name keep their list order.
		Collections.sort(sorted, new Comparator() {
			@Override
			public int compare(Object a, Object b) {
				// Names compare with String.compareTo, so uppercase letters sort before lowercase.
				return ((BasicNameValuePair) a).getName().compareTo(((BasicNameValuePair) b).getName());
			}
		});
		StringBuilder values = new StringBuilder();
		for (Iterator iterator = sorted.iterator(); iterator.hasNext(); ) {
			String value = ((BasicNameValuePair) iterator.next()).getValue();
			// A null value adds nothing, exactly like an empty one.
			values.append(value == null ? "" : value);
		}
		// Example: pairs b=2, a=1 and sign=x join in name order to "12", then the app key is
		// appended and the whole text is hashed.
		return md5(values.append(Preferences.getInstance().getAppKey()).toString());
	}

	/**
	 * Replaces every "sign" pair with a new one computed from the pairs as they are now.
	 */
	public static void signParams(List params) {
		for (Iterator iterator = params.iterator(); iterator.hasNext(); ) {
			if (((BasicNameValuePair) iterator.next()).getName().equals("sign")) {
				// Removing through the iterator avoids ConcurrentModificationException, and params
				// must allow removal; afterwards the list holds exactly one sign pair, at the end.
				iterator.remove();
			}
		}
		params.add(new BasicNameValuePair("sign", generateSign(params)));
	}

	/**
	 * Checks the "sign" of a server answer: signWithSuffix of the values of all other top-level
	 * keys, ordered by key. False when there is no sign.
	 */
	public static boolean verifySign(JSONObject json) {
		if (!json.has("sign")) {
			return false;
		}
		List keys = new ArrayList();
		// Only top-level keys count; a nested object adds its whole JSON text.
		for (Iterator iterator = json.keys(); iterator.hasNext(); ) {
			String key = (String) iterator.next();
			if (!key.equals("sign")) {
				keys.add(key);
			}
		}
		Collections.sort(keys);
		StringBuilder values = new StringBuilder();
		for (Iterator iterator = keys.iterator(); iterator.hasNext(); ) {
			// String.valueOf keeps each value's text form: the number 1 adds "1", and true adds
			// "true".
			values.append(String.valueOf(json.opt((String) iterator.next())));
		}
		// Unlike generateSign, the app key goes first here. Example: {"status":1,"sign":s} passes
		// only when the MD5 of the app key followed by "1" equals s.
		return signWithSuffix(values.toString()).equals(json.optString("sign"));
	}

	/**
	 * MD5 of the app key followed by text.
	 */
	public static String signWithSuffix(String text) {
		return md5(Preferences.getInstance().getAppKey() + text);
	}

	/**
	 * Keeps the password typed for the request being built, to be stored with its account.
	 */
	public static void setPassword(String password) {
		Preferences.getInstance().setPassword(password);
	}

	/**
	 * Undoes the server's encoding of text with key: Base64, then XOR with the key's bytes. With
	 * an empty key the text is returned unchanged.
	 */
	public static String decodeWithKey(String text, String key) {
		if (TextUtils.isEmpty(key)) {
			return text;
		}
		try {
			byte[] data = Base64.decode(text, Base64.DEFAULT);
			byte[] keyBytes = key.getBytes("UTF-8");
			for (int i = 0; i < data.length; i++) {
				// The key bytes repeat over the data: with a 3-byte key, data bytes 0, 3 and 6 all
				// use key byte 0.
				data[i] ^= keyBytes[i % keyBytes.length];
			}
			return new String(data, "UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "Cannot decode: " + e.getMessage());
			// Any failure, such as text that is not Base64, returns text as it came.
			return text;
		}
	}

	/**
	 * Reads the app-private file name, "" when it does not exist yet. When encrypted is set the
	 * content is decrypted with the file key.
	 */
	public static String readEncryptedFile(String name, boolean encrypted) throws Exception {
		Activity activity = SoldaVex.getInstance().getActivity();
		// Needs SoldaVex's activity; names refer to files in its private files directory.
		if (!activity.getFileStreamPath(name).exists()) {
			return "";
		}
		InputStream in = activity.openFileInput(name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		in.close();
		byte[] data = out.toByteArray();
		// Empty content never reaches the cipher, matching writeEncryptedFile, which writes empty
		// text as zero bytes.
		if (encrypted && data.length > 0) {
			// A changed or lost file key makes doFinal throw, and the exception goes to the
			// caller.
			data = fileCipher(Cipher.DECRYPT_MODE).doFinal(data);
		}
		return new String(data, "UTF-8");
	}

	/**
	 * Writes text to the app-private file name, encrypted with the file key when encrypted is set.
	 */
	public static void writeEncryptedFile(String text, String name, boolean encrypted) {
		try {
			byte[] data = text.getBytes("UTF-8");
			if (encrypted && data.length > 0) {
				data = fileCipher(Cipher.ENCRYPT_MODE).doFinal(data);
			}
			// MODE_PRIVATE replaces any earlier content of the file.
			OutputStream out = SoldaVex.getInstance().getActivity().openFileOutput(name, Context.MODE_PRIVATE);
			out.write(data);
			out.close();
		} catch (Exception e) {
			// Failures are logged and otherwise ignored; nothing is returned to the caller.
			Log.e(TAG, "Cannot write " + name + ": " + e.getMessage());
		}
	}

	/**
	 * The stored current user, or null.
	 */
	public static IGSession getCurrentSession() {
		return Preferences.getInstance().getLastUser();
	}

	/**
	 * Stores session in the account list and makes it the current user.
	 */
	public static void saveSession(IGSession session) {
		Preferences.getInstance().addUser(session);
	}

	public static void clearSession() {
		Preferences.getInstance().clearCurrentUser();
	}

	public static IGSession getSession(int index) {
		return Preferences.getInstance().getSession(index);
	}

	/**
	 * The stored accounts, each a JSON string.
	 */
	public static ArrayList getSessionList() {
		return Preferences.getInstance().loadUserList();
	}

	/**
	 * Takes the last stored account out of the list and puts it back, updated to level, as the
	 * last entry and the current user (after a level-0 account has filled in its info).
	 */
	public static void updateLastUserLevel(int level) {
		Preferences.getInstance().updateLastUserLevel(level);
	}

	public static void removeSessionByName(String username) {
		Preferences.getInstance().deleteAccount(username);
	}

	/**
	 * Stores the updated info of the current user; a blank password, email or phone keeps the
	 * stored one.
	 */
	public static void updateUserInfo(String username, String password, String email, String phone) {
		Preferences.getInstance().updateUserInfo(username, password, email, phone);
	}

	public static void setGiftcodeUrl(String url) {
		giftcodeUrl = url;
	}

	public static String getGiftcodeUrl() {
		return giftcodeUrl;
	}

	public static void setBitmap(Bitmap image) {
		bitmap = image;
	}

	public static Bitmap getBitmap() {
		return bitmap;
	}

	private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buffer = new byte[4096];
		int count;
		// Reads 4096 bytes at a time until read returns -1; neither stream is closed here, so
		// callers close both.
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
	}

	/**
	 * AES cipher for the account file. Its random key is made once and kept in the encrypted
	 * settings.
	 */
	private static Cipher fileCipher(int mode) throws Exception {
		Preferences preferences = Preferences.getInstance();
		String keyName = SoldaVex.appPackageName + ".IGfilekey";
		// The key name is built from the app package, and the key is made on the first call that
		// finds none and reused by every later call, so files written and read share it.
		String key = preferences.prefs.getString(keyName, null);
		if (TextUtils.isEmpty(key)) {
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			// 128 bits, kept as Base64 without line breaks and decoded the same way below.
			generator.init(128);
			key = Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
			preferences.editor.putString(keyName, key);
			// commit writes synchronously, so the key is stored before any data is encrypted with
			// it.
			preferences.editor.commit();
		}
		// Both modes use the same "AES" transformation, so what one call encrypts another can
		// decrypt.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(mode, new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES"));
		return cipher;
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				// Each byte is masked to 0-255 and printed as two lowercase hex digits, e.g. -1
				// gives "ff", so the 16-byte digest becomes 32 characters.
				hex.append(String.format("%02x", digest[i] & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are both required of every Java platform, so failure here is not
			// expected; it is rethrown unchecked so callers declare nothing.
			throw new IllegalStateException(e);
		}
	}
}
