/*
 * Cordova entry point that maps JavaScript action names onto the shared BillingManager, passing
 * the Cordova activity and the caller's callback. Arguments are read by position from the data
 * array. Any exception while reading or dispatching is sent to the callback as text and makes
 * execute return false.
 */
package com.galletor.plugins.billing;

import com.galletor.plugins.log.Logger;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;

public class InAppBillingPlugin extends CordovaPlugin {

  @Override
  public boolean execute(
    String action,
    JSONArray data,
    CallbackContext callbackContext
  ) {
    // An action not listed falls through every branch, so execute returns true without sending
    // anything; setVerificationURL likewise sends no result.
    boolean invalidAction = false;
    try {
      if (action.equals("getInAppItems")) {
        this.getInAppItems(callbackContext, (JSONArray) data.get(0));
      } else if (action.equals("launchPurchaseFlow")) {
        this.launchPurchaseFlow(
            callbackContext,
            (String) data.get(0),
            (String) data.get(1)
          );
      } else if (action.equals("checkForPurchasesAndConsume")) {
        this.checkForPurchasesAndConsume(callbackContext);
      } else if (action.equals("consumePurchase")) {
        this.consumePurchase(callbackContext, (String) data.get(0));
      } else if (action.equals("setVerificationURL")) {
        BillingManager
          .getInstance()
          .setVerificationURL((String) data.get(0));
      }
    } catch (Exception e) {
      invalidAction = true;
      callbackContext.error(e.toString());
    }
    return !invalidAction;
  }

  private void getInAppItems(
    CallbackContext callbackContext,
    JSONArray jsonSkuList
  )
    throws JSONException {
    ArrayList<String> skuList = new ArrayList<String>();
    for (int i = 0; i < jsonSkuList.length(); ++i) {
      // Each entry must be a JSON string; any other type throws ClassCastException, which execute
      // reports as an error.
      skuList.add((String) jsonSkuList.get(i));
    }
    BillingManager
      .getInstance()
      .getInAppItems(this.cordova.getActivity(), callbackContext, skuList);
  }

  private void launchPurchaseFlow(
    CallbackContext callbackContext,
    String sku,
    String developerPayload
  )
    throws JSONException {
    // The request code is fixed at 10002 for every purchase.
    BillingManager
      .getInstance()
      .launchPurchaseFlow(
        this.cordova.getActivity(),
        callbackContext,
        sku,
        10002,
        developerPayload
      );
  }

  private void checkForPurchasesAndConsume(CallbackContext callbackContext)
    throws ClientProtocolException, IOException {
    Logger.appendLog("InAppBillingPlugin.checkForPurchasesAndConsume");
    BillingManager
      .getInstance()
      .checkForPurchasesAndConsume(this.cordova.getActivity(), callbackContext);
  }

  private void consumePurchase(CallbackContext callbackContext, String productId)
    throws ClientProtocolException, IOException {
    Logger.appendLog("InAppBillingPlugin.consumePurchase");
    BillingManager
      .getInstance()
      .consumePurchase(
        this.cordova.getActivity(),
        callbackContext,
        productId
      );
  }
}
