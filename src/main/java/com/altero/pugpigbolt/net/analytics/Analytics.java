/*
 * Defines what each provider receives: an event or a screen plus a map of dimensions keyed by
 * Dimension names. App.init creates every implementation by reflection, so each one needs a public
 * no-argument constructor.
 */
package com.altero.pugpigbolt.net.analytics;

import android.app.Activity;

import java.util.Map;

/**
 * An analytics provider
 */
public interface Analytics {

    /**
     * Dimension names. Google Analytics sends each one that eventDimensions fills at its
     * ordinal + 1, so their order is the order of its custom dimensions.
     */
    enum Dimension {
        pugpigFeed,
        pugpigOrientation,
        pugpigConnectivity,
        pugpigSubscriberStatus,
        pugpigEditionName,
        pugpigEditionCost,
        pugpigPageType,
        pugpigPageNumber,
        pugpigPageName,
        pugpigSection,
        pugpigAuthor,
        pugpigLayout,
        pugpigOrigin,
        pugpigId,
        // purchase data, for the providers' own use
        internalStoreProvider,
        internalPriceAmount,
        internalPriceCurrency,
        internalTransactionId
    }

    /**
     * The Google provider sends param as the event label, and an empty category is accepted.
     */
    void sendEvent(String eventName, String eventCategory, String param, Map<String, String> dimensions);

    void setScreen(Activity activity, String screenName, Map<String, String> dimensions);
}
