// Stand-in for Google Play Billing (3.x API), see BillingStore.java: called members only.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
  void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
