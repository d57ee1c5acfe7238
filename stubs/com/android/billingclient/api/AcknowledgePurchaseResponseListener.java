package com.android.billingclient.api;

/** Stand-in for the store callback of the same name. */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
