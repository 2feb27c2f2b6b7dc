// Stand-in for Google Play in-app billing, an outside service not available here.
package com.soldavex.util.billing;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned (paid, not yet consumed) product of this app, with the order id and purchase token
 * the game server checks.
 */
public class Purchase {

	private final String orderId = "GPA." + UUID.randomUUID();
	private final String purchaseToken = UUID.randomUUID().toString();
	private final String packageName;
	private final String sku;

	Purchase(String packageName, String sku) {
		this.packageName = packageName;
		this.sku = sku;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return sku;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public String getPackageName() {
		return packageName;
	}

	/**
	 * The purchase as Play reports it: orderId, packageName, productId, purchaseState, purchaseToken.
	 */
	public String getOriginalJson() {
		try {
			// Five fields only, purchaseState fixed at 0, ids random; Play's purchase JSON also
			// holds purchaseTime, with ids Play assigns.
			return new JSONObject().put("orderId", orderId).put("packageName", packageName)
					.put("productId", sku).put("purchaseState", 0)
					.put("purchaseToken", purchaseToken).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Play signs getOriginalJson() with its own key; there is no such key here, so it is unsigned.
	 */
	public String getSignature() {
		return "";
	}

	public String toString() {
		return "Purchase: " + getOriginalJson();
	}
}
