/*
 * Stand-in for the Google Analytics SDK's ProductAction: keeps what it is given as hit parameters.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class ProductAction {

    public static final String ACTION_PURCHASE = "purchase";

    /**
     * Keys here are plain names, unlike the real SDK, which stores measurement protocol parameters
     * such as &pa and &ti.
     */
    public final Map<String, String> parameters = new HashMap<>();

    public ProductAction(String action) {
        parameters.put("productAction", action);
    }

    public ProductAction setTransactionId(String transactionId) {
        parameters.put("transactionId", transactionId);
        return this;
    }

    public ProductAction setTransactionAffiliation(String affiliation) {
        parameters.put("affiliation", affiliation);
        return this;
    }

    public ProductAction setTransactionRevenue(double revenue) {
        parameters.put("revenue", Double.toString(revenue));
        return this;
    }
}
