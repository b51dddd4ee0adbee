package com.bravaza.songkong.cmdline;

import com.bravaza.songkong.util.Platform;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The real start of a command line task without a display: with no licence server to reach, the
 * program makes its Lite licence, fails the online check, and exits 1 with the licence message
 * before any task runs.
 */
public class LicenceStartTest
{
    @Test
    public void statusReportWithoutDisplayExitsWithLicenceMessage(@TempDir Path home, @TempDir Path music)
            throws Exception
    {
        System.setProperty("java.awt.headless", "true");
        System.setProperty("user.home", home.toString());
        System.setProperty("java.launcher.path", new File("install").getAbsolutePath());
        PrintStream before = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        System.setErr(new PrintStream(err, true));
        Integer status;
        try
        {
            status = ProgramStart.exitStatus(() ->
            {
                try
                {
                    SongKong.main(new String[]{"-s", music.toString()});
                }
                catch (RuntimeException re)
                {
                    throw re;
                }
                catch (Exception e)
                {
                    fail(e);
                }
            });
        }
        finally
        {
            System.setErr(before);
        }
        assertEquals(1, status, err.toString());
        // which of the two licence messages depends on whether the licence server's name resolves
        assertTrue(err.toString().contains("Check the values of licenseEmail")
                || err.toString().contains("Unable to check license"), err.toString());
        // only what the first start copies there: the reports index, its style and help
        assertEquals(Set.of("index.html", "style", "webhelp"), Set.of(Platform.getPlatformReportFolder().list()));
    }
}
