/*
 * Holds the chosen sku's details until call runs with a billing client. call either rejects a
 * request that has no details or starts the store's flow. It sends the callback only a failure,
 * because a successful flow's outcome arrives later through the billing client's listener instead.
 */
package com.galletor.plugins.billing.data;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.galletor.plugins.billing.BillingManager;

import org.apache.cordova.CallbackContext;

/**
 * Launches the store's purchase flow for one sku; its outcome reaches BillingManager.onPurchasesUpdated.
 * The request code and developer payload belong to the older billing API: this one launches with the
 * sku details alone.
 */
public class PurchaseItemRequest {

  private final Activity activity;
  private final CallbackContext callbackContext;
  private final SkuDetails skuDetails;

  public PurchaseItemRequest(
    Activity activity,
    CallbackContext callbackContext,
    SkuDetails skuDetails,
    int requestCode,
    String developerPayload
  ) {
    this.activity = activity;
    this.callbackContext = callbackContext;
    this.skuDetails = skuDetails;
  }

  public void call(BillingClient billingClient) {
    // Without details no flow can be built, so the caller is told to fetch the items first and
    // nothing reaches the billing client.
    if (skuDetails == null) {
      callbackContext.error(
        BillingManager.getJsonError(
          new RuntimeException("Unknown sku: call getInAppItems first")
        )
      );
      return;
    }
    BillingResult billingResult = billingClient.launchBillingFlow(
      activity,
      BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
    );
    // On OK nothing is sent here and the callback stays open for onPurchasesUpdated; any other
    // code is reported with its number in the message.
    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
      callbackContext.error(
        BillingManager.getJsonError(
          new RuntimeException(
            "launchBillingFlow failed. Billing Result Code: " +
            billingResult.getResponseCode()
          )
        )
      );
    }
  }
}
