// Stand-in for Google Play Billing's store, which no machine here has: one state shared by all stand-in
// BillingClients. A test or run adds products; owned purchases can be consumed and acknowledged. It answers
// unpaid: a purchase flow ends USER_CANCELED unless a test's own call to setPaid(true) makes it paid. Each
// purchase has a fresh order id and token, and its JSON is signed (SHA256withRSA) with this store's key,
// which the verification server stand-in checks against publicKey().
package com.android.billingclient.api;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public final class BillingStore {

  private static final Map<String, SkuDetails> catalog = new LinkedHashMap<String, SkuDetails>();
  private static final List<Purchase> owned = new ArrayList<Purchase>();
  private static final KeyPair keys = newKeys();
  private static boolean paid;

  private BillingStore() {
  }

  public static synchronized void addProduct(String sku, String type, String title, String price, String description) {
    catalog.put(sku, new SkuDetails(sku, type, title, price, description));
  }

  public static synchronized void setPaid(boolean paid) {
    BillingStore.paid = paid;
  }

  // Empties the catalog and the owned purchases, and makes the store unpaid again.
  public static synchronized void reset() {
    catalog.clear();
    owned.clear();
    paid = false;
  }

  public static PublicKey publicKey() {
    return keys.getPublic();
  }

  // A new owned purchase of a product in the catalog.
  public static synchronized Purchase buy(String sku) {
    if (!catalog.containsKey(sku)) {
      throw new IllegalArgumentException("Not in the catalog: " + sku);
    }
    Purchase purchase = sign(new JSONObject(Map.of(
      "orderId", "GPA." + UUID.randomUUID(),
      "productId", sku,
      "purchaseTime", System.currentTimeMillis(),
      "purchaseState", 0,
      "purchaseToken", UUID.randomUUID().toString(),
      "acknowledged", false)));
    owned.add(purchase);
    return purchase;
  }

  public static synchronized List<Purchase> owned(String skuType) {
    List<Purchase> result = new ArrayList<Purchase>();
    for (Purchase purchase : owned) {
      if (catalog.get(purchase.getSku()).getType().equals(skuType)) {
        result.add(purchase);
      }
    }
    return result;
  }

  static synchronized SkuDetails product(String sku) {
    return catalog.get(sku);
  }

  static synchronized Purchase checkout(String sku) {
    return paid ? buy(sku) : null;
  }

  static synchronized boolean consume(String purchaseToken) {
    return owned.remove(find(purchaseToken));
  }

  static synchronized boolean acknowledge(String purchaseToken) {
    Purchase purchase = find(purchaseToken);
    if (purchase == null) {
      return false;
    }
    try {
      JSONObject json = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true);
      owned.set(owned.indexOf(purchase), sign(json));
      return true;
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static Purchase find(String purchaseToken) {
    for (Purchase purchase : owned) {
      if (purchase.getPurchaseToken().equals(purchaseToken)) {
        return purchase;
      }
    }
    return null;
  }

  private static Purchase sign(JSONObject json) {
    try {
      Signature signature = Signature.getInstance("SHA256withRSA");
      signature.initSign(keys.getPrivate());
      signature.update(json.toString().getBytes("UTF-8"));
      return new Purchase(json, Base64.getEncoder().encodeToString(signature.sign()));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static KeyPair newKeys() {
    try {
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      generator.initialize(2048);
      return generator.generateKeyPair();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
