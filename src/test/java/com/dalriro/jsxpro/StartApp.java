/*
 * Starts MainActivity against the shared test server and launches each screen it starts in turn,
 * until none appears within waitFor's ten seconds. It then prints the last screen's class and its
 * visible texts.
 */
package com.dalriro.jsxpro;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The host's part of the README's start command: launches MainActivity and prints where it lands. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppTestSupport.server();
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // Each pass consumes one started intent.
        while (AppTestSupport.waitFor(() -> (next[0] = AppTestSupport.nextStarted()) != null)) {
            screen = AppTestSupport.launch(next[0]);
        }
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.print(AppTestSupport.visibleTexts(screen.getWindow().getDecorView()));
    }
}
