/*
 * Wraps the default SharedPreferences so that keys and values written or read through it are
 * AES-encrypted and Base64-encoded in storage. The constructor fills two static fields that all
 * instances and editors share: the backing preferences and a random AES key. That key is itself
 * stored in the same preferences, under a name derived by password-based key derivation from the
 * package name and the device's ANDROID_ID. Typed puts in EncryptedEditor turn booleans and
 * numbers into text, and the typed getters parse that text back. Getters find an entry by
 * encrypting the requested name again, so they depend on the cipher giving the same output for the
 * same input and key.
 */
package com.soldavex.account;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedPreferences implements SharedPreferences {

	/**
	 * Set only by the first construction, so later contexts reuse the first one's preferences;
	 * EncryptedEditor reads it too, so an instance must exist before any editor is made.
	 */
	private static SharedPreferences prefs;
	/**
	 * Raw AES key bytes for encrypt and decrypt, reloaded on each construction from the stored
	 * Base64 text.
	 */
	private static byte[] key;

	private static boolean debug = false;

	private static final String TAG = EncryptedPreferences.class.getName();

	public EncryptedPreferences(Context context) {
		if (null == prefs) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		try {
			// The alias depends only on package and device, so later runs find the same stored
			// key; when none exists, a new one is committed synchronously before it is used.
			final String keyAlias = deriveKeyString(context);
			String keyString = prefs.getString(keyAlias, null);
			if (keyString == null) {
				keyString = generateRandomKey();
				prefs.edit().putString(keyAlias, keyString).commit();
			}
			key = decodeBase64(keyString);
		} catch (Exception e) {
			if (debug) {
				Log.e(TAG, "Error init:" + e.getMessage());
			}
			// Construction fails outright rather than continuing without a usable key.
			throw new IllegalStateException(e);
		}
	}

	private static String encodeBase64(final byte[] data) {
		// Both Base64 helpers use the same flags, so text written by one decodes with the other.
		return Base64.encodeToString(data, Base64.NO_PADDING | Base64.NO_WRAP);
	}

	private static byte[] decodeBase64(final String data) {
		return Base64.decode(data, Base64.NO_PADDING | Base64.NO_WRAP);
	}

	private static String deriveKeyString(Context context)
			throws NoSuchAlgorithmException, NoSuchProviderException,
			InvalidKeySpecException {
		final char[] password = context.getPackageName().toCharArray();
		// A null ANDROID_ID would throw here and surface as the constructor's
		// IllegalStateException.
		final byte[] salt = getDeviceSeed(context).getBytes();

		SecretKey key = null;
		try {
			// Derives 256 bits over 2000 iterations from the "BC" provider; the result serves only
			// as a preference name.
			key = deriveKey(password, salt, "PBKDF2WithHmacSHA1", 2000, 256);
		} catch (NoSuchAlgorithmException e) {
			// fall back when PBKDF2WithHmacSHA1 is not available
			key = deriveKey(password, salt, "PBEWithMD5AndDES", 2000, 256);
		}
		return encodeBase64(key.getEncoded());
	}

	private static String getDeviceSeed(Context context) {

		String seed = null;
		try {
			// SERIAL is read but not used; the seed is always ANDROID_ID
			if (TextUtils.isEmpty((String) Build.class.getField("SERIAL").get(null))) {
			}
			seed = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			seed = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}

		return seed;
	}

	private static String generateRandomKey() throws NoSuchAlgorithmException {
		SecureRandom secureRandom = new SecureRandom();
		KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
		// Tries 256-bit AES, then 192, then 128, keeping the first size the generator accepts;
		// that length then decides which AES variant encrypt uses.
		try {
			keyGenerator.init(256, secureRandom);
		} catch (Exception e) {
			try {
				keyGenerator.init(192, secureRandom);
			} catch (Exception e1) {
				keyGenerator.init(128, secureRandom);
			}
		}
		return encodeBase64(keyGenerator.generateKey().getEncoded());
	}

	private static SecretKey deriveKey(final char[] password,
			final byte[] salt, final String algorithm, final int iterations,
			final int keyLength) throws NoSuchAlgorithmException,
			NoSuchProviderException, InvalidKeySpecException {

		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algorithm,
				"BC");

		// An iteration count of 0 becomes 1000; every call here passes 2000.
		int it = iterations == 0 ? 1000 : iterations;
		PBEKeySpec keySpec = new PBEKeySpec(password, salt, it, keyLength);

		return keyFactory.generateSecret(keySpec);
	}

	private static String encrypt(String value) {

		// Null and empty text pass through unchanged, so an empty value is stored as empty text,
		// not ciphertext.
		if (value == null || value.length() == 0) {
			return value;
		}
		String encrypted = null;
		try {
			Cipher cipher = Cipher.getInstance("AES", "BC");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			encrypted = encodeBase64(cipher.doFinal(value.getBytes("UTF-8")));
		} catch (Exception e) {
			if (debug) {
				Log.w(TAG, "encrypt", e);
			}
		}
		// Any failure gives null; failures are logged only when debug is true.
		return encrypted;
	}

	private static String decrypt(String encrypted) {

		if (encrypted == null || encrypted.length() == 0) {
			return encrypted;
		}
		String value = null;
		try {
			Cipher cipher = Cipher.getInstance("AES", "BC");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			// Reverses encrypt: Base64 to bytes, decrypt with the shared key, then UTF-8 text; any
			// failure gives null.
			value = new String(cipher.doFinal(decodeBase64(encrypted)), "UTF-8");

		} catch (Exception e) {
			if (debug) {
				Log.w(TAG, "decrypt", e);
			}
		}
		return value;
	}

	public EncryptedEditor newEditor() {
		return new EncryptedEditor();
	}

	/**
	 * Each put encrypts both the name and the value, then delegates to an editor of the shared
	 * backing preferences.
	 */
	public static class EncryptedEditor implements Editor {
		private Editor editor;

		private EncryptedEditor() {
			editor = prefs.edit();
		}

		@TargetApi(9)
		@Override
		public void apply() {
			// apply exists only from API 9, so older versions fall back to a synchronous commit.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				editor.apply();
			} else {
				commit();
			}
		}

		@Override
		public Editor clear() {
			editor.clear();
			return this;
		}

		@Override
		public boolean commit() {
			return editor.commit();
		}

		@Override
		public Editor putBoolean(String key, boolean value) {
			// For example, putInt("n", 5) stores encrypt("5") under encrypt("n"), and getInt
			// parses the decrypted "5" back.
			editor.putString(encrypt(key), encrypt(Boolean.toString(value)));
			return this;
		}

		@Override
		public Editor putFloat(String key, float value) {
			editor.putString(encrypt(key), encrypt(Float.toString(value)));
			return this;
		}

		@Override
		public Editor putInt(String key, int value) {
			editor.putString(encrypt(key), encrypt(Integer.toString(value)));
			return this;
		}

		@Override
		public Editor putLong(String key, long value) {
			editor.putString(encrypt(key), encrypt(Long.toString(value)));
			return this;
		}

		@Override
		public Editor putString(String key, String value) {
			editor.putString(encrypt(key), encrypt(value));
			return this;
		}

		@TargetApi(11)
		@Override
		public Editor putStringSet(String key, Set<String> values) {
			// Each member is encrypted on its own; values must be non-null because size() is read
			// first.
			Set<String> encryptedValues = new HashSet<String>(values.size());

			for (String value : values) {
				encryptedValues.add(encrypt(value));
			}

			editor.putStringSet(encrypt(key), encryptedValues);
			return this;
		}

		@Override
		public Editor remove(String key) {
			editor.remove(encrypt(key));
			return this;
		}

	}

	@Override
	public boolean contains(String key) {
		return prefs.contains(encrypt(key));
	}

	@Override
	public Editor edit() {
		return newEditor();
	}

	@Override
	public Map<String, ?> getAll() {
		// Values are decrypted from their toString form, so every result is a string. An entry
		// decrypt cannot handle maps to null instead of being skipped, and several null names
		// merge into one map key.
		Map<String, ?> encryptedMap = prefs.getAll();
		Map<String, String> decryptedMap = new HashMap<String, String>(
				encryptedMap.size());
		for (Map.Entry<String, ?> entry : encryptedMap.entrySet()) {
			try {
				decryptedMap.put(decrypt(entry.getKey()),
						decrypt(entry.getValue().toString()));

			} catch (Exception e) {
				// Ignore
			}
		}
		return decryptedMap;
	}

	@Override
	public boolean getBoolean(String key, boolean defaultValue) {
		String encryptedValue = prefs.getString(encrypt(key), null);
		if (encryptedValue != null) {
			try {
				// parseBoolean never throws, so any text other than "true", including null from a
				// failed decrypt, gives false.
				return Boolean.parseBoolean(decrypt(encryptedValue));
			} catch (NumberFormatException e) {
				throw new ClassCastException(e.getMessage());
			}
		}
		return defaultValue;
	}

	@Override
	public float getFloat(String key, float defaultValue) {
		String encryptedValue = prefs.getString(encrypt(key), null);
		if (encryptedValue != null) {
			try {
				// A failed decrypt gives null, and parseFloat rejects that with
				// NullPointerException; both errors become ClassCastException, the interface's
				// signal for a wrong type.
				return Float.parseFloat(decrypt(encryptedValue));
			} catch (NumberFormatException | NullPointerException e) {
				throw new ClassCastException(e.getMessage());
			}
		}
		return defaultValue;
	}

	@Override
	public int getInt(String key, int defaultValue) {
		String encryptedValue = prefs.getString(encrypt(key), null);
		if (encryptedValue != null) {
			try {
				// parseInt reports null as NumberFormatException as well, so a failed decrypt also
				// surfaces as ClassCastException.
				return Integer.parseInt(decrypt(encryptedValue));
			} catch (NumberFormatException e) {
				throw new ClassCastException(e.getMessage());
			}
		}
		return defaultValue;
	}

	@Override
	public long getLong(String key, long defaultValue) {
		String encryptedValue = prefs.getString(encrypt(key), null);
		if (encryptedValue != null) {
			try {
				return Long.parseLong(decrypt(encryptedValue));
			} catch (NumberFormatException e) {
				throw new ClassCastException(e.getMessage());
			}
		}
		return defaultValue;
	}

	@Override
	public String getString(String key, String defaultValue) {
		String encrypted = prefs.getString(encrypt(key), null);
		// A stored value that fails to decrypt returns null, not defaultValue.
		return encrypted != null ? decrypt(encrypted) : defaultValue;
	}

	@TargetApi(11)
	@Override
	public Set<String> getStringSet(String key, Set<String> defaultValues) {
		Set<String> encryptedSet = prefs.getStringSet(encrypt(key), null);
		if (encryptedSet != null) {
			Set<String> decryptedSet = new HashSet<String>(encryptedSet.size());

			for (String encryptedValue : encryptedSet) {
				// Members that fail to decrypt all become null and merge into one set entry.
				decryptedSet.add(decrypt(encryptedValue));
			}
			return decryptedSet;
		}
		return defaultValues;
	}

	@Override
	public void registerOnSharedPreferenceChangeListener(
			OnSharedPreferenceChangeListener listener) {
		// Listeners sit on the backing preferences, so they receive encrypted key names.
		prefs.registerOnSharedPreferenceChangeListener(listener);
	}

	@Override
	public void unregisterOnSharedPreferenceChangeListener(
			OnSharedPreferenceChangeListener listener) {
		prefs.unregisterOnSharedPreferenceChangeListener(listener);
	}
}
