/*
 * Sends and receives the app's Action broadcasts through LocalBroadcastManager, using the enum
 * constant's name as the intent action. register builds its filter from the handler map's keys, so
 * a receiver gets only the actions it has handlers for. onReceive maps the action string back to
 * the enum to pick the handler.
 */
package com.altero.pugpigbolt.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.altero.pugpigbolt.util.IRunnableWith;

import java.util.Map;

/**
 * The app's own broadcasts, sent and received within the app
 */
public class AppBroadcastReceiver extends BroadcastReceiver {

    public enum Action {
        ApplicationForegrounded,
        SessionExpired,
        AuthorisationUpdated
    }

    private final Map<Action, IRunnableWith<Bundle>> handlers;

    private AppBroadcastReceiver(Map<Action, IRunnableWith<Bundle>> handlers) {
        this.handlers = handlers;
    }

    public static void sendBroadcast(LocalBroadcastManager manager, Action action, Bundle payload) {
        Intent intent = new Intent(action.name());
        // Without a payload the intent carries no extras, so getExtras in onReceive gives the
        // handler null.
        if (payload != null)
            intent.putExtras(payload);
        manager.sendBroadcast(intent);
    }

    /**
     * Runs each handler with the extras of each broadcast of its action
     */
    public static AppBroadcastReceiver register(Context context, Map<Action, IRunnableWith<Bundle>> handlers) {
        AppBroadcastReceiver receiver = new AppBroadcastReceiver(handlers);
        IntentFilter filter = new IntentFilter();
        for (Action action : handlers.keySet())
            filter.addAction(action.name());
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        return receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Action.valueOf needs the intent action to be an exact enum name, which sendBroadcast
        // guarantees for the intents it builds.
        handlers.get(Action.valueOf(intent.getAction())).run(intent.getExtras());
    }
}
