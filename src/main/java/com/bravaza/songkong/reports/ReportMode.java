/*
 * Returns init query strings: 1 for desktop, 0 for remote.
 */
package com.bravaza.songkong.reports;

public class ReportMode
{
    public static String initDesktopMode() {return "?init=1";}
    public static String initRemoteMode() {return "?init=0";}
}
