package com.bravaza.songkong.util;

/**
 * Platform families distinguished by the application
 */
public enum PlatformType {
    /**
     * License families returned by getPlatformLicenseType; unrecognised systems map to LINUX.
     */
    WINDOWS, OSX, LINUX;
}
