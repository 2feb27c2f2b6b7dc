package com.soldavex.model;

/**
 * Holds one payment package: its amount, value, currency and, for an in-app item, productId.
 * Strings default to empty, and type stays -1 until setType is called.
 */
public class AccountInfo {
    private String value = "";
    private String amount = "";
    private int type = -1;
    private String currency = "";
    private String productId = "";

    public String getValue() {
        return value;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getAmount() {
        return amount;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
