// Stand-in for Google Play Billing (3.x API), see BillingStore.java: called members only.
package com.android.billingclient.api;

import java.util.List;

import org.json.JSONObject;

public class Purchase {

  private final JSONObject json;
  private final String signature;

  Purchase(JSONObject json, String signature) {
    this.json = json;
    this.signature = signature;
  }

  /**
   * Rebuilt from the JSON object on each call, whereas the library returns the string it was
   * given.
   */
  public String getOriginalJson() {
    return json.toString();
  }

  public String getSignature() {
    return signature;
  }

  public String getSku() {
    return json.optString("productId");
  }

  public String getOrderId() {
    return json.optString("orderId");
  }

  public String getPurchaseToken() {
    return json.optString("purchaseToken");
  }

  public boolean isAcknowledged() {
    return json.optBoolean("acknowledged");
  }

  // In the purchase's JSON, purchaseState 0 is a completed purchase.
  public int getPurchaseState() {
    return json.optInt("purchaseState") == 0 ? PurchaseState.PURCHASED : PurchaseState.UNSPECIFIED_STATE;
  }

  /**
   * The library also defines PENDING; here any purchaseState but 0 gives UNSPECIFIED_STATE.
   */
  public static final class PurchaseState {
    public static final int UNSPECIFIED_STATE = 0;
    public static final int PURCHASED = 1;
  }

  public static class PurchasesResult {

    private final BillingResult billingResult;
    private final List<Purchase> purchases;

    PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
      this.billingResult = billingResult;
      this.purchases = purchases;
    }

    public int getResponseCode() {
      return billingResult.getResponseCode();
    }

    public List<Purchase> getPurchasesList() {
      return purchases;
    }
  }
}
