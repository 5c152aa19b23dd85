package com.altero.pugpigbolt.net.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import com.urbanairship.push.PushManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AnalyticsUrbanAirshipTest extends AppTestCase {

    private static final String CUSTOM_TAGS = "http://schema.pugpig.com/custom_tags/";
    private static final String USER_ID = "http://schema.pugpig.com/custom_analytics/UserID";

    private PushManager pushManager;

    @Before
    public void openLauncher() {
        launch();
        pushManager = UAirship.shared().getPushManager();
    }

    @Test
    public void takesOffWithTheConfigAndTracksEventsAndScreens() {
        AirshipConfigOptions options = UAirship.shared().getAirshipConfigOptions();
        assertEquals("production-app-key", options.productionAppKey);
        assertEquals("production-app-secret", options.productionAppSecret);
        assertTrue(options.inProduction);
        assertEquals(Color.parseColor("#1565C0"), options.notificationAccentColor);
        assertEquals(R.drawable.notification_icon, options.notificationIcon);
        assertNotNull(App.getContext().getDrawable(options.notificationIcon));
        assertTrue(pushManager.getUserNotificationsEnabled());

        App.getAnalytics().setScreen(null, "/Account/Subscribe", null, null);
        App.getAnalytics().trackSubscriptionChosen("monthly");

        assertEquals(Arrays.asList("/Account/Subscribe"), UAirship.shared().getAnalytics().getScreens());
        CustomEvent event = UAirship.shared().getAnalytics().getEvents().get(0);
        assertEquals("BoltSubscriptionChosen", event.getEventName());
        assertEquals("/Account/Subscribe", event.getProperties().get("category"));
        assertEquals("monthly", event.getProperties().get("param"));
        assertEquals("Default", event.getProperties().get(Analytics.Dimension.pugpigFeed.name()));
        assertFalse(event.getProperties().containsValue(null));
    }

    @Test
    public void pushTokenAndDeepLinkReachAirshipThroughTheMessagingService() {
        LauncherActivity.futureDeepLink = null;
        AppMessagingService service = Robolectric.setupService(AppMessagingService.class);

        service.onNewToken("token");
        assertNotNull(pushManager.getChannelId());

        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("deep_link", "app://story/1").build());
        assertEquals("app://story/1", pushManager.getReceivedPushes().get(0).get("deep_link"));
        assertEquals(Uri.parse("app://story/1"), LauncherActivity.futureDeepLink);
        assertTrue(UAirship.shared().getDeepLinkListener().onDeepLink("app://story/2"));
    }

    private static void signIn(String provider, Map<String, String> userInfo) {
        App.getAuth().signIn(provider, "Active", userInfo);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Set<String> tags(String... tags) {
        return new HashSet<>(Arrays.asList(tags));
    }

    @Test
    public void userInfoSetsTagGroupsAndNamedUser() {
        Map<String, String> userInfo = new HashMap<>();
        userInfo.put(CUSTOM_TAGS + "topics", "a, b");
        userInfo.put(CUSTOM_TAGS + "region", "eu");
        userInfo.put(USER_ID, "u1");
        signIn("Pugpig", userInfo);

        assertEquals(tags("a", "b"), pushManager.getTagGroups().get("topics"));
        assertEquals(tags("eu"), pushManager.getTagGroups().get("region"));
        assertEquals("u1", UAirship.shared().getNamedUser().getId());

        Map<String, String> changed = new HashMap<>();
        changed.put(CUSTOM_TAGS + "topics", "c");
        signIn("Pugpig", changed);

        assertEquals(tags("c"), pushManager.getTagGroups().get("topics"));
        assertFalse(pushManager.getTagGroups().containsKey("region"));
        assertNull(UAirship.shared().getNamedUser().getId());
        assertEquals(2, UAirship.shared().getNamedUser().getForcedUpdates());
    }

    @Test
    public void unchangedUserInfoOtherProvidersAndOtherChangesLeaveTheChannel() {
        Map<String, String> userInfo = new HashMap<>();
        userInfo.put(CUSTOM_TAGS + "topics", "a");
        signIn("Pugpig", userInfo);
        pushManager.editTagGroups().setTag("topics", "z").apply();

        signIn("Pugpig", new HashMap<>(userInfo));
        userInfo.put(CUSTOM_TAGS + "topics", "b");
        signIn("Other", userInfo);
        Bundle payload = new Bundle();
        payload.putSerializable("type", Authorisation.ChangeType.subscription);
        payload.putString("provider", "Pugpig");
        AppBroadcastReceiver.sendBroadcast(LocalBroadcastManager.getInstance(App.getContext()), AppBroadcastReceiver.Action.AuthorisationUpdated, payload);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(tags("z"), pushManager.getTagGroups().get("topics"));
    }
}
