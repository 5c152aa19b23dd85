/*
 * Builds the app's process-wide services once, from MainApplication.onCreate through init, and
 * hands them out through static getters that the rest of the app calls afterwards. init loads the
 * config first because the analytics loop reads its section names. It creates the broadcast
 * manager before the sign-in listener and the Session that send through it. The config and the
 * feed list are volatile because setConfig and fetchFeedsAsync replace them from background
 * threads while main-thread code keeps calling getConfig and getFeedByFeedId.
 */
package com.altero.pugpigbolt;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.altero.pugpig.net.auth.Authorisation;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.domain.Session;
import com.altero.pugpigbolt.net.analytics.Analytics;
import com.altero.pugpigbolt.net.analytics.AnalyticsDispatcher;
import com.altero.pugpigbolt.net.analytics.Push;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the app's services. The Application sets it up once, at start.
 */
public class App {

    private static Application context;
    private static volatile Config config;
    private static Logger log;
    private static Theme theme;
    private static Device device;
    private static Authorisation auth;
    private static LocalBroadcastManager localBroadcastManager;
    private static Session session;
    private static AnalyticsDispatcher analytics;
    private static volatile List<FeedReference> feeds;

    static void init(Application application) {
        context = application;
        log = new Logger();
        config = Config.load(application);
        theme = new Theme();
        device = new Device(application);
        localBroadcastManager = LocalBroadcastManager.getInstance(application);

        // The sign-in's changes reach the rest of the app as broadcasts
        auth = new Authorisation();
        // Each sign-in change becomes an AuthorisationUpdated local broadcast. Its extras carry
        // the change type under "type" and the provider name under "provider", so handlers
        // registered through AppBroadcastReceiver.register receive both in their Bundle.
        auth.setListener(new Authorisation.Listener() {
            @Override
            public void onChange(Authorisation.ChangeType type, String provider) {
                Bundle payload = new Bundle();
                payload.putSerializable("type", type);
                payload.putString("provider", provider);
                AppBroadcastReceiver.sendBroadcast(localBroadcastManager, AppBroadcastReceiver.Action.AuthorisationUpdated, payload);
            }
        });

        feeds = loadFeeds(application);
        session = new Session(application, localBroadcastManager);

        // One provider for each provider that the config names
        analytics = new AnalyticsDispatcher();
        // Each key of the config's analytics section names a class in the Analytics interface's
        // package: the key AnalyticsGoogle loads
        // com.altero.pugpigbolt.net.analytics.AnalyticsGoogle, built with its public no-argument
        // constructor. An empty or missing section adds no providers.
        Iterator<String> names = config.analyticsNames();
        while (names.hasNext()) {
            String name = Analytics.class.getPackage().getName() + "." + names.next();
            try {
                Analytics provider = (Analytics) Class.forName(name).getConstructor().newInstance();
                analytics.addProvider(provider);
                // A provider that also implements Push becomes the dispatcher's push target, and
                // AppMessagingService reads it from there. If several providers implement Push,
                // the last one in key order is kept.
                if (provider instanceof Push)
                    analytics.pushDispatcher = (Push) provider;
            } catch (ReflectiveOperationException e) {
                // A name with no matching class, or with no public no-argument constructor, stops
                // app start-up here with this exception.
                throw new IllegalStateException("Can't create the analytics provider " + name, e);
            }
        }
    }

    public static Context getContext() {
        return context;
    }

    public static Config getConfig() {
        return config;
    }

    public static void setConfig(Config newConfig) {
        config = newConfig;
    }

    public static Logger getLog() {
        return log;
    }

    public static Theme getTheme() {
        return theme;
    }

    public static Device getDevice() {
        return device;
    }

    public static Authorisation getAuth() {
        return auth;
    }

    public static Session getSession() {
        return session;
    }

    public static AnalyticsDispatcher getAnalytics() {
        return analytics;
    }

    /**
     * Scans the list by exact id and returns null for an unknown or null feedId. It reads
     * whichever complete list the volatile field holds at that moment.
     */
    public static FeedReference getFeedByFeedId(String feedId) {
        for (FeedReference feed : feeds) {
            if (feed.id.equals(feedId))
                return feed;
        }
        return null;
    }

    /**
     * Reads the shipped feed list again, off the main thread
     */
    public static void fetchFeedsAsync() {
        // The Application is captured before the thread starts. The new list is filled completely
        // before the single volatile write, so readers see either the whole old list or the whole
        // new one.
        final Context c = context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                feeds = loadFeeds(c);
            }
        }).start();
    }

    /**
     * The feed list that the app ships
     */
    private static List<FeedReference> loadFeeds(Context context) {
        List<FeedReference> list = new ArrayList<>();
        try {
            // feeds.json must be a JSON array of objects, each with id, title and cost. Malformed
            // text or a missing key becomes an IllegalStateException, which during init stops
            // start-up.
            JSONArray array = new JSONArray(Config.readAsset(context, "feeds.json"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject feed = array.getJSONObject(i);
                list.add(new FeedReference(feed.getString("id"), feed.getString("title"), feed.getString("cost")));
            }
        } catch (JSONException e) {
            throw new IllegalStateException("The shipped feed list is malformed", e);
        }
        return list;
    }
}
