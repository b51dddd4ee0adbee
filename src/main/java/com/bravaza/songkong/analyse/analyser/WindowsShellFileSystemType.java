/*
 * Holds two public string constants that label a network drive and a local disk.
 */
package com.bravaza.songkong.analyse.analyser;

public class WindowsShellFileSystemType
{
    public static final String NETWORK_DRIVE = "Network Drive";
    public static final String LOCAL_DISK    = "Local Disk";
}
