/*
 * Fetches a class histogram from the JVM through the platform MBean server's DiagnosticCommand
 * bean and trims it to its first hundred data rows. getClassHistogram never throws: on failure it
 * returns a message string, which getTopHistogram then passes through as a single line.
 */
package com.bravaza.songkong.exception;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Get class histogram
 */
public class ClassHistogramUtil
{
    /**
     * Maximum lines/classes to return
     */
    private static int MAX_LINES = 100;

    /**
     * Obtain the full class histogram as a string.
     *
     * @return Class histogram data
     */
    public static String getClassHistogram()
    {
        try
        {
            MBeanServer server = ManagementFactory.getPlatformMBeanServer();

            //HotSpot JVM specific diagnostic command
            ObjectName diagCmd = new ObjectName("com.sun.management:type=DiagnosticCommand");

            // invoke needs the parameter types spelled out, here a single String array argument
            // carrying the "-all=true" option.
            String[] signature = new String[] {String[].class.getName()};
            Object[] params = new Object[] {new String[] {"-all=true"}};

            return (String) server.invoke(diagCmd, "gcClassHistogram", params, signature);
        }
        catch (Throwable t)
        {
            // Catching Throwable covers both management exceptions and errors, so callers always
            // get text back.
            return "Failed to get class histogram: " + t.getMessage();
        }
    }

    /**
     * Get top MAX_LINES/classes
     * @return
     */
    public static String getTopHistogram()
    {
        String full = getClassHistogram();
        String[] lines = full.split("\n");

        StringBuilder sb = new StringBuilder();
        int count = 0;

        for (String line : lines)
        {
            line = line.trim();
            // Blank lines, the header row and separator lines are skipped and not counted, so up
            // to MAX_LINES data rows are kept.
            if (line.isEmpty()) continue;

            if (line.startsWith("num"))  // header row
                continue;
            if (line.startsWith("-"))    // separator line
                continue;

            sb.append(line).append("\n");
            count++;

            if (count >= MAX_LINES)
                break;
        }

        return sb.toString();
    }
}
