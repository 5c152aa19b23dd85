/*
 * Stand-in for the Google Analytics SDK's HitBuilders: each builder turns the calls made on it
 * into the hit's parameters.
 */
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder<T>> {

        /**
         * Keys here are plain names such as hitType and dimension1, unlike the SDK, whose built
         * maps use Measurement Protocol keys such as &t and &cd1.
         */
        final Map<String, String> parameters = new HashMap<>();
        private int products;

        HitBuilder(String hitType) {
            parameters.put("hitType", hitType);
        }

        @SuppressWarnings("unchecked")
        private T self() {
            return (T) this;
        }

        T set(String name, String value) {
            parameters.put(name, value);
            return self();
        }

        public T setCustomDimension(int index, String dimension) {
            return set("dimension" + index, dimension);
        }

        public T addProduct(Product product) {
            products++;
            for (Map.Entry<String, String> e : product.parameters.entrySet())
                set("product" + products + "." + e.getKey(), e.getValue());
            return self();
        }

        public T setProductAction(ProductAction action) {
            parameters.putAll(action.parameters);
            return self();
        }

        public Map<String, String> build() {
            return new HashMap<>(parameters);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {

        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            return set("category", category);
        }

        public EventBuilder setAction(String action) {
            return set("action", action);
        }

        public EventBuilder setLabel(String label) {
            return set("label", label);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {

        public ScreenViewBuilder() {
            super("screenview");
        }
    }
}
