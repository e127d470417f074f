// Stand-in for Google Play Billing (3.x API), see BillingStore.java: called members only.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

  public static final class SkuType {
    public static final String INAPP = "inapp";
  }

  public static final class BillingResponseCode {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ERROR = 6;
    public static final int ITEM_NOT_OWNED = 8;
  }

  private final PurchasesUpdatedListener listener;
  private boolean ready;

  private BillingClient(PurchasesUpdatedListener listener) {
    this.listener = listener;
  }

  /**
   * The context is ignored here.
   */
  public static Builder newBuilder(Context context) {
    return new Builder();
  }

  public static class Builder {

    private PurchasesUpdatedListener listener;

    /**
     * Does nothing here, whereas the library's build() throws unless pending purchases were
     * enabled.
     */
    public Builder enablePendingPurchases() {
      return this;
    }

    public Builder setListener(PurchasesUpdatedListener listener) {
      this.listener = listener;
      return this;
    }

    public BillingClient build() {
      return new BillingClient(listener);
    }
  }

  /**
   * Setup is reported synchronously on the caller's thread, whereas the library connects to the
   * Play service and answers later.
   */
  public void startConnection(BillingClientStateListener stateListener) {
    ready = true;
    stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
  }

  public boolean isReady() {
    return ready;
  }

  public void endConnection() {
    ready = false;
  }

  public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
    List<SkuDetails> found = new ArrayList<SkuDetails>();
    for (String sku : params.skus) {
      SkuDetails skuDetails = BillingStore.product(sku);
      if (skuDetails != null && skuDetails.getType().equals(params.type)) {
        found.add(skuDetails);
      }
    }
    responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
  }

  // The flow's outcome goes to the listener: USER_CANCELED unless a test made the store paid.
  public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
    // The listener runs before launchBillingFlow returns, whereas the library calls it after the
    // user's purchase screen.
    Purchase purchase = BillingStore.checkout(params.skuDetails.getSku());
    if (purchase == null) {
      listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
    } else {
      listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
    }
    return new BillingResult(BillingResponseCode.OK);
  }

  public Purchase.PurchasesResult queryPurchases(String skuType) {
    return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), BillingStore.owned(skuType));
  }

  public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
    int code = BillingStore.consume(params.getPurchaseToken()) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
    responseListener.onConsumeResponse(new BillingResult(code), params.getPurchaseToken());
  }

  public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
    int code = BillingStore.acknowledge(params.getPurchaseToken()) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
    responseListener.onAcknowledgePurchaseResponse(new BillingResult(code));
  }
}
