/*
 * Robolectric tests of app start-up and session renewal. One test checks that launching the
 * launcher leaves every service built from the shipped config and feeds. The other moves the
 * session's background timestamp back past the thirty-minute limit, then checks the broadcasts
 * that follow and that the feeds and config are reloaded.
 */
package com.altero.pugpigbolt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.domain.Session;
import com.altero.pugpigbolt.net.analytics.AnalyticsDispatcher;
import com.altero.pugpigbolt.net.analytics.AnalyticsGoogle;
import com.altero.pugpigbolt.net.analytics.AnalyticsUrbanAirship;
import com.altero.pugpigbolt.ui.LauncherActivity;
import com.altero.pugpigbolt.util.IRunnableWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class AppTest extends AppTestCase {

    @Test
    public void startSetsUpTheServicesAndOpensTheLauncher() {
        LauncherActivity activity = launch().get();

        assertTrue(App.getContext() instanceof MainApplication);
        assertSame(App.getContext(), activity.getApplication());
        assertNotNull(App.getConfig().analytics("AnalyticsGoogle"));
        assertNotNull(App.getLog());
        assertNotNull(App.getTheme());
        assertNotNull(App.getDevice());
        assertNotNull(App.getAuth());
        assertNotNull(App.getSession());
        assertEquals("Daily Edition", App.getFeedByFeedId("daily").title);

        AnalyticsDispatcher dispatcher = App.getAnalytics();
        // Providers are looked up by full class name, and the Airship provider is expected to be
        // the one recorded as push dispatcher.
        assertTrue(dispatcher.getProviderByName(AnalyticsGoogle.class.getName()) instanceof AnalyticsGoogle);
        assertSame(dispatcher.getProviderByName(AnalyticsUrbanAirship.class.getName()), dispatcher.pushDispatcher);
    }

    @Test
    public void returnAfterMoreThanThirtyMinutesStartsANewSession() throws Exception {
        final List<String> received = new ArrayList<>();
        Map<AppBroadcastReceiver.Action, IRunnableWith<Bundle>> handlers = new HashMap<>();
        for (AppBroadcastReceiver.Action action : AppBroadcastReceiver.Action.values())
            handlers.put(action, payload -> received.add(action.name()));
        AppBroadcastReceiver.register(App.getContext(), handlers);

        ActivityController<LauncherActivity> launcher = launch();
        Session session = App.getSession();
        long id = session.getSessionId();

        // back after 29 minutes: the same session
        launcher.stop();
        // Backdating by 29 minutes makes the gap seen at restart about 29 minutes, under the
        // limit, so the session id stays valid.
        moveBackgroundTimeBack(session, 29);
        launcher.restart();
        assertFalse(session.isExpired(id));

        // back after 31 minutes: a new session, and the feeds and properties are read again
        launcher.stop();
        moveBackgroundTimeBack(session, 31);
        // The current feed and config objects are kept before restart so that await can tell when
        // the background reloads have replaced them.
        final FeedReference feed = App.getFeedByFeedId("daily");
        final Config config = App.getConfig();
        launcher.restart();
        // LocalBroadcastManager delivers through the main looper, so the queued broadcasts reach
        // the handlers only once it is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotEquals(id, session.getSessionId());
        assertTrue(session.isExpired(id));
        // The expected sequence is one ApplicationForegrounded per start (the launch and both
        // restarts), plus a single SessionExpired that follows only the 31-minute return.
        assertEquals(Arrays.asList("ApplicationForegrounded", "ApplicationForegrounded", "ApplicationForegrounded", "SessionExpired"), received);
        // The reloads run on their own threads, so this polls until both the feed object and the
        // config object differ from the ones kept before restart.
        await(() -> App.getFeedByFeedId("daily") != feed && App.getConfig() != config);
    }

    private static void moveBackgroundTimeBack(Session session, int minutes) {
        // epochAppWentToBackground is read and written by reflection. Minutes become milliseconds,
        // so 31 minutes subtracts 31 × 60 × 1000 = 1,860,000 ms.
        long wentToBackground = ReflectionHelpers.getField(session, "epochAppWentToBackground");
        ReflectionHelpers.setField(session, "epochAppWentToBackground", wentToBackground - minutes * 60 * 1000L);
    }
}
