/*
 * Drives AnalyticsDispatcher after a real launch and checks what reaches both configured
 * providers, reading back the screens and events Airship recorded and the hits the Google tracker
 * recorded. The helpers turn these into sorted strings so that one assertEquals compares names,
 * categories, params and every dimension at once. The tests set screens first because events take
 * their category from the current screen.
 */
package com.altero.pugpigbolt.net.analytics;

import static org.junit.Assert.assertEquals;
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

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AnalyticsDispatcherTest extends AppTestCase {

    /**
     * The four device-state dimensions every event carries in the default test environment. Their
     * keys all start with pugpig and sort alphabetically, so the string can be spliced after
     * category and param inside a TreeMap's printed form.
     */
    private static final String DEVICE = "pugpigConnectivity=Mobile, pugpigFeed=Default, pugpigOrientation=Portrait, pugpigSubscriberStatus=Inactive";

    private Activity activity;
    private AnalyticsDispatcher dispatcher;

    @Before
    public void openLauncher() {
        activity = launch().get();
        dispatcher = App.getAnalytics();
    }

    /**
     * The Google hits sent, each with its custom dimensions under their names
     */
    private static String googleHits() {
        StringBuilder text = new StringBuilder();
        for (Map<String, String> hit : GoogleAnalytics.getInstance(App.getContext()).getTrackers().get(0).getHits()) {
            Map<String, String> named = new TreeMap<>();
            for (Map.Entry<String, String> e : hit.entrySet()) {
                // Dimension keys look like dimension7: substring(9) drops the nine-letter prefix,
                // and 7 − 1 = 6 picks Dimension.values()[6], pugpigPageType, so hits print with
                // names instead of numbers.
                if (e.getKey().startsWith("dimension"))
                    named.put(Analytics.Dimension.values()[Integer.parseInt(e.getKey().substring(9)) - 1].name(), e.getValue());
            }
            // Hits are joined with no separator, which is why the expected string puts
            // /SavedTimeline right after the previous hit's closing brace.
            text.append(hit.get("screenName")).append(' ').append(named);
        }
        return text.toString();
    }

    /**
     * The last event that Airship got, and the last Google hit's action, category and label
     */
    private static String lastEvent() {
        // Only the last Airship event and the last Google hit are compared. Event properties are
        // sorted through a TreeMap, and a Google label that is missing prints as null.
        List<CustomEvent> events = UAirship.shared().getAnalytics().getEvents();
        CustomEvent event = events.get(events.size() - 1);
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(App.getContext()).getTrackers().get(0).getHits();
        Map<String, String> hit = hits.get(hits.size() - 1);
        return event.getEventName() + " " + new TreeMap<>(event.getProperties())
                + " / " + hit.get("action") + " " + hit.get("category") + " " + hit.get("label");
    }

    @Test
    public void screenReachesEachProviderOncePerNameWithItsDimensions() throws Exception {
        Story story = new Story(new JSONObject("{'id':'s1','feedId':'weekly','type':'article','author':'A','originId':''}"));
        story.indexInTimeline = 4;

        dispatcher.setScreen(activity, "/Timeline/daily", "daily", story);
        // The identical second call must not produce a second entry, as the single /Timeline/daily
        // in both the Airship screens and the Google hits shows.
        dispatcher.setScreen(activity, "/Timeline/daily", "daily", story);
        dispatcher.setScreen(activity, "/SavedTimeline", null, null);

        assertEquals("[/Timeline/daily, /SavedTimeline]", UAirship.shared().getAnalytics().getScreens().toString());
        // Traced from the arguments: author A, id s1, type article becomes pugpigPageType, and
        // indexInTimeline 4 becomes pugpigPageNumber. The daily feed argument, not the story's
        // weekly feedId, gives the edition name and cost. Absent section, layout and page name
        // print None, and the empty originId leaves pugpigOrigin out. /SavedTimeline, with no feed
        // or story, carries only DEVICE.
        assertEquals("/Timeline/daily {pugpigAuthor=A, pugpigConnectivity=Mobile, pugpigEditionCost=Free, pugpigEditionName=Daily Edition, "
                + "pugpigFeed=Default, pugpigId=s1, pugpigLayout=None, pugpigOrientation=Portrait, pugpigPageName=None, pugpigPageNumber=4, "
                + "pugpigPageType=article, pugpigSection=None, pugpigSubscriberStatus=Inactive}/SavedTimeline {" + DEVICE + "}", googleHits());
    }

    @Test
    public void eventsCarryTheScreensCategoryOrTheLinksOrigin() throws Exception {
        dispatcher.setScreen(activity, "/Timeline/ArticleView", null, null);
        Story story = new Story(new JSONObject("{'id':'s1','feedId':'weekly'}"));

        // The category /ArticleView comes from the screen /Timeline/ArticleView, s1 is the param
        // and Google label, and the third argument 2 becomes pugpigPageNumber. The story's absent
        // type stays empty, while its absent author prints None.
        dispatcher.trackShare("s1", story, 2);
        assertEquals("BoltShareOpened {category=/ArticleView, param=s1, pugpigAuthor=None, pugpigConnectivity=Mobile, pugpigFeed=Default, "
                + "pugpigId=s1, pugpigLayout=None, pugpigOrientation=Portrait, pugpigPageName=None, pugpigPageNumber=2, pugpigPageType=, "
                + "pugpigSection=None, pugpigSubscriberStatus=Inactive} / BoltShareOpened /ArticleView s1", lastEvent());

        // The second argument is used as the category instead of the screen's, and with no story
        // only the device dimensions are sent.
        dispatcher.trackExternalLinkOpened("https://example.com/", "story", null, null);
        assertEquals("BoltExternalLinkOpened {category=story, param=https://example.com/, " + DEVICE + "} / BoltExternalLinkOpened story https://example.com/", lastEvent());

        // Pairs of screen name and expected event category, for example /Timeline/daily →
        // /Timeline and /Onboarding/1 → /Onboarding, while /Settings gives an empty category.
        String[] screens = {"/Timeline/daily", "/Timeline", "/SavedTimeline", "/SavedTimeline", "/Onboarding/1", "/Onboarding",
                "/Account/AppStorePurchases/1", "/Account/AppStorePurchases", "/Account/Subscribe", "/Account/Subscribe", "/Settings", ""};
        // Steps over the array two at a time. Logout has no param, so the Google label prints
        // null.
        for (int i = 0; i < screens.length; i += 2) {
            dispatcher.setScreen(activity, screens[i], null, null);
            dispatcher.trackLogout();
            assertEquals("BoltLogout {category=" + screens[i + 1] + ", " + DEVICE + "} / BoltLogout " + screens[i + 1] + " null", lastEvent());
        }
    }

    @Test
    public void deviceStateIsReadAtEachEvent() {
        // Both changes come after launch, so the event can show Landscape and Offline only if the
        // device state is read when it is sent.
        RuntimeEnvironment.setQualifiers("+land");
        shadowOf((ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        dispatcher.trackLogin();

        // With no screen set the category is empty, which leaves two spaces between BoltLogin and
        // null in the Google part.
        assertEquals("BoltLogin {category=, " + DEVICE.replace("Mobile", "Offline").replace("Portrait", "Landscape") + "} / BoltLogin  null", lastEvent());
    }

    @Test
    public void jsonEventOverridesDimensionsAndFallsBackToTheScreensCategory() {
        dispatcher.setScreen(activity, "/Onboarding", null, null);
        // None of these is a JSON object with a name, so each is dropped and Airship records no
        // event.
        for (String json : new String[] {null, "", "{}", "{'category':'c'}", "not json", "[1]"})
            dispatcher.trackSendJSONAnalyticsEvent(json, null);
        assertEquals(0, UAirship.shared().getAnalytics().getEvents().size());

        // The dimensions object overrides the computed pugpigFeed with X, the extra key e with an
        // empty value is left out, and the missing category falls back to the screen's
        // /Onboarding.
        dispatcher.trackSendJSONAnalyticsEvent("{'name':'n','param':'p','dimensions':{'pugpigFeed':'X','e':''}}", null);
        assertEquals("n {category=/Onboarding, param=p, " + DEVICE.replace("Default", "X") + "} / n /Onboarding p", lastEvent());

        dispatcher.trackSendJSONAnalyticsEvent("{'name':'n','category':'c'}", null);
        // An explicit category wins over the screen's. A missing param is sent as an empty string,
        // not as the null label seen for events without one.
        assertEquals("n {category=c, param=, " + DEVICE + "} / n c ", lastEvent());
    }

    @Test
    public void loginFailureParamComesFromTheErrorCode() {
        // Pairs each AuthError code with the param text it must produce. The last code, -3, has an
        // empty entry, so its event carries no param key at all.
        int[] codes = {-7, -1, -9, -2, -4, -3};
        String[] params = {"param=KGAuthErrorSignIn, ", "param=KGAuthErrorUnknown, ", "param=KGAuthErrorNoInternetConnection, ",
                "param=KGAuthErrorNetworkFailure, ", "param=KGAuthErrorSubscriptionExpired, ", ""};
        for (int i = 0; i < codes.length; i++) {
            dispatcher.trackLoginFailed(new AuthError(codes[i]));
            // Only the Airship half, before " / ", is compared.
            assertEquals("BoltLoginFailed {category=, " + params[i] + DEVICE + "}", lastEvent().split(" / ")[0]);
        }
    }

    @Test
    public void providersAreFoundByFullClassName() {
        assertEquals(AnalyticsGoogle.class, dispatcher.getProviderByName("com.altero.pugpigbolt.net.analytics.AnalyticsGoogle").getClass());
        assertEquals(AnalyticsUrbanAirship.class, dispatcher.getProviderByName("com.altero.pugpigbolt.net.analytics.AnalyticsUrbanAirship").getClass());
        // A short class name finds nothing, because lookups need the full name.
        assertNull(dispatcher.getProviderByName("AnalyticsGoogle"));
    }
}
