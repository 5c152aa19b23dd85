/*
 * Receives Firebase registration tokens and messages from AppMessagingService, and turns a Bundle
 * into a deep-link Uri.
 */
package com.altero.pugpigbolt.net.analytics;

import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

/**
 * A push notification provider
 */
public interface Push {

    void onNewToken(String token);

    void onMessageReceived(RemoteMessage remoteMessage);

    Uri getDeeplinkfromBundle(Bundle bundle);
}
