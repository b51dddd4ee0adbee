/*
 * Holds Windows file system type names as string constants.
 */
package com.bravaza.songkong.analyse.filename;

public class WindowsFileSystem
{
    public static String NTFS = "NTFS";
    public static String FAT32 = "FAT32";
    public static String FAT = "FAT";
    public static String EX_FAT = "exFAT";
}
