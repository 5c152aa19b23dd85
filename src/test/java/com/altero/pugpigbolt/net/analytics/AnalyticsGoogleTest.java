/*
 * Tests the hits the Google provider sends. lastHit asserts the three tracker-wide parameters and
 * then removes them, leaving only what each screen or event added. DIMENSIONS lists the four
 * device dimensions by number, matching Dimension order starting from 1.
 */
package com.altero.pugpigbolt.net.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppTestCase;
import com.altero.pugpigbolt.Config;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AnalyticsGoogleTest extends AppTestCase {

    private static final String CUSTOM_ANALYTICS = "http://schema.pugpig.com/custom_analytics/";
    private static final String DIMENSIONS = "dimension1=Default, dimension2=Portrait, dimension3=Mobile, dimension4=Inactive";

    private AnalyticsDispatcher dispatcher;

    @Before
    public void openLauncher() {
        launch();
        dispatcher = App.getAnalytics();
    }

    /**
     * The last hit sent, less the tracker's own parameters
     */
    private static String lastHit() {
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(App.getContext()).getTrackers().get(0).getHits();
        // TreeMap sorts keys as strings, so dimension18 comes before dimension2 in the expected
        // output.
        Map<String, String> hit = new TreeMap<>(hits.get(hits.size() - 1));
        assertEquals("UA-00000000-1", hit.remove("trackingId"));
        assertEquals("2.9.12 (Android Bolt 2.9.12 rev f8ac7c3)", hit.remove("appVersion"));
        assertEquals("true", hit.remove("advertisingIdCollection"));
        return hit.toString();
    }

    @Test
    public void trackerSendsEventAndScreenHitsWithTheDispatchersDimensions() throws Exception {
        // A screen sent with an empty map carries no dimensions at all, unlike the event that
        // follows.
        dispatcher.setScreen(null, "/Onboarding", new HashMap<String, String>());
        assertEquals("{hitType=screenview, screenName=/Onboarding}", lastHit());

        // The event takes the current screen as both its category and its screenName, adds device
        // dimensions 1 to 4, and sends the param as its label.
        dispatcher.trackOnboardingSkipped("slide2");
        assertEquals("{action=BoltOnboardingSkipped, category=/Onboarding, " + DIMENSIONS + ", hitType=event, label=slide2, screenName=/Onboarding}", lastHit());

        // Naming a feed adds dimension5 and dimension6 with the weekly feed's title and cost.
        dispatcher.setScreen(null, "/Timeline", "weekly", null);
        assertEquals("{" + DIMENSIONS + ", dimension5=Weekly Edition, dimension6=Paid, hitType=screenview, screenName=/Timeline}", lastHit());

        // Waits up to about five seconds for an App-tagged log line that mentions the advertising
        // ID.
        await(() -> ShadowLog.getLogsForTag("App").stream().anyMatch(l -> l.msg.contains("Advertising ID (IDFA)")));
    }

    @Test
    public void userInfoAddsCustomDimensionsFromEighteenOn() {
        Map<String, String> userInfo = new HashMap<>();
        // Only keys ending in #n with n of 18 or more become dimensions: Low#5 is below 18,
        // NoIndex has no number and Bad#x isn't numeric, so only dimension18 and dimension20
        // appear.
        for (String key : new String[] {"Region#18", "Plan#20", "Low#5", "NoIndex", "Bad#x"})
            userInfo.put(CUSTOM_ANALYTICS + key, key);
        // Signing in with status Active also changes dimension4 from Inactive to Active.
        App.getAuth().signIn("Pugpig", "Active", userInfo);

        dispatcher.trackLogin();

        assertEquals("{action=BoltLogin, category=, dimension1=Default, dimension18=Region#18, dimension2=Portrait, "
                + "dimension20=Plan#20, dimension3=Mobile, dimension4=Active, hitType=event, label=null}", lastHit());
    }

    @Test
    public void purchaseHitCarriesTheProductAndTheTransaction() {
        // The amount 4.99 becomes both product1.price and revenue, GooglePlay becomes affiliation
        // and t1 becomes transactionId.
        dispatcher.trackSubscriptionPurchase("p1", "GBP", 4.99, "t1", "GooglePlay");

        assertEquals("{action=BoltSubscriptionPurchase, affiliation=GooglePlay, category=, hitType=event, label=p1, product1.category=Subscription, "
                + "product1.id=p1, product1.price=4.99, product1.quantity=1, productAction=purchase, revenue=4.99, transactionId=t1}", lastHit());

        Map<String, String> dimensions = new HashMap<>();
        // An amount written with a decimal comma doesn't parse, so price and revenue are dropped
        // while the product and purchase action are still sent. With no store or transaction
        // dimension given, affiliation and transactionId are absent too, and no device dimensions
        // appear because the dispatcher is bypassed.
        dimensions.put(Analytics.Dimension.internalPriceAmount.name(), "4,99");
        dispatcher.getProviderByName(AnalyticsGoogle.class.getName()).sendEvent("BoltSubscriptionPurchase", "", "p1", dimensions);
        assertEquals("{action=BoltSubscriptionPurchase, category=, hitType=event, label=p1, product1.category=Subscription, "
                + "product1.id=p1, product1.quantity=1, productAction=purchase}", lastHit());
    }

    @Test
    public void noTrackingIdIsAnError() throws Exception {
        // A config with an empty Google section is enough to make the constructor throw.
        App.setConfig(new Config(new JSONObject("{'analytics':{'AnalyticsGoogle':{}}}")));

        // AnalyticsGoogle::new is passed as the runnable, so the constructor runs inside
        // assertThrows.
        assertThrows(InvalidParameterException.class, AnalyticsGoogle::new);
    }
}
