package com.altero.pugpigbolt.net.analytics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.altero.pugpigbolt.App;

import java.security.InvalidParameterException;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the Google Analytics provider
 */
public class AnalyticsGoogle implements Analytics
{
    // private vs
    private final Tracker tracker;


    /**
     * IDs are accepted from config
     */
    public AnalyticsGoogle() {

        // Prepare config
        final JSONObject cfg = App.getConfig().analytics("AnalyticsGoogle");
        // A missing config section is treated like an empty tracking id.
        String trackingId = cfg!=null ? cfg.optString("UA") : "";

        // Throwing here means this provider can't be created without a "UA" value in config.
        if (TextUtils.isEmpty(trackingId))
            throw new InvalidParameterException("Google Analytics is enabled, but there is no tracking ID defined");

        // Live tracking.
        Context context = App.getContext();
        GoogleAnalytics ga = GoogleAnalytics.getInstance(context);
        App.getLog().i("Google Analytics tracker id: %s",trackingId);
        tracker = ga.newTracker(trackingId);

        // Set the app version
        tracker.setAppVersion(AnalyticsDispatcher.getAppVersion(context));

        // Enables advertising ID collection
        tracker.enableAdvertisingIdCollection(true);

        // Debugging: log the advertising ID in the background
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This is on a background thread because the advertising-id client blocks and
                    // must not be called on the main thread.
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    // Log whether the user has limited ad tracking
                    App.getLog().i("Advertising ID (IDFA): %s (limited ? %s)",adInfo.getId(),adInfo.isLimitAdTrackingEnabled());
                } catch (Exception e) {
                    // Any failure is only logged. Tracking setup is unaffected.
                    App.getLog().i("Failed to get Advertising ID (IDFA): %s",e.getLocalizedMessage());
                }
            }
        }).start();

    }

    @Override
    public void sendEvent(String eventName, String eventCategory, String eventDescription, Map<String, String> dimensions) {

        // eventName must be non-null, because of the equals call below.
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setAction(eventName);
        builder.setCategory(eventCategory);
        builder.setLabel(eventDescription);

        // Purchases are enriched with ecommerce data
        if (eventName.equals("BoltSubscriptionPurchase")) {

            Product product = new Product();
            ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE);

            String orderId = null, affiliation = null;
            Double priceAmount = null;

            //for the ecommerce amounts etc
            if (dimensions.get(Dimension.internalTransactionId.name())!=null)
                 orderId = dimensions.get(Dimension.internalTransactionId.name());

            if (dimensions.get(Dimension.internalPriceAmount.name())!=null) {
                // An unparsable amount leaves both the product price and the revenue unset, and
                // the hit is still sent.
                try { priceAmount = Double.valueOf(dimensions.get(Dimension.internalPriceAmount.name())); } catch (NumberFormatException nfe) {}
            }

            if (dimensions.get(Dimension.internalStoreProvider.name())!=null)
                affiliation = dimensions.get(Dimension.internalStoreProvider.name());

            // eventDescription holds the product identifier for purchases.
            product.setId(eventDescription).setQuantity(1).setCategory("Subscription");

            // related details
            if (priceAmount!=null)
                product.setPrice(priceAmount);

            // Set store-IAB prices and orders
            if (orderId!=null)
                productAction.setTransactionId(orderId);
            if (affiliation!=null)
                productAction.setTransactionAffiliation(affiliation);
            if (priceAmount!=null)
                productAction.setTransactionRevenue(priceAmount);

            // Add the product and set the product action on the event builder.
            builder.addProduct(product).setProductAction(productAction);

            // Also keep the action
            builder.setAction(eventName);
        } else {
            // add the dims. only pugpig ones
            addDimensionsToEvent(builder, dimensions);
        }

        // Send
        tracker.send(builder.build());
    }

    /**
     * Set the active screen.
     * @param screenName
     * @param dimensions
     */
    @Override
    public void setScreen(Activity activity, final String screenName, Map<String, String> dimensions) {

        // Set the screen name, used for grouping
        tracker.setScreenName(screenName);

        // and now (re)record the dimensions as part of the screen
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();

        // add
        addDimensionsToEvent(builder, dimensions);


        // Send
        tracker.send(builder.build());
    }

    /**
     * Add the pugpig dimensions and the user's custom dimensions to a hit builder
     */
    private void addDimensionsToEvent( HitBuilders.HitBuilder builder, Map<String, String> dimensions ) {
        for (String k : dimensions.keySet()) {
            // Pugpig
            if (k.startsWith("pugpig")) {
                // Keys that start with "pugpig" but aren't Dimension constants are ignored.
                try {
                    Dimension dim = Dimension.valueOf(k);
                    // The custom dimension slot follows the enum order, so reordering or inserting
                    // constants in Dimension moves values to different slots.
                    int index = dim.ordinal();
                    String value = dimensions.get(k);
                    builder.setCustomDimension(index + 1, value); // custom dimension indexes are 1-based
                } catch (IllegalArgumentException e) {
                    // no dim.
                }
            }
        }

        // We also add custom dimensions given by the user

        Map<String, String> user_info = App.getAuth().userInfo();
        // User custom dimensions are added after the pugpig ones, on both events and screen views.
        if (user_info!=null) {
            for (String key : user_info.keySet()) {

                //select any dim
                if (key.startsWith("http://schema.pugpig.com/custom_analytics/")) {

                    // get the qualifier
                    int i = key.indexOf("#");
                    // The index is the text after "#". A key without "#", or with a non-numeric
                    // index, is skipped.
                    if (i!=-1) {

                        String dim_index = key.substring(i + 1);
                        try {
                            int dim = Integer.parseInt(dim_index);
                            // Indexes below 18 from user info are ignored.
                            if (dim>=18) {
                                // add it
                                builder.setCustomDimension(dim, user_info.get(key));
                            }
                        } catch (NumberFormatException e) {
                        }

                    }

                }
            }
        }
    }

}
