/*
 * Stand-in for the Urban Airship SDK's PushManager: the channel, its tag groups and the pushes it
 * received. The channel has an id once a push token registers it.
 */
package com.urbanairship.push;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PushManager {

    private boolean userNotificationsEnabled;
    private String channelId;
    private final Map<String, Set<String>> tagGroups = new HashMap<>();
    private final List<Map<String, String>> receivedPushes = new ArrayList<>();

    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    public boolean getUserNotificationsEnabled() {
        return userNotificationsEnabled;
    }

    public String getChannelId() {
        return channelId;
    }

    /**
     * A push token registers the channel, which gets its id the first time
     */
    public void registerChannel() {
        if (channelId == null)
            channelId = UUID.randomUUID().toString();
    }

    public TagGroupsEditor editTagGroups() {
        return new TagGroupsEditor(tagGroups);
    }

    public Map<String, Set<String>> getTagGroups() {
        return tagGroups;
    }

    public void onPushReceived(Map<String, String> data) {
        receivedPushes.add(data);
    }

    public List<Map<String, String>> getReceivedPushes() {
        return receivedPushes;
    }
}
