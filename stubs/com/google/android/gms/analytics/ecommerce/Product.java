/*
 * Stand-in for the Google Analytics SDK's Product: keeps what it is given as hit parameters.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class Product {

    public final Map<String, String> parameters = new HashMap<>();

    public Product setId(String id) {
        parameters.put("id", id);
        return this;
    }

    public Product setQuantity(int quantity) {
        parameters.put("quantity", Integer.toString(quantity));
        return this;
    }

    public Product setCategory(String category) {
        parameters.put("category", category);
        return this;
    }

    public Product setPrice(double price) {
        parameters.put("price", Double.toString(price));
        return this;
    }
}
