/*
 * Each test builds a fresh MainActivity under Robolectric, reads its web view by reflection and
 * drives the plugins through Recorders, which queue every PluginResult for next to take. The local
 * verification server is made once and shared by all tests, so the orders it has seen stay seen
 * across tests, while the store's catalog and owned purchases are reset before each test. Some
 * results come from a background thread, hence the blocking queue with a timeout, and assertOwned
 * idles the main looper before it counts owned purchases.
 */
package chess.friends.game.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingStore;
import com.android.billingclient.api.Purchase;
import com.galletor.plugins.billing.BillingManager;

import com.galletor.plugins.billing.InAppBillingPlugin;
import com.galletor.plugins.log.Logger;
import com.galletor.plugins.playcorelibrary.PlayCoreLibraryPlugin;
import com.galletor.plugins.version.VersionPlugin;
import com.goebl.david.Webb;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import verification.VerificationServer;

/**
 * Starts MainActivity with the verification server stand-in and a store catalog, and plays the web page's part:
 * it calls the plugins that Cordova created from config.xml.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  /**
   * Static, so one server and its set of processed orders lives across every test in the class.
   */
  private static VerificationServer server;
  private MainActivity activity;
  /**
   * Taken from CordovaActivity's appView field in start; the tests reach the plugins through its
   * plugin manager.
   */
  private CordovaWebView webView;

  /** A CallbackContext that records what the plugins send it. */
  static class Recorder extends CallbackContext {
    /**
     * Blocking, because a plugin may send its result from another thread after execute has
     * returned.
     */
    final BlockingQueue<PluginResult> results = new LinkedBlockingQueue<PluginResult>();

    Recorder() {
      // No web view is given because the overriding sendPluginResult below keeps results in the
      // queue.
      super("test", null);
    }

    @Override
    public void sendPluginResult(PluginResult result) {
      results.add(result);
    }

    PluginResult next() throws InterruptedException {
      // Waits up to 30 seconds; a timeout gives null and fails the test with "no result" instead
      // of hanging.
      PluginResult result = results.poll(30, TimeUnit.SECONDS);
      assertNotNull("no result", result);
      return result;
    }
  }

  @Before
  public void start() throws Exception {
    // setup() runs create, start and resume, so onCreate has loaded the page before the test reads
    // the web view.
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // appView is not public, so reflection makes it readable.
    Field appView = CordovaActivity.class.getDeclaredField("appView");
    appView.setAccessible(true);
    webView = (CordovaWebView) appView.get(activity);
    // Only the first test creates the server; later ones reuse it.
    if (server == null) {
      server = new VerificationServer();
    }
    // Set again before every test, because a test may have pointed the plugin at an unreachable
    // address.
    setVerificationURL(server.url());
    // Leaves just these two products, nothing owned, and the store unpaid.
    BillingStore.reset();
    BillingStore.addProduct("coins_100", "inapp", "100 coins", "0.99 EUR", "A bag of coins");
    BillingStore.addProduct("board_wood", "inapp", "Wooden board", "1.99 EUR", "A board of oak");
  }

  void setVerificationURL(String url) throws Exception {
    // The result of this call is never awaited.
    plugin("InAppBillingPlugin").execute("setVerificationURL", new JSONArray(List.of(url)), new Recorder());
  }

  /**
   * Starting and then stopping a server gives a real loopback address where nothing answers, so
   * verification there fails with connectionProblem.
   */
  static String unreachableURL() throws Exception {
    VerificationServer closed = new VerificationServer();
    closed.stop();
    return closed.url();
  }

  CordovaPlugin plugin(String name) {
    return webView.getPluginManager().getPlugin(name);
  }

  /**
   * Idling the main looper first lets work posted to the main thread finish before the owned
   * purchases are counted.
   */
  static void assertOwned(int count) {
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(count, BillingStore.owned("inapp").size());
  }

  /**
   * For results that hold one entry per purchase; it fails unless the status is OK and the array
   * has exactly one entry.
   */
  static JSONObject firstOf(PluginResult result) throws Exception {
    assertResult(PluginResult.Status.OK, result);
    JSONArray array = new JSONArray(result.getMessage());
    assertEquals(1, array.length());
    return array.getJSONObject(0);
  }

  /**
   * The varargs become the JSON argument array, so call("VersionPlugin", "getAppVersionName")
   * sends [] and returns the first result only.
   */
  PluginResult call(String plugin, String action, Object... args) throws Exception {
    Recorder recorder = new Recorder();
    plugin(plugin).execute(action, new JSONArray(args), recorder);
    return recorder.next();
  }

  /**
   * getStatus returns an int, so the expected status is compared by its ordinal, and the message
   * becomes the failure text.
   */
  static void assertResult(PluginResult.Status status, PluginResult result) {
    assertEquals(result.getMessage(), status.ordinal(), result.getStatus());
  }

  @Test
  public void startsLoadsTheLaunchPageAndRegistersThePlugins() {
    // onCreate stored this activity, so getInstance returns the same object.
    assertSame(activity, MainActivity.getInstance());
    assertEquals("https://localhost/index.html", webView.getUrl());
    assertTrue(plugin("VersionPlugin") instanceof VersionPlugin);
    assertTrue(plugin("PlayCoreLibraryPlugin") instanceof PlayCoreLibraryPlugin);
    assertTrue(plugin("InAppBillingPlugin") instanceof InAppBillingPlugin);
  }

  @Test
  public void versionPluginGivesTheManifestsVersion() throws Exception {
    PluginResult result = call("VersionPlugin", "getAppVersionName");
    assertResult(PluginResult.Status.OK, result);
    JSONObject version = new JSONObject(result.getMessage());
    assertEquals("1.0.0", version.getString("versionName"));
    assertEquals(10000, version.getInt("versionCode"));
    // An action name the plugin does not handle gives INVALID_ACTION rather than an error.
    assertResult(PluginResult.Status.INVALID_ACTION, call("VersionPlugin", "getAppVersion"));
  }

  @Test
  public void reviewFlowEndsOk() throws Exception {
    // The review tasks here are already complete when they are made, so the flow ends OK at once.
    assertResult(PluginResult.Status.OK, call("PlayCoreLibraryPlugin", "launchReviewFlow"));
    assertResult(PluginResult.Status.INVALID_ACTION, call("PlayCoreLibraryPlugin", "review"));
  }

  @Test
  public void loggerWritesToAndroidsLog() {
    Logger.appendLog("checking purchases");
    Logger.logError(new IllegalStateException("no store"));
    // Both entries go under the tag galletor, and the error's exception is kept on its log entry
    // as the throwable.
    assertEquals("checking purchases", ShadowLog.getLogsForTag("galletor").get(0).msg);
    assertEquals("no store", ShadowLog.getLogsForTag("galletor").get(1).throwable.getMessage());
  }

  @Test
  public void getInAppItemsGivesTheItemsTheStoreKnows() throws Exception {
    // pawn_gold is not in the catalog and is dropped, so two of the three come back in the order
    // they were asked for.
    PluginResult result = call("InAppBillingPlugin", "getInAppItems", new JSONArray(List.of("board_wood", "pawn_gold", "coins_100")));
    assertResult(PluginResult.Status.OK, result);
    JSONArray items = new JSONArray(result.getMessage());
    assertEquals(2, items.length());
    assertEquals("Wooden board", items.getJSONObject(0).getString("title"));
    assertEquals("1.99 EUR", items.getJSONObject(0).getString("price"));
    assertEquals("coins_100", items.getJSONObject(1).getString("id"));
    assertEquals("0.99 EUR", items.getJSONObject(1).getString("price"));
  }

  @Test
  public void getInAppItemsWithoutArgumentsEndsInAnError() throws Exception {
    // With no sku list to read, the plugin answers with an error, not an empty list.
    assertResult(PluginResult.Status.ERROR, call("InAppBillingPlugin", "getInAppItems"));
  }

  @Test
  public void unpaidPurchaseIsCancelled() throws Exception {
    // The details are fetched first because PurchaseItemRequest fails without them.
    call("InAppBillingPlugin", "getInAppItems", new JSONArray(List.of("coins_100")));
    // The store is unpaid, so the flow ends USER_CANCELED, which the plugin reports as a billing
    // error.
    PluginResult result = call("InAppBillingPlugin", "launchPurchaseFlow", "coins_100", "payload");
    assertResult(PluginResult.Status.ERROR, result);
    assertEquals("Billing error. User Cancelled", new JSONObject(result.getMessage()).getString("message"));
    assertOwned(0);
  }

  @Test
  public void paidPurchaseIsValidatedAndConsumed() throws Exception {
    call("InAppBillingPlugin", "getInAppItems", new JSONArray(List.of("coins_100")));
    // A paid store completes the purchase, so it goes to the server, which consumes it; nothing
    // stays owned afterwards.
    BillingStore.setPaid(true);
    JSONObject validation = firstOf(call("InAppBillingPlugin", "launchPurchaseFlow", "coins_100", "payload"));
    assertTrue(validation.getBoolean("success"));
    assertTrue(validation.getBoolean("serverConsumed"));
    assertOwned(0);
  }

  @Test
  public void checkForPurchasesAndConsumeValidatesEachOwnedPurchase() throws Exception {
    // With nothing owned the plugin answers with an empty array.
    assertEquals("[]", call("InAppBillingPlugin", "checkForPurchasesAndConsume").getMessage());
    // buy adds an owned purchase directly, without any purchase flow.
    BillingStore.buy("board_wood");
    assertTrue(firstOf(call("InAppBillingPlugin", "checkForPurchasesAndConsume")).getBoolean("success"));
    assertOwned(0);
  }

  @Test
  public void refusedPurchaseIsRememberedWithoutAskingTheServerAgain() throws Exception {
    Purchase purchase = BillingStore.buy("coins_100");
    // Posting the purchase first marks its order as processed, so the plugin's own validation is
    // refused with alreadyProcessed.
    Webb.create().post(server.url()).param("json", purchase.getOriginalJson()).param("signature", purchase.getSignature())
      .asJsonObject();
    JSONObject refusal = firstOf(call("InAppBillingPlugin", "checkForPurchasesAndConsume"));
    assertEquals("alreadyProcessed", refusal.getString("errorMsg"));
    // With the server unreachable, the second check cannot have come from it: the errorMsg now
    // carries the order id instead of reading connectionProblem.
    setVerificationURL(unreachableURL());
    refusal = firstOf(call("InAppBillingPlugin", "checkForPurchasesAndConsume"));
    assertEquals("alreadyProcessed_" + purchase.getOrderId(), refusal.getString("errorMsg"));
    // A refused purchase is not consumed, so it stays owned.
    assertOwned(1);
  }

  @Test
  public void consumePurchaseConsumesWhatTheServerCouldNotTake() throws Exception {
    setVerificationURL(unreachableURL());
    BillingStore.buy("coins_100");
    // The unreachable server leaves the purchase owned, and consumePurchase then consumes it on
    // the client.
    assertEquals("connectionProblem", firstOf(call("InAppBillingPlugin", "checkForPurchasesAndConsume")).getString("errorMsg"));
    assertResult(PluginResult.Status.OK, call("InAppBillingPlugin", "consumePurchase", "coins_100"));
    assertOwned(0);
  }

  @Test
  public void consumePurchaseThatTheStoreNoLongerOwnsEndsInAnError() throws Exception {
    setVerificationURL(unreachableURL());
    BillingStore.buy("coins_100");
    call("InAppBillingPlugin", "checkForPurchasesAndConsume");
    // The reset drops the owned purchase, so the consumption finds nothing to consume.
    BillingStore.reset();
    PluginResult result = call("InAppBillingPlugin", "consumePurchase", "coins_100");
    assertResult(PluginResult.Status.ERROR, result);
    assertEquals("Consumption failed, item not owned", new JSONObject(result.getMessage()).getString("message"));
  }

  @Test
  public void checkForPurchasesGivesTheOwnedPurchases() throws Exception {
    Purchase purchase = BillingStore.buy("board_wood");
    Recorder recorder = new Recorder();
    // BillingManager is called directly, with a Recorder as the callback.
    BillingManager.getInstance().checkForPurchases(activity, recorder);
    PluginResult result = recorder.next();
    assertResult(PluginResult.Status.OK, result);
    // The first entry's orderId matches the one the store gave the purchase.
    assertEquals(purchase.getOrderId(), new JSONArray(result.getMessage()).getJSONObject(0).getString("orderId"));
  }
}
