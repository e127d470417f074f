// Stand-in for Google Play Billing (3.x API), see BillingStore.java: called members only.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
  void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
