/*
 * Keeps app settings and a list of saved user sessions behind one process-wide instance. Simple
 * settings (language, app id and key, client secret, password, callback URL, current user) go
 * through an EncryptedPreferences editor, under names prefixed with the app package name. The
 * session list holds JSON strings, each with username, password, tokens, contact fields, level and
 * userId, and is saved to an encrypted file as one ';'-joined string. init or setActivity must run
 * before any setting accessor, because prefs and editor stay null until then. addUser,
 * updateUserInfo and updateLastUserLevel also copy the changed user into the current-user setting.
 */
package com.soldavex.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.soldavex.manager.ActionManager;
import com.soldavex.manager.SoldaVex;
import com.soldavex.model.IGSession;
import com.soldavex.util.SdkConstants;
import com.soldavex.util.SdkUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

// SharedPreferences класс, где хранятся настройки нашего приложения
@SuppressLint("CommitPrefEdits")
public class Preferences {
	static public Preferences instance = null;
	static public final String TAG = Preferences.class.getSimpleName();
	// указываем собственно экземпляр SharedPreferences
	public EncryptedPreferences prefs;
	// editor, позволяющий нам вносить в prefs изменения.
	public EncryptedPreferences.EncryptedEditor editor;
	/**
	 * Raw list of JSON strings, one per saved user; getSession, addUser, deleteAccount and init
	 * reload it from the file, while the other methods use it as it stands.
	 */
	public ArrayList sessions;

	static public Preferences getInstance() {
		if (null == instance) {
			Preferences created = null;
			// The check is repeated inside the lock so two threads that both saw null still create
			// only one instance.
			synchronized (Preferences.class) {
				if (null == (created = instance)) {
					created = new Preferences();
					instance = created;
				}
			}
		}
		return instance;
	}

	/**
	 * Compares the userId of the stored current user with the given JSON's; any parse failure,
	 * such as an empty current user, gives false.
	 */
	private boolean isSameUser(String userJson) {
		try {
			IGSession currentUser = new IGSession(new JSONObject(this.getCurrentUser()));
			IGSession user = new IGSession(new JSONObject(userJson));
			if (user.getUserId() == currentUser.getUserId()) return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// Получение юзера по индексу
	public IGSession getSession(int index) {
		sessions = loadUserList();
		IGSession result = null;
		// An index past the end gives null, but a negative index reaches get and throws.
		if (sessions.isEmpty() || index >= sessions.size()) {
			result = null;
		} else {
			try {
				JSONObject user = new JSONObject((String) sessions.get(index));
				result = new IGSession(user);
			} catch (JSONException e1) {
				Log.i(TAG, "getUserByIndex error with message: " + e1.getMessage());
			}
		}
		return result;
	}

	/**
	 * prefs and editor are created once and then kept, while the session list is reloaded on every
	 * call.
	 */
	public synchronized void init(Context c) {
		if (null == prefs) {
			prefs = new EncryptedPreferences(c);
		}
		if (null == editor) {
			editor = prefs.newEditor();
		}
		sessions = loadUserList();
	}

	// Добавление сессии в список
	public void addUser(IGSession session) {
		this.sessions = loadUserList();
		try {
			// An empty username ends the call before anything is stored.
			if (session.getUsername().equals(""))
				return;
			JSONObject user = new JSONObject();

			String p = getInstance().getPassword();
			user.put("username", session.getUsername());
			// Picks the session's password decoded with the client secret, else the stored
			// password setting, else the session's password as it is; the first two are skipped
			// when ActionManager's mode is 9.
			if (!TextUtils.isEmpty(session.getPassword()) && ActionManager.getInstance().getMode() != 9)
				user.put("password", SdkUtils.decodeWithKey(session.getPassword(), this.getClientSecret()));
			else if (!TextUtils.isEmpty(p) && ActionManager.getInstance().getMode() != 9)
				user.put("password", p);
			else
				user.put("password", session.getPassword());
			user.put("access_token", session.getAccessToken());
			user.put("refresh_token", session.getRefreshToken());
			user.put("email", session.getEmail());
			user.put("phone", session.getPhone());
			user.put("levelUpdate", session.getLevel());
			user.put("userId", session.getUserId());

			// The current user changes before the list, so it is updated even if a later JSON
			// error stops the list update.
			this.setCurrentUser(user.toString());

			// An entry with the same userId is replaced in place and keeps its position; only a
			// new userId is appended.
			for (int i = 0; i < sessions.size(); i++) {
				IGSession tmp = new IGSession(new JSONObject((String) sessions.get(i)));
				if (session.getUserId() == tmp.getUserId()) {
					sessions.set(i, user.toString());
					saveUserList();
					return;
				}
			}

			sessions.add(user.toString());
			saveUserList();
		} catch (JSONException e) {
			Log.e(TAG, "AddUserToList Error occured with message: " + e.getMessage());
		}
		return;
	}

	public synchronized void setLanguage(String value) {
		editor.putString(SoldaVex.appPackageName + ".lang", value);
		editor.commit();
	}

	public void updateUserInfo(String username, String password, String email, String phone) {
		String userString = this.getCurrentUser();
		try {
			JSONObject user = new JSONObject(userString);
			user.put("username", username);

			// Blank fields keep the stored value; password, email and phone must be non-null for
			// trim, and a stored user lacking one of these fields throws JSONException.
			if (!TextUtils.isEmpty(password.trim()))
				user.put("password", password);
			else
				user.put("password", user.getString("password"));

			if (!TextUtils.isEmpty(email.trim()))
				user.put("email", email);
			else
				user.put("email", user.getString("email"));

			if (!TextUtils.isEmpty(phone.trim()))
				user.put("phone", phone);
			else
				user.put("phone", user.getString("phone"));

			this.setCurrentUser(user.toString());

			// Uses the in-memory list; if no entry has this userId, only the current user changes.
			for (int i = 0; i < sessions.size(); i++) {
				IGSession tmp = new IGSession(new JSONObject((String) sessions.get(i)));
				if (user.getInt("userId") == tmp.getUserId()) {
					sessions.set(i, user.toString());
					saveUserList();
					return;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "UpdateUserInfo failed with message: " + e.getMessage());
		}
	}

	public synchronized String getLanguage() {
		return prefs.getString(SoldaVex.appPackageName + ".lang", SdkConstants.LANG_VI);
	}

	public void updateLastUserLevel(int level) {
		try {
			// Works on the last list entry, not on the current user. An empty list makes get(-1)
			// throw, which the JSONException catch does not cover.
			IGSession tmp = new IGSession(new JSONObject((String) sessions.get(sessions.size() - 1)));
			String userS = (String) sessions.get(sessions.size() - 1);

			// The entry is removed and added again, so it stays last; username, password, email
			// and phone are rewritten from the parsed IGSession before levelUpdate is set.
			sessions.remove(sessions.size() - 1);
			JSONObject user = new JSONObject(userS);
			user.put("username", tmp.getUsername());
			user.put("password", tmp.getPassword());
			user.put("email", tmp.getEmail());
			user.put("phone", tmp.getPhone());

			user.put("levelUpdate", level);
			sessions.add(user.toString());
			saveUserList();
			this.setCurrentUser(user.toString());
		} catch (JSONException e) {
			Log.e(TAG, "UpdateUserInfo failed with message: " + e.getMessage());
		}
	}

	public synchronized void setAppId(String value) {
		editor.putString(SoldaVex.appPackageName + ".appid", value);
		editor.commit();
	}

	public synchronized void setAppKey(String value) {
		editor.putString(SoldaVex.appPackageName + ".appkey", value);
		editor.commit();
	}

	public synchronized String getAppKey() {
		return prefs.getString(SoldaVex.appPackageName + ".appkey", "");
	}

	/**
	 * Gets the settings ready for context (see init).
	 */
	public void setActivity(Context context) {
		init(context);
	}

	public synchronized String getClientSecret() {
		return prefs.getString(SoldaVex.appPackageName + ".clientsecret", "");
	}

	public synchronized void setClientSecret(String value) {
		editor.putString(SoldaVex.appPackageName + ".clientsecret", value);
		editor.commit();
	}

	public synchronized String getPassword() {
		return prefs.getString(SoldaVex.appPackageName + ".IGpassword", "");
	}

	public synchronized void setPassword(String value) {
		editor.putString(SoldaVex.appPackageName + ".IGpassword", value);
		editor.commit();
	}

	public synchronized String getCurrentUser() {
		return prefs.getString(SoldaVex.appPackageName + ".IGCurrentUser", "");
	}

	public synchronized void setCurrentUser(String value) {
		editor.putString(SoldaVex.appPackageName + ".IGCurrentUser", value);
		editor.commit();
	}

	// Read file storage
	public ArrayList loadUserList() {
		String userListString = null;
		try {
			// A failed read is logged and treated like an empty file.
			userListString = SdkUtils.readEncryptedFile("IGUser.sdk", true);
		} catch (Exception e) {
			Log.e(TAG, "Failed to get user list from file with message: " + e.getMessage());
		}

		ArrayList tmp = new ArrayList();
		if (!TextUtils.isEmpty(userListString)) {
			// For example, "{a};{b}" loads as two entries, while an empty or unreadable file gives
			// an empty list.
			String array[] = userListString.split(";");
			tmp = new ArrayList(Arrays.asList(array));
		}
		return tmp;
	}

	// Delete account
	public void deleteAccount(String userName) {
		this.sessions = loadUserList();
		try {
			for (int i = 0; i < sessions.size(); i++) {
				String userString = (String) sessions.get(i);
				JSONObject user;
				user = new JSONObject(userString);
				if (userName.equals(user.getString("username"))) {
					if (isSameUser((String) sessions.get(i))) {
						this.clearCurrentUser();
					}
					// Stepping i back keeps the entry that shifts into index i from being skipped,
					// so every entry with this username is removed.
					sessions.remove(i--);
				}
			}
			saveUserList();
		} catch (JSONException e) {
			Log.i(TAG, "deleteAccountByUserName failed with error: " + e.getMessage());
		}
	}

	// Save to file storage
	public void saveUserList() {
		// Entries are joined with ';', the format loadUserList splits on, so a ';' inside an entry
		// is written as its JSON unicode escape, which parses back to ';'. An empty list writes "",
		// which loads back as an empty list.
		String userListString = "";

		if (!sessions.isEmpty()) {
			userListString += ((String) sessions.get(0)).replace(";", "\\u003b");
			for (int i = 1; i < sessions.size(); i++) {
				userListString += ";" + ((String) sessions.get(i)).replace(";", "\\u003b");
			}
		}

		SdkUtils.writeEncryptedFile(userListString, "IGUser.sdk", true);
		// Also flushes any pending preference edits; the list itself is written by
		// writeEncryptedFile.
		editor.commit();
	}

	public synchronized void setCallbackUrl(String value) {
		editor.putString(SoldaVex.appPackageName + ".IGcallBackUrl", value);
		editor.commit();
	}

	public IGSession getLastUser() {
		IGSession user = null;
		// Needs a non-empty in-memory list but builds the result from the current-user setting; an
		// empty or cleared current user gives null.
		if (!sessions.isEmpty()) {
			try {
				String userString = this.getCurrentUser();
				JSONObject userJson = new JSONObject(userString);
				user = new IGSession(userJson);
			} catch (JSONException e1) {
				Log.i(TAG, "Get the lasted user error with message: " + e1.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return user;
	}

	public JSONObject getLastUserJson() {
		JSONObject user = null;
		if (!sessions.isEmpty()) {
			// Returns the last list entry itself as raw JSON, which need not match the current
			// user.
			String userString = (String) sessions.get(sessions.size() - 1);
			try {
				user = new JSONObject(userString);
			} catch (JSONException e1) {
				Log.i(TAG, "Get the lasted user error with message: " + e1.getMessage());
			}
		}
		return user;
	}

	public void clearCurrentUser() {
		// encrypt passes null through, so null is put under the encrypted name, which Android
		// treats as removal; getCurrentUser then returns "".
		this.setCurrentUser(null);
	}

	public synchronized String getCallbackUrl() {
		return prefs.getString(SoldaVex.appPackageName + ".IGcallBackUrl", "");
	}
}
