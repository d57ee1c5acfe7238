package com.android.billingclient.api;

/** Stand-in for the store callback of the same name. */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
