/*
 * Stand-in for the Urban Airship SDK's CustomEvent: a name and its properties.
 */
package com.urbanairship.analytics;

import java.util.HashMap;
import java.util.Map;

public class CustomEvent {

    private final String eventName;
    private final Map<String, String> properties;

    private CustomEvent(String eventName, Map<String, String> properties) {
        this.eventName = eventName;
        this.properties = properties;
    }

    public String getEventName() {
        return eventName;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public static class Builder {

        private final String eventName;
        private final Map<String, String> properties = new HashMap<>();

        public Builder(String eventName) {
            this.eventName = eventName;
        }

        public Builder addProperty(String name, String value) {
            properties.put(name, value);
            return this;
        }

        public CustomEvent build() {
            return new CustomEvent(eventName, new HashMap<>(properties));
        }
    }
}
