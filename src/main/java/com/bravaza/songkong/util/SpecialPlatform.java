/*
 * Detects special hosts by probing system properties and marker files. isN1 tests os.version, and
 * isN1Old and isN1New split that case on whether songkongremote.sh exists. isDocker checks a
 * docker property and then /proc/1/cgroup, and caches the answer. Another check looks for a
 * version file under /etc/vamp, and the macOS methods decide Music app and dark mode support from
 * os.version. isValidEx, run by main, searches the kernel command line for model markers.
 */
package com.bravaza.songkong.util;

import com.google.common.base.Strings;
import com.bravaza.songkong.ui.MainWindow;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class SpecialPlatform
{
    private static String n1Any = "medel=HA-N1";
    private static String n1Mk1 = "medel=HA-N1Z";
    private static String n1Mk2 = "medel=HA-N1Z_MK2";
    private static String p1    = "medel=HA-N1Z/2EX";
    private static String p2    = "medel=N100-";
    private static String p2Not = "medel=N100-.*-J";
    private static String p3    = "medel=N10P-";
    private static String p3Not = "medel=N10P-.*-J";
    private static String n1S38 = "medel=N1-S38";

    /**
     * Returns true when /proc/cmdline holds one of the markers; a missing file or a read error
     * gives false.
     */
    private static boolean isValidEx()
    {
        try
        {
            Path file = Paths.get("/proc/cmdline");
            if (!Files.exists(file))
            {
                return false;
            }
            String contents = new String (Files.readAllBytes(file), Charset.forName("UTF8"));

            MainWindow.logger.severe("%%%%" + contents);
                //Check not for j versions
            Matcher notP2 = Pattern.compile(p2Not).matcher(contents);
            // Each exclusion pattern uses .*, which stops at line ends, and find() searches the
            // whole text. So the p2 and p3 branches pass only when the prefix is present and no
            // text such as medel=N100-X-J appears.
            Matcher notP3 = Pattern.compile(p3Not).matcher(contents);

            // n1Any is a prefix of n1Mk1, n1Mk2 and p1, so any of those markers already matches
            // here.
            if(contents.contains(n1Any))
            {
                return true;
            }
            else if(contents.contains(n1S38))
            {
                return true;
            }
            else if(contents.contains(p1))
            {
                return true;
            }
            else if(contents.contains(p2) && !notP2.find())
            {
                return true;
            }
            else if(contents.contains(p3) && !notP3.find())
            {
                return true;
            }
            return false;
        }
        catch (IOException ex)
        {
            return false;
        }
    }

    public static void main(String[] args) throws Exception
    {
        System.out.println(SpecialPlatform.isValidEx());
    }

    public static boolean isN1Old()
    {
        // Old and new exclude each other: new needs songkongremote.sh, while old needs it absent
        // and /mnt/disk1/share present. An N1 with neither is reported as neither.
        if(isN1() && !Files.exists(Paths.get("/mnt/app/opt/SongKong/songkong/songkongremote.sh")) &&
                Files.exists(Paths.get("/mnt/disk1/share")))
        {
            return true;
        }
        return false;
    }

    public static boolean isN1New()
    {
        if(isN1() && Files.exists(Paths.get("/mnt/app/opt/SongKong/songkong/songkongremote.sh")))
        {
            return true;
        }
        return false;
    }

    public static boolean isN1()
    {
        // nullToEmpty turns a missing os.version into no match instead of a failure.
        if(Strings.nullToEmpty(System.getProperties().getProperty("os.version")).contains("ROMROOT-NT1"))
        {
            return true;
        }
        return false;
    }

    private static boolean isDockerChecked = false;
    private static boolean isDocker = false;

    public static boolean isDocker()
    {
        // Only the first call probes; later calls return the stored flag. That flag stays false if
        // the first probe found no marker, found no cgroup file, or hit an IOException.
        if(!isDockerChecked)
        {
            isDockerChecked = true;
            // A docker system property containing true is enough, without reading /proc.
            if(Strings.nullToEmpty(System.getProperties().getProperty("docker")).contains("true"))
            {
                isDocker = true;
                return true;
            }

            try
            {
                Path procTable = Paths.get("/proc/1/cgroup");

                if (!Files.exists(procTable))
                {
                    return false;
                }

                Boolean isInDocker;
                try (Stream<String> lines = Files.lines(procTable))
                {
                    // True as soon as any line of PID 1's cgroup file mentions docker;
                    // try-with-resources closes the stream.
                    isInDocker = lines.anyMatch(line -> line.contains("docker"));
                }
                if(!isInDocker)
                {
                    return false;
                }
                isDocker = true;
                return true;
            }
            catch(IOException ioe)
            {
                return false;
            }
        }
        else
        {
            return isDocker;
        }
    }

    public static boolean isSonicTransporter()
    {
        if(Files.exists(Paths.get("/etc/vamp/vamp-version")))
        {
            return true;
        }
        return false;
    }

    public static boolean isMacMusicAppSupported()
    {
        if(Platform.isOSX())
        {
            // On OS X, a version starting with 10.10, 10.11, 10.12, 10.13 or 10.14 is unsupported.
            // Any other value, such as 10.15.7 or 11.2, or an os.name without mac os, returns
            // true.
            String osName = System.getProperty("os.name").toLowerCase();
            MainWindow.logger.severe("MacOS:"+osName);
            if(osName.contains("mac os"))
            {
                String osVersion = System.getProperty("os.version");
                MainWindow.logger.severe("MacVersion:"+osVersion);
                if( osVersion.startsWith("10.10")  ||
                    osVersion.startsWith("10.11") ||
                        osVersion.startsWith("10.12")  ||
                        osVersion.startsWith("10.13") ||
                        osVersion.startsWith("10.14"))
                {
                    MainWindow.logger.severe("MusicApp and Dark Mode not supported");
                    return false;
                }
            }
            MainWindow.logger.severe("MusicApp and Dark Mode supported");
            return true;
        }
        return false;
    }

    public static boolean isMacDarkModeSupported()
    {
        //Systems supporting MusicApp also support dark mode
        if(isMacMusicAppSupported())
        {
            return true;
        }

        // Reached only when isMacMusicAppSupported returned false. A version starting with 10.14
        // is accepted here, and anything else returns false.
        String osName = System.getProperty("os.name").toLowerCase();
        if(osName.contains("mac os"))
        {
            String osVersion = System.getProperty("os.version");
            MainWindow.logger.severe("MacVersion:"+osVersion);
            if(osVersion.startsWith("10.14"))
            {
                MainWindow.logger.severe("Dark Mode supported");
                return true;
            }
        }
        return false;
    }
}
