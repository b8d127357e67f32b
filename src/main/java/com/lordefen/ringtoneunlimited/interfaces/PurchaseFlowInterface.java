/*
 * Callback that receives the SKU string of a completed purchase.
 */
package com.lordefen.ringtoneunlimited.interfaces;

public interface PurchaseFlowInterface {
    void onPurchaseCompleted(String sku);
}
