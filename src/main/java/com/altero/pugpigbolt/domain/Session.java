/*
 * Tracks a session identified by the wall-clock millisecond time it began, and renews it when the
 * app returns to the foreground after more than thirty minutes in the background. The constructor
 * registers lifecycle callbacks that record when the app goes to the background and, on return,
 * broadcast the change, check the timeout and start refreshes. Callers keep an id from
 * getSessionId and later pass it to isExpired to see whether a reset has happened since.
 */
package com.altero.pugpigbolt.domain;

import android.app.Application;
import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppActivityLifeCycleCallbacks;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.android.AppComponentCallbacks;
import com.altero.pugpigbolt.util.IRunnableWith;

import java.util.Date;

public class Session {

    private static final long SESSION_TIMEOUT = 1000 * 60 * 30;  // 30 mins

    private long sessionId;

    private final LocalBroadcastManager localBroadcastManager;

    private long epochAppWentToBackground;

    public Session(Context context, final LocalBroadcastManager localBroadcastManager){
        // Starting the background clock at creation makes the first foregrounding after launch
        // count as a short absence, so the session is kept.
        this.sessionId = this.epochAppWentToBackground = new Date().getTime();
        this.localBroadcastManager = localBroadcastManager;

        Application application = (Application)(context.getApplicationContext());
        application.registerComponentCallbacks(new AppComponentCallbacks());
        application.registerActivityLifecycleCallbacks(
                new AppActivityLifeCycleCallbacks(new IRunnableWith<Boolean>() {
                    @Override
                    public void run(Boolean data) {
                        if (data) {
                            AppBroadcastReceiver.sendBroadcast(localBroadcastManager, AppBroadcastReceiver.Action.ApplicationForegrounded, null);

                            long elapsed = new Date().getTime() - epochAppWentToBackground;
                            // The comparison is strict, so returning after exactly 1,800,000 ms
                            // keeps the session.
                            if (elapsed > SESSION_TIMEOUT) {
                                reset();
                            }
                            App.fetchFeedsAsync();

                            UpgradeCheck.schedulePropertiesUpdate();
                        } else {
                            epochAppWentToBackground = new Date().getTime();
                        }
                    }
                })
        );
    }

    public void reset() {
        this.sessionId = new Date().getTime();
        App.fetchFeedsAsync();
        AppBroadcastReceiver.sendBroadcast(this.localBroadcastManager, AppBroadcastReceiver.Action.SessionExpired, null);
    }

    public long getSessionId(){
        return this.sessionId;
    }

    public boolean isExpired(long id){
        return this.sessionId != id;
    }
}
