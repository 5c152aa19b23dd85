/*
 * Forwards every analytics call to each registered provider, in the order the providers were
 * added, and adds a set of convenience tracking methods on top. Each track method builds a
 * dimension map with eventDimensions from device state, auth state and the optional feed or Story,
 * then sends it through sendEvent. The event category comes from screenCategory, which reads
 * currentScreen as last set by setScreen, so categories depend on which screen was most recently
 * opened. The pushDispatcher field is only held here and is not used by these methods.
 */
package com.altero.pugpigbolt.net.analytics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.altero.pugpig.net.auth.AuthError;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.util.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Dispatches analytics calls to multiple provider implementations
 */

public class AnalyticsDispatcher implements Analytics {

    /**
     * A list of providers
     */
    private ArrayList<Analytics> providers = new ArrayList<Analytics>();

    /**
     * Currently open screen
     */
    private String currentScreen = "unknown";

    /**
     * Inject registered providers
     * @param p
     */
    public void addProvider( Analytics p ) {
        // No check for duplicates: a provider added twice receives every call twice.
        this.providers.add(p);
    }

    /**
     * Get a provider by its full class name
     * @param providerClassName
     * @return
     */
    public Analytics getProviderByName(String providerClassName) {

        // Matches on the canonical class name, for example
        // "com.altero.pugpigbolt.net.analytics.AnalyticsGoogle", and returns the first match.
        for (Analytics p : providers) {
            if (p.getClass().getCanonicalName().equals(providerClassName))
                return p;
        }

        // Returns null when no registered provider has the given canonical class name.
        return null;
    }

    /**
     * Build an app version to track in Google Analytics
     */
    static String getAppVersion( Context context ) {
        // Appends a fixed build suffix to the app's version name resource. AnalyticsGoogle uses
        // this value as its tracker app version.
        return context.getString(R.string.app_version_name) + String.format(" (Android Bolt %s rev %s)", "2.9.12", "f8ac7c3");
    }

    // ------------- Analytics

    @Override
    public void sendEvent(String eventName, String eventCategory, String param, Map<String, String> dimensions) {

        // Providers are called one after another on the caller's thread, so an exception from one
        // provider stops the later ones from receiving the event.
        for(Analytics p : providers) {
            p.sendEvent(eventName, eventCategory, param, dimensions);
        }
    }

    /**
     * Because currentScreen starts as "unknown", a first call with that exact name is dropped.
     * TextUtils.equals treats two nulls as equal, so repeated null names are also deduplicated.
     */
    @Override
    public void setScreen(Activity activity, String screenName, Map<String, String> dimensions) {

        // Avoid redundant open-screen events
        if (TextUtils.equals(currentScreen,screenName))
            return;
        // Updated before dispatch, so screenCategory already reflects the new screen even if a
        // provider throws.
        currentScreen = screenName;

        // track
        for(Analytics p : providers) {
            p.setScreen(activity,screenName,dimensions);
        }
    }

    /**
     * A dispatcher impl of push
     */
    public Push pushDispatcher;

    // --------- android convenience calls

    /**
     * Wraps a setScreen using pugpig dimensions underneath, too
     * @param activity
     * @param screenName
     * @param feedId
     * @param page
     */
    public void setScreen( Activity activity, String screenName, String feedId, Story page )
    {
        // feedId is passed as the identifier, so the edition lookup uses it in preference to the
        // page's own feed id.
        Map<String, String> dimensions = eventDimensions(feedId, page, null);
        setScreen(activity, screenName, dimensions);
    }

    /**
     * Track a simple event, effectively
     * @param eventCategory
     * @param eventName
     * @param eventDescription
     */
    public void trackSendAnalyticsEvent(String eventCategory, String eventName, String eventDescription, Story page, Integer pageIndex) {
        // The description doubles as the identifier, so eventDimensions also tries to resolve it
        // as a feed id.
        Map<String, String> dimensions = eventDimensions(eventDescription, page, pageIndex);
        sendEvent(eventName, eventCategory, eventDescription, dimensions);
    }

    /**
     * Build an event call from a JSON string
     * @param jsonString
     * @param page
     */
    public void trackSendJSONAnalyticsEvent(String jsonString, Story page) {

        // A null or empty payload sends nothing.
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }

        JSONObject jobj = JSONUtils.parse(jsonString);
        // optString yields "" for a missing key, so a payload with no "name" is silently dropped.
        String eventName = jobj.optString("name");
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        String eventCategory = jobj.optString("category");
        String eventDescription = jobj.optString("param");

        // build a set of additional dimensions, skipping empty values
        Map<String, String> additionalDimensions = new HashMap<>();
        JSONObject objDimensions = jobj.optJSONObject("dimensions");
        if (objDimensions != null) {
            Iterator<String> it = objDimensions.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = objDimensions.optString(key);
                // optString turns non-string JSON values into their string form; only empty
                // results are skipped.
                if (!TextUtils.isEmpty(value))
                    additionalDimensions.put(key,value);
            }
        }

        Map<String, String> dims = eventDimensions(null, page, null);
        // JSON dimensions are applied last and override standard ones with the same key. For
        // example, a "pugpigFeed" entry replaces "Default".
        dims.putAll(additionalDimensions);

        // An empty or missing "category" falls back to the category derived from the current
        // screen.
        sendEvent(eventName, TextUtils.isEmpty(eventCategory) ? screenCategory() : eventCategory, eventDescription, dims);
    }

    public void trackExternalLinkOpened( String url, String origin, Story page, Integer pageIndex ) {
        Map<String, String> dimensions = eventDimensions(null, page, pageIndex);
        // The link origin is used as the category and the URL as the param, unlike the other track
        // methods.
        sendEvent("BoltExternalLinkOpened", origin, url, dimensions);
    }

    /**
     * Known events
     */

    public void trackShare( String identifier, Story page, Integer pageIndex ) {
        Map<String, String> dimensions = eventDimensions(identifier, page, pageIndex);
        sendEvent("BoltShareOpened", screenCategory(), identifier, dimensions);
    }

    public void trackSave( String identifier, Story page, Integer pageIndex ) {
        Map<String, String> dimensions = eventDimensions(identifier, page, pageIndex);
        sendEvent("BoltSave", screenCategory(), identifier, dimensions);
    }

    public void trackUnsave( String identifier, Story page, Integer pageIndex ) {
        Map<String, String> dimensions = eventDimensions(identifier, page, pageIndex);
        // Unlike trackSave, the identifier is sent only as a dimension source and not as the
        // param.
        sendEvent("BoltUnsave", screenCategory(), null, dimensions);
    }

    public void trackSubscriptionClicked() {
        Map<String, String> dimensions = eventDimensions(null, null, null);
        sendEvent("BoltSubscriptionClicked", screenCategory(), null, dimensions);
    }

    public void trackSubscriptionChosen( String productIdentifier ) {
        Map<String, String> dimensions = eventDimensions(null, null, null);
        sendEvent("BoltSubscriptionChosen", screenCategory(), productIdentifier, dimensions);
    }

    public void trackSubscriptionPurchase( String productIdentifier, String priceCurrency, double priceAmount, String transactionId, String storeProvider) {

        Map<String, String> dimensions = eventDimensions(null, null, null);
        // These internal dimensions carry purchase details to providers; AnalyticsGoogle reads
        // them to build its ecommerce data. The price is turned into a string, so 4.99 becomes
        // "4.99".
        dimensions.put( Analytics.Dimension.internalStoreProvider.name(), storeProvider );
        dimensions.put( Analytics.Dimension.internalPriceAmount.name(), Double.toString(priceAmount) );
        dimensions.put( Analytics.Dimension.internalPriceCurrency.name(), priceCurrency );
        dimensions.put( Analytics.Dimension.internalTransactionId.name(), transactionId );

        sendEvent("BoltSubscriptionPurchase", screenCategory(), productIdentifier, dimensions);
    }

    public void trackLogin() {
        Map<String, String> dimensions = eventDimensions(null, null, null);
        sendEvent("BoltLogin", screenCategory(), null, dimensions);
    }

    public void trackLoginFailed( AuthError e ) {

        String errorDescription = null;
        // Any code not listed leaves errorDescription null, and the event is still sent with a
        // null param.
        switch (e.code() ) {
            case -7: errorDescription="KGAuthErrorSignIn"; break;
            case -1: errorDescription="KGAuthErrorUnknown"; break;
            case -9: errorDescription="KGAuthErrorNoInternetConnection"; break;
            case -2: errorDescription="KGAuthErrorNetworkFailure"; break;
            case -4: errorDescription="KGAuthErrorSubscriptionExpired"; break;
        }

        Map<String, String> dimensions = eventDimensions(null, null, null);
        sendEvent("BoltLoginFailed", screenCategory(), errorDescription, dimensions);
    }

    public void trackLogout() {
        Map<String, String> dimensions = eventDimensions(null, null, null);
        sendEvent("BoltLogout", screenCategory(), null, dimensions);
    }

    public void trackOnboardingActionTapped( String slideID ) {
        Map<String, String> dimensions = eventDimensions(null, null, null);
        sendEvent("BoltOnboardingActionTapped", screenCategory(), slideID, dimensions);
    }

    public void trackOnboardingCompleted( String slideID ) {
        Map<String, String> dimensions = eventDimensions(null, null, null);
        sendEvent("BoltOnboardingCompleted", screenCategory(), slideID, dimensions);
    }

    public void trackOnboardingSkipped( String slideID ) {
        Map<String, String> dimensions = eventDimensions(null, null, null);
        sendEvent("BoltOnboardingSkipped", screenCategory(), slideID, dimensions);
    }

    public void trackAudioPlay( String param, Story page ) {
        Map<String, String> dimensions = eventDimensions(null, page, null);
        sendEvent("BoltAudioPlay", screenCategory(), param, dimensions);
    }

    public void trackAudioPause( String param, Story page ) {
        Map<String, String> dimensions = eventDimensions(null, page, null);
        sendEvent("BoltAudioPause", screenCategory(), param, dimensions);
    }

    public void trackAudioDismiss( String param, Story page ) {
        Map<String, String> dimensions = eventDimensions(null, page, null);
        sendEvent("BoltAudioDismiss", screenCategory(), param, dimensions);
    }

    public void trackTimelinePullToRefresh( String feedId ) {
        // The feed id serves both as the edition lookup key and as the event param.
        Map<String, String> dimensions = eventDimensions(feedId, null, null);
        sendEvent("BoltTimelinePullToRefresh", screenCategory(), feedId, dimensions);
    }

    // ---------

    /**
     * Build a screen category from the screen name
     * @return
     */
    private String screenCategory() {
        // currentScreen can become null after setScreen is called with a null name.
        if (currentScreen == null)
            return "";
        // ArticleView is matched anywhere in the name and is checked first, so
        // "/Timeline/ArticleView" maps to "/ArticleView". The remaining checks are prefix matches.
        // Unmatched names, including the initial "unknown", yield "".
        if (currentScreen.contains("/ArticleView")) {
            return "/ArticleView";
        } else if (currentScreen.startsWith("/Timeline")) {
            return "/Timeline";
        } else if (currentScreen.startsWith("/SavedTimeline")) {
            return "/SavedTimeline";
        } else if (currentScreen.startsWith("/Onboarding")) {
            return "/Onboarding";
        } else if (currentScreen.startsWith("/Account/AppStorePurchases")) {
            return "/Account/AppStorePurchases";
        } else if (currentScreen.startsWith("/Account/Subscribe")) {
            return "/Account/Subscribe";
        }
        return "";
    }

    /**
     * Build a set of dimensions for the given source event parameters
     * @param identifier
     * @param page
     * @param pageIndex
     * @return
     */
    private Map<String, String> eventDimensions( String identifier, Story page, Integer pageIndex ) {

        Map<String, String> dimensions = new HashMap<String, String>();
        // The feed dimension is always "Default"; only the edition dimensions below vary with the
        // feed.
        dimensions.put( Analytics.Dimension.pugpigFeed.name(), "Default" );
        dimensions.put( Analytics.Dimension.pugpigOrientation.name(), App.getDevice().getOrientationState().toString() );
        dimensions.put( Analytics.Dimension.pugpigConnectivity.name(), App.getDevice().getConnectivityState().toString() );
        dimensions.put( Analytics.Dimension.pugpigSubscriberStatus.name(), App.getAuth().subscriberStatus() );

        FeedReference edition = null;
        String feedId = null;
        // An explicit identifier wins over the page's feed id. When both are null, no edition
        // dimensions are added.
        if (identifier!=null) feedId = identifier;
        else if (page!=null) feedId = page.getFeedId();
        // If the id does not resolve to a feed, edition name and cost are simply omitted.
        if (feedId!=null) edition = App.getFeedByFeedId(feedId);

        if (edition!=null) {
            dimensions.put( Analytics.Dimension.pugpigEditionName.name(), edition.title );
            dimensions.put( Analytics.Dimension.pugpigEditionCost.name(), edition.cost );
        }

        if (page!=null) {
            dimensions.put( Analytics.Dimension.pugpigPageType.name(), page.getType() );
            // An explicit pageIndex takes priority over the story's timeline position. If both are
            // null, the page number dimension is left out.
            if ( pageIndex==null ) pageIndex = page.indexInTimeline;
            if ( pageIndex!=null ) dimensions.put( Analytics.Dimension.pugpigPageNumber.name(), pageIndex.toString() );
            dimensions.put( Analytics.Dimension.pugpigPageName.name(), noneIfEmpty(page.getTitle()) );
            dimensions.put( Analytics.Dimension.pugpigSection.name(), noneIfEmpty(page.getSection()) );
            dimensions.put( Analytics.Dimension.pugpigAuthor.name(), noneIfEmpty(page.getAuthor()) );
            dimensions.put( Analytics.Dimension.pugpigLayout.name(), noneIfEmpty(page.getLayout()) );
            // Origin is only added when non-empty, whereas the other page fields fall back to
            // "None".
            if (!TextUtils.isEmpty(page.getOriginId()))
                dimensions.put( Analytics.Dimension.pugpigOrigin.name(), page.getOriginId() );
            dimensions.put( Analytics.Dimension.pugpigId.name(), noneIfEmpty(page.getId()) );
        }

        return dimensions;
    }

    /**
     * Maps null and "" to "None" and any other value to its string form. For example, "" becomes
     * "None", "Sport" stays "Sport", and Integer 3 becomes "3".
     */
    private String noneIfEmpty(Object mayBeEmpty) {
        if (mayBeEmpty instanceof String) {
            if (((String)mayBeEmpty).isEmpty())
                return "None";
            return (String)mayBeEmpty;
        }
        return mayBeEmpty!=null?mayBeEmpty.toString():"None";
    }

}
