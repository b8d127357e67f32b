/*
 * Value object for an advertised app: a display name, a store id and an icon resource, all fixed
 * by the constructor.
 */
package com.lordefen.ringtoneunlimited.model.runtime;

public class AdApp {
    private String name;
    private String id;
    private int iconResId;

    public AdApp(String name, String id, int iconResId) {
        this.name = name;
        this.id = id;
        this.iconResId = iconResId;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    /**
     * Builds the Play Store details page address by appending the id as the query value. An empty
     * or null id is appended as is, with no check.
     */
    public String getUrlToGooglePlay() {
        return "https://play.google.com/store/apps/details?id=" + id;
    }

    public int getIconResId() {
        return iconResId;
    }
}
