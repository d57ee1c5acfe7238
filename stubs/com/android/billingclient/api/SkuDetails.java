package com.android.billingclient.api;

/** Stand-in for a product that the store lists. */
public final class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
