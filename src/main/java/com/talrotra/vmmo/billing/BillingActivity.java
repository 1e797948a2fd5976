/*
 * Handles in-app purchases for the main activity when AppConfig reports a Google Play or Yandex
 * store build. onCreate builds the PaymentGatewayClient and billingHelper, then starts setup. On
 * success it queries inventory, and those purchases go to verifyPurchases just as purchases
 * finished through purchaseListener do. Verified purchases show a thank-you alert and are handed
 * to billingHelper with consumeListener, which only logs each outcome. billingHelper is shared by
 * all these callbacks and set to null in onDestroy, so the setup, inventory and purchase callbacks
 * return early once it is gone.
 */
package com.talrotra.vmmo.billing;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.talrotra.tanks.R;
import com.talrotra.vmmo.AppConfig;
import com.talrotra.vmmo.MainActivity;
import com.talrotra.vmmo.billing.gateway.PayloadBuilder;
import com.talrotra.vmmo.billing.gateway.PaymentGatewayClient;
import com.talrotra.vmmo.billing.gateway.PurchaseListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.a.a.a.b.d;
import org.a.a.a.b.e;
import org.a.a.a.b.f;
import org.a.a.a.b.g;

public class BillingActivity
	extends MainActivity
{

	private static final String TAG = "BillingActivity";

	/**
	 * Stays null when neither store flag is set in onCreate, and is set back to null in onDestroy;
	 * launchPurchaseFlow and onActivityResult both check it before use.
	 */
	private org.a.a.f billingHelper;
	/**
	 * Created only in onCreate under the same store condition as billingHelper; it reports back
	 * through the PurchaseListener built there.
	 */
	private PaymentGatewayClient purchaseManager;

	d.e inventoryListener = new d.e() {
		public void a(e result, f inventory) {
			Log.d(TAG, "Query inventory finished.");
			// Stops a callback that arrives after onDestroy has cleared the helper.
			if (billingHelper == null) return;
		
			// When result.c() is true only an error is logged and nothing is verified.
			if (result.c()) {
				Log.e(TAG, "Failed to query inventory: " + result);
				return;
			}
		
			Log.d(TAG, "Query inventory was successful.");
			Log.d(TAG, "Initial inventory query finished; found purchases: " +
				inventory.b().size());
			
			// Sends the whole list from inventory.b() down the same verification path that a
			// freshly finished purchase takes.
			purchaseManager.verifyPurchases(inventory.b());
		
			Log.d(TAG, "Initial inventory query finished; enabling main UI.");
		}
	};
	
	d.c purchaseListener = new d.c() {
		public void a(e result, g purchase) 
		{
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			if (billingHelper == null) return;
		
			if (result.c()) {
				Log.e(TAG, "Error purchasing: " + result);
				return;
			} 
			
			Log.d(TAG, "Purchase successful.");

			// Wraps the single purchase in a list so it can share verifyPurchases with the
			// inventory query.
			purchaseManager.verifyPurchases(Collections.singletonList(purchase));
		}
	};

	d.b consumeListener = new d.b() {
		@Override
		public void a(List<g> purchases, List<e> results) {
			/* For every consumed purchase */
			for (int i = 0; i < purchases.size(); i++) {
				g purchase = purchases.get(i);
				e result = results.get(i);
				Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
				Log.d(TAG, result.b() ? "Consumption successful. Provisioning." : "Error while consuming: " + result); 
				Log.d(TAG, "End consumption flow.");
			}
		}
	};
	
	private void showAlert(final String title, final String message) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNeutralButton("\u041e\u041a", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		final AlertDialog b = builder.create();
		b.show();
	}

	@Override
	protected void launchPurchaseFlow(final String developerId, final String appOrder, final String purchaseTicket, final String sku) {
		// The payload combines developerId, appOrder and purchaseTicket through PayloadBuilder and
		// travels with the SKU into the purchase call.
		final String developerPayload = PayloadBuilder.buildPayload(this, developerId, appOrder, purchaseTicket);
		// Without a helper (other store builds, or after onDestroy) the user sees an alert with
		// the iapm_problem_alert text instead.
		if (billingHelper != null) {
			billingHelper.a(this, sku, 10001, purchaseListener, developerPayload);
		}
		else
			showAlert("Уууупс", getString(R.string.iapm_problem_alert));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// With no helper the result is dropped and not passed on to the superclass either.
		if (billingHelper != null) {
			// Pass on the activity result to the helper for handling
			if (!billingHelper.a(requestCode, resultCode, data)) {
				// not handled by the helper, so pass it to the superclass
				super.onActivityResult(requestCode, resultCode, data);
			}
			else {
				Log.d(TAG, "onActivityResult handled by IABUtil.");
			}
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		// Billing is set up only for these two store builds; for any other build both fields stay
		// null.
		if (AppConfig.isGooglePlay() || AppConfig.isYandexStore()) {
			purchaseManager = new PaymentGatewayClient(new PurchaseListener() {
				@Override
				public void onPurchasesEmpty() {
					BillingActivity.this.showAlert("Покупка не удалась", "Вернитесь в игру и попробуйте совершить покупку еще раз.");
				}
				@Override
				public void onPurchasesVerified(List<g> purchases) {
					/* Starting consumption */
					Log.d(TAG, "Starting consumption.");
					
					// The alert is shown before consumption starts, without waiting for
					// consumeListener.
					BillingActivity.this.showAlert("Спасибо за покупку!", "После возвращения в игру нажмите на кнопку \"Домой\", чтобы получить золото.");
					
					// Consumption outcomes come back through consumeListener.
					billingHelper.a(purchases, consumeListener);
				}
			});

			Map<String, String> map = new HashMap<String, String>();
			// Both store names map to the same key value read from AppConfig.
			map.put("com.google.play", AppConfig.getValue(AppConfig.ConfigKey.STORE_BASE64_KEY));  
			map.put("com.yandex.store", AppConfig.getValue(AppConfig.ConfigKey.STORE_BASE64_KEY));
			
			org.a.a.f.c.a_2 builder = new org.a.a.f.c.a_2().b(1).a(0).a(map);
			
			// Each store flag that is true adds its own store name through a separate a(...) call.
			if (AppConfig.isGooglePlay()) {
				builder.a(new String[]{"com.google.play"});
			}
			if (AppConfig.isYandexStore()) {
				builder.a(new String[]{"com.yandex.store"});
			}
			
	        // The helper exists from this point, so the setup callback registered next can use it.
	        billingHelper = new org.a.a.f(this, builder.a());
	
	        Log.d(TAG, "Starting setup.");
	        billingHelper.a(new d.d_2() {
	            public void a(e result) {
	                Log.d(TAG, "Setup finished.");
	                // When result.b() is false the inventory query is skipped and only an error is
	                // logged.
	                if (!result.b()) {
	                    Log.e(TAG, "Problem setting up in-app billing: " + result);
	                    return;
	                }
	                // Checked after the result so that a setup finishing after onDestroy does not
	                // query inventory.
	                if (billingHelper == null) return;
	
	                Log.d(TAG, "Setup successful. Querying inventory.");
	                billingHelper.a(inventoryListener);
	            }
	        });
		}
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "Destroying helper.");
		// Setting the field to null after billingHelper.b() is what the null checks in the
		// callbacks rely on.
		if (billingHelper != null) {
			billingHelper.b();
			billingHelper = null;
		}
	}

}
