/*
 * Decides whether a user's premium subscription is in force by checking that its end time is still
 * ahead of the clock and that its type is one of two accepted values.
 */
package com.dalriro.jsxpro.utils;

import com.dalriro.jsxpro.object.UserObject;

import java.util.Date;

public class PremiumUtils {

    public static boolean isPremiumActive(UserObject userObject) {
        boolean isSubscribed = false;

        if (userObject == null) {
            return false;
        }

        // premium_end is in seconds; only premium types 1 and 3 count as active
        long validUntilInMillis = userObject.getPremium_end() * 1000L;
        String info = "type: " + userObject.getPremium_type();
        long current = System.currentTimeMillis();
        String text = "currentTimeMillis: " + current + "|end: " + validUntilInMillis;

        long nowInMillis = System.currentTimeMillis();

        Date end = new Date(validUntilInMillis);

        // Both conditions must hold. An end of 1000 seconds becomes 1000000 ms, so any later clock
        // gives false even for type 1 or 3, and type 2 gives false whatever the end.
        if (nowInMillis < end.getTime() && (userObject.getPremium_type() == 1 || userObject.getPremium_type() == 3)) {
            isSubscribed = true;
        }

        return isSubscribed;
    }

}
