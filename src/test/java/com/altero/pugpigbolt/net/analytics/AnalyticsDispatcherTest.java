package com.altero.pugpigbolt.net.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.altero.pugpig.net.auth.AuthError;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppTestCase;
import com.altero.pugpigbolt.domain.Story;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.urbanairship.UAirship;
import com.urbanairship.analytics.CustomEvent;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AnalyticsDispatcherTest extends AppTestCase {

    private Activity activity;
    private AnalyticsDispatcher dispatcher;

    @Before
    public void openLauncher() {
        activity = launch().get();
        dispatcher = App.getAnalytics();
    }

    private static List<Map<String, String>> googleHits() {
        return GoogleAnalytics.getInstance(App.getContext()).getTrackers().get(0).getHits();
    }

    private static List<CustomEvent> airshipEvents() {
        return UAirship.shared().getAnalytics().getEvents();
    }

    private static Map<String, String> lastAirshipEvent() {
        List<CustomEvent> events = airshipEvents();
        return events.get(events.size() - 1).getProperties();
    }

    private static Story story(String json) throws Exception {
        return new Story(new JSONObject(json));
    }

    @Test
    public void screenReachesEachProviderOncePerNameWithItsDimensions() throws Exception {
        Story story = story("{'id':'s1','feedId':'weekly','type':'article','title':'','author':'A','originId':''}");
        story.indexInTimeline = 4;

        dispatcher.setScreen(activity, "/Timeline/daily", "daily", story);
        dispatcher.setScreen(activity, "/Timeline/daily", "daily", story);

        assertEquals(Arrays.asList("/Timeline/daily"), UAirship.shared().getAnalytics().getScreens());
        assertEquals(1, googleHits().size());
        Map<String, String> hit = googleHits().get(0);
        assertEquals("screenview", hit.get("hitType"));
        assertEquals("/Timeline/daily", hit.get("screenName"));
        assertEquals("Default", dimension(hit, Analytics.Dimension.pugpigFeed));
        assertEquals("Portrait", dimension(hit, Analytics.Dimension.pugpigOrientation));
        assertEquals("Mobile", dimension(hit, Analytics.Dimension.pugpigConnectivity));
        assertEquals("Inactive", dimension(hit, Analytics.Dimension.pugpigSubscriberStatus));
        assertEquals("Daily Edition", dimension(hit, Analytics.Dimension.pugpigEditionName));
        assertEquals("Free", dimension(hit, Analytics.Dimension.pugpigEditionCost));
        assertEquals("article", dimension(hit, Analytics.Dimension.pugpigPageType));
        assertEquals("4", dimension(hit, Analytics.Dimension.pugpigPageNumber));
        assertEquals("None", dimension(hit, Analytics.Dimension.pugpigPageName));
        assertEquals("None", dimension(hit, Analytics.Dimension.pugpigSection));
        assertEquals("A", dimension(hit, Analytics.Dimension.pugpigAuthor));
        assertEquals("None", dimension(hit, Analytics.Dimension.pugpigLayout));
        assertNull(dimension(hit, Analytics.Dimension.pugpigOrigin));
        assertEquals("s1", dimension(hit, Analytics.Dimension.pugpigId));

        dispatcher.setScreen(activity, "/SavedTimeline", null, null);
        assertEquals(2, googleHits().size());
    }

    private static String dimension(Map<String, String> hit, Analytics.Dimension dimension) {
        return hit.get("dimension" + (dimension.ordinal() + 1));
    }

    @Test
    public void eventReachesEachProviderWithTheScreensCategory() throws Exception {
        dispatcher.setScreen(activity, "/Timeline/ArticleView", null, null);
        Story story = story("{'id':'s1','feedId':'weekly'}");

        dispatcher.trackShare("s1", story, 2);

        Map<String, String> event = lastAirshipEvent();
        assertEquals("BoltShareOpened", airshipEvents().get(0).getEventName());
        assertEquals("/ArticleView", event.get("category"));
        assertEquals("s1", event.get("param"));
        assertEquals("2", event.get(Analytics.Dimension.pugpigPageNumber.name()));
        assertFalse(event.containsKey(Analytics.Dimension.pugpigEditionName.name()));
        Map<String, String> hit = googleHits().get(1);
        assertEquals("BoltShareOpened", hit.get("action"));
        assertEquals("/ArticleView", hit.get("category"));
        assertEquals("s1", hit.get("label"));

        dispatcher.trackExternalLinkOpened("https://example.com/", "story", story, null);
        assertEquals("story", lastAirshipEvent().get("category"));
        assertEquals("Weekly Edition", lastAirshipEvent().get(Analytics.Dimension.pugpigEditionName.name()));
    }

    @Test
    public void categoryFollowsTheScreensPath() {
        String[][] cases = {
                {"/Timeline/daily", "/Timeline"},
                {"/SavedTimeline", "/SavedTimeline"},
                {"/Onboarding/1", "/Onboarding"},
                {"/Account/AppStorePurchases", "/Account/AppStorePurchases"},
                {"/Account/Subscribe", "/Account/Subscribe"},
                {"/Settings", ""},
        };
        for (String[] c : cases) {
            dispatcher.setScreen(activity, c[0], null, null);
            dispatcher.trackLogin();
            assertEquals(c[0], c[1], lastAirshipEvent().get("category"));
        }
    }

    @Test
    public void deviceStateIsReadAtEachEvent() {
        RuntimeEnvironment.setQualifiers("+land");
        ConnectivityManager connectivity = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        dispatcher.trackLogout();

        assertEquals("Landscape", lastAirshipEvent().get(Analytics.Dimension.pugpigOrientation.name()));
        assertEquals("Offline", lastAirshipEvent().get(Analytics.Dimension.pugpigConnectivity.name()));
    }

    @Test
    public void jsonEventOverridesDimensionsAndFallsBackToTheScreensCategory() {
        dispatcher.setScreen(activity, "/Onboarding", null, null);

        dispatcher.trackSendJSONAnalyticsEvent("{'name':'n','param':'p','dimensions':{'pugpigFeed':'X','e':''}}", null);

        assertEquals("n", airshipEvents().get(0).getEventName());
        Map<String, String> event = lastAirshipEvent();
        assertEquals("/Onboarding", event.get("category"));
        assertEquals("p", event.get("param"));
        assertEquals("X", event.get(Analytics.Dimension.pugpigFeed.name()));
        assertFalse(event.containsKey("e"));

        dispatcher.trackSendJSONAnalyticsEvent("{'name':'n','category':'c'}", null);
        assertEquals("c", lastAirshipEvent().get("category"));
    }

    @Test
    public void emptyNamelessOrMalformedJsonSendsNothing() {
        for (String json : new String[] {null, "", "{}", "{'category':'c'}", "not json", "[1]"})
            dispatcher.trackSendJSONAnalyticsEvent(json, null);

        assertEquals(0, airshipEvents().size());
        assertEquals(0, googleHits().size());
    }

    @Test
    public void loginFailureParamComesFromTheErrorCode() {
        int[] codes = {-7, -1, -9, -2, -4, -3};
        String[] params = {"KGAuthErrorSignIn", "KGAuthErrorUnknown", "KGAuthErrorNoInternetConnection",
                "KGAuthErrorNetworkFailure", "KGAuthErrorSubscriptionExpired", null};
        for (int i = 0; i < codes.length; i++) {
            dispatcher.trackLoginFailed(new AuthError(codes[i]));
            assertEquals("BoltLoginFailed", airshipEvents().get(i).getEventName());
            assertEquals(params[i], lastAirshipEvent().get("param"));
        }
    }

    @Test
    public void providersAreFoundByFullClassName() {
        assertEquals(AnalyticsGoogle.class, dispatcher.getProviderByName("com.altero.pugpigbolt.net.analytics.AnalyticsGoogle").getClass());
        assertEquals(AnalyticsUrbanAirship.class, dispatcher.getProviderByName("com.altero.pugpigbolt.net.analytics.AnalyticsUrbanAirship").getClass());
        assertNull(dispatcher.getProviderByName("AnalyticsGoogle"));
    }
}
