/*
 * Base class for the Robolectric tests. launch runs LauncherActivity through its setup lifecycle,
 * await polls for background work, and the end of each test clears the LocalBroadcastManager
 * singleton so the next test's receivers start from none.
 */
package com.altero.pugpigbolt;

import static org.junit.Assert.assertTrue;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.altero.pugpigbolt.ui.LauncherActivity;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric starts the app from the manifest before each test; the test opens LauncherActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected ActivityController<LauncherActivity> launch() {
        // setup drives the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(LauncherActivity.class).setup();
    }

    /**
     * Waits for work that the app does off the main thread
     */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms up to 500 times, about five seconds, then asserts once more so that a
        // condition still false fails the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
            Thread.sleep(10);
        assertTrue(condition.getAsBoolean());
    }

    @After
    public void forgetReceivers() {
        // The broadcast manager is one per process, and each test starts the app anew
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }
}
