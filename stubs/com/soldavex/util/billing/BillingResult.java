// Stand-in for Google Play in-app billing, an outside service not available here.
package com.soldavex.util.billing;

/**
 * Outcome of a billing call: a Play response code (0 = OK) and a message.
 */
public class BillingResult {

	private final int response;
	private final String message;

	BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String toString() {
		return "BillingResult: " + message + " (response: " + response + ")";
	}
}
