/*
 * Parses the payment configuration string into enable flags, a game currency, and lists of
 * packages and card types. It is shared through a lazily created single instance. setConfigString
 * stores the raw text, and load must run afterwards to rebuild everything; the getters then return
 * what the last load built. The flags, lists and config string are static, while config and
 * currency belong to the instance.
 */
package com.soldavex.model;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentConfig {
	private static final String LOG_TAG = PaymentConfig.class.getSimpleName();

	private static boolean bankEnabled = false;
	private static boolean cardEnabled = false;
	private static boolean googleEnabled = false;
	private JSONObject config;
	private static ArrayList cardPackages, bankPackages, inAppPackages,
			cards, bankTypes;
	private static PaymentConfig instance = null;
	private static String configString;
	/**
	 * Every package gets this currency unless the config's gameCurrency replaces it.
	 */
	private String currency = "KNB";

	public static PaymentConfig getInstance() {
		if (instance == null)
			instance = new PaymentConfig();

		return instance;
	}

	private void loadCards() {
		parseCards();
	}

	/**
	 * A missing key stops reading at that point, so the later flags keep their previous values.
	 */
	private void loadFlags() {
		try {
			bankEnabled = config.getBoolean("bank");
			cardEnabled = config.getBoolean("card");
			googleEnabled = config.getBoolean("google");
			currency = config.getString("gameCurrency");
		} catch (JSONException e) {
			Log.e(LOG_TAG, "Cannot load config value!!");
		}
	}

	/**
	 * Each card becomes a QueryParams set to page 1 with its id, value and name. A bad entry stops
	 * the loop and keeps the cards added so far.
	 */
	private void parseCards() {
		try {
			JSONArray datas = config.getJSONArray("cards");
			for (int i = 0; i < datas.length(); i++) {
				QueryParams cardInfo = new QueryParams();
				JSONObject obj = datas.getJSONObject(i);
				cardInfo.setPageNo(1);
				cardInfo.setId(obj.getInt("id"));
				cardInfo.setValue(obj.getString("value"));
				cardInfo.setName(obj.getString("name"));
				cards.add(cardInfo);
			}
		} catch (JSONException e) {
			Log.e(LOG_TAG, "Failed to load LoadListCard!!");
		}
	}

	/**
	 * typePay 1 (card) and 2 (bank) go to separate lists; 3 is an in-app item that also needs
	 * productId, and other types are dropped.
	 */
	private void parsePackages() {
		try {
			JSONArray datas = config.getJSONArray("datas");
			for (int i = 0; i < datas.length(); i++) {
				AccountInfo acc = new AccountInfo();
				JSONObject obj = datas.getJSONObject(i);
				acc.setAmount(obj.getString("amount"));
				acc.setType(obj.getInt("typePay"));
				acc.setValue(obj.getString("value"));
				acc.setCurrency(currency);
				if (acc.getType() == 2)
					bankPackages.add(acc);
				else if (acc.getType() == 1)
					cardPackages.add(acc);
				else if (acc.getType() == 3) {
					acc.setProductId(obj.getString("productId"));
					inAppPackages.add(acc);
				}
			}
		} catch (JSONException e) {
			Log.e(LOG_TAG, "Failed to load packages!!");
		}
	}

	public void setConfigString(String config) {
		PaymentConfig.configString = config;
	}

	/**
	 * The lists are replaced before parsing, so a null config string or broken JSON leaves them
	 * empty, while the static flags keep their earlier values. Packages are parsed after the flags
	 * because each package takes the currency that loadFlags reads.
	 */
	public void load() {
		cardPackages = new ArrayList();
		bankPackages = new ArrayList();
		inAppPackages = new ArrayList();
		cards = new ArrayList();
		bankTypes = new ArrayList();

		try {
			if (getConfigString() != null) {
				config = new JSONObject(getConfigString());
				loadFlags();
				parsePackages();
				loadCards();
			}

		} catch (JSONException e) {
			Log.e(LOG_TAG, "Cannot load config object!!");
		}

	}

	public String getConfigString() {
		return configString;
	}

	public boolean isBankEnabled() {
		return bankEnabled;
	}

	public boolean isCardEnabled() {
		return cardEnabled;
	}

	public boolean isGoogleEnabled() {
		return googleEnabled;
	}

	public ArrayList getCardPackages() {
		return cardPackages;
	}

	public ArrayList getBankPackages() {
		return bankPackages;
	}

	public ArrayList getInAppPackages() {
		return inAppPackages;
	}

	public ArrayList getCards() {
		return cards;
	}

	public ArrayList getBankTypes() {
		return bankTypes;
	}

}
