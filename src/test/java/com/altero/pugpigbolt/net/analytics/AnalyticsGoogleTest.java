package com.altero.pugpigbolt.net.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Activity;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppTestCase;
import com.altero.pugpigbolt.Config;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AnalyticsGoogleTest extends AppTestCase {

    private static final String CUSTOM_ANALYTICS = "http://schema.pugpig.com/custom_analytics/";

    private Activity activity;
    private AnalyticsDispatcher dispatcher;
    private Tracker tracker;

    @Before
    public void openLauncher() {
        activity = launch().get();
        dispatcher = App.getAnalytics();
        tracker = GoogleAnalytics.getInstance(App.getContext()).getTrackers().get(0);
    }

    private Map<String, String> lastHit() {
        return tracker.getHits().get(tracker.getHits().size() - 1);
    }

    @Test
    public void trackerSendsEventAndScreenHitsWithTheDispatchersDimensions() throws Exception {
        dispatcher.setScreen(activity, "/Onboarding", new HashMap<String, String>());
        dispatcher.trackOnboardingSkipped("slide2");

        Map<String, String> hit = lastHit();
        assertEquals("UA-00000000-1", hit.get("trackingId"));
        assertEquals("2.9.12 (Android Bolt 2.9.12 rev f8ac7c3)", hit.get("appVersion"));
        assertEquals("event", hit.get("hitType"));
        assertEquals("BoltOnboardingSkipped", hit.get("action"));
        assertEquals("/Onboarding", hit.get("category"));
        assertEquals("slide2", hit.get("label"));
        assertEquals("Default", hit.get("dimension1"));
        assertEquals("Portrait", hit.get("dimension2"));
        assertEquals("Inactive", hit.get("dimension4"));

        dispatcher.setScreen(activity, "/Timeline", "weekly", null);
        hit = lastHit();
        assertEquals("screenview", hit.get("hitType"));
        assertEquals("/Timeline", hit.get("screenName"));
        assertEquals("Weekly Edition", hit.get("dimension5"));

        await(() -> ShadowLog.getLogsForTag("App").stream().anyMatch(l -> l.msg.contains("Advertising ID (IDFA)")));
    }

    @Test
    public void userInfoAddsCustomDimensionsFromEighteenOn() {
        Map<String, String> userInfo = new HashMap<>();
        userInfo.put(CUSTOM_ANALYTICS + "Region#18", "eu");
        userInfo.put(CUSTOM_ANALYTICS + "Plan#20", "gold");
        userInfo.put(CUSTOM_ANALYTICS + "Low#5", "low");
        userInfo.put(CUSTOM_ANALYTICS + "NoIndex", "none");
        userInfo.put(CUSTOM_ANALYTICS + "Bad#x", "bad");
        App.getAuth().signIn("Pugpig", "Active", userInfo);

        dispatcher.trackLogin();

        Map<String, String> hit = lastHit();
        assertEquals("eu", hit.get("dimension18"));
        assertEquals("gold", hit.get("dimension20"));
        assertNull(hit.get("dimension5"));
        assertFalse(hit.containsValue("none"));
        assertFalse(hit.containsValue("bad"));
    }

    @Test
    public void purchaseHitCarriesTheProductAndTheTransaction() {
        dispatcher.trackSubscriptionPurchase("p1", "GBP", 4.99, "t1", "GooglePlay");

        Map<String, String> hit = lastHit();
        assertEquals("BoltSubscriptionPurchase", hit.get("action"));
        assertEquals("p1", hit.get("product1.id"));
        assertEquals("1", hit.get("product1.quantity"));
        assertEquals("Subscription", hit.get("product1.category"));
        assertEquals("4.99", hit.get("product1.price"));
        assertEquals("purchase", hit.get("productAction"));
        assertEquals("t1", hit.get("transactionId"));
        assertEquals("GooglePlay", hit.get("affiliation"));
        assertEquals("4.99", hit.get("revenue"));
        assertFalse(hit.containsKey("dimension1"));
    }

    @Test
    public void unparsableAmountLeavesPriceAndRevenueOut() {
        Map<String, String> dimensions = new HashMap<>();
        dimensions.put(Analytics.Dimension.internalPriceAmount.name(), "4,99");
        dispatcher.getProviderByName(AnalyticsGoogle.class.getName()).sendEvent("BoltSubscriptionPurchase", "", "p1", dimensions);

        Map<String, String> hit = lastHit();
        assertEquals("p1", hit.get("product1.id"));
        assertFalse(hit.containsKey("product1.price"));
        assertFalse(hit.containsKey("revenue"));
    }

    @Test
    public void noTrackingIdIsAnError() throws Exception {
        App.setConfig(new Config(new JSONObject("{'analytics':{'AnalyticsGoogle':{}}}")));

        assertThrows(InvalidParameterException.class, AnalyticsGoogle::new);
    }
}
