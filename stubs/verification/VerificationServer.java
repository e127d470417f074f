// Stand-in for the purchase verification server that BillingManager posts a purchase's json and signature
// to: a JDK HTTP server on a loopback port chosen when it starts. It checks the signature against the billing
// stand-in's key and answers the five fields that BillingManager reads: invalid for a signature that does not
// match, alreadyProcessed for an order it has seen, else serverConsumed (subscription when the sku names one).
package verification;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.android.billingclient.api.BillingStore;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationServer {

  private final HttpServer server;
  private final Set<String> processedOrders = new HashSet<String>();

  public VerificationServer() throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", this::answer);
    server.start();
  }

  public String url() {
    return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
  }

  public void stop() {
    server.stop(0);
  }

  private void answer(HttpExchange exchange) throws IOException {
    Map<String, String> form = new HashMap<String, String>();
    for (String field : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
      String[] pair = field.split("=", 2);
      form.put(URLDecoder.decode(pair[0], UTF_8), pair.length > 1 ? URLDecoder.decode(pair[1], UTF_8) : "");
    }
    byte[] body;
    try {
      body = verdict(form.get("json"), form.get("signature")).toString().getBytes(UTF_8);
    } catch (JSONException e) {
      throw new IOException(e);
    }
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(200, body.length);
    exchange.getResponseBody().write(body);
    exchange.close();
  }

  private synchronized JSONObject verdict(String json, String signature) throws JSONException {
    JSONObject purchase = signed(json, signature) ? new JSONObject(json) : null;
    String error = purchase == null ? "invalid" : processedOrders.add(purchase.getString("orderId")) ? "" : "alreadyProcessed";
    boolean success = error.isEmpty();
    return new JSONObject().put("success", success).put("errorMsg", error).put("serverConsumed", success)
      .put("subscription", success && purchase.getString("productId").contains("subscription"))
      .put("needClientConsumption", false);
  }

  private static boolean signed(String json, String signature) {
    try {
      Signature verifier = Signature.getInstance("SHA256withRSA");
      verifier.initVerify(BillingStore.publicKey());
      verifier.update(json.getBytes(UTF_8));
      return verifier.verify(Base64.getDecoder().decode(signature));
    } catch (Exception e) {
      return false;
    }
  }
}
