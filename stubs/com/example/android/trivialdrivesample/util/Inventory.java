/*
 * Stand-in for the in-app billing helper's inventory: what the store stand-in (IabHelper) says is
 * owned, and its price list.
 */
package com.example.android.trivialdrivesample.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Inventory {

    private final List<String> ownedSkus;
    private final Map<String, Price> priceMap;

    public Inventory(List<String> ownedSkus, Map<String, Price> priceMap) {
        this.ownedSkus = ownedSkus;
        this.priceMap = priceMap;
    }

    /**
     * A copy each time, so callers may add to it.
     */
    public List<String> getAllOwnedSkus() {
        return new ArrayList<>(ownedSkus);
    }

    public Map<String, Price> getPriceMap() {
        return priceMap;
    }
}
