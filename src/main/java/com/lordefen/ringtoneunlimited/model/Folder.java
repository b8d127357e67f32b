/*
 * A folder node in the catalog tree holding sub-items, content items, a name and a bundle id. The
 * name is the only value with a setter; the rest are exposed read-only.
 */
package com.lordefen.ringtoneunlimited.model;

import java.util.List;

/**
 * Both lists may be null when the source data leaves them out; the getters return them as stored.
 */
public class Folder {
    private List<Item> items;
    private List<ContentItem> contentItems;
    private String name;
    private String bundleId;

    public List<Item> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public List<ContentItem> getContentItems() {
        return contentItems;
    }

    public String getBundleId() {
        return bundleId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
