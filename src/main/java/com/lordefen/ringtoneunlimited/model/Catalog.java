/*
 * Data holder for a catalog: a base URL and an extension mapped as ORMLite database fields, plus
 * nested item and content item lists. It has only getters, so its values come from whatever loads
 * or deserializes it.
 */
package com.lordefen.ringtoneunlimited.model;

import com.j256.ormlite.field.DatabaseField;

import java.util.List;

public class Catalog {
    @DatabaseField
    private String baseurl;
    @DatabaseField
    private String ext;

    /**
     * These lists carry no DatabaseField annotation, so ORMLite does not map them as columns.
     */
    private List<ContentItem> contentItems;
    private List<Item> items;

    public String getBaseUrl() {
        return baseurl;
    }

    public String getExt() {
        return ext;
    }

    public List<Item> getItems() {
        return items;
    }

    public List<ContentItem> getContentItems() {
        return contentItems;
    }
}
