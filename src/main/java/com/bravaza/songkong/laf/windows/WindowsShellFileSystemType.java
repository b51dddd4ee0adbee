package com.bravaza.songkong.laf.windows;

/**
 * Names of drive types as shown for Windows filesystems
 */
public class WindowsShellFileSystemType
{
    /**
     * Display labels, not values returned by FileStore.type().
     */
    public static final String NETWORK_DRIVE = "Network Drive";
    public static final String LOCAL_DISK = "Local Disk";
}
