package com.dalriro.jsxpro.app;

import androidx.work.impl.WorkManagerImpl;

/**
 * Robolectric uses this in place of AppController (Test + the application's name): each test gets a
 * new Application in the same JVM, and WorkManager may be initialised only once per process.
 */
public class TestAppController extends AppController {
    @Override
    public void onCreate() {
        WorkManagerImpl.setDelegate(null);
        super.onCreate();
    }
}
