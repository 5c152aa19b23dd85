/*
 * Forwards Firebase token refreshes and incoming messages to the provider that App.init recorded
 * as the push dispatcher. Both are dropped when no configured analytics provider implements Push,
 * because pushDispatcher is then null.
 */
package com.altero.pugpigbolt.android;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.net.analytics.Push;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Hands push tokens and messages on to the app's push provider
 */
public class AppMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        Push push = App.getAnalytics().pushDispatcher;
        if (push != null)
            push.onNewToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Push push = App.getAnalytics().pushDispatcher;
        if (push != null)
            push.onMessageReceived(remoteMessage);
    }
}
