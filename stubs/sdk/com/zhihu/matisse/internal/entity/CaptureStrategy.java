/*
 * Stand-in for Matisse's CaptureStrategy (see Matisse's stand-in): where a camera capture would be kept.
 */
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {

    /**
     * Unlike Matisse's, stores nothing.
     */
    public CaptureStrategy(boolean isPublic, String authority) {
    }
}
