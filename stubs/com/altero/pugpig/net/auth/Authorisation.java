/*
 * Stand-in for the sign-in library's Authorisation, which is not served here. No server and no
 * key: a run or a test plays a sign-in through signIn, and the listener hears of each change.
 */
package com.altero.pugpig.net.auth;

import java.util.Map;

public class Authorisation {

    public enum ChangeType { subscription, userinfo }

    public interface Listener {
        void onChange(ChangeType type, String provider);
    }

    private Listener listener;
    private String subscriberStatus = "Inactive";
    private Map<String, String> userInfo;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The sign-in of a provider: its subscriber status, then its user info (null: nobody signed in)
     */
    public void signIn(String provider, String subscriberStatus, Map<String, String> userInfo) {
        this.subscriberStatus = subscriberStatus;
        changed(ChangeType.subscription, provider);
        this.userInfo = userInfo;
        changed(ChangeType.userinfo, provider);
    }

    public String subscriberStatus() {
        return subscriberStatus;
    }

    public Map<String, String> userInfo() {
        return userInfo;
    }

    private void changed(ChangeType type, String provider) {
        if (listener != null)
            listener.onChange(type, provider);
    }
}
