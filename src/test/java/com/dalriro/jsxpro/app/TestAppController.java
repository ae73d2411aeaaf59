package com.dalriro.jsxpro.app;

import androidx.work.impl.WorkManagerImpl;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric uses this in place of AppController (Test + the application's name): each test gets a
 * new Application in the same JVM, and WorkManager may be initialised only once per process. The
 * event bus starts empty too, so no screen of an earlier test receives this test's events.
 */
public class TestAppController extends AppController {
    @Override
    public void onCreate() {
        WorkManagerImpl.setDelegate(null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        super.onCreate();
    }
}
