/*
 * Receives the outcome of PaymentGatewayClient.verifyPurchases on the main thread.
 */
package com.talrotra.vmmo.billing.gateway;

import java.util.List;

import org.a.a.a.b.g;

public interface PurchaseListener {

  void onPurchasesVerified(List<g> purchasesToConsume);

  void onPurchasesEmpty();
}
