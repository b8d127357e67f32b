/*
 * Stand-in for the in-app billing helper: a store that answers unpaid. Nothing is owned and no
 * purchase completes, unless a test's own call to setPaid says the user paid for a SKU.
 */
package com.example.android.trivialdrivesample.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public class IabHelper {

    private static final Set<String> paidSkus = new LinkedHashSet<>();

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(boolean success, String sku);
    }

    /**
     * For tests only: plays the user who paid (or refunded) a SKU in the store.
     */
    public static void setPaid(String sku, boolean paid) {
        if (paid) {
            paidSkus.add(sku);
        } else {
            paidSkus.remove(sku);
        }
    }

    /**
     * Owned SKUs are the paid ones. The store lists no prices, so callers use their own.
     */
    public void queryInventory(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new Inventory(new ArrayList<>(paidSkus), new HashMap<String, Price>()));
    }

    public void launchPurchaseFlow(String sku, OnIabPurchaseFinishedListener listener) {
        listener.onIabPurchaseFinished(paidSkus.contains(sku), sku);
    }
}
