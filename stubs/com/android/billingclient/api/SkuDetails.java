// Stand-in for Google Play Billing (3.x API), see BillingStore.java: called members only.
package com.android.billingclient.api;

public class SkuDetails {

  private final String sku;
  private final String type;
  private final String title;
  private final String price;
  private final String description;

  /**
   * Built from fields here, whereas the library parses SkuDetails from a JSON string.
   */
  SkuDetails(String sku, String type, String title, String price, String description) {
    this.sku = sku;
    this.type = type;
    this.title = title;
    this.price = price;
    this.description = description;
  }

  public String getSku() {
    return sku;
  }

  public String getType() {
    return type;
  }

  public String getTitle() {
    return title;
  }

  public String getPrice() {
    return price;
  }

  public String getDescription() {
    return description;
  }
}
