/*
 * Checks that the app hands its configuration, analytics, pushes and signed-in user to Airship,
 * using stubs that only keep in memory what they are given. openLauncher runs before each test and
 * fetches the shared UAirship, so every test reads back what the app stored there. The first test
 * covers the config options, the screen tracked and the custom event that follows it. The second
 * drives AppMessagingService with a token and a message. The last two sign in through a helper and
 * compare the channel's tag groups, named user id and forced-update count.
 */
package com.altero.pugpigbolt.net.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.altero.pugpig.net.auth.Authorisation;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppTestCase;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.android.AppMessagingService;
import com.altero.pugpigbolt.ui.LauncherActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.oanda.marketpulse.R;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.analytics.CustomEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AnalyticsUrbanAirshipTest extends AppTestCase {

    private UAirship airship;

    @Before
    public void openLauncher() {
        // launch must come first: UAirship.shared() throws IllegalStateException until takeOff has
        // made the shared instance.
        launch();
        airship = UAirship.shared();
    }

    @Test
    public void takesOffWithTheConfigAndTracksEventsAndScreens() {
        AirshipConfigOptions options = airship.getAirshipConfigOptions();
        // The three values are joined into one string so a single assertion shows all of them when
        // it fails.
        assertEquals("production-app-key production-app-secret true", options.productionAppKey + " " + options.productionAppSecret + " " + options.inProduction);
        assertEquals(Color.parseColor("#1565C0"), options.notificationAccentColor);
        assertEquals(R.drawable.notification_icon, options.notificationIcon);
        // Checks that the icon id resolves to a drawable, not only that the id matches.
        assertNotNull(App.getContext().getDrawable(options.notificationIcon));
        assertTrue(airship.getPushManager().getUserNotificationsEnabled());

        App.getAnalytics().setScreen(null, "/Account/Subscribe", null, null);
        App.getAnalytics().trackSubscriptionChosen("monthly");

        // The screen set just before the event shows up here and again as the event's category
        // property.
        assertEquals("[/Account/Subscribe]", airship.getAnalytics().getScreens().toString());
        CustomEvent event = airship.getAnalytics().getEvents().get(0);
        // TreeMap sorts the properties by key so the expected string does not depend on HashMap
        // order; pugpigSubscriberStatus=Inactive is the status Authorisation holds before any
        // signIn.
        assertEquals("BoltSubscriptionChosen {category=/Account/Subscribe, param=monthly, pugpigConnectivity=Mobile, pugpigFeed=Default, "
                + "pugpigOrientation=Portrait, pugpigSubscriberStatus=Inactive}", event.getEventName() + " " + new TreeMap<>(event.getProperties()));
    }

    @Test
    public void pushTokenAndDeepLinkReachAirshipThroughTheMessagingService() {
        // futureDeepLink is static, so it is cleared first in case another test left a link in it.
        LauncherActivity.futureDeepLink = null;
        AppMessagingService service = Robolectric.setupService(AppMessagingService.class);

        service.onNewToken("token");
        // registerChannel sets an id only the first time, so any non-null id shows that the token
        // reached Airship.
        assertNotNull(airship.getPushManager().getChannelId());

        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("deep_link", "app://story/1").build());
        assertEquals("[{deep_link=app://story/1}]", airship.getPushManager().getReceivedPushes().toString());
        assertEquals(Uri.parse("app://story/1"), LauncherActivity.futureDeepLink);
        // A second link goes straight to the listener the app installed; true means the app
        // handled it.
        assertTrue(airship.getDeepLinkListener().onDeepLink("app://story/2"));
    }

    private String signIn(String provider, String... userInfo) {
        Map<String, String> info = new HashMap<>();
        for (int i = 0; i < userInfo.length; i += 2)
            info.put("http://schema.pugpig.com/" + userInfo[i], userInfo[i + 1]);
        App.getAuth().signIn(provider, "Active", info);
        // Idling the main looper runs any work posted in answer to the sign-in before the channel
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return channel();
    }

    private String channel() {
        // Tag groups sorted by name, then the named user id and the number of forced updates.
        return new TreeMap<>(airship.getPushManager().getTagGroups()) + " " + airship.getNamedUser().getId() + " " + airship.getNamedUser().getForcedUpdates();
    }

    @Test
    public void userInfoSetsTagGroupsAndNamedUser() {
        // "a, b" becomes the two tags a and b, region becomes eu, and UserID u1 becomes the named
        // user id with one forced update.
        assertEquals("{region=[eu], topics=[a, b]} u1 1",
                signIn("Pugpig", "custom_tags/topics", "a, b", "custom_tags/region", "eu", "custom_analytics/UserID", "u1"));
        // Without region or UserID, the region group is gone and the named user is cleared, which
        // is the second forced update.
        assertEquals("{topics=[c]} null 2", signIn("Pugpig", "custom_tags/topics", "c"));
    }

    @Test
    public void unchangedUserInfoOtherProvidersAndOtherChangesLeaveTheChannel() {
        signIn("Pugpig", "custom_tags/topics", "a");
        // A tag set straight on the channel; it must outlive the steps below for the last
        // assertion to hold.
        airship.getPushManager().editTagGroups().setTag("topics", "z").apply();

        signIn("Pugpig", "custom_tags/topics", "a");
        signIn("Other", "custom_tags/topics", "b");
        Bundle payload = new Bundle();
        // A subscription change from Pugpig rather than a userinfo change, so the channel must
        // stay as it is.
        payload.putSerializable("type", Authorisation.ChangeType.subscription);
        payload.putString("provider", "Pugpig");
        AppBroadcastReceiver.sendBroadcast(LocalBroadcastManager.getInstance(App.getContext()), AppBroadcastReceiver.Action.AuthorisationUpdated, payload);
        shadowOf(Looper.getMainLooper()).idle();

        // The first sign-in had no UserID, so the named user never changed and no update was
        // forced; topics keep the z set by hand.
        assertEquals("{topics=[z]} null 0", channel());
    }
}
