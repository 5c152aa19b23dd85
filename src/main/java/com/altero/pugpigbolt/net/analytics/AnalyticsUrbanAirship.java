package com.altero.pugpigbolt.net.analytics;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.altero.pugpig.net.auth.Authorisation;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.ui.LauncherActivity;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.oanda.marketpulse.R;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.actions.DeepLinkListener;
import com.urbanairship.analytics.CustomEvent;
import com.urbanairship.push.TagGroupsEditor;
import com.urbanairship.push.fcm.AirshipFirebaseIntegration;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/**
 * This is a merged analytics/push notification provider, implemented for the service called UrbanAirship
 */
public class AnalyticsUrbanAirship implements Analytics, Push {

    /**
     * The user info last applied to the push channel
     */
    private Map<String,String> knownUserInfo = new HashMap<String, String>();

    /**
     * Constructor
     */
    public AnalyticsUrbanAirship() {

        // Options mapping

        final AirshipConfigOptions.Builder builder = new AirshipConfigOptions.Builder();

        final JSONObject cfg = App.getConfig().analytics("AnalyticsUrbanAirship");
        // If the config section for this provider is null, this line fails.
        String developmentAppKey = cfg.optString("developmentAppKey");
        // Only non-empty config values are set on the builder, so absent keys keep the builder
        // defaults.
        if (!TextUtils.isEmpty(developmentAppKey))
            builder.setDevelopmentAppKey(developmentAppKey);
        String developmentAppSecret = cfg.optString("developmentAppSecret");
        if (!TextUtils.isEmpty(developmentAppSecret))
            builder.setDevelopmentAppSecret(developmentAppSecret);

        String productionAppKey = cfg.optString("productionAppKey");
        if (!TextUtils.isEmpty(productionAppKey))
            builder.setProductionAppKey(productionAppKey);
        String productionAppSecret = cfg.optString("productionAppSecret");
        if (!TextUtils.isEmpty(productionAppSecret))
            builder.setProductionAppSecret(productionAppSecret);

        String fcmSenderId = cfg.optString("fcmSenderId");
        if (!TextUtils.isEmpty(fcmSenderId))
            builder.setFcmSenderId(fcmSenderId);

        // see below for value
        boolean inProduction = true;
        // This is fixed to true, so the production key and secret are the ones in effect.
        builder.setInProduction(inProduction);
        builder.setAnalyticsEnabled(cfg.optBoolean("analyticsEnabled", true));

        builder.setDevelopmentLogLevel(inProduction ? Log.DEBUG : Log.VERBOSE);

        //Route logcat output manually as needed
        boolean debugLogging = cfg.optBoolean("debugLogging", false);
        builder.setDevelopmentLogLevel( debugLogging ? Log.DEBUG : Log.ERROR); //DEBUG includes error part

        builder.setNotificationAccentColor(App.getTheme().getNotification_icon_colour());
        builder.setNotificationIcon(R.drawable.notification_icon);

        // Kick up UA
        UAirship.takeOff((Application) App.getContext(), builder.build());

        // Enable user notifications
        UAirship.shared().getPushManager().setUserNotificationsEnabled(true);

        UAirship.shared(new UAirship.OnReadyCallback() {
            @Override
            public void onAirshipReady(UAirship airship) {

                // Once ready, register the deep link listener
                airship.setDeepLinkListener(new DeepLinkListener() {
                    @Override public boolean onDeepLink(String uri) {
                        // The link is stored for LauncherActivity to pick up later. Returning true
                        // keeps Airship from opening it itself.
                        LauncherActivity.futureDeepLink = Uri.parse(uri);
                        return true; // we handled it
                    }
                });

            }
        });

        // check
        App.getLog().i("Urban Airship started in " + (inProduction?"production":"development") + " mode");
        // The channel id may still be null right after takeOff, which is logged as "unknown".
        String channelId = UAirship.shared().getPushManager().getChannelId();
        App.getLog().i("Urban Airship channel ID " + (channelId==null ? "unknown" : channelId));

        // Listen to auth changes
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        HashMap<AppBroadcastReceiver.Action,IRunnableWith<Bundle>> handlers = new HashMap<>();
        handlers.put(AppBroadcastReceiver.Action.AuthorisationUpdated, new IRunnableWith<Bundle>() {
            @Override
            public void run(Bundle payload) {
                // Check the type is the wanted one
                Object type = payload.get("type");
                // Only user-info changes coming from the "Pugpig" provider update the push
                // channel.
                if (type==Authorisation.ChangeType.userinfo) {
                    String src = payload.getString("provider");
                    if ("Pugpig".equals(src)) {
                        // The update is posted to the main thread, so every call of
                        // setStateFromUserProperties runs there and knownUserInfo is touched from
                        // one thread.
                        mainHandler.post(
                                new Runnable()
                                {
                                    @Override
                                    public void run() {
                                        setStateFromUserProperties();
                                    }
                                }
                        );
                    }
                }
            }
        });
        // The handler stays registered for as long as the receiver does. No unregister is shown.
        AppBroadcastReceiver.register(App.getContext(), handlers);

    }

    // --- Analytics contract

    @Override
    public void sendEvent(String eventName, String eventCategory, String eventDescription, Map<String, String> dimensions) {

        CustomEvent.Builder builder = new CustomEvent.Builder(eventName);

        //We wont worry about renaming the source category/param keys. Do surface some known
        if (eventCategory!=null)
            builder.addProperty("category", eventCategory);
        if (eventDescription!=null)
            builder.addProperty("param", eventDescription);

        // Set the dimensions
        for(String k : dimensions.keySet()) {
            String v = dimensions.get(k);
            if (v!=null) // skip null values
                builder.addProperty(k, v);
        }

        // pump
        CustomEvent customEvent = builder.build();
        // Dimensions with null values were skipped above, so the event carries only keys that have
        // values.
        UAirship.shared().getAnalytics().addEvent(customEvent);
    }

    @Override
    public void setScreen(Activity activity, String screenName, Map<String, String> dimensions) {
        // Only the screen name is tracked. The dimensions passed in are not used here.
        UAirship.shared().getAnalytics().trackScreen(screenName);
    }

    // --- Push contract

    /**
     * A new token.
     * @param token
     */
    @Override
    public void onNewToken(String token) {
        AirshipFirebaseIntegration.processNewToken(App.getContext());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        AirshipFirebaseIntegration.processMessageSync(App.getContext(), remoteMessage);
    }

    @Override
    public Uri getDeeplinkfromBundle(Bundle bundle) {
        // This provider always returns null here. Its deep links arrive through the listener set
        // up in the constructor.
        return null;
    }

    // ---

    /**
     * Set the UA push state
     */
    private void setStateFromUserProperties()
    {
        boolean channelModified = false;

        // Compared against the last applied copy, so unchanged user info causes no channel update.
        Map<String,String> userInfo = App.getAuth().userInfo();

        // check
        if (Objects.equals(knownUserInfo,userInfo))
            return;

        // The default behavior is to merge with existing tags on the device or channel
        TagGroupsEditor tagGroupsEditor = UAirship.shared().getPushManager().editTagGroups();


        // Erase all old tags, so we don't leave anything behind. Set the old ones to "" so we can erase them

        if ( knownUserInfo !=null) {

            // Every custom tag group applied last time is cleared first, so groups absent from the
            // new user info don't linger.
            for ( String k : knownUserInfo.keySet() ) {
                //select any dim
                String key_prefix = "http://schema.pugpig.com/custom_tags/";
                if ( k.startsWith(key_prefix) ) {
                    // name is the tag group that follows the custom_tags key prefix.
                    String name = k.substring(key_prefix.length());
                    tagGroupsEditor.setTag(name,""); //empty-set removes completely
                    channelModified = true;
                }
            }
        }

        // Defer
        if (userInfo !=null)
            knownUserInfo = new HashMap<>(userInfo); // Copy because we don't know whether it's mutable
        else
            knownUserInfo = null;

        // userId stays null when no UserID key is present.
        String userId = null;
        if (userInfo !=null) {
            for ( String k : userInfo.keySet() ) {

                String key_prefix = "http://schema.pugpig.com/custom_tags/";
                if ( k.startsWith(key_prefix) ) {
                    // dereference
                    String name = k.substring(key_prefix.length());
                    String value = userInfo.get(k);
                    // A null value is treated as "".
                    if (value==null) value="";

                    // Filter the value on a ',' delim
                    String[] elems = value.split(",");
                    // strip whites
                    for (int i = 0 ; i < elems.length ; i++)
                        elems[i] = elems[i].trim();

                    // Tags are sent as a set per group
                    tagGroupsEditor.setTags(name, new HashSet<String>(Arrays.asList(elems)));

                    // Clearing and setting go through the same editor, and a group that is still
                    // present is set after its clearing call.
                    channelModified = true;
                }
                else if (k.startsWith("http://schema.pugpig.com/custom_analytics/UserID")) {
                    userId = userInfo.get(k);
                }
            }
        }

        // Send
        if (channelModified)
            tagGroupsEditor.apply();

        // Set userID
        if ( !Objects.equals(UAirship.shared().getNamedUser().getId(), userId) ) {
            // The named user is only changed when the id differs, so repeated calls don't force
            // extra updates.
            UAirship.shared().getNamedUser().setId(userId);
            UAirship.shared().getNamedUser().forceUpdate();
        }

    }
}
