// Stand-in for the billing check (no billing service here): it always answers unpaid.
package com.dalriro.jsxpro.premium;

import android.content.Context;

import com.dalriro.jsxpro.listeners.ResultListener;
import com.dalriro.jsxpro.utils.AppLogger;

public class PremiumChecker {
    private static final String tag = "PremiumChecker";

    public static class PremiumResult {
        private final PremiumInfo premiumInfo;

        PremiumResult(PremiumInfo premiumInfo) {
            this.premiumInfo = premiumInfo;
        }

        public PremiumInfo getPremiumInfo() {
            return premiumInfo;
        }
    }

    /**
     * Answers at once: no purchase. As its caller (SyncTokenService) reads the listener, the
     * finished check arrives in onError and a failed one in onResult.
     */
    public static void checkForPremium(Context context, ResultListener listener) {
        AppLogger.debug(tag, "checkForPremium: unpaid");
        listener.onError(new PremiumResult(new PremiumInfo(false, null)));
    }
}
