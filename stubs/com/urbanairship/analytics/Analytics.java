/*
 * Stand-in for the Urban Airship SDK's Analytics: keeps each added event and each tracked
 * screen, in order, as what would be uploaded.
 */
package com.urbanairship.analytics;

import java.util.ArrayList;
import java.util.List;

public class Analytics {

    private final List<CustomEvent> events = new ArrayList<>();
    private final List<String> screens = new ArrayList<>();

    public void addEvent(CustomEvent event) {
        events.add(event);
    }

    public void trackScreen(String screen) {
        screens.add(screen);
    }

    public List<CustomEvent> getEvents() {
        return events;
    }

    public List<String> getScreens() {
        return screens;
    }
}
