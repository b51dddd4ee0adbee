package com.bravaza.songkong.server;

import com.bravaza.songkong.cmdline.CmdLineDecoder;
import com.bravaza.songkong.cmdline.ProgramStart;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Remote mode, started as "-r" runs it behind the licence check, serves its start page.
 */
public class RemoteStartTest
{
    @Test
    public void startPageAnswersWithFolderTreeAndTasks() throws Exception
    {
        ProgramStart.remote();
        var page = ProgramStart.get("/");
        assertEquals(200, page.statusCode());
        assertTrue(page.body().contains("statusreport"), page.body());
    }

    @Test
    public void helpPrintsUsageAndExitsZero() throws Exception
    {
        ProgramStart.behindLicenceCheck();
        assertEquals(0, ProgramStart.exitStatus(() -> new CmdLineDecoder().start(new String[]{"-h"})));
    }
}
