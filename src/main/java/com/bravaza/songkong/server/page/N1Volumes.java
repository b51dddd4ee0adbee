/*
 * Groups fixed mount paths as string constants; each N10 expansion path sits one folder below the
 * matching N1 expansion mount.
 */
package com.bravaza.songkong.server.page;

/**
 * Volume paths for N1 and N10 devices
 */
public class N1Volumes
{
    public final static String N1_SHARE_MUSIC_VOLUME = "/mnt/disk1/share";
    public final static String N1_EXPANSION1_VOLUME = "/mnt/expansion1";
    public final static String N1_EXPANSION2_VOLUME = "/mnt/expansion2";
    public final static String N10_EXPANSION1_VOLUME = "/mnt/expansion1/Expansion";
    public final static String N10_EXPANSION2_VOLUME = "/mnt/expansion2/Expansion2";
}
