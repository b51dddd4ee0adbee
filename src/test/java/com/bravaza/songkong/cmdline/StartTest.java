/*
 * Checks the command-line start in a fixed order, given by @Order, because all the tests share one
 * set-up from ProgramStart.behindLicenceCheck, one database and the AbstractReport instance. The
 * first two tests inspect what the set-up made and the database marker, and the third runs a real
 * status report. The later tests drive calls that end in System.exit, through
 * ProgramStart.exitStatus, which turns the exit into a status, while stdout captures what was
 * printed. The missing-profile test and the bad-override test share order 5, so their order
 * relative to each other is not fixed.
 */
package com.bravaza.songkong.cmdline;

import com.bravaza.songkong.logging.StandardLogging;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.reports.AbstractReport;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songkong.util.SingleInstanceLock;
import com.bravaza.songlayer.hibernate.Db;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The command line as SongKong.main starts it: the first-time set-up, the database, the single
 * instance lock, and CmdLineDecoder behind the licence check with the option checks it makes
 * before a task runs. Each call of CmdLineDecoder.start ends with the program's exit steps, which
 * close the cache, so the task runs before the calls that exit.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class StartTest
{
    /**
     * Files that the first start must have copied into the preferences folder.
     */
    private static final String[] INSTALLED = {"songkong_fixsongs.properties", "songkong_statusreport.properties",
            "general.properties", "license.properties", "renamemask.properties", "genrelist.txt",
            "classical_composers.txt", "excluded_folder.txt"};

    @BeforeAll
    public static void start() throws Exception
    {
        // a command line start without a display
        System.setProperty("java.awt.headless", "true");
        // The headless property is set before the shared set-up, which runs only once per JVM and
        // returns early if another test class has already made SongKong.songKong.
        ProgramStart.behindLicenceCheck();
    }

    @Test
    @Order(1)
    public void firstStartCopiesInstallFilesCreatesDatabaseAndOpensLogs()
    {
        for (String name : INSTALLED)
        {
            assertTrue(new File(Platform.getPlatformPreferencesFolder(), name).isFile(), name);
        }
        assertTrue(new File(Platform.getPlatformReportFolder(), "style").isDirectory());
        assertEquals("1207", GeneralPreferences.getInstance().getBuild());
        assertTrue(Db.isDatabaseExists());
        // A non-empty debug log shows that logging was opened during the start itself.
        assertTrue(StandardLogging.debugLogFile.length() > 0, "debug log written at start");
    }

    @Test
    @Order(2)
    public void deleteDatabaseMarkerRecreatesDatabase() throws Exception
    {
        // A stray file in the database folder must also disappear, which shows the whole folder is
        // cleared rather than only the database files.
        File leftOver = new File(Db.DBFOLDER, "leftover.txt");
        FileUtils.touch(leftOver);
        // The marker file asks the database check to delete and recreate the database, and the
        // check removes the marker once it has done so.
        FileUtils.touch(Platform.getDeleteDatabaseFile());
        SongKongDatabase.checkDatabaseCmdLine(false);
        assertFalse(Platform.getDeleteDatabaseFile().exists());
        assertFalse(leftOver.exists());
        assertTrue(Db.isDatabaseExists());
    }

    @Test
    @Order(3)
    public void statusReportOfSampleAlbum(@TempDir Path music) throws Exception
    {
        File album = new File(System.getProperty("songkong.catalogue"),
                "audio/The Larkspur Wires - Signal Over Saltmarsh");
        // copyDirectoryToDirectory keeps the album as a subfolder of the temp folder.
        FileUtils.copyDirectoryToDirectory(album, music.toFile());
        // assertNull means the status-report run returned without calling System.exit.
        String out = stdout(() -> assertNull(ProgramStart.exitStatus(
                () -> new CmdLineDecoder().start(new String[]{"-s", music.toString()}))));
        File report = AbstractReport.getInstance().getFile();
        assertTrue(report.isFile(), out);
        assertTrue(report.getPath().startsWith(Platform.getPlatformReportFolder().getPath()));
        // The new report must name the folder that was scanned.
        assertTrue(FileUtils.readFileToString(report, "UTF-8").contains(music.toString()));
    }

    @Test
    @Order(4)
    public void helpPrintsUsage()
    {
        // -h must exit with status 0 after printing the usage.
        String out = stdout(() -> assertEquals(0, ProgramStart.exitStatus(
                () -> new CmdLineDecoder().start(new String[]{"-h"}))));
        assertTrue(out.contains(TextLabel.CMDLINE_USAGE.getMsg()), out);
        assertTrue(out.contains("    -s\n"), out);
    }

    /** A profile named with -p that is not there: the task does not run with the preferences left from before */
    @Test
    @Order(5)
    public void missingProfileRunsNoTask(@TempDir Path music)
    {
        // Recorded so that the test can show no new report was made. The exit status itself is not
        // checked here.
        File before = AbstractReport.getInstance().getFile();
        String out = stdout(() -> ProgramStart.exitStatus(
                () -> new CmdLineDecoder().start(new String[]{"-s", "-p", "noSuchProfile.properties", music.toString()})));
        assertTrue(out.contains("Unable to find profile:"), out);
        assertEquals(before, AbstractReport.getInstance().getFile(), out);
    }

    /** An unknown name, a badly typed value, and preview that Lite may not change */
    @ParameterizedTest
    @Order(5)
    @ValueSource(strings = {"noSuchOption=true", "isAddHdToReleaseTitle=yes", "isPreview=false"})
    public void badOverrideOptionIsRefused(String option, @TempDir Path music)
    {
        // Each refused option must exit with status 1.
        String out = stdout(() -> assertEquals(1, ProgramStart.exitStatus(
                () -> new CmdLineDecoder().start(new String[]{"-s", "-o", option, music.toString()}))));
        // refused by the check, which prints the usage, not by a failing task
        assertTrue(out.contains(TextLabel.CMDLINE_USAGE.getMsg()), out);
    }

    @Test
    @Order(6)
    public void secondStartSaysAlreadyRunning()
    {
        // main sets SongKong.songKong to its own instance, so the shared one is kept here and
        // restored in the finally block for the tests that run after this one.
        SongKong first = SongKong.songKong;
        // The test holds the lock file itself, so main finds another holder and exits with status
        // 0 and the already-running message.
        assertTrue(SingleInstanceLock.tryAcquire(SingleInstanceLock.getLockFile()));
        try
        {
            String out = stdout(() -> assertEquals(0, ProgramStart.exitStatus(() ->
            {
                try
                {
                    SongKong.main(new String[]{"-s"});
                }
                catch (RuntimeException re)
                {
                    // ExitException is a RuntimeException, so it is rethrown to reach exitStatus;
                    // only checked exceptions from main fail the test.
                    throw re;
                }
                catch (Exception e)
                {
                    fail(e);
                }
            })));
            assertTrue(out.contains(InfoMessage.MSG_ALREADY_RUNNING.getMsg()), out);
        }
        finally
        {
            SongKong.songKong = first;
        }
    }

    /**
     * @return what the code printed to standard output
     */
    private static String stdout(Runnable code)
    {
        PrintStream before = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush makes sure everything printed is in the buffer before it is read, and the
        // finally block restores System.out even when code throws.
        System.setOut(new PrintStream(out, true));
        try
        {
            code.run();
        }
        finally
        {
            System.setOut(before);
        }
        return out.toString();
    }
}
