// Stand-in for the billing purchase record (no billing service here): what PremiumChecker found, never a purchase.
package com.dalriro.jsxpro.premium;

public class PremiumInfo {
    private final boolean purchased;
    private final String details;

    public PremiumInfo(boolean purchased, String details) {
        this.purchased = purchased;
        this.details = details;
    }

    public boolean isPurchased() {
        return purchased;
    }

    /** The purchase record sent to the server with the premium status (null when unpaid). */
    public String getDetails() {
        return details;
    }
}
