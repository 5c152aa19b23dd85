/*
 * Stand-in for the Urban Airship SDK's FCM integration, which is not served here: a new token
 * registers the channel; a message is kept as received and, when its data carries a deep link
 * under "deep_link", the link goes to the deep link listener, as opening its notification would.
 */
package com.urbanairship.push.fcm;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.urbanairship.UAirship;
import com.urbanairship.actions.DeepLinkListener;

public class AirshipFirebaseIntegration {

    public static final String DEEP_LINK_KEY = "deep_link";

    public static void processNewToken(Context context) {
        UAirship.shared().getPushManager().registerChannel();
    }

    public static void processMessageSync(Context context, RemoteMessage message) {
        UAirship airship = UAirship.shared();
        airship.getPushManager().onPushReceived(message.getData());
        String deepLink = message.getData().get(DEEP_LINK_KEY);
        DeepLinkListener listener = airship.getDeepLinkListener();
        if (deepLink != null && listener != null)
            listener.onDeepLink(deepLink);
    }
}
