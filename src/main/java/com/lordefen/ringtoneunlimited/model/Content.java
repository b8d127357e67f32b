/*
 * Wrapper holding a single Catalog, exposed through a getter only.
 */
package com.lordefen.ringtoneunlimited.model;

public class Content {
    private Catalog catalog;

    public Catalog getCatalog() {
        return catalog;
    }
}
