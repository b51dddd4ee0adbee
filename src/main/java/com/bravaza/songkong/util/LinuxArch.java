/*
 * Sorts the JVM's os.arch value into one of four architecture codes on first use. The result is
 * cached in the static arch field, and each is* predicate compares the cached code with one
 * constant.
 */
package com.bravaza.songkong.util;

import com.bravaza.songkong.ui.MainWindow;

/**
 * Architecture for Linux determined using os.arch property
 * can be either 64 bit,32 bit or ARM
 */
public class LinuxArch
{
    private static int BIT_64 = 0;
    private static int BIT_32 = 1;
    private static int ARM_32 = 2;
    private static int ARM_64 = 3;

    /**
     * -1 means not yet computed, and getArchitecture computes it once.
     */
    private static int arch = -1;

    private static void setArchitecture()
    {
        String osArch = System.getProperty("os.arch").toLowerCase();

        MainWindow.logger.warning("Linux architecture is:" + osArch);

        // matches needs the whole string to equal "aarch64". It is tested first because "aarch64"
        // contains "64" and would otherwise be classed as BIT_64. For example, "amd64" gives
        // BIT_64, "arm" gives ARM_32 and "i386" gives BIT_32.
        if(osArch.matches("aarch64"))
        {
            arch = ARM_64;
        }
        else if(osArch.contains("64"))
        {
            arch = BIT_64;
        }
        else if(osArch.contains("arm"))
        {
            arch = ARM_32;
        }
        else
        {
            arch = BIT_32;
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

    public static boolean is64Bit()
    {
        return getArchitecture()==BIT_64;
    }

    public static boolean is32Bit()
    {
        return getArchitecture()==BIT_32;
    }

    public static boolean isArm32Bit()
    {
        return getArchitecture()==ARM_32;
    }

    public static boolean isArm64Bit()
    {
        return getArchitecture()==ARM_64;
    }
}
