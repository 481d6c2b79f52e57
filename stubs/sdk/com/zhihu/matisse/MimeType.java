/*
 * Stand-in for Matisse's MimeType (see Matisse's stand-in): the image types the app picks.
 */
package com.zhihu.matisse;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

/**
 * Only JPEG and PNG; Matisse also lists GIF, videos.
 */
public enum MimeType {
    JPEG("image/jpeg"),
    PNG("image/png");

    final String type;

    MimeType(String type) {
        this.type = type;
    }

    public static Set<MimeType> of(MimeType type, MimeType... rest) {
        EnumSet<MimeType> set = EnumSet.of(type);
        set.addAll(Arrays.asList(rest));
        return set;
    }
}
