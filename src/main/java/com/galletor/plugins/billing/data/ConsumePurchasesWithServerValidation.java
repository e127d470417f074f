package com.galletor.plugins.billing.data;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.galletor.plugins.billing.BillingManager;

import java.util.Collections;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

/**
 * Validates each purchase with the server off the UI thread (BillingManager consumes those the server
 * takes), then sends the results, one per purchase, to the callback when there is one.
 */
public class ConsumePurchasesWithServerValidation {

  private final List<Purchase> purchases;
  private CallbackContext callbackContext;

  public ConsumePurchasesWithServerValidation(List<Purchase> purchases) {
    this.purchases = purchases;
  }

  public ConsumePurchasesWithServerValidation(Purchase purchase) {
    this(Collections.singletonList(purchase));
  }

  public ConsumePurchasesWithServerValidation setCallBackContext(
    CallbackContext callbackContext
  ) {
    this.callbackContext = callbackContext;
    return this;
  }

  public void execute(final Activity ctx) {
    new Thread(
      new Runnable() {

        @Override
        public void run() {
          JSONArray results = new JSONArray();
          for (Purchase purchase : purchases) {
            results.put(
              BillingManager
                .getInstance()
                .consumePurchaseWithServerValidation(ctx, purchase.getSku())
            );
          }
          if (callbackContext != null) {
            callbackContext.success(results);
          }
        }
      }
    )
      .start();
  }
}
