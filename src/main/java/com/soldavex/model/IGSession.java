/*
 * Holds a logged-in user's session: tokens, user id, name, contact details and level. It is built
 * from a login JSON response and passed between components as a Parcelable. toJson exports it
 * under key names that differ from those it reads.
 */
package com.soldavex.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IGSession implements Parcelable {

	private String accessToken = "";
	private String refreshToken = "";
	/**
	 * Stays -1 unless the JSON or a parcel supplies an id.
	 */
	private int userId = -1;
	private String username = "";
	private String password = "";
	private String email = "";
	private String phone = "";
	private int level;

	public IGSession() {
	}

	/**
	 * Reads the five strings in the same order writeToParcel writes them. The id travels as text
	 * and is parsed back to an int. Fields not carried in the parcel keep their initial values.
	 */
	public IGSession(Parcel in) {
		userId = Integer.parseInt(in.readString());
		accessToken = in.readString();
		username = in.readString();
		email = in.readString();
		phone = in.readString();
	}

	/**
	 * Keys are read one after another, so a missing key throws and leaves that field and every
	 * later one at its initial value. Password and phone are kept only when present and non-empty.
	 */
	public IGSession(JSONObject igSession) {
		try {
			this.username = igSession.getString("username");
			if (igSession.has("password") && !TextUtils.isEmpty(igSession.getString("password")))
				this.password = igSession.getString("password");

			this.accessToken = igSession.getString("access_token");
			this.refreshToken = igSession.getString("refresh_token");
			this.email = igSession.getString("email");
			if (igSession.has("phone") && !TextUtils.isEmpty(igSession.getString("phone")))
				this.phone = igSession.getString("phone");

			this.level = igSession.getInt("levelUpdate");
			this.userId = igSession.getInt("userId");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// The keys differ from those read in the constructor: userId becomes userID, username
			// becomes userName, and access_token becomes accessToken.
			json.put("userID", userId);
			json.put("userName", username);
			json.put("accessToken", accessToken);
			json.put("email", email);
			json.put("phone", phone);
		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}

	public String getEmail() {
		return email;
	}

	public String getUsername() {
		return username;
	}

	public String getAccessToken() {
		return accessToken;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator CREATOR = new IGSessionCreator();

	public String getPhone() {
		return phone;
	}

	public int getUserId() {
		return userId;
	}

	public int getLevel() {
		return level;
	}

	public String getPassword() {
		return password;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString("" + userId);
		dest.writeString(accessToken);
		dest.writeString(username);
		dest.writeString(email);
		dest.writeString(phone);
	}
}
