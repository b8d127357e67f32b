/*
 * Stand-in for the in-app billing helper's price of a SKU, as the store formats it.
 */
package com.example.android.trivialdrivesample.util;

public class Price {

    private String price;

    public String getPrice() {
        return price;
    }
}
