package chess.friends.game.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galletor.plugins.billing.InAppBillingPlugin;
import com.galletor.plugins.log.Logger;
import com.galletor.plugins.playcorelibrary.PlayCoreLibraryPlugin;
import com.galletor.plugins.version.VersionPlugin;

import java.lang.reflect.Field;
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

/** Starts MainActivity and plays the web page's part: it calls the plugins that Cordova created from config.xml. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  private MainActivity activity;
  private CordovaWebView webView;

  /** A CallbackContext that records what the plugins send it. */
  static class Recorder extends CallbackContext {
    final BlockingQueue<PluginResult> results = new LinkedBlockingQueue<PluginResult>();

    Recorder() {
      super("test", null);
    }

    @Override
    public void sendPluginResult(PluginResult result) {
      results.add(result);
    }

    PluginResult next() throws InterruptedException {
      PluginResult result = results.poll(30, TimeUnit.SECONDS);
      assertNotNull("no result", result);
      return result;
    }
  }

  @Before
  public void start() throws Exception {
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    Field appView = CordovaActivity.class.getDeclaredField("appView");
    appView.setAccessible(true);
    webView = (CordovaWebView) appView.get(activity);
  }

  CordovaPlugin plugin(String name) {
    return webView.getPluginManager().getPlugin(name);
  }

  PluginResult call(String plugin, String action, Object... args) throws Exception {
    Recorder recorder = new Recorder();
    plugin(plugin).execute(action, new JSONArray(args), recorder);
    return recorder.next();
  }

  static void assertResult(PluginResult.Status status, PluginResult result) {
    assertEquals(result.getMessage(), status.ordinal(), result.getStatus());
  }

  @Test
  public void startsLoadsTheLaunchPageAndRegistersThePlugins() {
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
    assertResult(PluginResult.Status.INVALID_ACTION, call("VersionPlugin", "getAppVersion"));
  }

  @Test
  public void reviewFlowEndsOk() throws Exception {
    assertResult(PluginResult.Status.OK, call("PlayCoreLibraryPlugin", "launchReviewFlow"));
    assertResult(PluginResult.Status.INVALID_ACTION, call("PlayCoreLibraryPlugin", "review"));
  }

  @Test
  public void loggerWritesToAndroidsLog() {
    Logger.appendLog("checking purchases");
    Logger.logError(new IllegalStateException("no store"));
    assertEquals("checking purchases", ShadowLog.getLogsForTag("galletor").get(0).msg);
    assertEquals("no store", ShadowLog.getLogsForTag("galletor").get(1).throwable.getMessage());
  }
}
