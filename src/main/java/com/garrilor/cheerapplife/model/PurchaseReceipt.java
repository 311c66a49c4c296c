/*
 * Persists in-app purchase receipts keyed by order id and tracks each one through two flags,
 * validated and then consumed. create stores a receipt with both flags false, and listUnvalidated
 * returns the receipts still awaiting validation. markValidated moves a receipt into
 * listPendingConsumption, and markConsumed takes it out again. get turns a receipt into the JSON
 * body used for validation.
 */
package com.garrilor.cheerapplife.model;

import app.data.model.JsonCallbacks;
import app.util.DateFormatter;
import io.realm.at;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseReceipt extends RealmObject implements JsonCallbacks.JsonSupplier, at {
  @PrimaryKey
  private String orderId;
  private String receiptData;
  private String productId;
  /**
   * Set by markValidated; listUnvalidated and listPendingConsumption split receipts on this flag.
   */
  private boolean validated;
  private boolean consumed;
  private Date purchaseDate;

  public PurchaseReceipt() {
    super();
    // a(boolean) writes validated and b(boolean) writes consumed, so new instances start
    // unvalidated and unconsumed.
    this.a(false);
    this.b(false);
  }

  public static PurchaseReceipt findByOrderId(String orderId) {
    return Realm.getDefaultInstance().where(PurchaseReceipt.class)
        .equalTo("orderId", orderId)
        .findFirst();
  }

  public static List<PurchaseReceipt> listUnvalidated() {
    return Realm.getDefaultInstance().where(PurchaseReceipt.class)
        .equalTo("validated", false)
        .findAll().sort("purchaseDate");
  }

  public static List<PurchaseReceipt> listPendingConsumption() {
    return Realm.getDefaultInstance().where(PurchaseReceipt.class)
        .equalTo("validated", true)
        .equalTo("consumed", false)
        .findAll().sort("purchaseDate");
  }

  @Override
  public JSONObject get() throws JSONException {
    JSONObject receipt = new JSONObject();
    receipt.put("platform", "android");
    // receiptData must hold the text of a JSON object, otherwise this constructor throws
    // JSONException.
    receipt.put("receipt_data", new JSONObject(j()));
    receipt.put("purchase_date", DateFormatter.formatIsoDateTime(k()));
    return receipt;
  }

  public static PurchaseReceipt create(String orderId, String receiptData,
                                       String productId, Date purchaseDate) {
    Realm realm = Realm.getDefaultInstance();
    realm.beginTransaction();
    // orderId is the primary key, so creating a second receipt with the same orderId fails inside
    // the transaction opened above.
    PurchaseReceipt purchase = realm.createObject(PurchaseReceipt.class, orderId);
    // c sets productId, d sets receiptData and a(Date) sets purchaseDate, as the setters below
    // show.
    purchase.c(productId);
    purchase.d(receiptData);
    purchase.a(purchaseDate);
    purchase.a(false);
    purchase.b(false);
    realm.commitTransaction();
    // The returned receipt is a managed object tied to the default Realm.
    return purchase;
  }

  public void markValidated() {
    // This begins a write transaction, so it must not be called while one is already open on this
    // thread.
    Realm.getDefaultInstance().beginTransaction();
    a(true);
    Realm.getDefaultInstance().commitTransaction();
  }

  public void markConsumed() {
    Realm.getDefaultInstance().beginTransaction();
    b(true);
    Realm.getDefaultInstance().commitTransaction();
  }

  public String getProductId() { return i(); }

  public boolean isValidated() { return l(); }

  @Override public void a(Date value) { purchaseDate = value; }
  @Override public void a(boolean validated) { this.validated = validated; }
  @Override public void b(String value) { orderId = value; }
  @Override public void b(boolean consumed) { this.consumed = consumed; }
  @Override public void c(String value) { productId = value; }
  @Override public void d(String value) { receiptData = value; }

  @Override public String h() { return orderId; }
  @Override public String i() { return productId; }
  @Override public String j() { return receiptData; }
  @Override public Date k() { return purchaseDate; }
  @Override public boolean l() { return validated; }
  @Override public boolean m() { return consumed; }
}
