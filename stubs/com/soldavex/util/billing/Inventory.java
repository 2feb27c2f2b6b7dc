// Stand-in for Google Play in-app billing, an outside service not available here.
package com.soldavex.util.billing;

import java.util.Map;

/**
 * The owned purchases found by a query, by SKU.
 */
public class Inventory {

	private final Map purchases;

	Inventory(Map purchases) {
		this.purchases = purchases;
	}

	/** Null when the SKU is not owned. */
	public Purchase getPurchase(String sku) {
		return (Purchase) purchases.get(sku);
	}
}
