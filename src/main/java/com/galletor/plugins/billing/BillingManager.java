/*
 * Wraps the Play Billing client in a single shared instance for a Cordova plugin. It queries
 * product details and owned purchases, starts purchases, and consumes or acknowledges them,
 * reporting to Cordova callbacks as JSON. Each public operation goes through connect, which runs
 * its Runnable at once when already connected, or after billing setup succeeds; a setup failure or
 * disconnect reports an error and tears the client down through dispose. Owned purchases sit in an
 * in-memory map keyed by sku. A per-sku string in the "Billing" shared preferences records the
 * server-validation outcome for an order, and consumePurchaseWithServerValidation reads it before
 * contacting the verification server.
 */
package com.galletor.plugins.billing;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import chess.friends.game.play.MainActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.galletor.plugins.billing.data.CallbackWithError;
import com.galletor.plugins.billing.data.ConsumePurchasesWithServerValidation;
import com.galletor.plugins.billing.data.PurchaseItemRequest;
import com.goebl.david.Webb;
import com.goebl.david.WebbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager implements PurchasesUpdatedListener {

  /**
   * Created eagerly and reached only through getInstance, because the constructor is private, so
   * every caller shares the client, both maps and the purchases callback.
   */
  private static BillingManager instance = new BillingManager();
  /**
   * True only between a successful setup and the next dispose; connect uses it to skip building a
   * new client.
   */
  private boolean connected = false;
  private BillingClient billingClient;

  private String verificationURL = "https://billing.example/api/payments/googlePlay";
  /**
   * Filled by the public getInAppItems from query results; launchPurchaseFlow looks skus up here,
   * so a sku that was never queried gives a null SkuDetails to PurchaseItemRequest.
   */
  private HashMap<String, SkuDetails> skuDetailsMap = new HashMap<String, SkuDetails>();
  /**
   * Owned purchases keyed by sku, so a later purchase with the same sku replaces the earlier one;
   * setPurchases swaps in a whole new map.
   */
  private HashMap<String, Purchase> purchases = new HashMap<String, Purchase>();
  /**
   * Where onPurchasesUpdated sends purchase results; launchPurchaseFlow and checkForPurchases each
   * overwrite it, so the latest of those calls receives them.
   */
  private CallbackContext purchasesCallback;

  private BillingManager() {
  }

  public static BillingManager getInstance() {
    return instance;
  }

  /**
   * Runs doAfterConnectSuccess only once the client is ready: synchronously when already
   * connected, otherwise from the setup callback after a new client is built with this object as
   * its purchases listener. On failure the action never runs, and callbackContext, if not null,
   * receives a JSON error.
   */
  public void connect(
    final Activity ctx,
    final CallbackContext callbackContext,
    Runnable doAfterConnectSuccess
  ) {
    if (this.connected) {
      if (doAfterConnectSuccess != null) {
        doAfterConnectSuccess.run();
      }
      return;
    }
    // Ends any leftover client before building a new one, so only one client is held at a time.
    this.dispose();
    this.billingClient =
      BillingClient
        .newBuilder(ctx)
        .enablePendingPurchases()
        .setListener(this)
        .build();
    this.billingClient.startConnection(
        new BillingClientStateListener() {

          @Override
          public void onBillingSetupFinished(
            BillingResult billingResult
          ) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
              // Marking the manager connected before running the action lets connect calls made
              // inside the action run directly instead of rebuilding the client.
              setConnected();
              if (doAfterConnectSuccess != null) {
                doAfterConnectSuccess.run();
              }
            } else {
              if (callbackContext != null) {
                callbackContext.error(
                  getJsonError(
                    new RuntimeException(
                      "onBillingSetupFinished failed. Billing Result Code: " +
                      billingResult.getResponseCode()
                    )
                  )
                );
              }
              // Resetting here means the next connect call starts a fresh connection rather than
              // reusing a client whose setup failed.
              dispose();
            }
          }

          @Override
          public void onBillingServiceDisconnected() {
            // This callbackContext is the one captured when this connection was opened, even if
            // the disconnect comes much later.
            if (callbackContext != null) {
              callbackContext.error(
                getJsonError(
                  new RuntimeException("onBillingServiceDisconnected")
                )
              );
            }
            dispose();
          }
        }
      );
  }

  private void setConnected() {
    this.connected = true;
  }

  /**
   * Queries one-time (INAPP) products, turns each into JSON with the sku copied into both "sku"
   * and "id", caches it in skuDetailsMap for launchPurchaseFlow, and succeeds with the array. Null
   * entries are skipped.
   */
  public void getInAppItems(
    final Activity activity,
    final CallbackContext callbackContext,
    final List<String> skuListInApp
  ) {
    getInAppItems(
      activity,
      callbackContext,
      skuListInApp,
      BillingClient.SkuType.INAPP,
      new CallbackWithError() {

        @Override
        public void onSuccess(final Object obj) {
          try {
            // The list is the one onSkuDetailsResponse passes to future.onSuccess in the private
            // overload.
            List<SkuDetails> skuDetailsList = (List<SkuDetails>) obj;

            JSONArray result = new JSONArray();
            for (SkuDetails skuDetails : skuDetailsList) {
              if (skuDetails == null) {
                continue;
              }
              JSONObject json = new JSONObject();
              json.put("sku", skuDetails.getSku());
              json.put("id", skuDetails.getSku());
              json.put("title", skuDetails.getTitle());
              json.put("price", skuDetails.getPrice());
              json.put("type", skuDetails.getType());
              json.put("description", skuDetails.getDescription());
              result.put(json);
              skuDetailsMap.put(skuDetails.getSku(), skuDetails);
            }
            callbackContext.success(result);
          } catch (JSONException e) {
            callbackContext.error(BillingManager.getJsonError(e));
          }
        }

        @Override
        public void onError(final Exception e) {
          callbackContext.error(BillingManager.getJsonError(e));
        }
      }
    );
  }

  /**
   * Connects, then queries details of the given sku type and hands the outcome to future. A non-OK
   * response reports an error and disposes the client, so the next call reconnects.
   */
  private void getInAppItems(
    final Activity activity,
    final CallbackContext callbackContext,
    final List<String> skuListInApp,
    final String type,
    final CallbackWithError future
  ) {
    connect(
      activity,
      callbackContext,
      new Runnable() {

        @Override
        public void run() {
          // When the client is not ready, this returns without calling future at all.
          if (billingClient == null || !billingClient.isReady()) {
            return;
          }

          SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
          params.setSkusList(skuListInApp).setType(type);
          billingClient.querySkuDetailsAsync(
            params.build(),
            new SkuDetailsResponseListener() {

              @Override
              public void onSkuDetailsResponse(
                final BillingResult billingResult,
                final List<SkuDetails> skuDetailsList
              ) {
                if (
                  billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                ) {
                  future.onSuccess(skuDetailsList);
                } else {
                  future.onError(
                    new RuntimeException(
                      "BillingResult : " + billingResult.getResponseCode()
                    )
                  );
                  dispose();
                }
              }
            }
          );
        }
      }
    );
  }

  /**
   * The outcome of a purchase arrives in onPurchasesUpdated rather than here, so callbackContext
   * is stored as purchasesCallback first. The request is built before connecting, using the
   * SkuDetails cached by getInAppItems.
   */
  public void launchPurchaseFlow(
    final Activity activity,
    final CallbackContext callbackContext,
    final String sku,
    final int requestCode,
    final String developerPayload
  ) {
    this.purchasesCallback = callbackContext;
    SkuDetails skuDetail = skuDetailsMap.get(sku);
    final PurchaseItemRequest purchaseItemRequest = new PurchaseItemRequest(
      activity,
      callbackContext,
      skuDetail,
      requestCode,
      developerPayload
    );
    connect(
      activity,
      callbackContext,
      new Runnable() {

        @Override
        public void run() {
          if (billingClient == null || !billingClient.isReady()) {
            return;
          }
          purchaseItemRequest.call(billingClient);
        }
      }
    );
  }

  /**
   * Reloads owned one-time purchases into the map, then passes those that still need server
   * handling to ConsumePurchasesWithServerValidation. If there are none, it succeeds with an empty
   * array. callbackContext may be null, as it is when consumePurchase and onPurchasesUpdated call
   * this.
   */
  public void checkForPurchasesAndConsume(
    final Activity ctx,
    final CallbackContext callbackContext
  ) {
    connect(
      ctx,
      callbackContext,
      new Runnable() {

        @Override
        public void run() {
          if (billingClient == null || !billingClient.isReady()) {
            return;
          }

          Purchase.PurchasesResult result = billingClient.queryPurchases(
            BillingClient.SkuType.INAPP
          );

          // On a failed query the map is left unchanged, so purchases known from earlier still get
          // processed.
          if (
            result != null &&
            result.getResponseCode() == BillingClient.BillingResponseCode.OK &&
            result.getPurchasesList() != null
          ) {
            setPurchases(result.getPurchasesList());
          }

          List<Purchase> needServerConsumption = getPurchasesForServerConsumption(
            ctx
          );
          // For example, two owned one-time purchases give a list of two, while a lone
          // subscription already marked serverConsumedSubscription_ for its order gives an empty
          // list and an empty success.
          if (needServerConsumption.size() > 0) {
            new ConsumePurchasesWithServerValidation(needServerConsumption)
              .setCallBackContext(callbackContext)
              .execute(ctx);
          } else if (callbackContext != null) {
            JSONArray purchasesJsonArray = new JSONArray();
            callbackContext.success(purchasesJsonArray);
          }
        }
      }
    );
  }

  /**
   * Reports every owned one-time purchase as its original JSON. The result keeps the callback
   * open, so onPurchasesUpdated can still send later results to it through purchasesCallback.
   */
  public void checkForPurchases(
    Activity ctx,
    final CallbackContext callbackContext
  ) {
    this.purchasesCallback = callbackContext;
    connect(
      ctx,
      callbackContext,
      new Runnable() {

        @Override
        public void run() {
          if (billingClient == null || !billingClient.isReady()) {
            return;
          }

          Purchase.PurchasesResult result = billingClient.queryPurchases(
            BillingClient.SkuType.INAPP
          );
          setPurchases(result.getPurchasesList());
          JSONArray purchasesJsonArray = new JSONArray();
          try {
            for (Purchase purchase : result.getPurchasesList()) {
              // One purchase whose JSON cannot be parsed makes the whole reply an error.
              JSONObject json = new JSONObject(purchase.getOriginalJson());
              purchasesJsonArray.put(json);
            }
          } catch (JSONException e1) {
            callbackContext.error(BillingManager.getJsonError(e1));
            return;
          }
          PluginResult pluginResult = new PluginResult(
            PluginResult.Status.OK,
            purchasesJsonArray
          );
          pluginResult.setKeepCallback(true);
          callbackContext.sendPluginResult(pluginResult);
        }
      }
    );
  }

  /**
   * Performs a blocking HTTP request with 60 s connect and read timeouts, so Android requires it
   * to run off the main thread. Stored states have the form prefix plus order id, so a state saved
   * for an earlier order of the same sku matches nothing and the server is asked again.
   */
  public JSONObject consumePurchaseWithServerValidation(
    Activity ctx,
    String sku
  ) {
    Purchase purchase = purchases.get(sku);
    JSONObject ret;
    if (purchase == null) {
      ret = new JSONObject();
      try {
        ret.put("success", false);
        ret.put("errorMsg", "unknownItem");
      } catch (JSONException e1) {}
      return ret;
    }

    // The state stored for this sku decides whether the server still has to be asked
    String previousState = getProperty(ctx, sku);
    // Example: for order id A1, a stored "serverConsumed_A1" consumes locally and returns success
    // with serverConsumed, without any request.
    if (
      ("serverConsumed_" + purchase.getOrderId()).equals(previousState) ||
      ("serverConsumedSubscription_" + purchase.getOrderId())
        .equals(previousState)
    ) {
      consumePurchase(ctx, purchase);
      ret = new JSONObject();
      try {
        ret.put("success", true);
        ret.put("serverConsumed", true);
      } catch (JSONException e1) {}
      return ret;
    }
    // A pending client consumption is reported without consuming. alreadyProcessed and
    // willNotProcess are final: the stored string itself, e.g. "willNotProcess_A1", is returned as
    // errorMsg.
    if (("needClientConsumption_" + purchase.getOrderId()).equals(previousState)) {
      ret = new JSONObject(); 
      try {
         ret.put("success", true);
         ret.put("needClientConsumption", true);
      } catch (JSONException e){}
      return ret;
    } else if (
      ("alreadyProcessed_" + purchase.getOrderId()).equals(previousState) ||
      ("willNotProcess_" + purchase.getOrderId()).equals(previousState)
    ) {
      ret = new JSONObject();
      try {
        ret.put("success", false);
        ret.put("errorMsg", previousState);
      } catch (JSONException e1) {}
      return ret;
    }

    ret = null;
    try {
      Webb webb = Webb.create();
      webb.setDefaultHeader("User-Agent", "");
      // Sends the purchase's original JSON and signature as form parameters "json" and
      // "signature". ensureSuccess throws a WebbException on a non-success status, which the
      // handler below turns into connectionProblem.
      ret =
        webb
          .post(this.getVerificationURL())
          .connectTimeout(60000)
          .readTimeout(60000)
          .param("json", purchase.getOriginalJson())
          .param("signature", purchase.getSignature())
          .ensureSuccess()
          .asJsonObject()
          .getBody();
      // alreadyProcessed is stored as is, and unknownUser, unknownItem and invalid all become
      // willNotProcess, so later calls stop contacting the server. Any other message is not
      // stored, so it is retried.
      if (!ret.getBoolean("success")) {
        if ("alreadyProcessed".equals(ret.getString("errorMsg"))) {
          saveProperty(ctx, sku, "alreadyProcessed_" + purchase.getOrderId());
        } else if ("unknownUser".equals(ret.getString("errorMsg"))) {
          saveProperty(ctx, sku, "willNotProcess_" + purchase.getOrderId());
        } else if ("unknownItem".equals(ret.getString("errorMsg"))) {
          saveProperty(ctx, sku, "willNotProcess_" + purchase.getOrderId());
        } else if ("invalid".equals(ret.getString("errorMsg"))) {
          saveProperty(ctx, sku, "willNotProcess_" + purchase.getOrderId());
        }
      }
      // org.json's getBoolean throws when a key is absent, so a response without serverConsumed or
      // needClientConsumption skips the remaining checks and is returned as received through the
      // JSONException handler.
      if (ret.getBoolean("serverConsumed")) {
        if (ret.getBoolean("subscription")) {
          saveProperty(
            ctx,
            sku,
            "serverConsumedSubscription_" + purchase.getOrderId()
          );
          // Subscriptions also go through consumePurchase, which acknowledges rather than consumes
          // a sku containing "subscription".
          consumePurchase(ctx, purchase);
        } else {
          saveProperty(ctx, sku, "serverConsumed_" + purchase.getOrderId());
          consumePurchase(ctx, purchase);
        }
      }
      if (ret.getBoolean("needClientConsumption")) {
        saveProperty(ctx, sku, "needClientConsumption_" + purchase.getOrderId());
      }
    } catch (IllegalStateException e) {
    } catch (WebbException e) {
      // A connection problem is not stored, so the next call asks the server again.
      ret = new JSONObject();
      try {
        ret.put("success", false);
        ret.put("errorMsg", "connectionProblem");
      } catch (JSONException e1) {
        e1.printStackTrace();
      }
      return ret;
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return ret;
  }

  /**
   * Called for a Cordova consume request. Skus containing "subscription" return at once. An
   * unknown sku starts a reload-and-consume pass with a null callback, so callbackContext gets no
   * answer from that path.
   */
  public void consumePurchase(
    final Activity ctx,
    final CallbackContext callbackContext,
    final String sku
  ) {
    if (sku.contains("subscription")) {
      return;
    }
    final Purchase purchase = purchases.get(sku);
    if (purchase != null) {
      consumePurchase(ctx, purchase, callbackContext);
    } else {
      BillingManager
        .getInstance()
        .checkForPurchasesAndConsume(MainActivity.getInstance(), null);
    }
  }

  /**
   * Consumes without reporting to Cordova, as the server-validation path does.
   */
  public void consumePurchase(final Activity ctx, final Purchase purchase) {
    consumePurchase(ctx, purchase, null);
  }

  /**
   * Posts to the UI thread, then connects with a null callback, so connection failures are not
   * reported to callbackContext. It then acknowledges a subscription or consumes a one-time
   * purchase.
   */
  public void consumePurchase(
    final Activity ctx,
    final Purchase purchase,
    final CallbackContext callbackContext
  ) {
    ctx.runOnUiThread(
      new Runnable() {

        @Override
        public void run() {
          connect(
            ctx,
            null,
            new Runnable() {

              @Override
              public void run() {
                if (billingClient == null || !billingClient.isReady()) {
                  if (callbackContext != null) {
                    callbackContext.error(
                      BillingManager.getJsonError(
                        new RuntimeException("Client not ready or connected")
                      )
                    );
                  }
                  return;
                }

                // A subscription is acknowledged only when PURCHASED and not yet acknowledged; the
                // acknowledge result is ignored, and callbackContext is not answered on this
                // branch.
                if (purchase.getSku().contains("subscription")) {
                  if (
                    purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                  ) {
                    if (!purchase.isAcknowledged()) {
                      AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                        .newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                      billingClient.acknowledgePurchase(
                        acknowledgePurchaseParams,
                        new AcknowledgePurchaseResponseListener() {

                          @Override
                          public void onAcknowledgePurchaseResponse(
                            final BillingResult billingResult
                          ) {}
                        }
                      );
                    }
                  }
                } else {
                  final ConsumeParams consumeParams = ConsumeParams
                    .newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();

                  final ConsumeResponseListener listener = new ConsumeResponseListener() {

                    @Override
                    public void onConsumeResponse(
                      BillingResult billingResult,
                      String purchaseToken
                    ) {
                      if (
                        billingResult.getResponseCode() ==
                        BillingClient.BillingResponseCode.OK
                      ) {
                        // A null value removes the sku's saved state, so the next purchase of the
                        // same sku starts fresh in consumePurchaseWithServerValidation; the
                        // purchase also leaves the in-memory map.
                        saveProperty(ctx, purchase.getSku(), null);
                        BillingManager
                          .getInstance()
                          .removePurchase(purchase);
                        PluginResult pluginResult = new PluginResult(
                          PluginResult.Status.OK
                        );
                        if (callbackContext != null) {
                          callbackContext.sendPluginResult(pluginResult);
                        }
                      } else if (
                        billingResult.getResponseCode() ==
                        BillingClient.BillingResponseCode.ITEM_NOT_OWNED
                      ) {
                        // The saved state is cleared, but the purchase stays in the in-memory map
                        // until the next setPurchases.
                        saveProperty(ctx, purchase.getSku(), null);
                        if (callbackContext != null) {
                          callbackContext.error(
                            BillingManager.getJsonError(
                              new RuntimeException(
                                "Consumption failed, item not owned"
                              )
                            )
                          );
                        }
                      } else {
                        if (callbackContext != null) {
                          callbackContext.error(
                            BillingManager.getJsonError(
                              new RuntimeException(
                                "Consumption failed, error code: " +
                                billingResult.getResponseCode()
                              )
                            )
                          );
                        }
                      }
                    }
                  };

                  billingClient.consumeAsync(consumeParams, listener);
                }
              }
            }
          );
        }
      }
    );
  }

  /**
   * Works when no client exists. Errors from endConnection are ignored, and the field is nulled
   * either way, so connect builds a new client.
   */
  public void dispose() {
    this.connected = false;
    try {
      if (billingClient != null) {
        billingClient.endConnection();
      }
    } catch (Exception e) {}
    billingClient = null;
  }

  /**
   * errorCode is always -1; a null message makes org.json drop that key instead of storing null.
   */
  public static JSONObject getJsonError(final Exception e) {
    JSONObject json = new JSONObject();
    try {
      json.put("errorCode", -1);
      json.put("message", e.getMessage());
      json.put("localisedMessage", e.getLocalizedMessage());
    } catch (Exception duringException) {}
    return json;
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {}

  /**
   * A callback Cordova reports as finished is cleared, so callers get null rather than a spent
   * callback.
   */
  public CallbackContext getPurchasesCallback() {
    if (
      this.purchasesCallback != null && this.purchasesCallback.isFinished()
    ) {
      this.purchasesCallback = null;
    }
    return this.purchasesCallback;
  }

  /**
   * When two purchases share a sku, the later one in the list is kept.
   */
  public void setPurchases(List<Purchase> purchasesList) {
    this.purchases = new HashMap<String, Purchase>();
    for (Purchase purchase : purchasesList) {
      this.purchases.put(purchase.getSku(), purchase);
    }
  }

  public void addPurchase(Purchase purchase) {
    this.purchases.put(purchase.getSku(), purchase);
  }

  public void removePurchase(Purchase purchase) {
    this.purchases.remove(purchase.getSku());
  }

  /**
   * Every one-time purchase is returned. A subscription is skipped only when its stored state
   * equals serverConsumedSubscription_ plus its current order id; for example, a state saved for
   * an older order id does not skip it.
   */
  public List<Purchase> getPurchasesForServerConsumption(Activity ctx) {
    List<Purchase> ret = new ArrayList<Purchase>();
    for (Purchase purchase : this.purchases.values()) {
      String previousValue = getProperty(ctx, purchase.getSku());
      if (purchase.getSku().contains("subscription")) {
        if (
          ("serverConsumedSubscription_" + purchase.getOrderId())
            .equals(previousValue)
        ) {
          // The subscription is already handled
          continue;
        }
      }
      ret.add(purchase);
    }
    return ret;
  }

  /**
   * commit writes synchronously, blocking the caller; a null val removes the key.
   */
  private void saveProperty(Activity ctx, String key, String val) {
    SharedPreferences sp = ctx.getSharedPreferences(
      "Billing",
      ctx.MODE_PRIVATE
    );
    SharedPreferences.Editor ed = sp.edit();
    ed.putString(key, val);
    ed.commit();
  }

  private String getProperty(Activity ctx, String key) {
    return ctx
      .getSharedPreferences("Billing", ctx.MODE_PRIVATE)
      .getString(key, null);
  }

  public String getVerificationURL() {
    return this.verificationURL;
  }

  public void setVerificationURL(String verificationURL) {
    this.verificationURL = verificationURL;
  }

  /**
   * Receives purchase results from the billing client. Each successful purchase is added to the
   * map and validated separately, reporting to purchasesCallback. A user cancel only reports an
   * error. For other failures, a generic ERROR disposes the client, while any other code starts a
   * check-and-consume pass with no callback.
   */
  @Override
  public void onPurchasesUpdated(
    BillingResult billingResult,
    List<Purchase> purchases
  ) {
    BillingManager.getInstance().flagEndAsync();
    if (
      billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
      purchases != null
    ) {
      for (Purchase purchase : purchases) {
        BillingManager.getInstance().addPurchase(purchase);

        new ConsumePurchasesWithServerValidation(purchase)
          .setCallBackContext(purchasesCallback)
          .execute(MainActivity.getInstance());
      }
    } else if (
      billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED
    ) {
      if (this.purchasesCallback != null) {
        this.purchasesCallback.error(
            BillingManager.getJsonError(
              new RuntimeException("Billing error. User Cancelled")
            )
          );
      }
    } else {
      if (this.purchasesCallback != null) {
        this.purchasesCallback.error(
            BillingManager.getJsonError(
              new RuntimeException(
                "Billing error. Error Code(billingResult.getResponseCode()): " +
                billingResult.getResponseCode()
              )
            )
          );
      }
      if (
        billingResult.getResponseCode() ==
        BillingClient.BillingResponseCode.ERROR
      ) {
        BillingManager.getInstance().dispose();
      } else {
        BillingManager
          .getInstance()
          .checkForPurchasesAndConsume(MainActivity.getInstance(), null);
      }
    }
  }

  public String getPublicKey() {
    return null;
  }

  public void flagEndAsync() {
  }
}
