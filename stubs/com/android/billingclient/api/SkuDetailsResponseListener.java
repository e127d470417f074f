// Stand-in for Google Play Billing (3.x API), see BillingStore.java: called members only.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
  void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
