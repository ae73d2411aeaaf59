/*
 * Tests CommonUtils' stored user profile, premium check and quote routing against the Robolectric
 * application context. user() builds a UserObject with a given premium end in seconds and a
 * premium type. The first two tests save it with saveUserProfile and read it back through
 * getCurrentUser or isPremiumUser, each save replacing the last. The last test passes
 * openQuoteDetail a one-element JSON array and reads the started activity from the application's
 * shadow.
 */
package com.dalriro.jsxpro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.object.UserObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static UserObject user(long premiumEndSeconds, int premiumType) {
        UserObject user = new UserObject("u1", "fb1", "tok", "name", null);
        user.setPremium_end(premiumEndSeconds);
        user.setPremium_type(premiumType);
        return user;
    }

    @Test
    public void storedUserSurvivesSaveAndIsClearedBySignOut() {
        CommonUtils.saveUserProfile(app, "", user(123, 3));
        assertEquals("u1", CommonUtils.getCurrentUser(app).getUserid());
        assertEquals(123, CommonUtils.getCurrentUser(app).getPremium_end());

        // Saving null under AppConstants.profileKeyName must leave no current user.
        CommonUtils.saveUserProfile(app, AppConstants.profileKeyName, null);
        assertNull(CommonUtils.getCurrentUser(app));
    }

    @Test
    public void premiumOnlyWhileMembershipRuns() {
        // Seconds since the epoch, the same unit user() puts in premium_end. An end 60 s in the
        // past must not count as premium; one 3600 s ahead must.
        long now = System.currentTimeMillis() / 1000;
        CommonUtils.saveUserProfile(app, "", user(now - 60, 3));
        assertFalse(CommonUtils.isPremiumUser(app));
        CommonUtils.saveUserProfile(app, "", user(now + 3600, 3));
        assertTrue(CommonUtils.isPremiumUser(app));
    }

    @Test
    public void quoteOpensTheScreenOfItsType() {
        String[][] cases = {
                {"stock", "ActivityMarketDetailContainer"},
                {"index", "ActivityIndexDetailContainer"},
                {"commodity", "ActivityCommoditiesDetailContainer"},
                {"currency", "ActivityWorldIndexDetailContainer"}};
        for (String[] c : cases) {
            // Only quote_type changes between cases; e.g. "currency" must open
            // ActivityWorldIndexDetailContainer. Each started intent must carry a "data" extra.
            CommonUtils.openQuoteDetail(app, "[{\"quote_type\":\"" + c[0] + "\",\"code\":\"X\",\"close\":10}]");
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals("com.dalriro.jsxpro.screen." + c[1], started.getComponent().getClassName());
            assertTrue(started.hasExtra("data"));
        }
    }
}
