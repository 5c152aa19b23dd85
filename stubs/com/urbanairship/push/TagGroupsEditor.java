/*
 * Stand-in for the Urban Airship SDK's TagGroupsEditor: the tags set on a group replace its tags
 * at apply(), in the order set; blank tags are dropped, and a group left with none is removed.
 */
package com.urbanairship.push;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TagGroupsEditor {

    private final Map<String, Set<String>> tagGroups;
    private final List<Map.Entry<String, Set<String>>> pending = new ArrayList<>();

    TagGroupsEditor(Map<String, Set<String>> tagGroups) {
        this.tagGroups = tagGroups;
    }

    public TagGroupsEditor setTag(String group, String tag) {
        return setTags(group, Collections.singleton(tag));
    }

    public TagGroupsEditor setTags(String group, Set<String> tags) {
        Set<String> kept = new HashSet<>();
        for (String tag : tags) {
            if (tag != null && !tag.trim().isEmpty())
                kept.add(tag);
        }
        pending.add(Map.entry(group, kept));
        return this;
    }

    /**
     * Changes the map at once, where the SDK queues tag group mutations and uploads them to
     * Airship's servers.
     */
    public void apply() {
        for (Map.Entry<String, Set<String>> edit : pending) {
            if (edit.getValue().isEmpty())
                tagGroups.remove(edit.getKey());
            else
                tagGroups.put(edit.getKey(), edit.getValue());
        }
        pending.clear();
    }
}
