/*
 * Stand-in for the Urban Airship SDK's NamedUser: keeps its id and counts the updates forced.
 */
package com.urbanairship.push;

public class NamedUser {

    private String id;
    private int forcedUpdates;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void forceUpdate() {
        forcedUpdates++;
    }

    public int getForcedUpdates() {
        return forcedUpdates;
    }
}
