/*
 * Holds a single public constant giving the storage volume path.
 */
package com.bravaza.songkong.server.page;

public class SonicVolumes {
    public static final String SONIC_STORAGE_VOLUME ="/storage";
}
