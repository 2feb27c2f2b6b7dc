/*
 * Models one payment history entry and turns a server JSON response into a list of them. parseList
 * reads the "datas" array, copies each entry's id, time and amount, and maps the numeric type_pay
 * to a display label. The static instance from getInstance and its adapter field give one shared
 * object alongside the per-entry ones.
 */
package com.soldavex.model;

import static com.soldavex.util.SdkUtils.isVietnamese;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Transaction {
    public static Transaction instance;
    public TransactionAdapter adapter;
    private String transactionId;
    private String responseTime;
    private String amount;
    private String type;

    public static Transaction getInstance() {
        if (instance == null) {
            instance = new Transaction();
        }
        return instance;
    }

    /**
     * Returns a raw list of Transaction objects and never null. If "datas" is missing, or an entry
     * lacks a field, the JSONException ends the loop, and the list holds only the entries read
     * before it.
     */
    public static ArrayList parseList(JSONObject dataJson) {
        ArrayList list = new ArrayList();

        try {
            JSONArray jsonArrays = dataJson.getJSONArray("datas");
            for (int i = 0; i < jsonArrays.length(); i++) {
                Transaction transaction = new Transaction();
                JSONObject jsonObj = jsonArrays.getJSONObject(i);
                // The id is upper-cased for display, so "ab12" is stored as "AB12".
                transaction.setTransactionId(jsonObj.getString("transaction_id").toUpperCase());
                transaction.setResponseTime(jsonObj.getString("response_time"));
                transaction.setAmount(jsonObj.getString("amount"));

                // Codes 1 and 2 get language-dependent labels, and codes 3 to 5 get platform names
                // that are the same in both languages. Any other code, such as 0 or 6, becomes
                // UNKNOWN.
                int typePay = jsonObj.getInt("type_pay");
                if (typePay == 2) {
                    transaction.setType(!isVietnamese() ? "BANK" : "NGÂN HÀNG");
                } else if (typePay == 1) {
                    transaction.setType(!isVietnamese() ? "CARD" : "THẺ CÀO");
                } else if (typePay == 3) {
                    transaction.setType("GOOGLE IAP");
                } else if (typePay == 4) {
                    transaction.setType("APPLE IAP");
                } else if (typePay == 5) {
                    transaction.setType("WINDOWS PHONE IAP");
                } else {
                    transaction.setType("UNKNOWN");
                }

                list.add(transaction);
            }
        } catch (JSONException e) {
        }

        return list;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setResponseTime(String responseTime) {
        this.responseTime = responseTime;
    }

    public String getResponseTime() {
        return responseTime;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmount() {
        return amount;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
