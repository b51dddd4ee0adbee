package com.bravaza.songkong.util;

/**
 * Utility class to return the version of Java SongKong is running in
 */
public class JavaVersion
{

    /**
     * JAVA_1_6 also stands for 1.7 and 1.8, so it means "1.6 or later 1.x" and not exactly 1.6.
     */
    public enum Version
    {
        JAVA_1_5,              //1.5
        JAVA_1_6,              //1.6
        JAVA_UNSUPPORTED
    };

    /**
     * Cached Java version, set on first request
     */
    private static Version javaVersion = null;

    /**
     * Determines the Java Version running SongKong
     */
    private static void setJavaVersion()
    {
        // Version strings without a "1." prefix, such as "11.0.2", match none of the branches and
        // become JAVA_UNSUPPORTED.
        String ver = System.getProperty("java.version");
        if (ver.startsWith("1.5"))
        {
            javaVersion = Version.JAVA_1_5;
        }
        else if (ver.startsWith("1.6"))
        {
            javaVersion = Version.JAVA_1_6;
        }
        else if (ver.startsWith("1.7"))
        {
            javaVersion = Version.JAVA_1_6;
        }
        else if (ver.startsWith("1.8"))
        {
            javaVersion = Version.JAVA_1_6;

        }
        else
        {
            javaVersion = Version.JAVA_UNSUPPORTED;
        }
    }

    /**
     *
     * @return the Java Version running SongKong
     */
    public static Version getJavaVersion()
    {
        // The property is read only while the cached value is null. After that, every call returns
        // the same value.
        if (javaVersion == null)
        {
            setJavaVersion();
        }
        return javaVersion;
    }
}
