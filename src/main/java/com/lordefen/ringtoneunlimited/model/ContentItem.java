package com.lordefen.ringtoneunlimited.model;

/**
 * One ringtone. The uri is the remote name without extension; the display name is shown and used
 * for the local file.
 */
public class ContentItem {
    private String displayName;
    private String uri;

    public String getDisplayName() {
        return displayName;
    }

    public String getUri() {
        return uri;
    }
}
