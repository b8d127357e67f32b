package com.lordefen.ringtoneunlimited.utils;

public class StringUtils {

    /**
     * Drops emoji and other pictographs, with their joiners, variation selectors and skin tones,
     * then trims. For example "🎵 Pop" gives "Pop". A null text stays null.
     */
    public static String filterEmojis(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            int codePoint = text.codePointAt(i);
            i += Character.charCount(codePoint);
            boolean emoji = Character.getType(codePoint) == Character.OTHER_SYMBOL
                    || codePoint == 0x200D || codePoint == 0xFE0F || codePoint == 0x20E3
                    || (codePoint >= 0x1F3FB && codePoint <= 0x1F3FF);
            if (!emoji) {
                result.appendCodePoint(codePoint);
            }
        }
        return result.toString().trim();
    }
}
