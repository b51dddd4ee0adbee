/*
 * Sorts the lowercased os.arch value into PowerPC or Intel on first query. The result is cached in
 * arch, and isPowerPC and isIntel compare the cached code.
 */
package com.bravaza.songkong.util;

/**
 * Architecture for OSX can be either ppc or intel
 */
public class OSXArch
{
    private static int PPC = 0;
    private static int INTEL = 1;

    private static int arch = -1;

    private static void setArchitecture()
    {
        String osArch = System.getProperty("os.arch").toLowerCase();
        // Only an exact "i386" gives INTEL. Any other value, such as "x86_64" or "aarch64", goes
        // to the default and counts as PPC.
        switch(osArch)
        {
            case "ppc":
                arch = PPC;
                break;
            case "i386":
                arch = INTEL;
                break;
            default:
                arch = PPC;
                break;
        }
    }

    public static int getArchitecture()
    {
        if (arch == -1)
        {
            setArchitecture();
        }
        return arch;
    }

    public static boolean isPowerPC()
    {
        return getArchitecture()==PPC;
    }

    public static boolean isIntel()
    {
        return getArchitecture()==INTEL;
    }

}
